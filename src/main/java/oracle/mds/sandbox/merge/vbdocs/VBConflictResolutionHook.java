package oracle.mds.sandbox.merge.vbdocs;

import oracle.mds.sandbox.merge.ConflictResolutionHook;
import oracle.mds.sandbox.merge.MergeHandlerFactory;

/**
 * An implementation of Conflict Resolution Hook. Can be configured and can be
 * packaged along with the ConflictsMetaProviderService Implementation as an
 * independent service packaged with the artifacts handled through this hook.
 * This hook is responsible for providing the MergeHandlerFactory. A Service
 * having handlers for Visual Builder Artifacts is used as an example for this
 * hook implementation.
 * 
 * In togo for Merge VBCS Driver, this hook is directly registered with
 * getConflictResolutionMetadata() method of its ConflictsMetaProvider.
 * VBServiceProvider.java shows implementation of such ConflictsMetaProvider
 * using VBConflictResolutionHook mechanism
 * @see oracle.mds.sandbox.merge.vbdocs.VBServiceProvider 
 * @see oracle.mds.sandbox.spi.ConflictsMetaProviderService
 */
public final class VBConflictResolutionHook extends ConflictResolutionHook
{
    /**
     * Each call builds a new factory, so the handler that a factory caches is not shared between
     * factories.
     */
    @Override
    public MergeHandlerFactory getMergeHandlerFactory()
    {
        return new VBMergeHandlerFactory();
    }
}
