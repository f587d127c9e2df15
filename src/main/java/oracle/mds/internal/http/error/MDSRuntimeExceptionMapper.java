/*
 * Maps MDSRuntimeException to an application/problem+json response whose status comes from the
 * overridable getStatus. A 500 also asks ErrorDetail for the stack and traces it.
 */
package oracle.mds.internal.http.error;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.util.MDSTracer;

@Provider
public class MDSRuntimeExceptionMapper implements ExceptionMapper<MDSRuntimeException> {

    @Override
    public Response toResponse(MDSRuntimeException e) {
        boolean willTrace = MDSTracer.REST_API.willTrace();
        if (willTrace) { 
            MDSTracer.REST_API.trace("MDSException encountered ", e);
        }
        boolean showStack = false;
        // getStatus alone decides the status, and subclasses can override it.
        int status = getStatus(e);
        
        // The stack is tied to the status, so an override that returns any code other than 500
        // also suppresses it.
        if (status == Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
            showStack = true;
        }
        if (showStack && willTrace) { 
            MDSTracer.REST_API.trace("Stack Trace :" + MDSTracer.getStackTrace());
        }
        ErrorDetail ed = new ErrorDetail(e,status, showStack );
        String es = MDSRestUtils.toJson(ed);
        return Response.status(status).entity(es).type(MDSRestUtils.APP_PROBLEM_JSON).build();
    }

    /**
     * Gets HTTP status to be used for the error.
     *
     * @param e exception whose error is to be returned.
     * @return HTTP status for the error.
     */
    protected int getStatus(MDSRuntimeException e) {
        // Only the direct cause is examined. A runtime exception wrapping
        // ConcurrentMOChangeException gives 403, but the same exception one level deeper falls
        // through to 500.
        Throwable eCause = e.getCause();
        if (eCause != null) {
            if (eCause instanceof UnsupportedUpdateException || eCause instanceof ConcurrentMOChangeException) {
                return Response.Status.FORBIDDEN.getStatusCode();
            }
        }

        // No cause, or any other cause type, yields 500.
        return Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
    }    
}
