// Stand-in for the metadata store's ordered list of customization classes.
package oracle.mds.cust;

import java.util.List;

public class CustClassList {
  public CustClassList(List<CustomizationClass> classes) {
    mClasses = classes;
  }

  public int size() {
    return mClasses.size();
  }

  public CustomizationClass item(int index) {
    return mClasses.get(index);
  }

  private final List<CustomizationClass> mClasses;
}
