package oracle.mds.http.vbcs.personalizations;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import oracle.adf.share.ADFContext;

/**
 * Adds support for MDS Personalizations
 * <p>
 * This filter wraps each REST request in an ADF context initialized from the
 * servlet context, and restores the previous ADF context once the response
 * has been produced.
 */
@Provider
public class PersonalizationsFilter implements ContainerRequestFilter,
                                               ContainerResponseFilter {


    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        // initADFContext returns the context that was current before this call. It is kept per
        // thread so the response filter can restore it, which requires both filters to run on the
        // same thread.
        ADFContext oldADFContext = ADFContext.initADFContext(this.mContext, null, null, null);
        PersonalizationsFilter.sADFOldContext.set(oldADFContext);
    }

    @Override
    public void filter(ContainerRequestContext containerRequestContext,
                       ContainerResponseContext containerResponseContext) throws IOException {
        //Restore the ADF context that was current before the request.
        ADFContext.resetADFContext(PersonalizationsFilter.sADFOldContext.get());

        // Clearing the entry stops a pooled thread from holding this request's saved context or
        // handing it to a later request.
        PersonalizationsFilter.sADFOldContext.remove();
    }

    /**
     * Stores the ADF context that was current before the request.
     */
    private static ThreadLocal<ADFContext> sADFOldContext = new ThreadLocal<ADFContext>();

    @Context
    private ServletContext mContext;
}
