// Stand-in for the metadata store's ConcurrentMOChangeException, an MDSException with key CONCURRENT_CHANGE.
package oracle.mds.core;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;

public class ConcurrentMOChangeException extends MDSException {
  public ConcurrentMOChangeException(Object... args) {
    super(MDSExceptionKey.CONCURRENT_CHANGE, args);
  }
}
