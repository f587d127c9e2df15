// Stand-in for a part of a metadata object: the base document or a customization layer's document.
package oracle.mds.mopart;

import oracle.mds.persistence.PDocument;

public class MOPart {
  public enum MOPartType { BASE, STREAMED_OBJECT_BASE, CUSTOMIZATION }

  public MOPart(MOPartType type, PDocument pDoc) {
    mType = type;
    mPDoc = pDoc;
  }

  public MOPartType getPartType() {
    return mType;
  }

  /**
   * The part's document, or null when the layer has none.
   */
  public PDocument getPDocument() {
    return mPDoc;
  }

  public MOPartContent getContent() {
    return new MOPartContent(mPDoc.read());
  }

  @Override
  public String toString() {
    return mType.toString();
  }

  private final MOPartType mType;
  private final PDocument mPDoc;
}
