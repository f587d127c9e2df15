// Stand-in for the content of a metadata object part.
package oracle.mds.mopart;

import org.xml.sax.InputSource;

public class MOPartContent {
  MOPartContent(InputSource source) {
    mSource = source;
  }

  public InputSource getInputSource() {
    return mSource;
  }

  private final InputSource mSource;
}
