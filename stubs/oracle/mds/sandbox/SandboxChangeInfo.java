// Stand-in for the sandbox merge framework's record of a change to a document, as the host hands it in.
package oracle.mds.sandbox;

import oracle.mds.core.MOReference;

public class SandboxChangeInfo {
  public SandboxChangeInfo(MOReference ref) {
    mReference = ref;
  }

  public MOReference getMOReference() {
    return mReference;
  }

  private final MOReference mReference;
}
