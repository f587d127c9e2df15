// Stand-in for a metadata object as a session hands it out: its parts and the client's objects.
package oracle.mds.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.mds.mopart.MOPart;

public abstract class MDSObject {
  MDSObject(MOReference ref, List<MOPart> requestedParts) {
    mReference = ref;
    mRequestedParts = requestedParts;
  }

  public String getName() {
    return mReference.getName();
  }

  public MOReference getReference() {
    return mReference;
  }

  /**
   * The base part, then one part per requested customization layer; the last one is the tip.
   */
  public List<MOPart> getRequestedParts() {
    return mRequestedParts;
  }

  /**
   * The requested parts whose documents exist.
   */
  public List<MOPart> getParts() {
    List<MOPart> parts = new ArrayList<MOPart>();
    for (MOPart part : mRequestedParts) {
      if (part.getPDocument() != null) {
        parts.add(part);
      }
    }
    return parts;
  }

  public Object getClientObject(String key) {
    return mClientObjects.get(key);
  }

  public void setClientObject(String key, Object value) {
    mClientObjects.put(key, value);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + getName() + " " + getParts();
  }

  private final MOReference mReference;
  private final List<MOPart> mRequestedParts;
  private final Map<String, Object> mClientObjects = new HashMap<String, Object>();
}
