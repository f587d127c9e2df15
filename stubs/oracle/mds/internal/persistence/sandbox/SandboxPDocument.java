// Stand-in for a document read from a sandbox: its sandbox and how many writes that sandbox has had.
// The version info and version are this object itself, reduced to the number the project reads.
package oracle.mds.internal.persistence.sandbox;

import oracle.mds.persistence.PDocument;

public class SandboxPDocument extends PDocument {
  public SandboxPDocument(String name, byte[] bytes, long versionId, String sandboxName, long version) {
    super(name, bytes, versionId);
    mSandboxName = sandboxName;
    mVersion = version;
  }

  public String getSandboxName() {
    return mSandboxName;
  }

  public SandboxPDocument getVersionInfo() {
    return this;
  }

  public SandboxPDocument getVersion() {
    return this;
  }

  public long getVersionNumber() {
    return mVersion;
  }

  private final String mSandboxName;
  private final long mVersion;
}
