/*
 * Tests the sandbox-merge provider and hook found through ServiceLoader, reusing MergeExample's
 * helpers for the store, sessions, tip writes and the tip conflict. Each test that needs a store
 * calls current, which builds a fresh store and makes it the thread's current context;
 * resetContext clears that context after every test. One test runs MergeExample.main and checks
 * what it prints, and the others build conflicts and call the provider or the merge handler
 * directly.
 */
package oracle.mds.sandbox.merge.vbdocs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

import oracle.adf.share.ADFContext;
import oracle.mds.change.ChangeType;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.sandbox.ConflictsMetaProviderContext;
import oracle.mds.sandbox.SandboxChangeInfo;
import oracle.mds.sandbox.SandboxConflict;
import oracle.mds.sandbox.merge.MOPartConflict;
import oracle.mds.sandbox.merge.MergeContext;
import oracle.mds.sandbox.spi.ConflictsMetaInfo;
import oracle.mds.sandbox.spi.ConflictsMetaProviderService;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sandbox-merge plug-in, found through ServiceLoader, with the host's part from MergeExample.
 */
public class VBMergeTest {
  /**
   * Sets the thread-local context to null, so a later test on the same thread does not see this
   * test's store.
   */
  @After
  public void resetContext() {
    ADFContext.resetADFContext(null);
  }

  /**
   * Builds a new store on each call, with customization settings only when customizable is true,
   * and makes it current so that the provider and the merge code find it.
   */
  private static MDSInstance current(boolean customizable) {
    MDSInstance mds = MergeExample.store(customizable);
    ADFContext.initADFContext(mds, null, null, null);
    return mds;
  }

  /**
   * Uses the first provider ServiceLoader finds, as MergeExample.merge does.
   */
  private static List<ConflictsMetaInfo> ask(ConflictsMetaProviderContext context) {
    return ServiceLoader.load(ConflictsMetaProviderService.class).iterator().next().getConflictResolutionMetadata(context);
  }

  @Test
  public void exampleGivesTheSandboxTheMainlineTip() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Captures standard output in UTF-8; the finally block restores the original stream even when
    // main throws.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      MergeExample.main(new String[0]);
    } finally {
      System.setOut(stdout);
    }
    String printed = out.toString("UTF-8");
    // The conflict states print as a map from the site layer, with value SITE, to RESOLVED, and
    // the exception list is empty.
    assertTrue(printed, printed.contains("resolved: {site=SITE=RESOLVED}\nmerge exceptions: []"));
    assertTrue(printed, printed.contains("sandbox tip: {\"site\":\"mainline\"}"));
  }

  @Test
  public void mainlineDeleteDeletesTheSandboxTip() throws Exception {
    MDSInstance mds = current(true);
    MDSSession mainline = MergeExample.session(mds, null);
    MDSSession sandbox = MergeExample.session(mds, "sb1");
    // Only the sandbox writes a tip; the conflict then says the mainline deleted it.
    MergeExample.writeTip(sandbox, "{\"site\":\"sandbox\"}");
    SandboxConflict conflict = MergeExample.tipConflict(mainline, sandbox, ChangeType.DELETE);
    MergeContext merge = MergeExample.merge(
      new ConflictsMetaProviderContext(Collections.singletonList(conflict), Collections.<SandboxChangeInfo>emptyList()),
      mainline, sandbox);
    assertEquals(1, merge.getConflictStates().size());
    // The merge removed the sandbox tip, so tip reads no stream and returns null.
    assertNull(MergeExample.tip(MergeExample.session(mds, "sb1")));
  }

  @Test
  public void unsupportedConflictsAreReportedAndTheRestResolved() throws Exception {
    MDSInstance mds = current(true);
    MDSSession mainline = MergeExample.session(mds, null);
    MDSSession sandbox = MergeExample.session(mds, "sb1");
    MergeExample.writeTip(mainline, "{\"site\":\"mainline\"}");
    MergeExample.writeTip(sandbox, "{\"site\":\"sandbox\"}");
    SandboxConflict tip = MergeExample.tipConflict(mainline, sandbox, ChangeType.UPDATE);
    MOPartConflict part = tip.getMOPartConflicts().get(0);
    // Reuses the tip's part conflict on /vbcs/app/main.js, and twoParts repeats it on the same
    // document, to get the two unsupported cases next to the supported tip conflict.
    SandboxConflict base = new SandboxConflict(MOReference.create("/vbcs/app/main.js"), Collections.singletonList(part));
    SandboxConflict twoParts = new SandboxConflict(tip.getMOReference(), Arrays.asList(part, part));
    MergeContext merge = new MergeContext(Arrays.asList(base, twoParts, tip), sandbox, mainline);
    new VBConflictResolutionHook().getMergeHandlerFactory().createMergeHandler().merge(merge);
    sandbox.flushChanges();

    List<Exception> exceptions = merge.getMergeExceptions();
    // Exceptions come in the order of the conflicts: main.js gives the base-merge key and the
    // two-part conflict gives the non-tip-layer key.
    assertEquals(MDSExceptionKey.VBCS_OM_NO_SUPPORT_FOR_BASE_MERGE, ((MDSException) exceptions.get(0)).getErrorMsgKey());
    assertEquals(MDSExceptionKey.VBCS_OM_NO_SUPPORT_FOR_NONTIP_LAYER_MERGE, ((MDSException) exceptions.get(1)).getErrorMsgKey());
    assertEquals(2, exceptions.size());
    // Only the last conflict is resolved, and the sandbox tip then holds the mainline content.
    assertEquals(1, merge.getConflictStates().size());
    assertEquals("{\"site\":\"mainline\"}", MergeExample.tip(MergeExample.session(mds, "sb1")));
  }

  @Test
  public void providerKeepsOnlyVBDocuments() throws Exception {
    current(true);
    // The conflicts carry no part conflicts, since the provider is only asked which ones it takes.
    SandboxConflict vbConflict = new SandboxConflict(MOReference.create(MergeExample.DOC), null);
    SandboxConflict other = new SandboxConflict(MOReference.create("/vbcs/app/page.xml"), null);
    SandboxChangeInfo vbChange = new SandboxChangeInfo(MOReference.create("/vbcs/app/other.json"));
    SandboxChangeInfo otherChange = new SandboxChangeInfo(MOReference.create("/vbcs/app/main.js"));
    List<ConflictsMetaInfo> infos =
      ask(new ConflictsMetaProviderContext(Arrays.asList(vbConflict, other), Arrays.asList(otherChange, vbChange)));
    // Of the two conflicts and two mainline changes, only the .json references under /vbcs/app are
    // kept, all in one answer naming VBConflictResolutionHook.
    assertEquals(1, infos.size());
    assertEquals(VBConflictResolutionHook.class.getName(), infos.get(0).getHookClassName());
    assertEquals(Collections.singletonList(vbConflict), infos.get(0).getConflicts());
    assertEquals(Collections.singletonList(vbChange), infos.get(0).getMainlineChanges());
  }

  @Test
  public void providerWithoutCustomizationSettingsAnswersNothing() {
    // With a store built without customization settings, the provider answers with an empty list.
    current(false);
    assertTrue(ask(new ConflictsMetaProviderContext(Collections.<SandboxConflict>emptyList(),
                                                    Collections.<SandboxChangeInfo>emptyList())).isEmpty());
  }
}
