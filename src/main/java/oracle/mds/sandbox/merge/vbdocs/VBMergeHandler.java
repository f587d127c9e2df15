package oracle.mds.sandbox.merge.vbdocs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.adf.share.ADFContext;
import oracle.mds.change.ChangeType;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.StreamedObject;
import oracle.mds.cust.CustClassList;
import oracle.mds.cust.CustomizationManager;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.mopart.MOPart;
import oracle.mds.mopart.MOPartContent;
import oracle.mds.naming.ReferenceException;
import oracle.mds.sandbox.SandboxConflict;
import oracle.mds.sandbox.merge.MOPartConflict;
import oracle.mds.sandbox.merge.MergeContext;
import oracle.mds.sandbox.merge.MergeHandler;

/**
 * An implementation of Mergehandler. Any proper Mergehandler should be packaged
 * along with the ConflictsMetaProviderService Implementation as an independent
 * service packaged with the artifacts handled through this hook. A
 * Merge Handler for Visual Builder Artifacts is used as an
 * example for this hook implementation.
 * 
 * In togo for Merge VBCS Driver, this handler is directly registered with
 * getConflictResolutionMetadata() method of its ConflictsMetaProvider.
 * VBServiceProvider.java shows implementation of such ConflictsMetaProvider
 * using VBConflictResolutionHook mechanism
 * @see oracle.mds.sandbox.merge.vbdocs.VBServiceProvider 
 * @see oracle.mds.sandbox.spi.ConflictsMetaProviderService
 */
public final class VBMergeHandler extends MergeHandler
{
    @Override
    public String getDescription()
    {
        return MHAND_DESCRIPTION;
    }

    @Override
    public String getIdentifier()
    {
        return MHAND_IDENTIFIER;
    }

    @Override
    public float getOrder()
    {
        return MHAND_ORDER;
    }
    
    /**
     * A conflict is resolved only when it has exactly one part conflict and that part is the
     * pinned tip layer. Every other case is collected as an exception instead of thrown, so one
     * bad conflict does not stop the rest.
     */
    @Override
    public void merge(MergeContext mergeContext)
    {
        List<SandboxConflict> conflicts = mergeContext.getConflicts();
        
        // Nothing is marked resolved and no exceptions are added in this case.
        if ( conflicts == null || conflicts.isEmpty() )
        {
            return;
        }

        List<Exception>   exceptions       = new ArrayList<Exception>();
        List<MOPart>      resolvedMOParts  = new ArrayList<MOPart>();

        // This needs a current ADFContext on this thread.
        MDSInstance mdsInstance = (MDSInstance) ADFContext.getCurrent().getMDSInstanceAsObject();
        CustomizationManager custMgr = mdsInstance.getCustomizationManager();

        for ( SandboxConflict conflict : conflicts )
        {
            List<MOPartConflict> moPartConflicts = conflict.getMOPartConflicts(); 
            // A conflict with no part conflicts is neither resolved nor reported.
            if ( moPartConflicts == null || moPartConflicts.size() == 0 )
            {
                continue;
            }

            // Search for customization layers of sandbox MO.
            CustClassList ccList =
                    custMgr.getCustClassList(
                            mergeContext.getSandboxSession().getSessionOptions().getCustConfig(),
                            conflict.getMOReference().getMOName().getAbsoluteName(),
                            null,
                            null);

            // Merging the base document is not supported.
            if ( ccList == null || ccList.size() == 0 )
            {
                exceptions.add(
                        new MDSException(MDSExceptionKey.VBCS_OM_NO_SUPPORT_FOR_BASE_MERGE,
                                         new Object[] {}));
                continue;
            }

            try 
            {
                // Check whether the only non-CURRENT sandbox part is pinned/reference customization layer
                if ( moPartConflicts.size() == 1 && moPartConflicts.get(0).isPinnedTipLayer() )
                {   
                    MOPartConflict tipMOPartConflict = moPartConflicts.get(0);

                    MOPart sbTipMOPart = tipMOPartConflict.getSandboxChange().getMOPart();
                    
                    ChangeType mlChangeType = tipMOPartConflict.getMainlineChange().getChangeType();
                    // The mainline created or updated the tip, so the sandbox takes the mainline
                    // tip content as it is.
                    if ( ChangeType.CREATE.equals(mlChangeType) ||
                         ChangeType.UPDATE.equals(mlChangeType) )
                    {   
                        // Get the mainline Streamed Objects of this conflict object
                        StreamedObject mlSO = mergeContext.getMainlineSession()
                                .getStreamedObject(conflict.getMOReference().getMOName().getAbsoluteName()); 

                        // Get the mainline TOP mopart from the mainline tip
                        List<MOPart> mlSOParts = mlSO.getParts();
                        // The last part is taken as the tip. For example, with parts [base,
                        // layer1, layer2], index 3 - 1 = 2 selects layer2.
                        MOPart mlTipCustSOPart = mlSOParts.get(mlSOParts.size() - 1);
                        MOPartContent mlTipCustSOPartContent = mlTipCustSOPart.getContent();
                        InputStream mlInputStream = mlTipCustSOPartContent.getInputSource().getByteStream();

                        // Resolve
                        mergeContext.getSandboxSession().getMutableSO(conflict.getMOReference().getName()).setContents(mlInputStream);
                    }
                    else
                    {    
                        // The mainline did not create or update the tip layer:
                        // delete the sandbox customization, unless the sandbox
                        // change is already a deletion.
                        ChangeType sbChangeType = tipMOPartConflict.getSandboxChange().getChangeType();
                        if ( !ChangeType.DELETE.equals(sbChangeType) )
                        {
                            // The last customization class is taken as the tip layer, matching the
                            // last-part choice above.
                            mergeContext.getSandboxSession().deleteCustomization(conflict.getMOReference(), ccList.item(ccList.size()-1));
                        }
                        
                    }

                    // The part is recorded from the sandbox change read before any update or
                    // delete above.
                    resolvedMOParts.add(sbTipMOPart);
                }
                else
                {
                    exceptions.add(
                       new MDSException(MDSExceptionKey.VBCS_OM_NO_SUPPORT_FOR_NONTIP_LAYER_MERGE,
                                        new Object[] {}));
                }
            }
            catch (ReferenceException rex)
            {
                exceptions.add(rex);
            }
            catch (MetadataNotFoundException mnfe)
            {
                exceptions.add(
                      new MDSException(mnfe,
                                       MDSExceptionKey.METADATA_NOT_FOUND,
                                       new Object[] { conflict.getMOReference().getMOName() }));
            }        
            catch (UnsupportedUpdateException uue)
            {
                exceptions.add(uue);
            }            
        }

        // Called even when the list is empty; exceptions are reported after the states are set.
        mergeContext.setConflictState(resolvedMOParts, MergeContext.ConflictState.RESOLVED);
        mergeContext.addMergeExceptions(exceptions);
    }

    // ================================================================
    // Constants
    // ================================================================

    private static final float MHAND_ORDER = 0.01f;

    private static final String MHAND_DESCRIPTION =
        "Merge handler for VBCS Artifacts and its associated extensions";

    private static final String MHAND_IDENTIFIER = 
        "VBMergeHandler";
}
