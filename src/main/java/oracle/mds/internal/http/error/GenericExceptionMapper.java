/*
 * Serves as the catch-all JAX-RS mapper. A WebApplicationException keeps the response it already
 * carries, and any other throwable becomes a 500 with an application/problem+json ErrorDetail body
 * that asks for the stack. JAX-RS picks the mapper whose type is closest to the exception, so MDS
 * exception types that have their own mappers do not reach here.
 */
package oracle.mds.internal.http.error;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import oracle.mds.internal.http.util.MDSRestUtils;
import oracle.mds.internal.util.MDSTracer;

/**
 * Generic exception mapper for all exceptions.
 */
@Provider
public class GenericExceptionMapper implements ExceptionMapper<Throwable> {
    
    /**
     * Constructor
     */
    public GenericExceptionMapper() {
        super();
    }

    @Override
    public Response toResponse(Throwable t) {
        boolean willTrace = MDSTracer.REST_API.willTrace();
        if (willTrace) { 
            MDSTracer.REST_API.trace("Generic Exception encountered ", t);
        }
        Response transformedResponse = null;
        // Passing the existing response through keeps statuses such as 404 or 400 that the
        // resource chose itself.
        if (t instanceof WebApplicationException) {
            WebApplicationException wae = (WebApplicationException)t;
            transformedResponse = wae.getResponse();
        } else {
            if (willTrace) { 
                MDSTracer.REST_API.trace("Stack Trace :" + MDSTracer.getStackTrace());
            }
            Response.Status status =Response.Status.INTERNAL_SERVER_ERROR;
            ErrorDetail ed = new ErrorDetail(t,status.getStatusCode(), true );
            String em = MDSRestUtils.toJson(ed);
            transformedResponse = Response.status(status)
                     .entity(em)
                     .type(MDSRestUtils.APP_PROBLEM_JSON)
                     .build();
        }    
        return transformedResponse;
    }

}
