package oracle.mds.sandbox.merge.vbdocs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.adf.share.ADFContext;
import oracle.mds.config.CustConfig;
import oracle.mds.config.CustSettings;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.StreamBuilder;
import oracle.mds.core.vbdocs.VBDocumentStreamBuilder;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.sandbox.ConflictsMetaProviderContext;
import oracle.mds.sandbox.SandboxChangeInfo;
import oracle.mds.sandbox.SandboxConflict;
import oracle.mds.sandbox.spi.ConflictsMetaInfo;
import oracle.mds.sandbox.spi.ConflictsMetaProviderService;

/**
 * An implementation of Service Provider which is an example service(in this 
 * case, a service handling VBCS Artifacts and its associated extensions). This 
 * can be configured and can be packaged with an implementation of 
 * ConflictResolutionhook and an implementation of Mergehandler.
 * 
 * In this implementation, ConflictResolution Hook mechanism is not used. The 
 * ConflictResolution hook implementation is directly registered with the
 * ConflictsMetaInfo along with the details of the comflicts and mainline
 * objects to be resolved and IS SERVING AS AN EXAMPLE TO ENABLE OTHER SERVICES
 * TO LEVERAGE THE FRAMEWORK WITHOUT USING THE HOOK MECHANISM
 * 
 * Instead, ConflictsMetaInfo object is expected when getting back from the 
 * service.
 *
 * An implementation of Service Provider. Any proper Service Provider should be  
 * packaged along with the ConflictResolutionHook Implementation and its handler 
 * implementation as an independent service packaged with the artifacts handled
 * through this service. A Service handling Visual Builder Artifacts is used as 
 * an example for this service provider implementation.
 * 
 * In togo for Merge VBCS Driver, getConflictResolutionMetadata() method returns
 * corresponding VBConflictResolutionHook with details about the non-conflict 
 * mainline object and Conflicts object as an example. WHILE THIS EXAMPLE SHOWS
 * HOW TOGO FOR MERGE VBCS RUNTIME DRIVER WORK, IT SERVES AS AN EXAMPLE ON HOW 
 * SERVICES INTERACT WITH THE FRAMEWORK.
 * 
 * @see oracle.mds.sandbox.merge.vbdocs.VBConflictResolutionHook
 * @see oracle.mds.sandbox.spi.ConflictsMetaProviderService
 */
public final class VBServiceProvider extends ConflictsMetaProviderService
{

    @Override
    public List<ConflictsMetaInfo> getConflictResolutionMetadata(ConflictsMetaProviderContext context)
    {
        // The MDS instance comes from the first caller's ADF context and is cached on this
        // provider. Later calls reuse it even when they run in another context.
        if ( mMDSInstance == null )
        {
            // Get the current ADF Context
            if ( ! ADFContext.hasCurrent() )
            {
                throw new MDSRuntimeException(MDSExceptionKey.REST_NO_ADF_CONTEXT, new Object[] {});
            }

            mMDSInstance = (MDSInstance) ADFContext.getCurrent().getMDSInstanceAsObject();
        }

        List<SandboxConflict> lConflicts = context.getSandboxConflicts();
        List<SandboxChangeInfo> mlChgs = context.getNonConflictMainlineChanges();

        CustConfig custConfig = null;
        if ( mMDSInstance.getMDSConfig() != null )
            custConfig = mMDSInstance.getMDSConfig().getCustConfig();

        // Without a customization config, no document can be classed as a VB document, so no hook
        // is registered.
        if ( custConfig == null )
        {
            return Collections.emptyList();
        }

        // check the conflicts of mo_document vs vb_documents
        List<SandboxConflict> myConflicts = new ArrayList<SandboxConflict>();
        // Only VB documents are kept; other conflicts are left for other providers.
        for (Iterator<SandboxConflict> iter = lConflicts.iterator(); iter.hasNext(); )
        {
            SandboxConflict sc = iter.next();
            if ( isVBDocument(sc.getMOReference().getName(), custConfig) )
            {
                myConflicts.add(sc);
            }
        }


        // check the non-conflict mainline changes of mo_document vs vb_documents
        // invoke VBCS resolver to handle them
        List<SandboxChangeInfo> mlChanges = new ArrayList<SandboxChangeInfo>(); 
        // The same VB-only filter is applied to the non-conflicting mainline changes.
        for (SandboxChangeInfo c : mlChgs)
        {
            if ( isVBDocument(c.getMOReference().getName(), custConfig) )
            {
                mlChanges.add(c);
            }
        }

        // Register conflict resolution hook with the details of the conflict 
        // object, non conflicting mainline objects.(in this cases vb docs only)
        // Contextual scope. This can be registered with GLOBAL scope too.
        ConflictsMetaInfo conflictsMetaInfo 
                                   = ConflictsMetaInfo.create(
                                             VB_DOC_CONFLICT_RESOLUTION_HOOK, 
                                             ConflictsMetaInfo.ResolutionScope.CONTEXTUAL, 
                                             myConflicts, 
                                             mlChanges);
   
        // Exactly one entry is returned, even when both lists are empty. The list from
        // Arrays.asList cannot grow or shrink.
        return Arrays.asList(conflictsMetaInfo);     

    }

    /**
     * A document counts as a VB document only when its customization settings use
     * VBDocumentStreamBuilder. A document with no settings is not one.
     */
    private boolean isVBDocument(String moReference, CustConfig custConfig)
    {
        CustSettings custSettings = custConfig.findCustSettings(moReference);
        if ( custSettings != null )
        {
            StreamBuilder streamBuilder = custSettings.getStreamBuilder();
            if ( streamBuilder != null &&
                    streamBuilder instanceof VBDocumentStreamBuilder )
            {
                return true;
            }
        }
 
        return false;
    }

   /**
    * Name of the hook implementation
    */
    private static String VB_DOC_CONFLICT_RESOLUTION_HOOK = 
        "oracle.mds.sandbox.merge.vbdocs.VBConflictResolutionHook";

    /**
     * The MDS instance.
     */
    private MDSInstance mMDSInstance;

}
