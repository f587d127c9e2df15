// Stand-in for the metadata store's analyzer of how a document is stored.
package oracle.mds.internal.config;

import oracle.mds.config.CustConfig;
import oracle.mds.config.PConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.naming.DocumentName;

public final class ContentTypeAnalyzer {
  private ContentTypeAnalyzer() {
  }

  /**
   * TRUE for an extension that the configuration lists as streamed, FALSE for an XML document,
   * null when the configuration does not decide.
   */
  public static Boolean isStreamedByConfig(DocumentName name, PConfig pConfig, FileTypeManager types) {
    String docName = name.getAbsoluteName();
    if (types.isXML(docName)) {
      return Boolean.FALSE;
    }
    String extension = docName.substring(docName.lastIndexOf('/') + 1);
    extension = extension.substring(extension.lastIndexOf('.') + 1);
    return pConfig.isStreamedExtension(extension) ? Boolean.TRUE : null;
  }

  public static boolean isLayeredStreamedObject(DocumentName name, MDSInstance mdsInstance) {
    return isLayeredStreamedObject(name.getAbsoluteName(), mdsInstance);
  }

  /**
   * True when the configuration names the document as customizable.
   */
  public static boolean isLayeredStreamedObject(String docName, MDSInstance mdsInstance) {
    CustConfig custConfig = mdsInstance.getMDSConfig().getCustConfig();
    return custConfig != null && custConfig.findCustSettings(docName) != null;
  }
}
