// Stand-in for a customization layer part (layer name and value) of a metadata object.
package oracle.mds.mopart;

import oracle.mds.persistence.PDocument;

public class CustomizationLayer extends MOPart {
  public CustomizationLayer(String name, String value, PDocument pDoc) {
    super(MOPartType.CUSTOMIZATION, pDoc);
    mName = name;
    mValue = value;
  }

  public String getName() {
    return mName;
  }

  public String getValue() {
    return mValue;
  }

  @Override
  public String toString() {
    return mName + "=" + mValue;
  }

  private final String mName;
  private final String mValue;
}
