// Stand-in for the metadata store's ReferenceException, an MDSException with key INVALID_NAME.
package oracle.mds.naming;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;

public class ReferenceException extends MDSException {
  public ReferenceException(Object... args) {
    super(MDSExceptionKey.INVALID_NAME, args);
  }
}
