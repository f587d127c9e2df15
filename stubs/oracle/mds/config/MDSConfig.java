// Stand-in for the metadata store's configuration, read from named settings (web.xml context
// parameters): which extensions are streamed, and which documents are customizable, with their
// layers and stream builder.
package oracle.mds.config;

import java.util.function.Function;

public class MDSConfig {
  public static final String STREAMED_EXTENSIONS = "oracle.mds.streamed.extensions";
  public static final String CUST_DOCUMENTS = "oracle.mds.cust.documents";
  public static final String CUST_LAYERS = "oracle.mds.cust.layers";
  public static final String CUST_STREAM_BUILDER = "oracle.mds.cust.streamBuilder";

  public MDSConfig(Function<String, String> settings) {
    mPConfig = new PConfig(settings.apply(STREAMED_EXTENSIONS));
    String documents = settings.apply(CUST_DOCUMENTS);
    if (documents != null) {
      mCustConfig = new CustConfig(documents, settings.apply(CUST_LAYERS), settings.apply(CUST_STREAM_BUILDER));
    }
  }

  public PConfig getPConfig() {
    return mPConfig;
  }

  /**
   * Null when no customizable documents are configured.
   */
  public CustConfig getCustConfig() {
    return mCustConfig;
  }

  private final PConfig mPConfig;
  private CustConfig mCustConfig;
}
