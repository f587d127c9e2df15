package oracle.mds.sandbox.merge.vbdocs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import oracle.adf.share.ADFContext;
import oracle.mds.change.ChangeType;
import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.SessionOptions;
import oracle.mds.core.vbdocs.VBDocumentStreamBuilder;
import oracle.mds.internal.core.LSOLayerRetrieval;
import oracle.mds.internal.sandbox.SandboxVersionContext;
import oracle.mds.mopart.MOPart;
import oracle.mds.sandbox.ConflictsMetaProviderContext;
import oracle.mds.sandbox.SandboxChangeInfo;
import oracle.mds.sandbox.SandboxConflict;
import oracle.mds.sandbox.merge.ConflictResolutionHook;
import oracle.mds.sandbox.merge.MOPartConflict;
import oracle.mds.sandbox.merge.MOPartConflict.MOPartChange;
import oracle.mds.sandbox.merge.MergeContext;
import oracle.mds.sandbox.spi.ConflictsMetaInfo;
import oracle.mds.sandbox.spi.ConflictsMetaProviderService;

/**
 * Does the host's part of a sandbox merge: the tip layer of /vbcs/app/seed.json is changed in the
 * mainline and, differently, in sandbox sb1; the provider found by ServiceLoader names the hook,
 * whose handler resolves the conflict, and the sandbox's tip content then equals the mainline's.
 */
public class MergeExample {
  static final String DOC = "/vbcs/app/seed.json";

  public static void main(String[] args) throws Exception {
    MDSInstance mds = store(true);
    ADFContext.initADFContext(mds, null, null, null);
    MDSSession mainline = session(mds, null);
    MDSSession sandbox = session(mds, "sb1");
    writeTip(mainline, "{\"site\":\"mainline\"}");
    writeTip(sandbox, "{\"site\":\"sandbox\"}");

    SandboxConflict conflict = tipConflict(mainline, sandbox, ChangeType.UPDATE);
    MergeContext merge = merge(new ConflictsMetaProviderContext(Collections.singletonList(conflict),
                                                                Collections.<SandboxChangeInfo>emptyList()),
                               mainline, sandbox);
    System.out.println("resolved: " + merge.getConflictStates());
    System.out.println("merge exceptions: " + merge.getMergeExceptions());
    System.out.println("mainline tip: " + tip(session(mds, null)));
    System.out.println("sandbox tip: " + tip(session(mds, "sb1")));
  }

  /**
   * The store as web.xml configures it, with its seed folder; without customization settings when
   * customizable is false.
   */
  static MDSInstance store(boolean customizable) {
    Map<String, String> settings = new HashMap<String, String>();
    settings.put(MDSConfig.STREAMED_EXTENSIONS, "js json");
    if (customizable) {
      settings.put(MDSConfig.CUST_DOCUMENTS, "/vbcs/*.json");
      settings.put(MDSConfig.CUST_LAYERS, "global=GLOBAL site=SITE");
      settings.put(MDSConfig.CUST_STREAM_BUILDER, VBDocumentStreamBuilder.class.getName());
    }
    return new MDSInstance(new MDSConfig(settings::get), new File("src/main/webapp/WEB-INF/metadata"));
  }

  static MDSSession session(MDSInstance mds, String sandbox) {
    return mds.createSession(new SessionOptions(null, null, mds.getMDSConfig().getCustConfig(),
                                                (sandbox != null) ? new SandboxVersionContext(sandbox) : null, null), null);
  }

  static void writeTip(MDSSession session, String content) throws Exception {
    session.getMutableSO(DOC).setContents(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    session.flushChanges();
  }

  static String tip(MDSSession session) throws Exception {
    InputStream is = ((LSOLayerRetrieval) session.getStreamedObject(DOC)).getTipContent();
    return (is != null) ? new String(is.readAllBytes(), StandardCharsets.UTF_8) : null;
  }

  /**
   * A conflict on the pinned tip layer of DOC: the mainline's change of the given type against the
   * sandbox's update.
   */
  static SandboxConflict tipConflict(MDSSession mainline, MDSSession sandbox, ChangeType mainlineChange)
    throws Exception {
    List<MOPart> mlParts = mainline.getStreamedObject(DOC).getRequestedParts();
    List<MOPart> sbParts = sandbox.getStreamedObject(DOC).getRequestedParts();
    MOPartConflict partConflict =
      new MOPartConflict(true, new MOPartChange(mlParts.get(mlParts.size() - 1), mainlineChange),
                         new MOPartChange(sbParts.get(sbParts.size() - 1), ChangeType.UPDATE));
    return new SandboxConflict(MOReference.create(DOC), Collections.singletonList(partConflict));
  }

  /**
   * Asks the provider found by ServiceLoader, runs the handler of the hook that its answer names on
   * the answer's conflicts, and flushes the sandbox.
   */
  static MergeContext merge(ConflictsMetaProviderContext context, MDSSession mainline, MDSSession sandbox)
    throws Exception {
    ConflictsMetaProviderService provider = ServiceLoader.load(ConflictsMetaProviderService.class).iterator().next();
    ConflictsMetaInfo info = provider.getConflictResolutionMetadata(context).get(0);
    ConflictResolutionHook hook =
      (ConflictResolutionHook) Class.forName(info.getHookClassName()).getDeclaredConstructor().newInstance();
    MergeContext merge = new MergeContext(info.getConflicts(), sandbox, mainline);
    hook.getMergeHandlerFactory().createMergeHandler().merge(merge);
    sandbox.flushChanges();
    return merge;
  }
}
