// Stand-in for the metadata store's reference to a metadata object by its name.
package oracle.mds.core;

import oracle.mds.naming.DocumentName;
import oracle.mds.naming.MOName;
import oracle.mds.naming.ReferenceException;

public class MOReference {
  private MOReference(MOName name) {
    mName = name;
  }

  public static MOReference create(String name) throws ReferenceException {
    return new MOReference((MOName) DocumentName.create(name));
  }

  public MOName getMOName() {
    return mName;
  }

  public String getName() {
    return mName.getAbsoluteName();
  }

  @Override
  public String toString() {
    return getName();
  }

  private final MOName mName;
}
