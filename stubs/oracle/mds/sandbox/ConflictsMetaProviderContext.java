// Stand-in for what the sandbox merge host hands a provider: the conflicts and the mainline changes
// that do not conflict.
package oracle.mds.sandbox;

import java.util.List;

public class ConflictsMetaProviderContext {
  public ConflictsMetaProviderContext(List<SandboxConflict> conflicts, List<SandboxChangeInfo> mainlineChanges) {
    mConflicts = conflicts;
    mMainlineChanges = mainlineChanges;
  }

  public List<SandboxConflict> getSandboxConflicts() {
    return mConflicts;
  }

  public List<SandboxChangeInfo> getNonConflictMainlineChanges() {
    return mMainlineChanges;
  }

  private final List<SandboxConflict> mConflicts;
  private final List<SandboxChangeInfo> mMainlineChanges;
}
