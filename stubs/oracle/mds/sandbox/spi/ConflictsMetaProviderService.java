// Stand-in for the sandbox merge framework's service interface, found with java.util.ServiceLoader.
package oracle.mds.sandbox.spi;

import java.util.List;

import oracle.mds.sandbox.ConflictsMetaProviderContext;

public abstract class ConflictsMetaProviderService {
  public abstract List<ConflictsMetaInfo> getConflictResolutionMetadata(ConflictsMetaProviderContext context);
}
