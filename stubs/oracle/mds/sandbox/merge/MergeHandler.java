// Stand-in for the sandbox merge framework's handler that resolves conflicts.
package oracle.mds.sandbox.merge;

public abstract class MergeHandler {
  public abstract String getDescription();

  public abstract String getIdentifier();

  public abstract float getOrder();

  public abstract void merge(MergeContext mergeContext);
}
