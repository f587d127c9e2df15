// Stand-in for the metadata store's diagnostic context: it collects what a request puts in and logs
// it on java.util.logging at FINE when it begins and ends. Active only when that logger is enabled.
package oracle.mds.internal.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MDSDiagnosticContext {
  private MDSDiagnosticContext() {
  }

  public static MDSDiagnosticContext get() {
    return new MDSDiagnosticContext();
  }

  public MDSDiagnosticContext withDiagnosticLogging(DiagnosticAction action) {
    mAction = action;
    return this;
  }

  public boolean isActive() {
    return sLogger.isLoggable(Level.FINE);
  }

  public void putHttpRequest(String key, Object request) {
    mValues.put(key, request);
  }

  public void putURL(Object url) {
    mValues.put("URL", url);
  }

  public void putMDSName(String name) {
    mValues.put("MDSName", name);
  }

  public void putETag(Object eTag) {
    mValues.put("ETag", eTag);
  }

  public void begin() {
    sLogger.fine("begin " + mAction + " " + mValues);
  }

  public void end() {
    sLogger.fine("end " + mAction + " " + mValues);
  }

  private static final Logger sLogger = Logger.getLogger("oracle.mds.diagnostic");

  private DiagnosticAction mAction;
  private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
}
