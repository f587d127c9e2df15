// Stand-in for the metadata store's namespace: a path under which documents are stored.
package oracle.mds.naming;

public class Namespace {
  public Namespace(String path) {
    mPath = path;
  }

  /**
   * True when the document is this namespace or lies under it.
   */
  public boolean contains(String docName) {
    return docName.equals(mPath) || docName.startsWith(mPath.endsWith("/") ? mPath : mPath + "/");
  }

  private final String mPath;
}
