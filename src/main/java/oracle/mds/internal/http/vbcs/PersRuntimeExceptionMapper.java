/*
 * Maps the error key of an MDSRuntimeException to an HTTP status for personalization requests,
 * such as keys thrown by VBCSUtils.getPersonalizationName, and overrides only getStatus of the
 * base mapper.
 */
package oracle.mds.internal.http.vbcs;

import javax.ws.rs.core.Response;

import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.internal.http.error.MDSRuntimeExceptionMapper;

/**
 * This class is for internal usage of Metadata Services only.
 * 
 */
public class PersRuntimeExceptionMapper extends MDSRuntimeExceptionMapper
{
  public PersRuntimeExceptionMapper()
  {
    super();
  }

  @Override
  protected int getStatus(MDSRuntimeException e)
  {
    MDSExceptionKey exceptionKey = e.getErrorMsgKey();

    // A configuration mismatch or an attempt to update an immutable stream is refused with 403.
    if (MDSExceptionKey.LSO_CONFIG_MISMATCH.equals(exceptionKey) ||
        MDSExceptionKey.IMMUTABLE_STREAM_UPDATE.equals(exceptionKey))
    {
      return Response.Status.FORBIDDEN.getStatusCode();
    }
    else if (MDSExceptionKey.REST_ETAG_MISMATCH.equals(exceptionKey))
    {
      // A stale ETag gives 412.
      return Response.Status.PRECONDITION_FAILED.getStatusCode();
    }
    else if (MDSExceptionKey.REST_PERS_NO_NAMESPACE.equals(exceptionKey) ||
             MDSExceptionKey.REST_PERS_USERNAME_MISMATCH.equals(exceptionKey) ||
             MDSExceptionKey.REST_PERS_INVALID_SO_TYPE.equals(exceptionKey))
    {
      // A missing namespace, a user name that differs from the caller, or an invalid
      // streamed-object type is a client error, so 400.
      return Response.Status.BAD_REQUEST.getStatusCode();
    }

    // Every other key, including a null one, keeps the base mapper's status.
    return super.getStatus(e);
  }
}
