package oracle.mds.core.vbdocs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.mds.core.StreamBuilder;
import oracle.mds.core.StreamContent;
import oracle.mds.exception.MDSRuntimeException;

/**
 * Customization StreamBuilder for VBDocument JSON string. This StreamBuilder appends
 * the content of the current layer to the content of the prior layers.
 */
public final class VBDocumentStreamBuilder implements StreamBuilder {
  /**
   * Concatenates the prior layers' bytes and then the current layer's bytes into one in-memory
   * buffer. A null priorContent yields only the current layer. Each stream read here is closed
   * once it has been fully read.
   */
  @Override
  public StreamContent execute(StreamContent priorContent, InputStream currentStream) {

    // byte array output stream to hold content of priorStream and currentStream
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    InputStream priorStream = null;

    // Obtain the byte[] output. This is previous layer's metadata content.
    // Copy the contents of prior stream before getting input from currentStream
    if (priorContent != null) {
      priorStream = priorContent.getContents();
      byte[] buffer = new byte[1024];
      try {
        int len;
        // read returns -1 only at end of stream, so the loop stops there; a zero-length read
        // writes nothing.
        while( (len = priorStream.read(buffer)) > -1)
        baos.write(buffer, 0, len);
        baos.flush();
        priorStream.close();
      } 
      catch (IOException ex) {
        throw new MDSRuntimeException(ex);
      }
    }

    byte[] buffer = new byte[1024];
    try {
      int len;
      while( (len = currentStream.read(buffer)) > -1)
      baos.write(buffer, 0, len);
      baos.flush();
      currentStream.close();
    } 
    catch (IOException ex) {
      throw new MDSRuntimeException(ex);
    }

    // The result is backed by a byte array, so it can be read after both source streams are closed
    // and passed on as prior content to the next builder.
    return new CustAppendContent(new ByteArrayInputStream(baos.toByteArray()));
  }

  /**
   * A wrapper class to be used as the return object from the execute method.
   * Using this wrapper class enables the VBDocumentStreamBuilder to be
   * chained with any other StreamBuilder.
   */
  public class CustAppendContent implements StreamContent {

    CustAppendContent(InputStream stream) {
      mStream = stream;
    }

    /**
     * Get the stream content
     */
    public InputStream getContents() {
      return mStream;
    }

    private InputStream mStream;
  }
}
