// Stand-in for the customization settings of a set of documents: layers in order and stream builder.
package oracle.mds.config;

import java.util.List;

import oracle.mds.core.StreamBuilder;
import oracle.mds.cust.CustomizationClass;

public class CustSettings {
  CustSettings(List<CustomizationClass> custClasses, StreamBuilder streamBuilder) {
    mCustClasses = custClasses;
    mStreamBuilder = streamBuilder;
  }

  public StreamBuilder getStreamBuilder() {
    return mStreamBuilder;
  }

  public List<CustomizationClass> getCustClasses() {
    return mCustClasses;
  }

  private final List<CustomizationClass> mCustClasses;
  private final StreamBuilder mStreamBuilder;
}
