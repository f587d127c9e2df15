// Stand-in for the metadata store's interface of built stream content.
package oracle.mds.core;

import java.io.InputStream;

public interface StreamContent {
  InputStream getContents();
}
