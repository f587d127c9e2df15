// Stand-in for the version context of a session in a sandbox.
package oracle.mds.internal.sandbox;

import java.util.Collections;

import oracle.mds.internal.versioning.VersionContextImpl;
import oracle.mds.internal.versioning.VersionContextType;
import oracle.mds.naming.DocumentName;
import oracle.mds.versioning.LabelUsage;

public class SandboxVersionContext extends VersionContextImpl {
  public SandboxVersionContext(String sandboxName) {
    super(VersionContextType.SANDBOX_VERSION_CONTEXT, Collections.<LabelUsage>emptyList());
    mSandboxName = sandboxName;
  }

  public String getSandboxName() {
    return mSandboxName;
  }

  /**
   * A sandbox of this store covers the whole repository, so every document matches it.
   */
  public String getMatchingSandboxName(DocumentName docName) {
    return mSandboxName;
  }

  private final String mSandboxName;
}
