// Stand-in for a provider's answer to the sandbox merge framework: the hook class to use, in which
// scope, for which conflicts and mainline changes.
package oracle.mds.sandbox.spi;

import java.util.List;

import oracle.mds.sandbox.SandboxChangeInfo;
import oracle.mds.sandbox.SandboxConflict;

public class ConflictsMetaInfo {
  public enum ResolutionScope { CONTEXTUAL, GLOBAL }

  private ConflictsMetaInfo(String hookClassName, ResolutionScope scope, List<SandboxConflict> conflicts,
                            List<SandboxChangeInfo> mainlineChanges) {
    mHookClassName = hookClassName;
    mScope = scope;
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

  public ResolutionScope getResolutionScope() {
    return mScope;
  }

  public List<SandboxConflict> getConflicts() {
    return mConflicts;
  }

  public List<SandboxChangeInfo> getMainlineChanges() {
    return mMainlineChanges;
  }

  private final String mHookClassName;
  private final ResolutionScope mScope;
  private final List<SandboxConflict> mConflicts;
  private final List<SandboxChangeInfo> mMainlineChanges;
}
