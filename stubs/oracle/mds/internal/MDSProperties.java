// Stand-in for the metadata store's properties, read from system properties.
package oracle.mds.internal;

public final class MDSProperties {
  private MDSProperties() {
  }

  /**
   * True unless the system property oracle.mds.vbcs.allowResources is "false".
   */
  public static boolean getVBCSAllowResources() {
    return !"false".equals(System.getProperty("oracle.mds.vbcs.allowResources"));
  }

  public static boolean getMDSSecurityEnabled() {
    return Boolean.getBoolean("oracle.mds.security.enabled");
  }
}
