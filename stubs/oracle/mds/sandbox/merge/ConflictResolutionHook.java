// Stand-in for the sandbox merge framework's hook that gives the merge handler factory.
package oracle.mds.sandbox.merge;

public abstract class ConflictResolutionHook {
  public abstract MergeHandlerFactory getMergeHandlerFactory();
}
