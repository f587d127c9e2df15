// Stand-in for the actions that the metadata store's diagnostic logging names.
package oracle.mds.internal.util;

public enum DiagnosticAction {
  SERVLET_DOGET,
  REST_RESOURCE_POST, REST_RESOURCE_DELETE, REST_RESOURCE_GET, REST_RESOURCE_PUT,
  REST_CUST_POST, REST_CUST_DELETE, REST_CUST_GET, REST_CUST_PUT,
  REST_PRIOR_GET,
  PERS_RESOURCE_PUT, PERS_RESOURCE_DELETE, PERS_RESOURCE_GET
}
