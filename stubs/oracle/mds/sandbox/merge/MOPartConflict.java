// Stand-in for the sandbox merge framework's conflict on one part of a document: the mainline's and
// the sandbox's change to it, as the host hands them in.
package oracle.mds.sandbox.merge;

import oracle.mds.change.ChangeType;
import oracle.mds.mopart.MOPart;

public class MOPartConflict {
  public MOPartConflict(boolean pinnedTipLayer, MOPartChange mainlineChange, MOPartChange sandboxChange) {
    mPinnedTipLayer = pinnedTipLayer;
    mMainlineChange = mainlineChange;
    mSandboxChange = sandboxChange;
  }

  public boolean isPinnedTipLayer() {
    return mPinnedTipLayer;
  }

  public MOPartChange getMainlineChange() {
    return mMainlineChange;
  }

  public MOPartChange getSandboxChange() {
    return mSandboxChange;
  }

  /**
   * One side's change to the part.
   */
  public static class MOPartChange {
    public MOPartChange(MOPart part, ChangeType changeType) {
      mPart = part;
      mChangeType = changeType;
    }

    public MOPart getMOPart() {
      return mPart;
    }

    public ChangeType getChangeType() {
      return mChangeType;
    }

    private final MOPart mPart;
    private final ChangeType mChangeType;
  }

  private final boolean mPinnedTipLayer;
  private final MOPartChange mMainlineChange;
  private final MOPartChange mSandboxChange;
}
