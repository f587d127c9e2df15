package oracle.mds.internal.http.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletContext;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import oracle.adf.share.ADFContext;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.adf.share.mds.MDSTransManager;
import oracle.adf.share.sandbox.SandboxEnvironment;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSObject;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;
import oracle.mds.core.SessionOptions;
import oracle.mds.core.StreamedObject;
import oracle.mds.cust.CacheHint;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.config.ContentTypeAnalyzer;
import oracle.mds.internal.persistence.sandbox.SandboxPDocument;
import oracle.mds.internal.sandbox.SandboxVersionContext;
import oracle.mds.internal.versioning.VersionContextImpl;
import oracle.mds.internal.versioning.VersionContextType;
import oracle.mds.mopart.CustomizationLayer;
import oracle.mds.mopart.MOPart;
import oracle.mds.mopart.MOPart.MOPartType;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.MOName;
import oracle.mds.persistence.PDocument;

/**
 * Static helpers for the MDS REST layer: JSON conversion, ADF and MDS session lookup, sandbox
 * checks and entity tag building.
 */
public final class MDSRestUtils {
    
    /**
     * Returns JSON representation of the StreamedObject's reference and details.
     * @param so StreamedObject to build JSON from
     * @return JSON string
     * @throws Exception for everything.
     */
    public static String buildJSONFromSO(StreamedObject so) throws Exception {
        ObjectDetails objDetails =
            new ObjectDetails(so.getReference().toString(), so.toString());
        return toJson(objDetails);
    }


    /**
     * Calls MDS API to begin flushing data from the current MDS session.
     *
     * @throws Exception for everything.
     */
    public static void beginFlushCurrentMDSSess() throws Exception {
        // Every ADF-dependent helper here checks for a current ADF context first and throws
        // REST_NO_ADF_CONTEXT when there is none.
        if (!ADFContext.hasCurrent()) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_NO_ADF_CONTEXT);
        }
        MDSTransManager.beginFlushCurrentMDSSess();
    }

    /**
     * Checks that the document customization is included in the current sandbox,
     * throwing an exception otherwise.
     * @param sess MDS session to check
     * @param fullName fullname of file to check
     * @param cl customization layer to check on
     * @throws Exception for everything.
     */
    public static void checkCustInSandbox(MDSSession sess, 
                                          String fullName, 
                                          CustomizationLayer cl) throws Exception {
        // The document name is built from the base MO name plus the layer's name and value, so the
        // sandbox check applies to that layer's document, not the base.
        MOName moName = (MOName)MOName.create(fullName);
        String custName = cl.getName();
        String custValue = cl.getValue();
        DocumentName custDocName = DocumentName.create(moName, custName, custValue);
        checkInSandbox(sess, custDocName);
    }

    /**
     * Only null is rejected. Without this check, a request with no precondition header would pass
     * evaluatePreconditions.
     */
    public static void checkETagPresent(String eTag) {

        if (eTag == null) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_ETAG_NOT_SPECIFIED);
        }

    }

    /**
     * Checks that the document is in the current sandbox, throwing an exception otherwise.
     * @param sess MDS session to check
     * @param metadataName document name ot check
     * @throws Exception for everything.
     */
    public static void checkInSandbox(MDSSession sess, 
                                     DocumentName metadataName) throws Exception {
        VersionContextImpl vc = (VersionContextImpl)sess.getPContext().getVersionContext();
        // Two conditions must hold: the session's version context is a sandbox context and a
        // sandbox environment is current. Otherwise the result is REST_NO_SANDBOX. If the document
        // is in none of the session's sandboxes, the result is REST_NOT_SB_DOC.
        if (VersionContextType.SANDBOX_VERSION_CONTEXT.equals(vc.getType()) &&
            (SandboxEnvironment.getCurrent() != null)) {
            String sbName = ((SandboxVersionContext)vc).getMatchingSandboxName(metadataName);
            if (sbName == null) {
                throw new MDSRuntimeException(MDSExceptionKey.REST_NOT_SB_DOC, metadataName);
            }
        } else {
            throw new MDSRuntimeException(MDSExceptionKey.REST_NO_SANDBOX);
        }
    }

    /**
     * Checks that the document requested is a LSO, throwing an exception otherwise.
     * @param fullName fullname of file to check
     * @param sess MDS session to check
     */
    public static void checkDocIsLSO(String fullName, MDSSession sess) {
        if (!ContentTypeAnalyzer.isLayeredStreamedObject(fullName, sess.getMDSInstance())) {
            throw new MDSRuntimeException(MDSExceptionKey.LSO_CONFIG_MISMATCH, fullName);
        }
    }

    /**
     * The source channel is always closed. The destination is closed only when closeDestination is
     * true, so a caller can keep writing to a stream it does not own; then it is closed even when
     * the copy fails. Closing a channel from Channels.newChannel closes its stream, and close
     * failures are rethrown unchecked.
     */
    public static void copy(InputStream src, OutputStream dest, boolean closeDestination) throws IOException {
        ReadableByteChannel inputChannel = Channels.newChannel(src);
        WritableByteChannel outputChannel = Channels.newChannel(dest);
        try {
            copy(inputChannel, outputChannel);
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            } finally {
                try {
                    if (closeDestination && outputChannel != null) {
                        outputChannel.close();
                    }
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
            }
        }
    }

    private static void copy(ReadableByteChannel src, WritableByteChannel dest) throws IOException {
        // One 4096-byte buffer is reused for every read. compact keeps any bytes a partial write
        // left behind, so nothing is lost.
        ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
        while (src.read(buffer) != -1) {
            // prepare the buffer to be drained
            buffer.flip();
            // write to the channel, may block
            dest.write(buffer);
            // If partial transfer, shift remainder down
            // If buffer is empty, same as doing clear()
            buffer.compact();
        }
        // EOF will leave buffer in fill state
        buffer.flip();
        // make sure the buffer is fully drained.
        while (buffer.hasRemaining()) {
            dest.write(buffer);
        }
    }

    /**
     * A new mapper and date format are created on each call because SimpleDateFormat cannot be
     * shared across threads. The date pattern matches the one toJson writes. Parse failures
     * surface as MDSRuntimeException.
     */
    public static <T> T fromJson(String data, Class<T> type) {
        ObjectMapper objectMapper = new ObjectMapper();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        objectMapper.setDateFormat(df);
        try {
            return objectMapper.readValue(data, type);
        } catch (IOException e) {
            throw new MDSRuntimeException(e);
        }
    }
    /**
     * Gets the Entity Tag for this MetadataObject's latest customization layer,
     * taking sandboxes into consideration.
     *
     * @param mo metadata object whose tag is to be returned.
     * @return entity tag for the specified metadata object.
     */
    public static String getCustEntityTag(MDSObject mo) {
        // The tag is cached on the object under CUST_ETAG, so changes made after the first call do
        // not show up in it. Example: layer site=SITE whose document has version id 7 and no
        // sandbox gives "site:SITE:7".
        String eTag = (String)mo.getClientObject(CUST_ETAG);
        if (eTag == null) {
            StringBuilder buf = new StringBuilder();
            CustomizationLayer tipLayer = MDSRestUtils.getTipRequestedCustLayer(mo);
            if (tipLayer != null) {
                buf.append(tipLayer.getName()).append(':').append(tipLayer.getValue());
                MDSRestUtils.appendPDocInfo(buf, tipLayer);
            } else {
                throw new MDSRuntimeException(MDSExceptionKey.REST_NO_CUST_LAYER, mo.getName());
            }

            eTag = buf.toString();
            mo.setClientObject(CUST_ETAG, eTag);
            return eTag;
        }

        return eTag;
    }

    /**
     * Gets the Entity Tag for this MetadataObject, taking sandboxes into
     * consideration.
     *
     * @param mo metadata object whose tag is to be returned.
     * @return entity tag for the specified metadata object.
     */
    public static String getEntityTag(MDSObject mo, CustomizationLayer tipLayer) {
        // Joins the base part and every customization layer except tipLayer, in getParts order.
        // The full tag (null tipLayer) and the prior tag are cached under separate keys, so
        // neither call returns the other's tag. Example: base with version id 5 plus site=SITE
        // with version id 9 gives "base:5:site:SITE:9".
        String key = (tipLayer == null) ? ETAG : PRIOR_ETAG;
        String eTag = (String)mo.getClientObject(key);
        if (eTag == null) {
            StringBuilder buf = new StringBuilder();
            List<MOPart> moParts = mo.getParts();
            for (MOPart part : moParts) {
                MOPartType partType = part.getPartType();
                if (MOPartType.BASE.equals(partType) || MOPartType.STREAMED_OBJECT_BASE.equals(partType)) {
                    buf.append("base");
                    MDSRestUtils.appendPDocInfo(buf, part);
                } else if (MOPartType.CUSTOMIZATION.equals(partType) && (!part.equals(tipLayer))) {
                    CustomizationLayer custLayer = (CustomizationLayer)part;
                    buf.append(':').append(custLayer.getName()).append(':').append(custLayer.getValue());
                    MDSRestUtils.appendPDocInfo(buf, custLayer);
                }
            }

            eTag = buf.toString();
            mo.setClientObject(key, eTag);
        }

        return eTag;
    }

    /**
     * Gets the prior(before the latest customization layer) tag for this MetadataObject,
     * taking sandboxes into consideration.
     *
     * @param mo metadata object whose tag is to be returned.
     * @return entity tag for the specified metadata object.
     */
    public static String getPriorEntityTag(MDSObject mo) {
        // The prior tag is the full tag minus the most recently requested customization layer. An
        // object with no requested layer is an error.
        CustomizationLayer tipLayer = MDSRestUtils.getTipRequestedCustLayer(mo);
        if (tipLayer == null) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_NO_CUST_LAYER, mo.getName());
        }

        return MDSRestUtils.getEntityTag(mo, tipLayer);
    }

    /**
     * Gets the mime type of the specified document path by both looking up the
     * servlet context and also by introspecting the document path.
     *
     * @param servCtx servlet context responsible for looking up mime type.
     * @param docPath path to the document whose mime type is to be looked up
     *                via its file extension.
     * @return document's mime type.
     */
    public static String getMimeType(ServletContext servCtx, String docPath) {
        // The servlet container's mapping takes precedence. The file type map, extended with js,
        // json and xml in the static block, is only a fallback and returns its default type for
        // unknown extensions.
        String mimeType = servCtx.getMimeType(docPath);
        if (mimeType == null) {
            mimeType = sFileTypeMap.getContentType(docPath);
        }

        return mimeType;
    }

    /**
     * Encodes the input with the platform default charset. Each byte is OR-ed with 0x100 so there
     * are always three hex digits, and substring keeps the last two. Example: 0x0a gives "10a",
     * which becomes "0a", and the full result is 32 characters. If MD5 is unavailable, the input
     * text is returned.
     */
    public static String getMD5Hash(String txt) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(txt.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return txt;
    }

    /**
     * Returns the mds instance for the current ADF context.
     *
     * @return current MDS instance.
     */
    public static MDSInstance getMDSInstance() throws Exception {
        if (!ADFContext.hasCurrent()) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_NO_ADF_CONTEXT);
        }

        ADFContext adfCtxt = ADFContext.getCurrent();
        return (MDSInstance)adfCtxt.getMDSInstanceAsObject();
    }

    /**
     * Returns the current MDS session.
     *
     * @return current MDS session.
     * @throws Exception for everything.
     */
    public static MDSSession getMDSSession() throws Exception {
        if (!ADFContext.hasCurrent()) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_NO_ADF_CONTEXT);
        }

        return MDSTransManager.getCurrentMDSSession();
    }

    /**
     * Creates a new MDS session capable of viewing/updating tip metadata. A new session
     * is always returned from this method, caller is expected to flush this session.
     *
     * @return new MDS session on the current MDS instance.
     * @throws Exception for everything.
     */
    public static MDSSession getTipMDSSession() throws Exception {
        if (!ADFContext.hasCurrent()) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_NO_ADF_CONTEXT);
        }

        ADFContext ctx = ADFContext.getCurrent();
        MDSInstance inst = (MDSInstance)ctx.getMDSInstanceAsObject();

        // Every call creates a new session, which the caller owns and must flush.
        return inst.createSession(new SessionOptions(null, null, null), null);
    }

    /**
     * Gets most recently requested customization layer for the specified metadata.
     *
     * @param so metadata object to look for tip requested customization layer.
     * @return tip requested customization layer.
     */
    public static CustomizationLayer getTipRequestedCustLayer(MDSObject so) {
        // Searches from the end so the last requested customization part wins. Returns null when
        // no customization part was requested.
        List<MOPart> moParts = so.getRequestedParts();
        for (int i = moParts.size() - 1; i >= 0; i--) {
            MOPart moPart = moParts.get(i);
            if (MOPartType.CUSTOMIZATION.equals(moPart.getPartType())) {
                return (CustomizationLayer)moPart;
            }
        }

        return null;
    }

    public static String toJson(Object object) {
        ObjectMapper objectMapper = new ObjectMapper();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        objectMapper.setDateFormat(df);
        // Null fields are omitted, so unset ErrorDetail fields such as the stack and cause list
        // never appear as nulls.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        ObjectWriter writer = objectMapper.writer();
        try {
            return writer.withDefaultPrettyPrinter().writeValueAsString(object);
        } catch (IOException e) {
            throw new MDSRuntimeException(e);
        }
    }

    /**
     * Validates the specified entity tag against the latest customization layer's
     * tag to ensure the client is working with the correct content.
     * 
     * @param request current HTTP request containing the entity tag.
     * @param so document whose latest customization layer is used to get its tag.
     */
    public static void validateCustEntityTag(Request request, StreamedObject so) {
        // The comparison uses the customization tag, so a client must send the tag produced by
        // getCustEntityTag, not the full one.
        EntityTag entityTag = new EntityTag(MDSRestUtils.getCustEntityTag(so));
        Response.ResponseBuilder builder = request.evaluatePreconditions(entityTag);

        //Non-null builder means precondition failed, so we cant proceed.
        if (builder != null) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_ETAG_MISMATCH, entityTag);
        }
    }

    /**
     * Validates the specified entity tag against the base document's entity tag
     * to ensure this client is working with the correct content.
     */
    public static void validateEntityTag(Request request, StreamedObject so) {
        // A null tipLayer keeps every customization layer in the tag.
        EntityTag entityTag = new EntityTag(MDSRestUtils.getEntityTag(so, null));
        Response.ResponseBuilder builder = request.evaluatePreconditions(entityTag);

        //Non-null builder means precondition failed, so we cant proceed.
        if (builder != null) {
            throw new MDSRuntimeException(MDSExceptionKey.REST_ETAG_MISMATCH, entityTag);
        }
    }

    public static final class ObjectDetails {
        public ObjectDetails() {}

        public ObjectDetails(String reference, String details) {
            this.mReference = reference;
            this.mDetails = details;
        }

        public String getReference() {
            return mReference;
        }

        public String getDetails() {
            return mDetails;
        }

        private String mReference;
        private String mDetails;
    }

    /**
     * Customization class with a fixed name and a single value. The value does not depend on the
     * user, so the ALL_USERS cache hint applies.
     */
    public static final class RestCC extends CustomizationClass {
        private String mCustName;
        private String mCustValue;

        public RestCC(String custName, String custValue) {
            this.mCustName = custName;
            this.mCustValue = custValue;
        }

        public CacheHint getCacheHint() {
            return CacheHint.ALL_USERS;
        }

        public String getName() {
            return mCustName;
        }

        public String[] getValue(RestrictedSession mdsSession, MetadataObject mo) {
            return new String[] { this.mCustValue };
        }
    }

    private MDSRestUtils() {}

    //Appends the PDocument information to the buffer so it can be included in the eTag.
    private static void appendPDocInfo(StringBuilder buf, MOPart part){

        PDocument pDoc = part.getPDocument();
        
        // A part with no PDocument still adds a segment, so tags for different parts cannot run
        // together.
        if (pDoc == null) {
            buf.append(':').append("null");
        } else {
            //Add sandbox version information to the eTag when versioning is supported.
            if (pDoc.getVersionSupport() != null) {
                // The sandbox version is added only for a SandboxPDocument with version support. A
                // null or empty sandbox name adds only the number. Example: sandbox sb1, version 3
                // and version id 7 give ":sb1^3:7".
                if (pDoc instanceof SandboxPDocument) {
                    SandboxPDocument sPDoc = (SandboxPDocument)pDoc;
                    String sboxName = sPDoc.getSandboxName();
                    long version = sPDoc.getVersionInfo().getVersion().getVersionNumber();
                    if ((sboxName != null) && !sboxName.isEmpty()) {
                        buf.append(':').append(sboxName).append("^").append(version);
                    } else {
                        buf.append(':').append(version);
                    }
                }
            }
            //Include the document's version id.
            buf.append(':').append(pDoc.getVersionId());
        }
    }

    private static final String ETAG = "MDS-REST-ETAG";
    private static final String CUST_ETAG = "MDS-REST-CUST_ETAG";
    private static final String PRIOR_ETAG = "MDS-REST-PRIOR_ETAG";

    /**
     * Shared by all threads; it is modified only in the static initializer.
     */
    @CodeSharingSafe("MutableStaticField")
    private static final MimetypesFileTypeMap sFileTypeMap = new MimetypesFileTypeMap();

    private static final String HTML_CONTENT_TYPE = "text/html";
    private static final String HTML_FILE_EXTENSION = "html";
    private static final String XML_CONTENT_TYPE = "application/xml";
    private static final String XML_FILE_EXTENSION = "xml";
    public static final String APP_PROBLEM_JSON = "application/problem+json";
    private static final String JSON_FILE_EXTENSION = "json";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String JS_CONTENT_TYPE = "application/javascript";
    private static final String JS_FILE_EXTENSION = "js";

    /**
     * Lines in mime.types format, one "type extension" pair per line. The html constants are not
     * included.
     */
    private static final String MIME_TYPES = JS_CONTENT_TYPE + " " + JS_FILE_EXTENSION + "\n" +
        JSON_CONTENT_TYPE + " " + JSON_FILE_EXTENSION + "\n" + XML_CONTENT_TYPE + " " +
        XML_FILE_EXTENSION + "\n";

    static {
        sFileTypeMap.addMimeTypes(MIME_TYPES);
    }
}
