// Stand-in for the sandbox merge framework's factory of merge handlers.
package oracle.mds.sandbox.merge;

public abstract class MergeHandlerFactory {
  public abstract MergeHandler createMergeHandler();
}
