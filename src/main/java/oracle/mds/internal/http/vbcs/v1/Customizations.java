/*
 * Serves REST create, read, replace and delete of the tip customization of a metadata document,
 * turning the path remainder into a full MDS name through VBCSUtils. Each write method first
 * requires that a tip customization layer resolves for the document and that it passes the sandbox
 * check. Each write method also wraps its changes between MDSRestUtils.beginFlushCurrentMDSSess
 * and MDSTransManager.endFlushCurrentMDSSess, and hands failures to MDSTransManager.setException.
 * POST and PUT then re-read the document to compute the customization entity tag they return.
 * Every method runs inside a diagnostic context that is begun only when active and ended in a
 * finally block.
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
import javax.ws.rs.POST;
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
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.StreamedObject;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.core.LSOLayerRetrieval;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.http.vbcs.VBCSUtils;
import oracle.mds.internal.persistence.PersistenceUtils;
import oracle.mds.internal.util.DiagnosticAction;
import oracle.mds.internal.util.MDSDiagnosticContext;
import oracle.mds.mopart.CustomizationLayer;

/**
 * The tips customizations
 */
@Path("v1/customizations")
public class Customizations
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
   * Creates the tip customization and answers 201 with the document URL, a JSON description of the
   * re-read object and its customization entity tag. Creation is refused with an
   * MDSRuntimeException when no tip layer resolves for the document or when tip content is already
   * stored.
   */
  @POST
  @Path("{metadataName: .+}")
  @Consumes(MediaType.WILDCARD)
  @Produces("application/json,application/problem+json")
  public Response
    createTipCust(InputStream content, @PathParam("metadataName") String metadataName)
      throws Exception
  {
    EntityTag entityTag = null;
    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
    StreamedObject so = null;
    MDSSession sess = null;
    // The context is filled and begun only when active, and the outer finally ends it under the
    // same check, so begin and end stay paired.
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_CUST_POST);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.begin();
    }
    try
    {
      // Opens the flush bracket; the inner finally closes it with endFlushCurrentMDSSess even when
      // validation or the write throws.
      MDSRestUtils.beginFlushCurrentMDSSess();
      try
      {
        sess = MDSRestUtils.getMDSSession();
        // A mutable object is fetched because setContents below writes through it.
        so = sess.getMutableSO(fullName);
        // validate that TIP customization layer exists
        CustomizationLayer cl = MDSRestUtils.getTipRequestedCustLayer(so);
        if(cl == null)
        {
          throw new MDSRuntimeException(MDSExceptionKey.REST_NO_CUST_LAYER,new Object[]{so.getName()});
        }
        // Reading the tip content here only tests whether it exists: a non-null stream means a tip
        // customization is already stored, so the stream is closed before the error is raised.
        InputStream is = ((LSOLayerRetrieval)so).getTipContent();
        if(is != null)
        {
          PersistenceUtils.closeIgnoringException(is);
          throw new MDSRuntimeException(MDSExceptionKey.REST_TIP_CUST_EXISTS,new Object[]{fullName});
        }
        // check that we are in a sandbox if needed
        MDSRestUtils.checkCustInSandbox(sess,fullName, cl);
        // 'create' the customization by updating customization layer
        so.setContents(content);
      }
      catch(Exception e)
      {
        // Exceptions from validation or the write are passed to MDSTransManager instead of being
        // rethrown from this block.
        MDSTransManager.setException(e);
      }
      finally
      {
        MDSTransManager.endFlushCurrentMDSSess();
      }
      // Re-reads the object after the flush so the entity tag and the JSON body describe the
      // stored state rather than the mutable copy.
      so = sess.getStreamedObject(fullName);
      entityTag = new EntityTag(MDSRestUtils.getCustEntityTag(so));
      return Response.created(mUriInfo.getAbsolutePath()).entity(MDSRestUtils.buildJSONFromSO(so)).type(MediaType.APPLICATION_JSON_TYPE).tag(entityTag).build();
    }
    finally
    {
      if(diagCntx.isActive())
      {
        // entityTag is still null here when the request failed before the tag was computed.
        diagCntx.putETag(entityTag);
        diagCntx.end();
      }
    }
  }

  /**
   * Deletes the tip customization of the document and answers 204. A document that does not exist
   * is not an error: MetadataNotFoundException is swallowed, and the layer and sandbox checks
   * still guard every real delete.
   */
  @DELETE
  @Path("{metadataName: .+}")
  @Produces("application/json,application/problem+json")
  public Response
    deleteTipCust(@PathParam("metadataName") String metadataName)
      throws Exception
  {
    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_CUST_DELETE);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.begin();
    }
    try
    {
      MDSRestUtils.beginFlushCurrentMDSSess();
      try
      {
        MDSSession sess = MDSRestUtils.getMDSSession();
        StreamedObject so = sess.getMutableSO(fullName);
        // validate that TIP customization layer exists
        CustomizationLayer cl = MDSRestUtils.getTipRequestedCustLayer(so);
        if(cl == null)
        {
          throw new MDSRuntimeException(MDSExceptionKey.REST_NO_CUST_LAYER,new Object[]{so.getName()});
        }
        // check that we are in a sandbox if needed
        MDSRestUtils.checkCustInSandbox(sess,fullName, cl);
        // TODO:is there a better way to delete a CL for this case?
        sess.deleteCustomization(MOReference.create(fullName), new MDSRestUtils.RestCC(cl.getName(),cl.getValue()));
      }
      catch(MetadataNotFoundException mnfe)
      {
        // nothing to do
      }
      catch(Exception e)
      {
        MDSTransManager.setException(e);
      }
      finally
      {
        MDSTransManager.endFlushCurrentMDSSess();
      }
      // Also reached after a swallowed MetadataNotFoundException, so deleting twice gives the same
      // 204.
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
   * Streams the raw tip customization content, typed by a MIME type derived from the request path.
   * When the If-None-Match header matches the customization entity tag, evaluatePreconditions
   * supplies the response and the content is never read. A document with no tip content yields a
   * REST_NO_TIP_CUST error.
   */
  @GET
  @Path("{metadataName: .+}")
  @Consumes(MediaType.WILDCARD)
  @Produces(MediaType.WILDCARD)
  public Response
    getTipCust(@PathParam("metadataName") String metadataName, @Context Request request,@HeaderParam("If-None-Match") String eTag)
      throws Exception
  {
    // The MIME type comes from the short path name, not from the full MDS name.
    String mimeType = MDSRestUtils.getMimeType(mContext,metadataName);
    EntityTag entityTag = null;
    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
    StreamedObject so = null;
    MDSSession sess = null;
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_CUST_GET);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      // The raw header is only logged; the actual comparison is done by evaluatePreconditions
      // against the computed tag.
      diagCntx.putETag(eTag);
      diagCntx.begin();
    }
    try
    {
      sess = MDSRestUtils.getMDSSession();
      so = sess.getMutableSO(fullName);
      entityTag = new EntityTag(MDSRestUtils.getCustEntityTag(so));
      Response.ResponseBuilder builder = request.evaluatePreconditions(entityTag);
      if (builder != null) {
        return builder.build();
      }
      // Declared final so the anonymous StreamingOutput can use it; the copy, flush and close run
      // later, when the container writes the response body, not inside this method.
      final InputStream is =  ((LSOLayerRetrieval)so).getTipContent();
      if(is == null)
      {
        throw new MDSRuntimeException(MDSExceptionKey.REST_NO_TIP_CUST,new Object[]{fullName});
      }
      return Response.ok().tag(entityTag).entity(new StreamingOutput() { public void write(OutputStream output) throws IOException, WebApplicationException {
        MDSRestUtils.copy(is,output,false);
        output.flush();
        PersistenceUtils.closeIgnoringException(is);
      } }).type(mimeType).build();
    }
    finally
    {
      // Detaching runs on every exit, including the precondition short-circuit; both null checks
      // are needed because the session lookup or getMutableSO may throw before either variable is
      // set.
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

  /**
   * Replaces the tip customization content and answers 204 with the new customization entity tag.
   * The If-Match header is checked for presence, and validateCustEntityTag compares the request
   * against the stored object before anything is written.
   */
  @PUT
  @Path("{metadataName: .+}")
  @Consumes(MediaType.WILDCARD)
  @Produces("application/json,application/problem+json")
  public Response
    updateTipCust(InputStream content, @PathParam("metadataName") String metadataName, @Context Request request,@HeaderParam("If-Match") String eTag)
      throws Exception
  {
    EntityTag entityTag = null;
    // get the complete MDS name
    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_CUST_PUT);
    if(diagCntx.isActive())
    {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.putETag(eTag);
      diagCntx.begin();
    }
    try
    {
      MDSSession sess = null;
      StreamedObject so = null;
      // Runs before beginFlushCurrentMDSSess, so a missing header fails before any flush bracket
      // is opened.
      MDSRestUtils.checkETagPresent(eTag);
      MDSRestUtils.beginFlushCurrentMDSSess();
      try
      {
        // get the customization
        sess = MDSRestUtils.getMDSSession();
        so = sess.getMutableSO(fullName);
        //validate customization entity tag
        MDSRestUtils.validateCustEntityTag(request,so);
        // validate that TIP customization layer exists
        CustomizationLayer cl = MDSRestUtils.getTipRequestedCustLayer(so);
        if(cl == null)
        {
          throw new MDSRuntimeException(MDSExceptionKey.REST_NO_CUST_LAYER,new Object[]{so.getName()});
        }
        MDSRestUtils.checkCustInSandbox(sess,fullName, cl);
        so.setContents(content);
      }
      catch(Exception e)
      {
        MDSTransManager.setException(e);
      }
      finally
      {
        MDSTransManager.endFlushCurrentMDSSess();
      }
      // re-fetch the SO so we can establish the new ETag
      so = sess.getStreamedObject(fullName);
      entityTag = new EntityTag(MDSRestUtils.getCustEntityTag(so));
      // The 204 carries the new tag as its ETag, so the client can send that value as If-Match on
      // its next update.
      return Response.noContent().tag(entityTag).build();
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
