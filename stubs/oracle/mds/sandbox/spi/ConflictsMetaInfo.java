// Stand-in for a provider's answer to the sandbox merge framework: the hook class to use for which
// conflicts and mainline changes (the scope is not used by this stand-in).
package oracle.mds.sandbox.spi;

import java.util.List;

import oracle.mds.sandbox.SandboxChangeInfo;
import oracle.mds.sandbox.SandboxConflict;

public class ConflictsMetaInfo {
  public enum ResolutionScope { CONTEXTUAL, GLOBAL }

  private ConflictsMetaInfo(String hookClassName, ResolutionScope scope, List<SandboxConflict> conflicts,
                            List<SandboxChangeInfo> mainlineChanges) {
    mHookClassName = hookClassName;
    mConflicts = conflicts;
    mMainlineChanges = mainlineChanges;
  }

  public static ConflictsMetaInfo create(String hookClassName, ResolutionScope scope,
                                         List<SandboxConflict> conflicts, List<SandboxChangeInfo> mainlineChanges) {
    return new ConflictsMetaInfo(hookClassName, scope, conflicts, mainlineChanges);
  }

  public String getHookClassName() {
    return mHookClassName;
  }

  public List<SandboxConflict> getConflicts() {
    return mConflicts;
  }

  public List<SandboxChangeInfo> getMainlineChanges() {
    return mMainlineChanges;
  }

  private final String mHookClassName;
  private final List<SandboxConflict> mConflicts;
  private final List<SandboxChangeInfo> mMainlineChanges;
}
