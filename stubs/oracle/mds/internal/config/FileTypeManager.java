// Stand-in for the metadata store's file type manager: documents ending in .xml are XML documents.
package oracle.mds.internal.config;

public class FileTypeManager {
  public boolean isXML(String docName) {
    return docName.endsWith(".xml");
  }
}
