// Stand-in for the metadata store's interface that applies one customization layer to a stream.
package oracle.mds.core;

import java.io.InputStream;

public interface StreamBuilder {
  StreamContent execute(StreamContent priorContent, InputStream currentStream);
}
