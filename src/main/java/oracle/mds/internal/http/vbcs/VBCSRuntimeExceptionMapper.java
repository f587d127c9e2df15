/*
 * Maps MDSRuntimeException error keys to HTTP statuses for the VBCS REST resources, covering
 * sandbox, tip-customization and ETag cases; any key not listed falls back to the base mapper.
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
public class VBCSRuntimeExceptionMapper extends MDSRuntimeExceptionMapper
{
  @Override
  protected int getStatus(MDSRuntimeException e)
  {
    MDSExceptionKey exceptionKey = e.getErrorMsgKey();

    // Requests that lack a sandbox or customization layer, target a non-sandbox document, would
    // create an existing tip customization, or update an immutable stream are refused with 403.
    if (MDSExceptionKey.REST_NO_SANDBOX.equals(exceptionKey) ||
        MDSExceptionKey.REST_NOT_SB_DOC.equals(exceptionKey) ||
        MDSExceptionKey.REST_TIP_CUST_EXISTS.equals(exceptionKey) ||
        MDSExceptionKey.LSO_CONFIG_MISMATCH.equals(exceptionKey) ||
        MDSExceptionKey.IMMUTABLE_STREAM_UPDATE.equals(exceptionKey) ||
        MDSExceptionKey.REST_NO_CUST_LAYER.equals(exceptionKey))
    {
      return Response.Status.FORBIDDEN.getStatusCode();
    }
    else if (MDSExceptionKey.REST_ETAG_MISMATCH.equals(exceptionKey))
    {
      // An ETag that does not match the current version gives 412.
      return Response.Status.PRECONDITION_FAILED.getStatusCode();
    }
    else if (MDSExceptionKey.REST_ETAG_NOT_SPECIFIED.equals(exceptionKey))
    {
      // A request sent with no ETag gives 428, so the client knows to resend with one.
      return Response.Status.PRECONDITION_REQUIRED.getStatusCode();
    }
    else if (MDSExceptionKey.REST_NO_TIP_CUST.equals(exceptionKey))
    {
      // An absent tip customization is reported as 404.
      return Response.Status.NOT_FOUND.getStatusCode();
    }

    // Any other key, including null, uses the base mapper's status.
    return super.getStatus(e);
  }
}
