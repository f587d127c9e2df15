package oracle.mds.internal.http.vbcs;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;

import javax.servlet.ServletConfig;

import oracle.adf.share.ADFContext;
import oracle.mds.core.MDSObject;
import oracle.mds.core.StreamedObject;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.persistence.PersistenceUtils;
import oracle.mds.internal.util.NamingUtil;
import oracle.mds.persistence.MDSIOException;

public final class VBCSUtils
{
  private VBCSUtils()
  {
  }

  public static String getFullMetadataName(ServletConfig config, String metadataName)
  {
    String namespace = config.getInitParameter(VBCS_NAMESPACE_PARAM);
    return getFullMetadataName(namespace, metadataName);
  }
  
  /**
   * A null namespace yields only the name. A slash is added only when the name lacks one: ("ns",
   * "a/b") and ("ns", "/a/b") both give "ns/a/b". metadataName must not be null.
   */
  public static String getFullMetadataName(String namespace, String metadataName)
  {
    int namespaceLen = (namespace != null) ? namespace.length() : 0;
    StringBuilder mNameBuf = new StringBuilder(metadataName.length() + namespaceLen + 1);
    if (namespace != null)
    {
      mNameBuf.append(namespace);
    }
    if (!metadataName.startsWith("/"))
    {
      mNameBuf.append("/");
    }
    mNameBuf.append(metadataName);
    return mNameBuf.toString();    
  }
  
  /**
   * The first call builds content but caches only the EMPTY marker. The next call drains any
   * streamed content, rebuilds and caches the real result, which later calls return as is.
   */
  public static MultiPartContent getMultiPartContent(MDSObject mo, String mimeType)
  {
    MultiPartContent mpc = (MultiPartContent) mo.getClientObject(MULTI_PART_CONTENT);

    if (mpc == null)
    {
      mpc = new MultiPartContent(mo, mimeType);
      mo.setClientObject(MULTI_PART_CONTENT, MultiPartContent.EMPTY);
    }
    else if (mpc == MultiPartContent.EMPTY)
    {
      // sanity check before we generate the multi-part content; if we can read the base content
      // from its stream then it hasn't been closed yet, implying the streamed object content
      // was not fully read on a prior request to generate the multi-part content, so read the data
      // for real
      if (mo instanceof StreamedObject)
      {
        InputStream is = null;
        try
        {
          is = ((StreamedObject)mo).getContents();
          while (is.read() != -1)
          {
            // read data from stream
          }
        }
        catch (MDSIOException e)
        {
          // base stream closed when we expected data
        }
        catch (IOException e)
        {
          // base stream closed when we expected data
        }
        finally
        {
          PersistenceUtils.closeIgnoringException(is);
        }
      }

      mpc = new MultiPartContent(mo, mimeType);
      mo.setClientObject(MULTI_PART_CONTENT, mpc);
    }
    
    return mpc;
  }
  
  /**
   * Returns the name of the MDS document containing the user personalizations for the specified
   * user.  This provides a central location for naming this document.
   */
  public static String getPersonalizationName(ServletConfig config, 
                                              String application,
                                              String userName) 
    throws Exception
  {
    // This is reported as REST_PERS_NO_NAMESPACE, which PersRuntimeExceptionMapper maps to 400.
    String namespace = config.getInitParameter(PERSONALIZATION_NAMESPACE_PARAM);

    if (namespace == null)
    {
      throw new MDSRuntimeException(MDSExceptionKey.REST_PERS_NO_NAMESPACE);
    }

    if (!ADFContext.hasCurrent())
    {
      throw new MDSRuntimeException(MDSExceptionKey.REST_NO_ADF_CONTEXT);
    }
    
    Principal p = ADFContext.getCurrent().getSecurityContext().getUserPrincipal();
    String actualUser = null;
    // actualUser stays null for an unauthenticated user, so the equality check below fails and a
    // username mismatch is thrown.
    if (p != null && ADFContext.getCurrent().getSecurityContext().isAuthenticated())
    {
      actualUser = p.getName();
    }
    
    if (!userName.equals(actualUser) || (namespace == null))
    {
      throw new MDSRuntimeException(MDSExceptionKey.REST_PERS_USERNAME_MISMATCH,
                                    actualUser, namespace, application, userName);
    }
    
    // The encoded user name is the directory segment, so each user gets a separate document.
    String encodedName = NamingUtil.encodeLayerValue(userName, " ", " ");

    // encode the user name as the directory for all the personalization data
    int namespaceLen = namespace.length();
    StringBuilder mNameBuf = new StringBuilder(application.length() + 
                                               encodedName.length() + 
                                               namespaceLen + 8);

    // For example ("ns", "app", user) gives "ns/app/<encoded user>/personalizations.json".
    mNameBuf.append(namespace)
            .append("/")
            .append(application)
            .append("/")
            .append(encodedName)
            .append("/")
            .append("personalizations.json");
    
    return mNameBuf.toString();
  }
  
  private static final String MULTI_PART_CONTENT = "oracle.mds.vbcs.MultiPartContent";
  
  public static final String VBCS_NAMESPACE_PARAM =
    "oracle.mds.http.vbcs.namespace";
  
  public static final String PERSONALIZATION_NAMESPACE_PARAM =
    "oracle.mds.http.personalizations.namespace";
}
