// Stand-in for the isolation levels of a metadata session.
package oracle.mds.core;

public enum IsolationLevel { READ_COMMITTED }
