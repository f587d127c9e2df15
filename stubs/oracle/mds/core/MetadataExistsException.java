// Stand-in for the metadata store's MetadataExistsException, an MDSException with key METADATA_EXISTS.
package oracle.mds.core;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;

public class MetadataExistsException extends MDSException {
  public MetadataExistsException(Object... args) {
    super(MDSExceptionKey.METADATA_EXISTS, args);
  }
}
