// Stand-in for the options of a metadata session. The second and fifth arguments are not used by
// this store.
package oracle.mds.core;

import oracle.mds.config.CustConfig;
import oracle.mds.versioning.VersionContext;

public class SessionOptions {
  public SessionOptions(IsolationLevel isolationLevel, Object locale, CustConfig custConfig) {
    this(isolationLevel, locale, custConfig, null, null);
  }

  public SessionOptions(IsolationLevel isolationLevel, Object locale, CustConfig custConfig,
                        VersionContext versionContext, Object extra) {
    mCustConfig = custConfig;
    mVersionContext = versionContext;
  }

  public CustConfig getCustConfig() {
    return mCustConfig;
  }

  public VersionContext getVersionContext() {
    return mVersionContext;
  }

  private final CustConfig mCustConfig;
  private final VersionContext mVersionContext;
}
