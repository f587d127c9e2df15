// Stand-in for the metadata store's version contexts: the tip, or the labels a session reads.
package oracle.mds.internal.versioning;

import java.util.Collections;
import java.util.List;

import oracle.mds.versioning.LabelUsage;
import oracle.mds.versioning.VersionContext;

public class VersionContextImpl implements VersionContext {
  public VersionContextImpl(VersionContextType type, List<LabelUsage> labels) {
    mType = type;
    mLabels = labels;
  }

  public static VersionContextImpl tip() {
    return new VersionContextImpl(VersionContextType.TIP_VERSION_CONTEXT, Collections.<LabelUsage>emptyList());
  }

  public VersionContextType getType() {
    return mType;
  }

  public List<LabelUsage> getLabelUsages() {
    return mLabels;
  }

  public void setCommitDisabledOnSession(boolean disabled) {
    mCommitDisabled = disabled;
  }

  public boolean isCommitDisabledOnSession() {
    return mCommitDisabled;
  }

  private final VersionContextType mType;
  private final List<LabelUsage> mLabels;
  private boolean mCommitDisabled;
}
