/*
 * Gives read-only access to the prior content of a customized metadata document, using the same
 * path form as the customization endpoints. The GET computes a prior entity tag and lets
 * evaluatePreconditions answer conditional requests. Otherwise it asks VBCSUtils for multipart
 * content, streams only the prior part, and types it with the MIME type that content reports.
 */
package oracle.mds.internal.http.vbcs.v1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import oracle.mds.core.MDSSession;
import oracle.mds.core.StreamedObject;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.http.vbcs.MultiPartContent;
import oracle.mds.internal.http.vbcs.VBCSUtils;
import oracle.mds.internal.persistence.PersistenceUtils;
import oracle.mds.internal.util.DiagnosticAction;
import oracle.mds.internal.util.MDSDiagnosticContext;

/**
 * The priors of a customization.
 */
@Path("v1/priors")
public class Priors
{
  /**
   * The URL used to access the MDS repository
   */
  @Context
  UriInfo mUriInfo;

  /**
   * The web application's context
   */
  @Context
  ServletContext       mContext;

  /**
   * The servet configuration for MDS
   */
  @Context
  ServletConfig        mServletConfig;

  /**
   * The MIME type derived from the path is not sent directly. It is passed to getMultiPartContent,
   * and the response uses mpc.getMimeType() instead.
   */
  @GET
  @Path("{metadataName: .+}")
  @Consumes(MediaType.WILDCARD)
  @Produces(MediaType.WILDCARD)
  public Response
    getPrior(@PathParam("metadataName") String metadataName, @Context Request request,@HeaderParam("If-None-Match") String eTag)
      throws Exception
  {
    String mimeType = MDSRestUtils.getMimeType(mContext,metadataName);
    EntityTag entityTag = null;
    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
    StreamedObject so = null;
    MDSSession sess = null;
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_PRIOR_GET);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.putETag(eTag);
      diagCntx.begin();
    }
    try
    {
      sess = MDSRestUtils.getMDSSession();
      // A read-only getStreamedObject is enough here since nothing is written, unlike the
      // customization GET, which asks for a mutable object.
      so = sess.getStreamedObject(fullName);
      // get entity tag
      entityTag = new EntityTag(MDSRestUtils.getPriorEntityTag(so));
      // An If-None-Match equal to the prior tag short-circuits here, before any multipart content
      // is assembled.
      Response.ResponseBuilder builder = request.evaluatePreconditions(entityTag);
      if (builder != null)
      {
        return builder.build();
      }
      //VBCSUtils.getMultiPartContent(...) returns the prior and base content
      MultiPartContent mpc = VBCSUtils.getMultiPartContent(so,mimeType);
      // Only the prior part is used; the StreamingOutput copies and closes this stream when the
      // body is written.
      final InputStream is =  mpc.getPriorContents();

      return Response.ok().tag(entityTag).entity(new StreamingOutput() { public void write(OutputStream output) throws IOException, WebApplicationException {
        MDSRestUtils.copy(is,output,false);
        output.flush();
        PersistenceUtils.closeIgnoringException(is);
      } }).type(mpc.getMimeType()).build();
    }
    finally
    {
      // Detach runs on every exit, including the precondition short-circuit; the null checks cover
      // failures before sess or so were assigned.
      if((sess != null) && (so != null))
      {
        sess.detachStreamedObject(so);
      }
      if(diagCntx.isActive())
      {
        diagCntx.putETag(entityTag);
        diagCntx.end();
      }
    }
  }

}
