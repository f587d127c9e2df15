// Stand-in for the metadata store: documents kept in memory, loaded from a seed folder on creation.
// The mainline holds one version of each document; a sandbox is an overlay whose reads fall back to
// the mainline; a label holds the copies found under the seed folder's _labels/<label>/.
package oracle.mds.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.mds.config.MDSConfig;
import oracle.mds.cust.CustomizationManager;
import oracle.mds.internal.config.FileTypeManager;
import oracle.mds.internal.persistence.PManagerImpl;
import oracle.mds.internal.persistence.sandbox.SandboxPDocument;
import oracle.mds.persistence.PDocument;

public class MDSInstance {
  public MDSInstance(MDSConfig config, File seedFolder) {
    mConfig = config;
    if (seedFolder != null && seedFolder.isDirectory()) {
      Path root = seedFolder.toPath();
      try (Stream<Path> files = Files.walk(root)) {
        for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
          String name = "/" + root.relativize(file).toString().replace(File.separatorChar, '/');
          byte[] bytes = Files.readAllBytes(file);
          if (name.startsWith(LABELS)) {
            int slash = name.indexOf('/', LABELS.length());
            String docName = name.substring(slash);
            mLabels.computeIfAbsent(name.substring(LABELS.length(), slash), k -> new HashMap<String, PDocument>())
                   .put(docName, new PDocument(docName, bytes, ++mVersionId));
          } else {
            mDocs.put(name, new PDocument(name, bytes, ++mVersionId));
          }
        }
      } catch (IOException e) {
        throw new IllegalStateException("Cannot load the seed folder " + seedFolder, e);
      }
    }
  }

  public MDSConfig getMDSConfig() {
    return mConfig;
  }

  public FileTypeManager getFileTypeManager() {
    return mFileTypes;
  }

  public PManagerImpl getPersistenceManager() {
    return new PManagerImpl(this);
  }

  public CustomizationManager getCustomizationManager() {
    return new CustomizationManager();
  }

  public MDSSession createSession(SessionOptions options, Object sessionCache) {
    return new MDSSession(this, options);
  }

  public synchronized boolean hasLabel(String label) {
    return mLabels.containsKey(label);
  }

  /**
   * The document as the mainline, or the given sandbox, has it; null when there is none.
   */
  synchronized PDocument read(String docName, String sandbox) {
    Map<String, PDocument> overlay = (sandbox != null) ? mSandboxes.get(sandbox) : null;
    if (overlay != null && overlay.containsKey(docName)) {
      return overlay.get(docName);
    }
    return mDocs.get(docName);
  }

  synchronized PDocument readLabel(String label, String docName) {
    return mLabels.get(label).get(docName);
  }

  /**
   * Stores the changes (null bytes delete) in the mainline, or in the sandbox's overlay, created on
   * first use. Each stored version gets a new version id.
   */
  synchronized void write(List<Map.Entry<String, byte[]>> changes, String sandbox) {
    Map<String, PDocument> target = mDocs;
    if (sandbox != null) {
      target = mSandboxes.computeIfAbsent(sandbox, k -> new HashMap<String, PDocument>());
    }
    for (Map.Entry<String, byte[]> change : changes) {
      String docName = change.getKey();
      byte[] bytes = change.getValue();
      if (bytes == null && sandbox == null) {
        target.remove(docName);
      } else if (bytes == null) {
        target.put(docName, null); // hides the mainline's document from the sandbox
      } else if (sandbox != null) {
        target.put(docName, new SandboxPDocument(docName, bytes, ++mVersionId, sandbox, mSandboxWrites.merge(sandbox, 1L, Long::sum)));
      } else {
        target.put(docName, new PDocument(docName, bytes, ++mVersionId));
      }
    }
  }

  private static final String LABELS = "/_labels/";

  private final MDSConfig mConfig;
  private final FileTypeManager mFileTypes = new FileTypeManager();
  private final Map<String, PDocument> mDocs = new HashMap<String, PDocument>();
  private final Map<String, Map<String, PDocument>> mSandboxes = new HashMap<String, Map<String, PDocument>>();
  private final Map<String, Long> mSandboxWrites = new HashMap<String, Long>();
  private final Map<String, Map<String, PDocument>> mLabels = new HashMap<String, Map<String, PDocument>>();
  private long mVersionId;
}
