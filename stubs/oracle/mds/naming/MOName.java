// Stand-in for the metadata store's name of a metadata object (a base document).
package oracle.mds.naming;

public class MOName extends DocumentName {
  MOName(String name) {
    super(name);
  }
}
