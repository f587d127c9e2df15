// Stand-in for the metadata store's persistence configuration: the extensions stored as streams.
package oracle.mds.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PConfig {
  PConfig(String extensions) {
    if (extensions != null) {
      mStreamed.addAll(Arrays.asList(extensions.trim().split("[\\s,]+")));
    }
  }

  public boolean isStreamedExtension(String extension) {
    return mStreamed.contains(extension);
  }

  private final Set<String> mStreamed = new HashSet<String>();
}
