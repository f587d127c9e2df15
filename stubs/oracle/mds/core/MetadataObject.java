// Stand-in for a metadata object of an XML document.
package oracle.mds.core;

import java.util.List;

import oracle.mds.mopart.MOPart;

public class MetadataObject extends MDSObject {
  MetadataObject(MOReference ref, List<MOPart> parts) {
    super(ref, parts);
  }
}
