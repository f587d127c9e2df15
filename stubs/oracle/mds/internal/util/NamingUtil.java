// Stand-in for the metadata store's naming helpers.
package oracle.mds.internal.util;

import java.nio.charset.StandardCharsets;

public final class NamingUtil {
  private NamingUtil() {
  }

  /**
   * Encodes a customization layer value as one safe name segment: letters, digits, '-' and '_'
   * stay, every other byte of its UTF-8 form becomes %XX. The other two arguments are not used by
   * this store.
   */
  public static String encodeLayerValue(String value, String unused1, String unused2) {
    StringBuilder buf = new StringBuilder();
    for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xFF);
      if (Character.isLetterOrDigit(c) && c < 0x80 || c == '-' || c == '_') {
        buf.append(c);
      } else {
        buf.append('%').append(String.format("%02X", b & 0xFF));
      }
    }
    return buf.toString();
  }
}
