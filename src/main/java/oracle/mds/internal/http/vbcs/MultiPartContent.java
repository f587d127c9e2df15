/*
 * Builds a multipart/mixed body from an MDSObject's documents, kept apart as "prior" parts (base
 * documents and non-tip customization layers, in the order of getParts) and an optional tip
 * customization part. The constructor reads each document fully into memory and picks a random
 * boundary that occurs in none of them. It then frames every document with a delimiter line and a
 * Content-Type header. getPriorContents and getContents add the closing delimiter at stream time,
 * and getMimeType reports the same boundary for the response header.
 */
package oracle.mds.internal.http.vbcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import oracle.mds.core.MDSObject;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.persistence.PersistenceUtils;
import oracle.mds.mopart.CustomizationLayer;
import oracle.mds.mopart.MOPart;
import oracle.mds.mopart.MOPart.MOPartType;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

/**
 * This class is for internal usage of Metadata Services only.
 * 
 */
public class MultiPartContent
{
  /**
   * Any failure while reading documents or framing them is rethrown as an MDSRuntimeException, so
   * no half-built instance escapes.
   */
  MultiPartContent(MDSObject mo,
                   String mimeType)
  {
    byte[] tipData = null;
    List<byte[]> priorData = new ArrayList<byte[]>();
    
    try
    {
      CustomizationLayer tipLayer = MDSRestUtils.getTipRequestedCustLayer(mo);

      if (tipLayer != null)
      {
        PDocument pDoc = tipLayer.getPDocument();
        if (pDoc != null)
        {
          // tipData stays null when there is no tip layer or it has no document; later steps treat
          // that as "no tip part".
          tipData = getBytes(pDoc);
        }
      }
      
      List<MOPart> parts = mo.getParts();
      Iterator<MOPart> partsIter = parts.iterator();
      while (partsIter.hasNext())
      {
        MOPart currPart = partsIter.next();
        MOPartType partType = currPart.getPartType();
        
        // Part types other than these and CUSTOMIZATION are skipped entirely.
        if (MOPartType.BASE.equals(partType) || 
            MOPartType.STREAMED_OBJECT_BASE.equals(partType))
        {
          PDocument pDoc = currPart.getPDocument();
          priorData.add(getBytes(pDoc));
        }
        else if (MOPartType.CUSTOMIZATION.equals(partType) && 
            !currPart.equals(tipLayer))
        {
          // The tip layer is left out here because it is framed separately into mTipValue; when
          // tipLayer is null, every customization part lands in priorData.
          PDocument pDoc = currPart.getPDocument();
          priorData.add(getBytes(pDoc));
        }
      }
      
      // use a random boundary string that doesn't appear in any of the parts
      for (int check = 0; check != -1; )
      {
        mBoundary = generateBoundary();

        // check starts at -1 so that missing tip data counts as "not found"; the loop ends only
        // when no byte array contains the boundary.
        check = -1;
        if (tipData != null)
        {
          check = indexOf(tipData, mBoundary.getBytes());
        }
        
        if (check == -1)
        {
          for (byte[] data : priorData)
          {
            check = indexOf(data, mBoundary.getBytes());
            if (check != -1)
            {
              break;
            }
          }
        }
      }
      
      // The tip is framed into its own buffer so getContents can put it after all prior parts.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if (tipData != null)
      {
        addBodyData(mimeType, baos, tipData);
        mTipValue = baos.toByteArray();
      }
      
      baos = new ByteArrayOutputStream();
      for (byte[] data : priorData)
      {
        addBodyData(mimeType, baos, data);
      }
      // With no prior parts this is an empty array, and both streams still carry the closing
      // delimiter.
      mPriorContents = baos.toByteArray();
    }
    catch (Exception e)
    {
      throw new MDSRuntimeException(e);
    }
  }

  private MultiPartContent()
  {
  }

  /**
   * Gives every prior part followed by "\r\n--<boundary>--", leaving out the tip part.
   */
  public InputStream getPriorContents() throws Exception
  {
    String terminator = CRLF + "--" + mBoundary + "--";
    Vector<InputStream> streams = new Vector<InputStream>(2);
    streams.add(new ByteArrayInputStream(mPriorContents));
    streams.add(new ByteArrayInputStream(terminator.getBytes()));
    return new SequenceInputStream(streams.elements());
  }
  
  /**
   * Same as getPriorContents but with the tip part, when present, placed last before the closing
   * delimiter.
   */
  public InputStream getContents() throws Exception
  {
    String terminator = CRLF + "--" + mBoundary + "--";
    Vector<InputStream> streams = new Vector<InputStream>(3);
    streams.add(new ByteArrayInputStream(mPriorContents));
    if (mTipValue != null)
    {
      streams.add(new ByteArrayInputStream(mTipValue));
    }
    streams.add(new ByteArrayInputStream(terminator.getBytes()));
    return new SequenceInputStream(streams.elements());
  }

  public String getMimeType()
  {
    return "multipart/mixed;boundary=" + mBoundary;
  }
  
  private void addBodyData(String mimeType,
                           ByteArrayOutputStream baos, 
                           byte[] data) throws Exception
  {
    // The leading CRLF ends the previous part's data. For mimeType "application/json" each part
    // starts "\r\n--B\r\nContent-Type: application/json\r\n\r\n" followed by the raw bytes.
    baos.write((CRLF + "--" + mBoundary + CRLF).getBytes());
    baos.write(("Content-Type: " + mimeType + CRLF + CRLF).getBytes());
    baos.write(data);
  }

  private String generateBoundary()
  {
    final String PREFIX = "mds-boundary--";
    int count;
    
    StringBuilder buffer = new StringBuilder(PREFIX);
    Random rand = new Random();
    // nextInt(11) yields 0..10, so 30..40 random characters follow the 14-character prefix, for
    // 44..54 in total.
    count = rand.nextInt(11) + 30; // 30 - 40 chars long

    for (int i = 0; i < count; i++)
    {
      buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
    }

    return buffer.toString();
  }
  
  /**
   * Finds the first occurrence of pattern in data in linear time and returns its start index or
   * -1. j counts matched pattern bytes; on a mismatch it falls back through failure instead of
   * rescanning data. Example: data "aab", pattern "ab": i=0 gives j=1; i=1 mismatches, so
   * j=failure[0]=0 and then matches, giving j=1; i=2 gives j=2 and returns 2-2+1=1.
   */
  private static int indexOf(final byte[] data, 
                             final byte[] pattern)
  {
    int[] failure = computeFailure(pattern);

    int j = 0;

    for (int i = 0; i < data.length; i++)
    {
      while (j > 0 && pattern[j] != data[i])
      {
        j = failure[j - 1];
      }
      if (pattern[j] == data[i])
      {
        j++;
      }
      if (j == pattern.length)
      {
        return i - pattern.length + 1;
      }
    }
    
    return -1;
  }
  
  /**
   * Computes the failure function using a boot-strapping process, where the
   * pattern is matched against itself.
   */
  private static int[] computeFailure(byte[] pattern)
  {
    // failure[i] is the length of the longest proper prefix of pattern that also ends at position
    // i; failure[0] stays 0. Example: "abab" gives [0,0,1,2].
    int[] failure = new int[pattern.length];

    int j = 0;
    for (int i = 1; i < pattern.length; i++)
    {
      while (j > 0 && pattern[j] != pattern[i])
      {
        j = failure[j - 1];
      }

      if (pattern[j] == pattern[i])
      {
        j++;
      }

      failure[i] = j;
    }

    return failure;
  }
  
  private byte[] getBytes(PDocument pDoc) throws MDSIOException, IOException
  {
    // The document is read whole into memory, and the stream is closed in the finally block
    // whether or not the reads succeed.
    InputStream is = pDoc.read().getByteStream();
    int len = 0;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];

    try
    {
      while ((len = is.read(buffer)) > -1)
      {
        baos.write(buffer, 0, len);
      }
      baos.flush();
    }
    finally
    {
      PersistenceUtils.closeIgnoringException(is);
    }

    return baos.toByteArray();
  }
  
  private static final String CRLF = "\r\n";
  /**
   * Characters a boundary may be drawn from after its fixed prefix.
   */
  private static final char[] MULTIPART_CHARS =
    "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
  
  /**
   * Shared instance whose fields are all null; VBCSUtils.getMultiPartContent stores it on the
   * object as a marker after the first build.
   */
  public final static MultiPartContent EMPTY = new MultiPartContent();
  
  /**
   * Already-framed prior parts, without the closing delimiter.
   */
  private byte[] mPriorContents;
  /**
   * Framed tip part, or null when the object has no tip document.
   */
  private byte[] mTipValue;
  private String mBoundary;
}
