// Stand-in for the metadata store's UnsupportedUpdateException, an MDSException with key UNSUPPORTED_UPDATE.
package oracle.mds.exception;

public class UnsupportedUpdateException extends MDSException {
  public UnsupportedUpdateException(Object... args) {
    super(MDSExceptionKey.UNSUPPORTED_UPDATE, args);
  }
}
