package oracle.mds.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.share.ADFContext;
import oracle.javatools.annotations.Concealed;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSObject;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.StreamedObject;
import oracle.mds.exception.MDSException;
import oracle.mds.internal.config.ContentTypeAnalyzer;
import oracle.mds.internal.cust.CustomizationUtils;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.http.vbcs.MultiPartContent;
import oracle.mds.internal.http.vbcs.VBCSUtils;
import oracle.mds.internal.util.DiagnosticAction;
import oracle.mds.internal.util.MDSDiagnosticContext;
import oracle.mds.internal.util.MDSTracer;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.ReferenceException;
import oracle.mds.xml.MergedXML;

/**
 * Servlet to serve up metadata resources.
 * 
 */
@Concealed
public abstract class AbstractResourceServlet extends HttpServlet {

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

 /**
  * The If-None-Match header is captured before any lookup. Every failure, including the
  * not-modified case, ends in handleException, and the finally block always closes the diagnostic
  * context.
  */
 @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
   String docPath = getMDSDocumentPath(request);

   // Add diagnostic logging for this thread if enabled.
   MDSDiagnosticContext diagCntx = MDSDiagnosticContext.get().
                                                      withDiagnosticLogging(DiagnosticAction.SERVLET_DOGET);
    if (diagCntx.isActive()) {
      diagCntx.putHttpRequest("HttpServletRequest", request);  // Log the request.
      diagCntx.begin();                                    // Log method entry
    }

   // This must run before any validateEntityTag call, because that call compares the document's
   // tag against the value stored here.
   processHttpHeaders(request, response);

    try {
      ServletContext servCtx = request.getSession().getServletContext();
      ADFContext adfCtxt = ADFContext.getCurrent();
      MDSSession mdsSession = getMDSSession(adfCtxt);
      
      String mimeType = MDSRestUtils.getMimeType(servCtx, docPath);
      InputStream iStream = null;
      String eTag = null; // eTag to be sent out in response
      MDSInstance mdsInstance = mdsSession.getMDSInstance();
      // Determine from the configuration whether the document is served as a streamed object
      Boolean streamedByConfig = ContentTypeAnalyzer.isStreamedByConfig(DocumentName.create(docPath), 
                                                                        mdsInstance.getMDSConfig().getPConfig(),
                                                                        mdsInstance.getFileTypeManager());

      // A null result means the configuration does not decide. It is treated like TRUE: a streamed
      // load is tried first, with a fallback to merged XML when no streamed object exists.
      if (streamedByConfig == Boolean.TRUE || streamedByConfig == null) {
        try {
          StreamedObject so = mdsSession.getStreamedObject(docPath);
          eTag = validateEntityTag(so); // Validate eTags
          // Layered objects with customization layers are served as multipart content, which
          // replaces both the stream and the MIME type.
          if (isMultiPartLSO(so, mdsInstance)) {
              MultiPartContent mpc = VBCSUtils.getMultiPartContent(so, mimeType);
              iStream = mpc.getContents();
              mimeType = mpc.getMimeType();
          } else {
              iStream = so.getContents();
          }
        } catch (MetadataNotFoundException e) {
          if (MDSTracer.RESOURCE_SERVLET.willTrace()) {
            MDSTracer.RESOURCE_SERVLET.trace("Unable to load XML as a StreamedObject - " + docPath, e);
          }
          // Fallback: the MetadataObject is loaded only to compute and check the ETag; the body
          // comes from the merged XML stream.
          MetadataObject mo = mdsSession.getMetadataObject(docPath);
          eTag = validateEntityTag(mo); // Validate eTags
          iStream = MergedXML.getXMLInputStream(docPath, mdsSession);
        }
      } else {
        MetadataObject mo = mdsSession.getMetadataObject(docPath);
        eTag = validateEntityTag(mo); // Validate eTags
        iStream = MergedXML.getXMLInputStream(docPath, mdsSession);
      }

      // Headers are set before the output stream is obtained, because they cannot change once the
      // response body is committed.
      setCacheHeaders(request, response, mdsSession);
      response.setContentType(mimeType);
      // The tag sent here is what a client returns in If-None-Match to get a 304 on its next
      // request.
      response.setHeader(ETAG_HEADER, eTag);
      OutputStream oStream = response.getOutputStream();
      
      copy(iStream, oStream);
      oStream.close();
    } catch (Exception ex) {
      if (MDSTracer.RESOURCE_SERVLET.willTrace()) {
        MDSTracer.RESOURCE_SERVLET.trace("Unable to get MDS resource " + docPath, ex);
      }
      handleException(request, response, ex);
    } finally {
      // Remove this diagnostic context from the thread as we leave this method.
      if (diagCntx.isActive())
        diagCntx.end();        // Log method exit
    }
  }

  /**
   * Retrieves the requested MDS document path.
   */
  protected abstract String getMDSDocumentPath(HttpServletRequest request);
  
  /**
   * Stores If-None-Match for this request. A null value, meaning the header is absent, disables
   * the conditional check in validateEntityTag.
   */
  protected void processHttpHeaders(HttpServletRequest request, HttpServletResponse response) {
    // Store ETag from the request
    mETag.set(request.getHeader(IF_NONE_MATCH_HEADER));

    if (MDSTracer.RESOURCE_SERVLET.willTrace() && (mETag.get() != null)) {
      StringBuffer msg = new StringBuffer(300);
      msg.append("Process header: ").append(IF_NONE_MATCH_HEADER).append(" : ").append(mETag.get());
      MDSTracer.RESOURCE_SERVLET.trace(msg.toString());
    }
  }
  
  /**
   * Sets HTTP headers required to support caching on the response.
   * @param request the current HTTP Servlet request.
   * @param response the current HTTP Servlet response.
   * @param mdsSession the MDSSession to be used for retrieving the content.
   */
  protected abstract void setCacheHeaders(HttpServletRequest request, HttpServletResponse response, MDSSession mdsSession);

  /**
   * Return the main MDSSession to be used for retrieving metadata content.  
   * Subclasses can override this method to provide any changes or any other MDSSession as required.
   * @param ctx the current ADF context
   * @return the MDSSession to use.
   */
  protected MDSSession getMDSSession(ADFContext ctx) {
    return (MDSSession) ctx.getMDSSessionAsObject();
  }

  protected void handleException(HttpServletRequest request, HttpServletResponse response,
      Exception e) throws IOException{
    
    // A conditional GET that matched gets a bare 304 status with no error body.
    if (e instanceof ResourceNotModifiedException) {
      response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
      return;
    }
    
    // Default response code is HttpServletResponse.SC_INTERNAL_SERVER_ERROR
    int sc = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

    // Status mapping: ReferenceException gives 400, MetadataNotFoundException gives 404, and
    // anything else gives 500.
    if (e instanceof ReferenceException)
      sc = HttpServletResponse.SC_BAD_REQUEST;
    else if (e instanceof MetadataNotFoundException)
      sc = HttpServletResponse.SC_NOT_FOUND;

    String msg = null;
    if (e instanceof MDSException) {
      msg = ((MDSException) e).getLocalizedMessage(request.getLocale());
    } else {
      msg = e.getMessage();
    }
    response.sendError(sc, msg);

    return;
  }
  
  /**
   * An empty parameter value is treated the same as an absent one; both return null.
   */
  String getParamFromRequest (HttpServletRequest request, String param) {
    String ret = request.getParameter(param);
    if ("".equals(ret))
      ret = null;
    return ret;
  }

  private void copy (InputStream src, OutputStream dest)
      throws IOException {
    copy (src, dest, true);
  }
  
  /**
   * compact keeps bytes a partial write left behind for the next pass. After end of stream, the
   * buffer is flipped and drained until empty, since a single write may not consume everything.
   */
  private void copy (ReadableByteChannel src, WritableByteChannel dest)
      throws IOException {
    ByteBuffer buffer = ByteBuffer.allocateDirect (4 * 1024);
    while (src.read (buffer) != -1) {
      buffer.flip ();
      dest.write (buffer);
      buffer.compact ();
    }
    buffer.flip ();
    while (buffer.hasRemaining ()) {
      dest.write (buffer);
    }
  }
  
  /**
   * The input channel is always closed. The output channel is closed only when closeDestination is
   * true and the copy did not throw. Closing a channel from Channels.newChannel also closes its
   * underlying stream.
   */
  private void copy (InputStream src, OutputStream dest, boolean closeDestination)
      throws IOException {
    ReadableByteChannel inputChannel = Channels.newChannel (src);
    WritableByteChannel outputChannel = Channels.newChannel (dest);
    try {
      copy (inputChannel, outputChannel);
    }
    finally {
      try {
        if (inputChannel != null)
          inputChannel.close ();
      }
      catch (IOException ioe) {
        throw new RuntimeException(ioe);  // Should not happen
      }
    }
    try {
      if (closeDestination && outputChannel != null)
        outputChannel.close ();
    }
    catch (IOException ioe) {
      throw new RuntimeException(ioe);  // Should not happen
    }
  }
 
 /**
  * Returns a boolean by internally calling CustomizationUtils.hasCustLayers
  * if the given StreamedObject was a LayeredStreamedObject. 
  */  
 private boolean isMultiPartLSO(StreamedObject so, MDSInstance mdsInstance) {
   // True only when the object is a layered streamed object and its parts include customization
   // layers.
   boolean isMPLSO = false;
   boolean isLSO = ContentTypeAnalyzer.isLayeredStreamedObject(so.getReference().getMOName(), mdsInstance);
   if (isLSO) {
     isMPLSO = CustomizationUtils.hasCustLayers(so.getParts());
   }
   return isMPLSO;
 }
 
 /**
  * 1. Gets the entity tag for the mdsObject.
  * 2. Validates the eTags. If they match the ResourceNotModifiedException is thrown, which should
  *    be used to send a "304 Not modified" to the client.
  */
 private String validateEntityTag(MDSObject mdsObject) {
   // An exact string match against the stored If-None-Match throws ResourceNotModifiedException,
   // which handleException turns into a 304. A null eTag never matches.
   String eTag = MDSRestUtils.getEntityTag(mdsObject, null);

   // Check if a conditional GET is requested by the client (If-None-Match HTTP header)
   if (mETag.get() != null && mETag.get().equals(eTag))
     throw new ResourceNotModifiedException();

   return eTag;
 }

 private static final String ETAG_HEADER           = "ETag";
 private static final String IF_NONE_MATCH_HEADER  = "If-None-Match";

 // One servlet instance serves concurrent requests, so each thread keeps its own request's value.
 private final ThreadLocal<String> mETag = new ThreadLocal<String>();
 
 /**
  * Exception class to indicate that a conditional GET request by the client is not modified. 
  * It can be used to return a "304 Not modified" to the client.
  */
 class ResourceNotModifiedException extends RuntimeException {}

}
