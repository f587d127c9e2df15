// Stand-in for the metadata store's customization class: a layer name and its values.
package oracle.mds.cust;

import oracle.mds.core.MetadataObject;
import oracle.mds.core.RestrictedSession;

public abstract class CustomizationClass {
  public abstract CacheHint getCacheHint();

  public abstract String getName();

  public abstract String[] getValue(RestrictedSession mdsSession, MetadataObject mo);
}
