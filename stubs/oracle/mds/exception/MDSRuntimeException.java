// Stand-in for the metadata store's unchecked exception: a key (or a wrapped cause) and its message.
package oracle.mds.exception;

public class MDSRuntimeException extends RuntimeException {
  public MDSRuntimeException(MDSExceptionKey key, Object... args) {
    super(key.format(args));
    mKey = key;
  }

  public MDSRuntimeException(Throwable cause) {
    super(cause.getMessage(), cause);
    mKey = (cause instanceof MDSException) ? ((MDSException) cause).getErrorMsgKey() : null;
  }

  public String getErrorID() {
    return (mKey != null) ? mKey.getErrorID() : null;
  }

  public MDSExceptionKey getErrorMsgKey() {
    return mKey;
  }

  private final MDSExceptionKey mKey;
}
