// Stand-in for the sandbox merge framework's conflict on one document: its part conflicts, as the
// host hands them in.
package oracle.mds.sandbox;

import java.util.List;

import oracle.mds.core.MOReference;
import oracle.mds.sandbox.merge.MOPartConflict;

public class SandboxConflict {
  public SandboxConflict(MOReference ref, List<MOPartConflict> partConflicts) {
    mReference = ref;
    mPartConflicts = partConflicts;
  }

  public MOReference getMOReference() {
    return mReference;
  }

  public List<MOPartConflict> getMOPartConflicts() {
    return mPartConflicts;
  }

  private final MOReference mReference;
  private final List<MOPartConflict> mPartConflicts;
}
