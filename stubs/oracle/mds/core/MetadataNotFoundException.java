// Stand-in for the metadata store's MetadataNotFoundException, an MDSException with key METADATA_NOT_FOUND.
package oracle.mds.core;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;

public class MetadataNotFoundException extends MDSException {
  public MetadataNotFoundException(Object... args) {
    super(MDSExceptionKey.METADATA_NOT_FOUND, args);
  }
}
