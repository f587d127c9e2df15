// Stand-in for the application context: one per thread, made for each request by
// ADFContextListener. It gives the servlet context's metadata store (built once from the context
// parameters), one metadata session for the request (in the sandbox that the Metadata-Context
// request header names), a request scope and the request's signed-in user.
package oracle.adf.share;

import java.io.File;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.SessionOptions;
import oracle.mds.internal.sandbox.SandboxVersionContext;

public class ADFContext {
  public static final String SEED_FOLDER = "oracle.mds.seed";

  private ADFContext(MDSInstance mdsInstance, HttpServletRequest request) {
    mMDSInstance = mdsInstance;
    mRequest = request;
  }

  public static ADFContext getCurrent() {
    return sCurrent.get();
  }

  public static boolean hasCurrent() {
    return sCurrent.get() != null;
  }

  /**
   * Makes a new current context and returns the one it replaces. The context is a ServletContext,
   * whose metadata store is made on first use, or an MDSInstance. Without a request the new context
   * keeps the request of the one it replaces.
   */
  public static ADFContext initADFContext(Object context, Object session, Object request, Object response) {
    ADFContext old = sCurrent.get();
    if (request == null && old != null) {
      request = old.mRequest;
    }
    MDSInstance mdsInstance = (context instanceof ServletContext) ? getMDSInstance((ServletContext) context)
                                                                 : (MDSInstance) context;
    sCurrent.set(new ADFContext(mdsInstance, (HttpServletRequest) request));
    return old;
  }

  public static void resetADFContext(ADFContext context) {
    sCurrent.set(context);
  }

  public Object getMDSInstanceAsObject() {
    return mMDSInstance;
  }

  /**
   * The request's session, made on first use with the store's customizations, in the sandbox the
   * request names or else at the tip.
   */
  public Object getMDSSessionAsObject() {
    if (mSession == null) {
      String sandbox = getSandboxName();
      mSession = mMDSInstance.createSession(
        new SessionOptions(null, null, mMDSInstance.getMDSConfig().getCustConfig(),
                           (sandbox != null) ? new SandboxVersionContext(sandbox) : null, null), null);
    }
    return mSession;
  }

  public Object getBaseMDSSessionAsObject() {
    return getMDSSessionAsObject();
  }

  public Map<String, Object> getRequestScope() {
    return mRequestScope;
  }

  public SecurityContext getSecurityContext() {
    return new SecurityContext((mRequest != null) ? mRequest.getUserPrincipal() : null);
  }

  /**
   * The sandbox named by the request header "Metadata-Context: sandbox=<name>", or null.
   */
  public String getSandboxName() {
    String header = (mRequest != null) ? mRequest.getHeader("Metadata-Context") : null;
    if (header != null) {
      for (String entry : header.split("[;,]")) {
        String[] nameValue = entry.trim().split("=", 2);
        if (nameValue.length == 2 && nameValue[0].equals("sandbox") && !nameValue[1].isEmpty()) {
          return nameValue[1];
        }
      }
    }
    return null;
  }

  /**
   * The user signed in for the request.
   */
  public static class SecurityContext {
    SecurityContext(Principal principal) {
      mPrincipal = principal;
    }

    public Principal getUserPrincipal() {
      return mPrincipal;
    }

    public boolean isAuthenticated() {
      return mPrincipal != null;
    }

    private final Principal mPrincipal;
  }

  private static synchronized MDSInstance getMDSInstance(ServletContext sc) {
    MDSInstance mdsInstance = (MDSInstance) sc.getAttribute(MDSInstance.class.getName());
    if (mdsInstance == null) {
      String seed = sc.getInitParameter(SEED_FOLDER);
      String seedPath = (seed != null) ? sc.getRealPath(seed) : null;
      mdsInstance = new MDSInstance(new MDSConfig(sc::getInitParameter), (seedPath != null) ? new File(seedPath) : null);
      sc.setAttribute(MDSInstance.class.getName(), mdsInstance);
    }
    return mdsInstance;
  }

  private static final ThreadLocal<ADFContext> sCurrent = new ThreadLocal<ADFContext>();

  private final MDSInstance mMDSInstance;
  private final HttpServletRequest mRequest;
  private final Map<String, Object> mRequestScope = new HashMap<String, Object>();
  private MDSSession mSession;
}
