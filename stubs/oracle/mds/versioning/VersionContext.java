// Stand-in for the metadata store's version context: which version of the documents a session sees.
package oracle.mds.versioning;

public interface VersionContext {
}
