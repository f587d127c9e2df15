/*
 * Serves metadata documents over HTTP through the GET flow inherited from AbstractResourceServlet,
 * supplying the three hooks it calls on each request: the document path, the MDS session and the
 * cache headers. The document path joins the namespace read once in init with the request path
 * info. The session depends on a METADATA-CONTEXT-MDS-LABEL entry in the ADF request scope: the
 * tip value gets a new session with no version context, any other value gets a read-committed
 * session built for that label, and no entry uses the base session. Responses are marked cacheable
 * only when the session has a version context that is not a sandbox one.
 */
package oracle.mds.http.vbcs;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Collections;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.share.ADFContext;
import oracle.adf.share.rest.Helper;
import oracle.javatools.annotations.Concealed;
import oracle.mds.config.CustConfig;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.http.AbstractResourceServlet;
import oracle.mds.internal.MDSProperties;
import oracle.mds.internal.http.vbcs.VBCSUtils;
import oracle.mds.internal.persistence.PContextImpl;
import oracle.mds.internal.persistence.PManagerImpl;
import oracle.mds.internal.sandbox.SandboxVersionContext;
import oracle.mds.internal.util.MDSTracer;
import oracle.mds.internal.versioning.VersionContextImpl;
import oracle.mds.naming.Namespace;
import oracle.mds.versioning.LabelUsage;
import oracle.mds.versioning.VersionContext;
import oracle.mds.versioning.VersionHelper;

import org.omg.CORBA.BooleanHolder;

@Concealed
public class ResourceServlet extends AbstractResourceServlet {
  private String mNamespace;
  private static final String METADATA_CONTEXT_MDS_LABEL = "METADATA-CONTEXT-MDS-LABEL";
  private static final String METADATA_CONTEXT_MDS_LABEL_VALUE_FOR_TIP = "adf://metadata/tip";
  
  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    // Read once per servlet instance; it is both the prefix for every document path and the
    // package whose namespaces a labelled session covers, and it stays null when the parameter is
    // absent.
    mNamespace = getInitParameter("oracle.mds.http.vbcs.namespace");
  }

  @Override
  protected String getMDSDocumentPath(HttpServletRequest request) {
    // By the servlet API this is the part of the request path after the servlet mapping, and it
    // can be null when the request matches the mapping exactly.
    String pathInfo = request.getPathInfo();
    return VBCSUtils.getFullMetadataName(mNamespace, pathInfo);
  }

  /**
   * If the request scope has a METADATA-CONTEXT-MDS-LABEL value, it creates an MDS session
   * for the tip or for the given label, otherwise returns the base MDS session from ADF context. 
   */
  @Override
  protected MDSSession getMDSSession(ADFContext adfContext) {
    MDSSession mdsSession = null;

    // Any non-null value switches away from the base session; a value other than the tip marker is
    // cast to String further down, so a non-String entry fails there with ClassCastException.
    Object mdsLabel = adfContext.getRequestScope().get(METADATA_CONTEXT_MDS_LABEL);

    if (mdsLabel != null) {
      // Check if the label value indicates tip -- adf://metadata/tip
      if (mdsLabel.equals(METADATA_CONTEXT_MDS_LABEL_VALUE_FOR_TIP)) {
        MDSInstance mdsInstance = (MDSInstance) adfContext.getMDSInstanceAsObject();
        CustConfig custConfig = null;
        
        MDSSession session = (MDSSession) adfContext.getMDSSessionAsObject();

        // Reuse the CustConfig of the current session, if any
        if (session != null) {
          // The new session gets the same customization configuration as the current one; when the
          // ADF context has no session, custConfig stays null.
          custConfig = session.getSessionOptions().getCustConfig();
        }
        
        // A new session is created on every call here, with only the CustConfig set and no
        // isolation level or version context given.
        mdsSession = mdsInstance.createSession(new SessionOptions(null, null, custConfig), null);
        if (MDSTracer.RESOURCE_SERVLET.willTrace()) {
          StringBuffer msg = new StringBuffer(300);
          msg.append("Created MDSSession for tip: ").append(mdsSession);
          MDSTracer.RESOURCE_SERVLET.trace(msg.toString());
        }
      } else {
        MDSInstance mdsInstance = (MDSInstance) adfContext.getMDSInstanceAsObject();
        CustConfig custConfig = null;
        
        MDSSession session = (MDSSession) adfContext.getMDSSessionAsObject();

        // Reuse the CustConfig of the current session, if any
        if (session != null) {
          custConfig = session.getSessionOptions().getCustConfig();
        }

        if (MDSTracer.RESOURCE_SERVLET.willTrace()) {
          StringBuffer msg = new StringBuffer(300);
          msg.append("Create MDSSession for label: ").append(mdsLabel);
          MDSTracer.RESOURCE_SERVLET.trace(msg.toString());
        }
        
        // This also creates a new session per call; any failure inside it comes back as an
        // MDSRuntimeException, which doGet catches and hands to handleException.
        mdsSession = createMDSSessionWithLabel(mdsInstance, mNamespace, (String)mdsLabel, custConfig);
      }
    } else {
      // With no label the base session is reused as is, and its version context is what
      // setCacheHeaders later inspects.
      mdsSession = (MDSSession) adfContext.getBaseMDSSessionAsObject();
      if (MDSTracer.RESOURCE_SERVLET.willTrace()) {
        StringBuffer msg = new StringBuffer(300);
        msg.append("Use BaseMDSSession from current ADFContext: ").append(mdsSession)
        .append(" with VersionContext ").append(mdsSession.getSessionOptions().getVersionContext());
      MDSTracer.RESOURCE_SERVLET.trace(msg.toString());
      }
    }
    
    return mdsSession;
  }

  @Override
  protected void setCacheHeaders(HttpServletRequest request, HttpServletResponse response, MDSSession mdsSession) {
    SessionOptions options = mdsSession.getSessionOptions();
    // When the session has no options, Helper.setCacheHeaders is never called and no cache header
    // is added.
    if (options != null) {
      // Caching stays off unless a version context exists and is not a SandboxVersionContext.
      boolean isCacheable = false;
      VersionContext versionContext = options.getVersionContext();
      // We do not allow caching for metadata sessions having SandboxVersionContext.
      if (versionContext != null 
      && !(versionContext instanceof SandboxVersionContext))
        isCacheable = true;
      Helper.setCacheHeaders(request, response, isCacheable);
    }
  }

  
  // Create an MDSSession for the given label.
  private MDSSession createMDSSessionWithLabel(MDSInstance mdsInstance, String namespace, String labelName, CustConfig custConfig) {
    // This cast sits outside the try block, so a persistence manager of another type throws
    // ClassCastException directly instead of being wrapped.
    PManagerImpl pm = (PManagerImpl) mdsInstance.getPersistenceManager();
    VersionHelper helper = VersionHelper.get(pm);
    MDSSession session = null;
    VersionContext vCtx = null;
    try {
      BooleanHolder stricter = new BooleanHolder();
      // The label is applied across every namespace the persistence manager returns for the
      // package named by the servlet's namespace parameter.
      Set<Namespace> namespaces = pm.getNamespacesForPackage(namespace, stricter);
      LabelUsage labelUsage = new LabelUsage(labelName, namespaces.toArray(new Namespace[0]));
      // The version context comes from this single label usage, and commit is then disabled on it
      // for the session.
      vCtx = helper.createVersionContext(Collections.singletonList(labelUsage));
      ((VersionContextImpl)vCtx).setCommitDisabledOnSession(true);

      // The session uses READ_COMMITTED isolation, the label's version context and the reused
      // CustConfig.
      SessionOptions options = new SessionOptions(IsolationLevel.READ_COMMITTED, null, custConfig, vCtx, null);
      session = mdsInstance.createSession(options, null);

      // When MDS security is enabled, capture the access control context of the
      // current thread on the PContextImpl of the created MDSSession.
      AccessControlContext accessControlContext = MDSProperties.getMDSSecurityEnabled()?
                                                         AccessController.getContext() : null;
      ((PContextImpl)session.getPContext()).setAccessControlCtx(accessControlContext); 
      return session;
    } catch (Exception e) {
      if (MDSTracer.RESOURCE_SERVLET.willTrace()) {
        StringBuffer msg = new StringBuffer(300);
        msg.append("Failed to create MDSSession for label: ").append(labelName);
      MDSTracer.RESOURCE_SERVLET.trace(msg.toString(), e);
      }
      // Failures are traced with the label name when tracing is on and rethrown unchecked.
      throw new MDSRuntimeException(e);
    }
  }
}
