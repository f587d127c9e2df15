/*
 * Maps checked MDS exceptions to HTTP responses. A few known subtypes get client-error statuses
 * without a stack, and everything else becomes a 500 whose body asks for the stack. The chosen
 * status and flag feed ErrorDetail, which MDSRestUtils.toJson turns into an
 * application/problem+json entity.
 */
package oracle.mds.internal.http.error;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import oracle.mds.core.ConcurrentMOChangeException;
import oracle.mds.core.MetadataExistsException;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.util.MDSTracer;
import oracle.mds.naming.ReferenceException;

@Provider
public class MDSExceptionMapper implements ExceptionMapper<MDSException> {

    @Override
    public Response toResponse(MDSException e) {
        boolean willTrace = MDSTracer.REST_API.willTrace();
        if (willTrace) { 
            MDSTracer.REST_API.trace("MDSException encountered ", e);
        }
        // These defaults apply to any MDSException not matched below. The first matching branch
        // wins, so a type that matches two checks takes the earlier status.
        Response.StatusType type = Response.Status.INTERNAL_SERVER_ERROR;
        boolean showStack = true;
        if (e instanceof ConcurrentMOChangeException) {
            type = Response.Status.FORBIDDEN;
            showStack = false;
        } else if (e instanceof MetadataNotFoundException) {
            type = Response.Status.NOT_FOUND;
            showStack = false;
        } else if (e instanceof MetadataExistsException) {
            type = Response.Status.FORBIDDEN;
            showStack = false;
        } else if (e instanceof ReferenceException) {
            type = Response.Status.BAD_REQUEST;
            showStack = false;
        } else if (e instanceof UnsupportedUpdateException) {
            type = Response.Status.FORBIDDEN;
            showStack = false;
        }
        
        // The tracer stack is logged only in the 500 case, and only when REST tracing is on.
        if (showStack && willTrace) { 
            MDSTracer.REST_API.trace("Stack Trace :" + MDSTracer.getStackTrace());
        }
        
        ErrorDetail ed = new ErrorDetail(e,type.getStatusCode(), showStack );
        String es = MDSRestUtils.toJson(ed);

        return Response.status(type).entity(es).type(MDSRestUtils.APP_PROBLEM_JSON).build();
    }
}
