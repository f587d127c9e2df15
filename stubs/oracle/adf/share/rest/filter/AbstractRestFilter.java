// Stand-in for the application context's REST filter: it takes the revision out of the path info,
// puts it into the request scope, and forwards the request with the remaining path info.
package oracle.adf.share.rest.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.adf.share.ADFContext;

public abstract class AbstractRestFilter implements Filter {
  public static final String METADATA_CONTEXT_MDS_LABEL = "METADATA-CONTEXT-MDS-LABEL";

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    String revision = processMetadataContextHeader(httpRequest.getPathInfo());
    if (revision != null) {
      ADFContext.getCurrent().getRequestScope().put(METADATA_CONTEXT_MDS_LABEL, revision);
      final String pathInfo = getPath(httpRequest.getPathInfo());
      request = new HttpServletRequestWrapper(httpRequest) {
        @Override
        public String getPathInfo() {
          return pathInfo;
        }
      };
    }
    chain.doFilter(request, response);
  }

  @Override
  public void destroy() {
  }

  public abstract String processMetadataContextHeader(String path);

  public abstract String getPath(String pathInfo);
}
