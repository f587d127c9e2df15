// Stand-in for the metadata store's persistence helpers.
package oracle.mds.internal.persistence;

import java.io.IOException;
import java.io.InputStream;

public final class PersistenceUtils {
  private PersistenceUtils() {
  }

  public static void closeIgnoringException(InputStream is) {
    try {
      if (is != null) {
        is.close();
      }
    } catch (IOException e) {
      // ignored
    }
  }
}
