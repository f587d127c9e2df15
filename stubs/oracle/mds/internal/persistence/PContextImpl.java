// Stand-in for a session's persistence context: its version context and access control context.
package oracle.mds.internal.persistence;

import java.security.AccessControlContext;

import oracle.mds.versioning.VersionContext;

public class PContextImpl {
  public PContextImpl(VersionContext versionContext) {
    mVersionContext = versionContext;
  }

  public VersionContext getVersionContext() {
    return mVersionContext;
  }

  public void setAccessControlCtx(AccessControlContext accessControlContext) {
    mAccessControlContext = accessControlContext;
  }

  private final VersionContext mVersionContext;
  private AccessControlContext mAccessControlContext;
}
