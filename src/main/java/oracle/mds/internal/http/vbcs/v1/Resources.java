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
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.http.vbcs.VBCSUtils;
import oracle.mds.internal.persistence.PersistenceUtils;
import oracle.mds.internal.util.DiagnosticAction;
import oracle.mds.internal.util.MDSDiagnosticContext;
import oracle.mds.naming.DocumentName;

/**
 *  This class implements the endpoints to read/update/delete, and create the
 *  resources.
 */
@Path("v1/resources")
public class Resources {
  /**
   * Service Endpoint for POST (create) a resource.
   * 
   * @param content     JSON content that is posted
   * @param metadataName
   * 
   * @return The response for the create request.
   */
  @POST
  @Path("{metadataName: .+}")
  @Consumes({MediaType.WILDCARD})
  @Produces("application/json,application/problem+json")
  public Response createResource(InputStream content, 
                                @PathParam("metadataName")String metadataName) 
                                                                throws Exception {
  
    // The diagnostic context records the request only when it is active, and the outer finally
    // closes it on every exit path.
    MDSDiagnosticContext diagCntx = 
      MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_RESOURCE_POST);
    StreamedObject so = null;
    String entityTag = null;

    // The full name is resolved before diagnostics start so that the same name is logged and used
    // for every check and write below.
    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);

    if (diagCntx.isActive()) {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.begin();    
    }    
   
    try {
   
      // Work between begin and end of the flush is grouped. Errors are handed to
      // MDSTransManager.setException instead of escaping, so endFlushCurrentMDSSess always runs
      // after any error has been recorded.
      MDSRestUtils.beginFlushCurrentMDSSess();
      
      // Declared outside the flush block because the re-read after the flush needs the same
      // session.
      MDSSession sess = null;
      try {

        sess = MDSRestUtils.getMDSSession();
        // Both checks run before createStreamedObject, so nothing is created when either one
        // throws.
        MDSRestUtils.checkDocIsLSO(fullName,sess);
        MDSRestUtils.checkInSandbox(sess,DocumentName.create(fullName));
        
        so = sess.createStreamedObject(fullName, content);
        
      }
      catch (Exception e) {
        MDSTransManager.setException(e);
      }
      finally {
        MDSTransManager.endFlushCurrentMDSSess();
      }

      // Re-read the SO so we see any changes that might have been flushed
      so = sess.getStreamedObject(fullName, null, null);

      // Build a JSON response with the created resource
      entityTag = MDSRestUtils.getEntityTag(so, null);

      // The Location is the request's own absolute path. The ETag comes from the re-read object,
      // so it matches what a later GET returns.
      return Response.created(mUriInfo.getAbsolutePath())
        .entity(MDSRestUtils.buildJSONFromSO(so))
        .type(MediaType.APPLICATION_JSON_TYPE)
        .tag(entityTag).build();
      
    } finally {
      // The ETag is still null here when the request failed before it was computed.
      if (diagCntx.isActive()) {
        diagCntx.putETag(entityTag);
        diagCntx.end();
      }  
    }
  }

  /**
   * Service Endpoint for DELETE (Demolish) a resource.
   * 
   * @param metadataName
   * 
   * @return The response for the delete request.
   */
  @DELETE
  @Path("{metadataName: .+}")
  @Produces("application/json,application/problem+json")
  public Response deleteResource( @PathParam("metadataName")String metadataName) throws Exception {

    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
   
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_RESOURCE_DELETE);

    if (diagCntx.isActive()) {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      diagCntx.begin();  
    }    

    // Same flush pattern as create: errors go to MDSTransManager and endFlushCurrentMDSSess always
    // runs.
    try { 
      MDSRestUtils.beginFlushCurrentMDSSess();

      try {
        MDSSession sess = MDSRestUtils.getMDSSession();
        MDSRestUtils.checkInSandbox(sess,DocumentName.create(fullName));
        sess.deleteStreamedObject(MOReference.create(fullName));
      } catch (MetadataNotFoundException e) {
        // Nothing to delete; still answer with no content.
      } catch (Exception e) {
        MDSTransManager.setException(e);
      } finally {
        MDSTransManager.endFlushCurrentMDSSess();
      }  
      
      // A missing document and a deleted one both get 204, so repeating a DELETE gives the same
      // answer.
      return Response.noContent().build();
    } finally {
      if (diagCntx.isActive()) {
        diagCntx.end();
      }  
    }
  }

  /**
   * Service Endpoint for Get/Read a resource using the unique name.
   * 
   * @param metadataName String that contains info to construct the full metadata name
   * 
   * @return The response for the read/get request.
   */
  @GET
  @Path("{metadataName: .+}")
  @Consumes({MediaType.WILDCARD})
  @Produces({MediaType.WILDCARD})
  public Response getResource( @PathParam("metadataName")String metadataName,
                              @Context Request request,
                              @HeaderParam("If-None-Match") String eTag) throws Exception {
    
    EntityTag entityTag = null;
    
    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
       
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_RESOURCE_GET);

    if (diagCntx.isActive()) {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      // This logs the client's If-None-Match value; the finally block then records the server's
      // tag.
      diagCntx.putETag(eTag);
      diagCntx.begin();  
    }    

    try { 
      // Find out the mime type associated with this resource
      String mimeType = MDSRestUtils.getMimeType(mContext,metadataName);
    
      MDSSession sess = MDSRestUtils.getMDSSession();
      StreamedObject so = sess.getStreamedObject(fullName, null, null);
      // The ETag is computed from the stored object each time, so it changes whenever the contents
      // change.
      entityTag = new EntityTag(MDSRestUtils.getEntityTag(so, null));
      
      // A non-null builder means the precondition settled the response. It is returned without a
      // body, and the contents stream is never opened.
      Response.ResponseBuilder builder = request.evaluatePreconditions(entityTag);
      
      if ( builder != null ) {
        return builder.build();
      }
      
      // The stream is opened only for a full response and is read later, when the runtime calls
      // write after this method has returned.
      final InputStream is = so.getContents();

      // Write directly from the streamed object to the output stream.
      return Response.ok().tag(entityTag).entity(new StreamingOutput() {
        @Override
        public void write(OutputStream output) throws IOException, WebApplicationException {
          
          MDSRestUtils.copy(is, output, false);

          // flush to make sure the data got written.
          output.flush();

          // Close comes after flush, and close errors are ignored, so a response that has already
          // been written is not turned into a failure.
          PersistenceUtils.closeIgnoringException(is);
        }
      }).type(mimeType).build();
      
    } finally {
      // The tag is null here when the lookup failed.
      if (diagCntx.isActive()) {
        diagCntx.putETag(entityTag);
        diagCntx.end();
      }  
    }
  }

  /**
   * Service Endpoint for PUT (update) a resource using the unique name.
   * 
   * @param content     JSON content that is posted
   * @param metadataName
   * 
   * @return The response for the update request.
   */
  @PUT
  @Path("{metadataName: .+}")
  @Consumes({MediaType.WILDCARD})
  @Produces("application/json,application/problem+json")
  public Response updateResource(InputStream content, 
                                @PathParam("metadataName")String metadataName,
                                @Context Request request,
                                @HeaderParam("If-Match") String eTag) throws Exception {

    EntityTag entityTag = null;

    String fullName = VBCSUtils.getFullMetadataName(mServletConfig,metadataName);
       
    MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().withDiagnosticLogging(DiagnosticAction.REST_RESOURCE_PUT);

    if (diagCntx.isActive()) {
      diagCntx.putURL(mUriInfo.getAbsolutePath().toURL());
      diagCntx.putMDSName(fullName);
      // This logs the client's If-Match value; the finally block replaces it with the new tag.
      diagCntx.putETag(eTag);
      diagCntx.begin();  
    }    

    try { 

      StreamedObject so = null;
      MDSSession sess = null;

      // An If-Match header is required for updates
      MDSRestUtils.checkETagPresent(eTag);
  
      MDSRestUtils.beginFlushCurrentMDSSess();
  
      try {
        sess = MDSRestUtils.getMDSSession();
        MDSRestUtils.checkInSandbox(sess,DocumentName.create(fullName));
        
        so = sess.getMutableSO(fullName,null,null);
        // The tag is validated before setContents, so contents are replaced only when If-Match
        // matches the current object. A mismatch takes the setException path.
        MDSRestUtils.validateEntityTag(request,so);
        so.setContents(content);
        
      } catch (Exception e) {
        MDSTransManager.setException(e);
      } finally {
        MDSTransManager.endFlushCurrentMDSSess();
      }
  
      // Re-read the SO so we see any changes that might have been flushed.
      so = sess.getStreamedObject(fullName, null, null);
      // Taken after the update, so the client receives the tag of the new contents.
      entityTag = new EntityTag(MDSRestUtils.getEntityTag(so, null));
      return Response.noContent().tag(entityTag).build();
    } finally {
      if (diagCntx.isActive()) {
        diagCntx.putETag(entityTag);
        diagCntx.end();
      }  
    }
  }

  @Context
  UriInfo mUriInfo;

  @Context
  ServletContext mContext;
  
  @Context
  ServletConfig mServletConfig;
}
