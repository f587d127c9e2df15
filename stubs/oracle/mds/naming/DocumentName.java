// Stand-in for the metadata store's document names: absolute, '/'-separated, validated on creation.
package oracle.mds.naming;

public class DocumentName {
  protected DocumentName(String name) {
    mName = name;
  }

  /**
   * A malformed name (no leading '/', an empty, '.' or '..' segment, or a character such as
   * <>:*?|"\) is a ReferenceException.
   */
  public static DocumentName create(String name) throws ReferenceException {
    if (name == null || !name.startsWith("/") || name.matches(".*[<>:*?|\"\\\\\\x00-\\x1f].*")) {
      throw new ReferenceException(name);
    }
    for (String segment : name.substring(1).split("/", -1)) {
      if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
        throw new ReferenceException(name);
      }
    }
    return new MOName(name);
  }

  /**
   * The name of the document holding the customization of moName for the layer name=value, kept
   * beside the base document: /a/b.json gives /a/mdssys/cust/name/value/b.json.
   */
  public static DocumentName create(MOName moName, String layerName, String layerValue)
    throws ReferenceException {
    String base = moName.getAbsoluteName();
    int slash = base.lastIndexOf('/');
    return create(base.substring(0, slash) + CUST_DIR + layerName + "/" + layerValue + base.substring(slash));
  }

  public String getAbsoluteName() {
    return mName;
  }

  @Override
  public String toString() {
    return mName;
  }

  public static final String CUST_DIR = "/mdssys/cust/";

  private final String mName;
}
