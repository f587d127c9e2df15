// Stand-in for a streamed (non-XML) document; a customizable one is a layered streamed object whose
// contents are the base with each existing layer applied by the configured StreamBuilder.
package oracle.mds.core;

import java.io.InputStream;
import java.util.List;

import oracle.mds.config.CustSettings;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.internal.core.LSOLayerRetrieval;
import oracle.mds.mopart.MOPart;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

public class StreamedObject extends MDSObject implements LSOLayerRetrieval {
  StreamedObject(MDSSession session, MOReference ref, List<MOPart> parts, CustSettings settings,
                 String tipDocName, boolean mutable) {
    super(ref, parts);
    mSession = session;
    mSettings = settings;
    mTipDocName = tipDocName;
    mMutable = mutable;
  }

  public InputStream getContents() throws MDSIOException {
    List<MOPart> parts = getParts();
    final InputStream base = parts.get(0).getPDocument().read().getByteStream();
    StreamContent content = () -> base;
    for (MOPart layer : parts.subList(1, parts.size())) {
      content = mSettings.getStreamBuilder().execute(content, layer.getPDocument().read().getByteStream());
    }
    return content.getContents();
  }

  @Override
  public InputStream getTipContent() {
    List<MOPart> parts = getRequestedParts();
    PDocument tip = (mTipDocName != null) ? parts.get(parts.size() - 1).getPDocument() : null;
    return (tip != null) ? tip.read().getByteStream() : null;
  }

  /**
   * Writes the tip layer's document of a customized object, else the base document; pending until
   * the session is flushed.
   */
  public void setContents(InputStream content) throws UnsupportedUpdateException {
    if (!mMutable) {
      throw new MDSRuntimeException(MDSExceptionKey.IMMUTABLE_STREAM_UPDATE, getName());
    }
    mSession.write((mTipDocName != null) ? mTipDocName : getName(), MDSSession.readAll(content));
  }

  private final MDSSession mSession;
  private final CustSettings mSettings;
  private final String mTipDocName;
  private final boolean mMutable;
}
