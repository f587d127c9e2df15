// Stand-in for the sandbox merge framework's context of one merge: the conflicts and the two
// sessions that the host hands in, and the parts and exceptions that the handler reports back.
package oracle.mds.sandbox.merge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.mds.core.MDSSession;
import oracle.mds.mopart.MOPart;
import oracle.mds.sandbox.SandboxConflict;

public class MergeContext {
  public enum ConflictState { RESOLVED }

  public MergeContext(List<SandboxConflict> conflicts, MDSSession sandboxSession, MDSSession mainlineSession) {
    mConflicts = conflicts;
    mSandboxSession = sandboxSession;
    mMainlineSession = mainlineSession;
  }

  public List<SandboxConflict> getConflicts() {
    return mConflicts;
  }

  public MDSSession getSandboxSession() {
    return mSandboxSession;
  }

  public MDSSession getMainlineSession() {
    return mMainlineSession;
  }

  public void setConflictState(List<MOPart> parts, ConflictState state) {
    for (MOPart part : parts) {
      mStates.put(part, state);
    }
  }

  public Map<MOPart, ConflictState> getConflictStates() {
    return mStates;
  }

  public void addMergeExceptions(List<Exception> exceptions) {
    mExceptions.addAll(exceptions);
  }

  public List<Exception> getMergeExceptions() {
    return mExceptions;
  }

  private final List<SandboxConflict> mConflicts;
  private final MDSSession mSandboxSession;
  private final MDSSession mMainlineSession;
  private final Map<MOPart, ConflictState> mStates = new LinkedHashMap<MOPart, ConflictState>();
  private final List<Exception> mExceptions = new ArrayList<Exception>();
}
