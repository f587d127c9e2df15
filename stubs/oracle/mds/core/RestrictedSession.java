// Stand-in for the restricted view of a metadata session handed to customization classes.
package oracle.mds.core;

public interface RestrictedSession {
}
