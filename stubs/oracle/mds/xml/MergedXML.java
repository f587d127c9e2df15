// Stand-in for the merged XML view of a document. Merging XML customizations is the store's engine
// and is not rebuilt: this gives the XML document as the session reads it.
package oracle.mds.xml;

import java.io.InputStream;

import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;

public final class MergedXML {
  private MergedXML() {
  }

  public static InputStream getXMLInputStream(String docName, MDSSession session) throws MDSException {
    return session.getMetadataObject(docName).getParts().get(0).getPDocument().read().getByteStream();
  }
}
