// Stand-in for the metadata store's customization configuration: one pattern of customizable
// documents ("/vbcs/*.json": under /vbcs/, ending in .json), their layers in order
// ("global=GLOBAL site=SITE") and the StreamBuilder class that applies the layers.
package oracle.mds.config;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.core.StreamBuilder;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.naming.DocumentName;

public class CustConfig {
  CustConfig(String documents, String layers, String streamBuilder) {
    int star = documents.indexOf('*');
    mPrefix = documents.substring(0, star);
    mSuffix = documents.substring(star + 1);
    List<CustomizationClass> classes = new ArrayList<CustomizationClass>();
    for (String layer : (layers == null) ? new String[0] : layers.trim().split("[\\s,]+")) {
      String[] nameValue = layer.split("=", 2);
      classes.add(new MDSRestUtils.RestCC(nameValue[0], nameValue[1]));
    }
    try {
      mSettings = new CustSettings(classes, (StreamBuilder) Class.forName(streamBuilder).getDeclaredConstructor().newInstance());
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot create the stream builder " + streamBuilder, e);
    }
  }

  /**
   * The settings of a customizable document, or null. A layer's own document is not customizable.
   */
  public CustSettings findCustSettings(String docName) {
    if (docName.startsWith(mPrefix) && docName.endsWith(mSuffix) && !docName.contains(DocumentName.CUST_DIR)) {
      return mSettings;
    }
    return null;
  }

  private final String mPrefix;
  private final String mSuffix;
  private final CustSettings mSettings;
}
