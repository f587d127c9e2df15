// Stand-in for the metadata store's access to the tip layer of a layered streamed object.
package oracle.mds.internal.core;

import java.io.InputStream;

public interface LSOLayerRetrieval {
  /**
   * The tip layer's document, or null when it has none.
   */
  InputStream getTipContent();
}
