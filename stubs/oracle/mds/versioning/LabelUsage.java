// Stand-in for the use of a label for a set of namespaces.
package oracle.mds.versioning;

import oracle.mds.naming.Namespace;

public class LabelUsage {
  public LabelUsage(String labelName, Namespace[] namespaces) {
    mLabelName = labelName;
    mNamespaces = namespaces;
  }

  public String getLabelName() {
    return mLabelName;
  }

  public Namespace[] getNamespaces() {
    return mNamespaces;
  }

  private final String mLabelName;
  private final Namespace[] mNamespaces;
}
