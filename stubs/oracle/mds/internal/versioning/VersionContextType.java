// Stand-in for the kinds of version context of the metadata store.
package oracle.mds.internal.versioning;

public enum VersionContextType { TIP_VERSION_CONTEXT, LABEL_VERSION_CONTEXT, SANDBOX_VERSION_CONTEXT }
