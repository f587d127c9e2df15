// Stand-in for the application context's metadata transaction manager: it flushes the current
// context's session, or drops its changes and throws the exception that was set.
package oracle.adf.share.mds;

import oracle.adf.share.ADFContext;
import oracle.mds.core.MDSSession;

public final class MDSTransManager {
  private MDSTransManager() {
  }

  public static MDSSession getCurrentMDSSession() {
    return (MDSSession) ADFContext.getCurrent().getMDSSessionAsObject();
  }

  public static void beginFlushCurrentMDSSess() {
    sException.remove();
  }

  public static void setException(Exception e) {
    sException.set(e);
  }

  public static void endFlushCurrentMDSSess() throws Exception {
    Exception e = sException.get();
    sException.remove();
    if (e != null) {
      getCurrentMDSSession().discardChanges();
      throw e;
    }
    getCurrentMDSSession().flushChanges();
  }

  private static final ThreadLocal<Exception> sException = new ThreadLocal<Exception>();
}
