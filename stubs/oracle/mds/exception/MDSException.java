// Stand-in for the metadata store's checked exception: a key, its error id and the filled message.
package oracle.mds.exception;

import java.util.Locale;

public class MDSException extends Exception {
  public MDSException(MDSExceptionKey key, Object... args) {
    this(null, key, args);
  }

  public MDSException(Throwable cause, MDSExceptionKey key, Object... args) {
    super(key.format(args), cause);
    mKey = key;
  }

  public String getErrorID() {
    return mKey.getErrorID();
  }

  public MDSExceptionKey getErrorMsgKey() {
    return mKey;
  }

  public String getLocalizedMessage(Locale locale) {
    return getMessage();
  }

  private final MDSExceptionKey mKey;
}
