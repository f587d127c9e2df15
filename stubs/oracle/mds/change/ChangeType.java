// Stand-in for the kinds of change to a document that the sandbox merge framework reports.
package oracle.mds.change;

public enum ChangeType { CREATE, UPDATE, DELETE }
