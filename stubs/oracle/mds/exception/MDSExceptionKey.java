// Stand-in for the metadata store's message keys: each key has an error id and a message pattern.
package oracle.mds.exception;

import java.text.MessageFormat;

public enum MDSExceptionKey {
  IMMUTABLE_STREAM_UPDATE("MDS-00501", "The streamed object {0} is not mutable."),
  LSO_CONFIG_MISMATCH("MDS-00502", "The document {0} is not configured as a layered streamed object."),
  METADATA_NOT_FOUND("MDS-00013", "No metadata found for {0}."),
  METADATA_EXISTS("MDS-00014", "The document {0} already exists."),
  INVALID_NAME("MDS-00015", "{0} is not a valid document name."),
  UNKNOWN_LABEL("MDS-00016", "The label {0} does not exist."),
  UNSUPPORTED_UPDATE("MDS-00017", "The session cannot update {0}."),
  CONCURRENT_CHANGE("MDS-00019", "{0} was changed by another session."),
  IO_ERROR("MDS-00018", "Cannot read {0}."),
  REST_ETAG_MISMATCH("MDS-09001", "The entity tag does not match {0}."),
  REST_ETAG_NOT_SPECIFIED("MDS-09002", "An If-Match header is required."),
  REST_NOT_SB_DOC("MDS-09003", "The document {0} is not in the current sandbox."),
  REST_NO_ADF_CONTEXT("MDS-09004", "There is no current ADF context."),
  REST_NO_CUST_LAYER("MDS-09005", "The document {0} has no customization layer."),
  REST_NO_SANDBOX("MDS-09006", "The request is not in a sandbox."),
  REST_NO_TIP_CUST("MDS-09007", "The document {0} has no tip customization."),
  REST_PERS_INVALID_SO_TYPE("MDS-09008", "The personalization {0} cannot be a layered streamed object."),
  REST_PERS_NO_NAMESPACE("MDS-09009", "No personalization namespace is configured."),
  REST_PERS_USERNAME_MISMATCH("MDS-09010",
                              "The user {0} may not use the personalizations of {3} in {2} under {1}."),
  REST_TIP_CUST_EXISTS("MDS-09011", "The tip customization of {0} already exists."),
  VBCS_OM_NO_SUPPORT_FOR_BASE_MERGE("MDS-09101", "Merging a base document is not supported."),
  VBCS_OM_NO_SUPPORT_FOR_NONTIP_LAYER_MERGE("MDS-09102", "Merging a layer below the tip is not supported.");

  MDSExceptionKey(String id, String pattern) {
    mId = id;
    mPattern = pattern;
  }

  public String getErrorID() {
    return mId;
  }

  public String format(Object[] args) {
    return mId + ": " + MessageFormat.format(mPattern, args);
  }

  private final String mId;
  private final String mPattern;
}
