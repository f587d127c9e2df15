// Stand-in for the metadata store's MDSIOException, an MDSException with key IO_ERROR.
package oracle.mds.persistence;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;

public class MDSIOException extends MDSException {
  public MDSIOException(Object... args) {
    super(MDSExceptionKey.IO_ERROR, args);
  }
}
