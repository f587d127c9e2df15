// Stand-in for the metadata store's persisted document: one stored version, its bytes and version id.
package oracle.mds.persistence;

import java.io.ByteArrayInputStream;

import org.xml.sax.InputSource;

public class PDocument {
  public PDocument(String name, byte[] bytes, long versionId) {
    mName = name;
    mBytes = bytes;
    mVersionId = versionId;
  }

  public String getName() {
    return mName;
  }

  public InputSource read() {
    return new InputSource(new ByteArrayInputStream(mBytes));
  }

  /**
   * Every document of this store is versioned; this is non-null.
   */
  public Object getVersionSupport() {
    return this;
  }

  public long getVersionId() {
    return mVersionId;
  }

  private final String mName;
  private final byte[] mBytes;
  private final long mVersionId;
}
