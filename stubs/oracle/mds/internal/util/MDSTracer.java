// Stand-in for the metadata store's tracer, on java.util.logging at FINE.
package oracle.mds.internal.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MDSTracer {
  public static final MDSTracer RESOURCE_SERVLET = new MDSTracer("oracle.mds.http.resourceservlet");
  public static final MDSTracer REST_API = new MDSTracer("oracle.mds.http.rest");

  private MDSTracer(String name) {
    mLogger = Logger.getLogger(name);
  }

  public boolean willTrace() {
    return mLogger.isLoggable(Level.FINE);
  }

  public void trace(String msg) {
    mLogger.fine(msg);
  }

  public void trace(String msg, Throwable t) {
    mLogger.log(Level.FINE, msg, t);
  }

  /**
   * The current thread's stack.
   */
  public static String getStackTrace() {
    StringWriter sw = new StringWriter();
    new Throwable().printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  private final Logger mLogger;
}
