/*
 * Serves per-user personalization documents, addressed by application and user name and stored as
 * plain streamed objects in the tip MDS session. PUT writes through a mutable object when the
 * document can be read. When the read fails with MetadataNotFoundException, PUT creates the
 * document instead and answers 201 rather than 204. DELETE treats a missing document as success,
 * and GET streams the content after an If-None-Match check against the object entity tag. Each
 * method logs through a diagnostic context that is begun when active and ended in a finally block.
 */
package oracle.mds.internal.http.vbcs.v1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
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

import oracle.adf.share.mds.MDSTransManager;
import oracle.mds.core.MDSObject;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.StreamedObject;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.config.ContentTypeAnalyzer;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.http.vbcs.VBCSUtils;
import oracle.mds.internal.persistence.PersistenceUtils;
import oracle.mds.internal.util.DiagnosticAction;
import oracle.mds.internal.util.MDSDiagnosticContext;

/**
 * The individual personalizations of a tenant
 */
@Path("v1/personalizations")
public class Personalizations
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
   * Creates or replaces one user's personalization JSON. The body runs between
   * beginFlushCurrentMDSSess and the endFlushCurrentMDSSess in the finally, and each branch also
   * calls flushChanges itself so the re-read below sees the write.
   */
  @PUT
  @Path("{application}/{userName}")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces({MediaType.APPLICATION_JSON, "application/problem+json"})
  public Response
    createOrUpdatePersonalization(InputStream content, @PathParam("application") String application, @PathParam("userName") String userName,
                                  @Context Request request,@HeaderParam("If-Match") String eTag)
      throws Exception
  {
    EntityTag entityTag = null;
    String fullName = VBCSUtils.getPersonalizationName(mServletConfig,application,userName);
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.PERS_RESOURCE_PUT);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.putETag(eTag);
      diagCntx.begin();
    }
    StreamedObject so = null;
    MDSSession sess = null;
    // Opened before the try, so the finally's endFlushCurrentMDSSess runs only after the bracket
    // has actually begun.
    MDSRestUtils.beginFlushCurrentMDSSess();
    boolean createObject = false;
    try
    {
      sess = MDSRestUtils.getTipMDSSession();
      // Names that ContentTypeAnalyzer classes as layered streamed objects are rejected before any
      // read or write.
      if (ContentTypeAnalyzer.isLayeredStreamedObject(fullName, sess.getMDSInstance()))
      {
        throw new MDSRuntimeException(MDSExceptionKey.REST_PERS_INVALID_SO_TYPE, new Object[]{fullName});
      }

      try
      {
        // If getMutableSO throws MetadataNotFoundException, control moves to the create branch
        // before validateEntityTag runs, so a newly created document is never checked against
        // If-Match.
        so = sess.getMutableSO(fullName);
        //validate object entity tag
        MDSRestUtils.validateEntityTag(request,so);
        so.setContents(content);
        sess.flushChanges();
      }
      catch(MetadataNotFoundException mnfe)
      {
        // Recorded so a new document gets 201 with a JSON body, while a replaced one gets 204.
        createObject = true;
        so = sess.createStreamedObject(fullName, content);
        sess.flushChanges();
      }
      // re-fetch the SO so we can establish the new ETag
      so = sess.getStreamedObject(fullName);
      // get the value of the entity tag
      entityTag = new EntityTag(MDSRestUtils.getEntityTag(so,null));
      if(createObject)
      {
        return Response.created(mUriInfo.getAbsolutePath()).entity(MDSRestUtils.buildJSONFromSO(so)).type(MediaType.APPLICATION_JSON_TYPE).tag(entityTag).build();
      }
      else
      {
        return Response.noContent().tag(entityTag).build();
      }
    }
    finally
    {
      MDSTransManager.endFlushCurrentMDSSess();
      if(diagCntx.isActive())
      {
        diagCntx.putETag(entityTag);
        diagCntx.end();
      }
    }
  }

  /**
   * Deletes the personalization and calls flushChanges directly, without the begin/end flush
   * bracket used by the PUT; a missing document still answers 204.
   */
  @DELETE
  @Path("{application}/{userName}")
  @Produces({MediaType.APPLICATION_JSON, "application/problem+json"})
  public Response
    deletePersonalization(@PathParam("application") String application, @PathParam("userName") String userName)
      throws Exception
  {
    String fullName = VBCSUtils.getPersonalizationName(mServletConfig,application,userName);
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.PERS_RESOURCE_DELETE);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.begin();
    }
    try
    {
      try
      {
        MDSSession sess = MDSRestUtils.getTipMDSSession();
        sess.deleteStreamedObject(MOReference.create(fullName));
        sess.flushChanges();
      }
      catch(MetadataNotFoundException mnfe)
      {
        // we don't throw a 404 for this case
      }
      return Response.noContent().build();
    }
    finally
    {
      if(diagCntx.isActive())
      {
        diagCntx.end();
      }
    }
  }

  /**
   * Streams the stored personalization with its entity tag. When If-None-Match matches,
   * evaluatePreconditions supplies the response and the content is never opened.
   */
  @GET
  @Path("{application}/{userName}")
  @Produces({MediaType.APPLICATION_JSON, "application/problem+json"})
  public Response
    getPersonalization(@Context Request request,@PathParam("application") String application, @PathParam("userName") String userName,@HeaderParam("If-None-Match") String eTag)
      throws Exception
  {
    EntityTag entityTag = null;
    // get the complete MDS name
    String fullName = VBCSUtils.getPersonalizationName(mServletConfig,application,userName);
    MDSObject mo = null;
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.PERS_RESOURCE_GET);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.putETag(eTag);
      diagCntx.begin();
    }
    try
    {
      // get the mime type
      String mimeType = MDSRestUtils.getMimeType(mContext,fullName);
      MDSSession sess = MDSRestUtils.getTipMDSSession();
      mo = sess.getStreamedObject(fullName);
      entityTag = new EntityTag(MDSRestUtils.getEntityTag(mo,null));
      Response.ResponseBuilder builder = request.evaluatePreconditions(entityTag);
      if (builder != null) {
        return builder.build();
      }
      // getContents needs the StreamedObject view of mo; the stream is opened here but copied,
      // flushed and closed only when the container writes the body.
      final InputStream is = ((StreamedObject)mo).getContents();
      return Response.ok().tag(entityTag).entity(new StreamingOutput() { public void write(OutputStream output) throws IOException, WebApplicationException {
        MDSRestUtils.copy(is,output,false);
        output.flush();
        PersistenceUtils.closeIgnoringException(is);
      } }).type(mimeType).build();
    }
    finally
    {
      if(diagCntx.isActive())
      {
        diagCntx.putETag(entityTag);
        diagCntx.end();
      }
    }
  }
}
