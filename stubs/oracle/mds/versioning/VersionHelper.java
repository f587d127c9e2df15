// Stand-in for the metadata store's helper that makes version contexts for labels.
package oracle.mds.versioning;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.internal.persistence.PManagerImpl;
import oracle.mds.internal.versioning.VersionContextImpl;
import oracle.mds.internal.versioning.VersionContextType;

public class VersionHelper {
  private VersionHelper(PManagerImpl pm) {
    mPManager = pm;
  }

  public static VersionHelper get(PManagerImpl pm) {
    return new VersionHelper(pm);
  }

  /**
   * A read-only version context reading the namespaces of each usage from its label. An unknown
   * label is an error.
   */
  public VersionContext createVersionContext(List<LabelUsage> labelUsages) throws MDSException {
    for (LabelUsage usage : labelUsages) {
      if (!mPManager.getMDSInstance().hasLabel(usage.getLabelName())) {
        throw new MDSException(MDSExceptionKey.UNKNOWN_LABEL, usage.getLabelName());
      }
    }
    return new VersionContextImpl(VersionContextType.LABEL_VERSION_CONTEXT, new ArrayList<LabelUsage>(labelUsages));
  }

  private final PManagerImpl mPManager;
}
