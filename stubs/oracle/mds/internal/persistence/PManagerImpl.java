// Stand-in for the metadata store's persistence manager.
package oracle.mds.internal.persistence;

import java.util.Collections;
import java.util.Set;

import oracle.mds.core.MDSInstance;
import oracle.mds.naming.Namespace;

import org.omg.CORBA.BooleanHolder;

public class PManagerImpl {
  public PManagerImpl(MDSInstance mdsInstance) {
    mMDSInstance = mdsInstance;
  }

  public MDSInstance getMDSInstance() {
    return mMDSInstance;
  }

  /**
   * A package of this store is the one namespace of its path; the holder is left as given.
   */
  public Set<Namespace> getNamespacesForPackage(String packageName, BooleanHolder stricter) {
    return Collections.singleton(new Namespace(packageName));
  }

  private final MDSInstance mMDSInstance;
}
