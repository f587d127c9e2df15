// Stand-in for the metadata store's hint of how widely a customization value may be cached.
package oracle.mds.cust;

public enum CacheHint { ALL_USERS }
