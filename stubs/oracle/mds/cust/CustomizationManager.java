// Stand-in for the metadata store's customization manager.
package oracle.mds.cust;

import oracle.mds.config.CustConfig;
import oracle.mds.config.CustSettings;

public class CustomizationManager {
  /**
   * The customization classes of the document under custConfig, or null when it has none. The
   * last two arguments are not used by this store.
   */
  public CustClassList getCustClassList(CustConfig custConfig, String docName, Object session, Object mo) {
    CustSettings settings = (custConfig != null) ? custConfig.findCustSettings(docName) : null;
    return (settings != null) ? new CustClassList(settings.getCustClasses()) : null;
  }
}
