// Stand-in for the metadata store's customization helpers.
package oracle.mds.internal.cust;

import java.util.List;

import oracle.mds.mopart.MOPart;

public final class CustomizationUtils {
  private CustomizationUtils() {
  }

  public static boolean hasCustLayers(List<MOPart> parts) {
    for (MOPart part : parts) {
      if (MOPart.MOPartType.CUSTOMIZATION.equals(part.getPartType())) {
        return true;
      }
    }
    return false;
  }
}
