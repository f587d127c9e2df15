package oracle.mds.sandbox.merge.vbdocs;

import oracle.mds.sandbox.merge.MergeHandler;
import oracle.mds.sandbox.merge.MergeHandlerFactory;

/**
 * An implementation of Mergehandler Factory. Any proper Mergehandler Factory
 * should be packaged along with the ConflictsMetaProviderService Implementation
 * as an independent service packaged with the artifacts handled through this 
 * hook. A Merge Handler Factory for Visual Builder Artifacts is used as an
 * example for this hook implementation.
 * 
 * In togo for Merge VBCS Driver, this handler factory is directly registered 
 * with getConflictResolutionMetadata method of its ConflictsMetaProvider.
 * VBServiceProvider.java shows implementation of such ConflictsMetaProvider
 * using VBConflictResolutionHook mechanism
 * @see oracle.mds.sandbox.merge.vbdocs.VBServiceProvider 
 * @see oracle.mds.sandbox.spi.ConflictsMetaProviderService
 */
public final class VBMergeHandlerFactory extends MergeHandlerFactory
{
    @Override
    public MergeHandler createMergeHandler()
    {
        // One handler is created on first use and then returned on every later call from this
        // factory. VBMergeHandler holds only static constants, so reusing it carries no state
        // between merges.
        if ( mInst == null )
        {
            mInst = new VBMergeHandler();
        }

        return mInst;
    }

    // ================================================================
    // members
    // ================================================================

    private MergeHandler mInst = null;
}
