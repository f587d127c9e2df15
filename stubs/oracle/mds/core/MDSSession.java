// Stand-in for a metadata session: it reads the documents of its version context (tip, sandbox or
// label), keeps its writes pending until flushChanges(), and keeps the objects it hands out until
// they are detached or the session is flushed.
package oracle.mds.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.mds.config.CustConfig;
import oracle.mds.config.CustSettings;
import oracle.mds.cust.CustomizationClass;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.PContextImpl;
import oracle.mds.internal.sandbox.SandboxVersionContext;
import oracle.mds.internal.versioning.VersionContextImpl;
import oracle.mds.mopart.CustomizationLayer;
import oracle.mds.mopart.MOPart;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.Namespace;
import oracle.mds.naming.ReferenceException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.persistence.PDocument;
import oracle.mds.versioning.LabelUsage;
import oracle.mds.versioning.VersionContext;

public class MDSSession implements RestrictedSession {
  MDSSession(MDSInstance mdsInstance, SessionOptions options) {
    mMDSInstance = mdsInstance;
    mOptions = options;
    VersionContext vc = options.getVersionContext();
    mVersionContext = (vc != null) ? (VersionContextImpl) vc : VersionContextImpl.tip();
    mPContext = new PContextImpl(mVersionContext);
    if (vc instanceof SandboxVersionContext) {
      mSandbox = ((SandboxVersionContext) vc).getSandboxName();
    }
  }

  public MDSInstance getMDSInstance() {
    return mMDSInstance;
  }

  public SessionOptions getSessionOptions() {
    return mOptions;
  }

  public PContextImpl getPContext() {
    return mPContext;
  }

  public StreamedObject createStreamedObject(String name, InputStream content)
    throws ReferenceException, MetadataExistsException, MetadataNotFoundException, UnsupportedUpdateException {
    DocumentName.create(name);
    if (read(name) != null) {
      throw new MetadataExistsException(name);
    }
    write(name, readAll(content));
    return getMutableSO(name);
  }

  /**
   * The streamed object with the session's customizations.
   */
  public StreamedObject getStreamedObject(String name) throws ReferenceException, MetadataNotFoundException {
    return (StreamedObject) load(name, mOptions.getCustConfig(), false, true);
  }

  /**
   * The streamed object with the given customizations (null: none), in this session's version
   * context.
   */
  public StreamedObject getStreamedObject(String name, CustConfig custConfig, VersionContext vc)
    throws ReferenceException, MetadataNotFoundException {
    return (StreamedObject) load(name, custConfig, false, true);
  }

  public StreamedObject getMutableSO(String name) throws ReferenceException, MetadataNotFoundException {
    return (StreamedObject) load(name, mOptions.getCustConfig(), true, true);
  }

  public StreamedObject getMutableSO(String name, CustConfig custConfig, VersionContext vc)
    throws ReferenceException, MetadataNotFoundException {
    return (StreamedObject) load(name, custConfig, true, true);
  }

  public MetadataObject getMetadataObject(String name) throws ReferenceException, MetadataNotFoundException {
    return (MetadataObject) load(name, null, false, false);
  }

  public void deleteStreamedObject(MOReference ref) throws MetadataNotFoundException, UnsupportedUpdateException {
    if (read(ref.getName()) == null) {
      throw new MetadataNotFoundException(ref.getName());
    }
    write(ref.getName(), null);
  }

  /**
   * Deletes the document of the layer that custClass gives for the object.
   */
  public void deleteCustomization(MOReference ref, CustomizationClass custClass)
    throws ReferenceException, UnsupportedUpdateException {
    write(layerDocName(ref, custClass), null);
  }

  public void detachStreamedObject(StreamedObject so) {
    mObjects.values().remove(so);
  }

  public void flushChanges() {
    mMDSInstance.write(new ArrayList<Map.Entry<String, byte[]>>(mPending.entrySet()), mSandbox);
    discardChanges();
  }

  public void discardChanges() {
    mPending.clear();
    mObjects.clear();
  }

  /**
   * The document as this session sees it: its own pending change, else the label that covers the
   * name, else the sandbox or mainline; null when there is none.
   */
  PDocument read(String docName) {
    if (mPending.containsKey(docName)) {
      byte[] bytes = mPending.get(docName);
      return (bytes != null) ? new PDocument(docName, bytes, 0) : null;
    }
    for (LabelUsage usage : mVersionContext.getLabelUsages()) {
      for (Namespace ns : usage.getNamespaces()) {
        if (ns.contains(docName)) {
          return mMDSInstance.readLabel(usage.getLabelName(), docName);
        }
      }
    }
    return mMDSInstance.read(docName, mSandbox);
  }

  void write(String docName, byte[] bytes) throws UnsupportedUpdateException {
    if (mVersionContext.isCommitDisabledOnSession()) {
      throw new UnsupportedUpdateException(docName);
    }
    mPending.put(docName, bytes);
  }

  static byte[] readAll(InputStream is) {
    try (InputStream in = is) {
      return in.readAllBytes();
    } catch (IOException e) {
      throw new MDSRuntimeException(e);
    }
  }

  private String layerDocName(MOReference ref, CustomizationClass custClass) throws ReferenceException {
    return DocumentName.create(ref.getMOName(), custClass.getName(), custClass.getValue(this, null)[0]).getAbsoluteName();
  }

  /**
   * Builds the object: XML documents are metadata objects, the rest streamed objects, and asking
   * for the wrong kind finds nothing. A customizable streamed object requests one layer per
   * customization class, whether or not its document exists.
   */
  private MDSObject load(String name, CustConfig custConfig, boolean mutable, boolean streamed)
    throws ReferenceException, MetadataNotFoundException {
    MOReference ref = MOReference.create(name);
    String key = mutable + ":" + (custConfig != null) + ":" + name;
    MDSObject mo = mObjects.get(key);
    if (mo != null) {
      return mo;
    }
    PDocument base = read(name);
    if (base == null || mMDSInstance.getFileTypeManager().isXML(name) == streamed) {
      throw new MetadataNotFoundException(name);
    }
    List<MOPart> parts = new ArrayList<MOPart>();
    parts.add(new MOPart(streamed ? MOPart.MOPartType.STREAMED_OBJECT_BASE : MOPart.MOPartType.BASE, base));
    CustSettings settings = (streamed && custConfig != null) ? custConfig.findCustSettings(name) : null;
    String tipDocName = null;
    if (settings != null) {
      for (CustomizationClass custClass : settings.getCustClasses()) {
        tipDocName = layerDocName(ref, custClass);
        parts.add(new CustomizationLayer(custClass.getName(), custClass.getValue(this, null)[0], read(tipDocName)));
      }
    }
    mo = streamed ? new StreamedObject(this, ref, parts, settings, tipDocName, mutable) : new MetadataObject(ref, parts);
    mObjects.put(key, mo);
    return mo;
  }

  private final MDSInstance mMDSInstance;
  private final SessionOptions mOptions;
  private final VersionContextImpl mVersionContext;
  private final PContextImpl mPContext;
  private String mSandbox;
  private final Map<String, byte[]> mPending = new LinkedHashMap<String, byte[]>();
  private final Map<String, MDSObject> mObjects = new HashMap<String, MDSObject>();
}
