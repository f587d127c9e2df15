package oracle.mds.http.vbcs;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.adf.share.rest.filter.AbstractRestFilter;
import oracle.javatools.annotations.Concealed;
import oracle.mds.internal.util.MDSTracer;

/**
 * A REST {@code Filter} for processing the Resource REST API request.
 */
@Concealed
public class ResourceFilter extends AbstractRestFilter {

  @Override
  public void init(FilterConfig filterConfig)
    throws ServletException {
    
    super.init(filterConfig);
    
    //Set the Rev Segment position
    String revSegPos = 
      filterConfig.getServletContext().getInitParameter(REVISION_SEGMENT_POSITION_PARAM);
    if (revSegPos != null) {
      mRevSegPos = Integer.parseInt(revSegPos);
    }
  }

  /**
   * Clears the values of an earlier request on this thread and delegates the request to
   * AbstractRestFilter.
   */
  @Override
  public void doFilter(ServletRequest servletRequest,
                       ServletResponse servletResponse,
                       FilterChain filterChain)
    throws IOException, ServletException {
    
    mRevision.remove();
    mPathInfo.remove();
    super.doFilter(servletRequest, servletResponse, filterChain);
  }

  /**
   * Given a path, takes the segment at the revision segment position as the revision
   * and builds the new path info from the segments before that position followed by
   * the rest of the path after it.
   * 
   * As an example, with the default revision segment position 2, the path
   * '/baseApp/rev0/metadata/pages/Dept.xml' gives the revision 'rev0' and the path info
   * '/baseApp/metadata/pages/Dept.xml'.
   * 
   * If the path does not contain enough segments, the values stored earlier in this request, if
   * any, are kept.
   * 
   * @return the revision
   */  
  public String processMetadataContextHeader(String path) {
    
    if (path != null) {
      // The limit keeps the remainder in one token. For position 2,
      // "/baseApp/rev0/metadata/pages/Dept.xml" splits into "", "baseApp", "rev0",
      // "metadata/pages/Dept.xml".
      int limit = mRevSegPos + 2;
      // Pick the limit elements so we get the leading segments, the revision segment
      // and the remainder of the path
      String[] tokens = path.split(REGEX_SPLIT_CHAR, limit);
      
      // A segment must follow the revision. "/baseApp/rev0" gives only 3 tokens and leaves the
      // stored values unchanged, while "/baseApp/rev0/" gives an empty last token and path info
      // "/baseApp/".
      if (tokens.length > (limit - 1)) {
        // The revision segment is in path 
        mRevision.set(tokens[mRevSegPos]);
   
        // Construct mPathInfo using tokens up to revision position and then the token 
        // after that position.
        StringBuffer pathBuf = new StringBuffer(path.length());
        // Starts at 1 because token 0 is the empty string before the leading slash.
        for (int p = 1; p < mRevSegPos; p++)
          pathBuf.append(REGEX_SPLIT_CHAR).append(tokens[p]);
        pathBuf.append(REGEX_SPLIT_CHAR).append(tokens[mRevSegPos + 1]);
        
        mPathInfo.set(pathBuf.toString());
        
        if (MDSTracer.RESOURCE_SERVLET.willTrace()) {
          StringBuffer msg = new StringBuffer(300);
          msg.append("Process path=").append(path).append(" New pathInfo=").append(mPathInfo.get())
              .append(" revision=").append(mRevision.get());
          MDSTracer.RESOURCE_SERVLET.trace(msg.toString());
        }
      }
    }
    
    // When the path is null or too short, this returns the revision from an earlier call in this
    // request, or null if none was set.
    return mRevision.get();
  }
  
  /**
   * The argument is ignored. This returns the path info stored by the last successful
   * processMetadataContextHeader in this request, or null before one.
   */
  public String getPath(String pathInfo) {
    return mPathInfo.get();
  }
    
  /**
   * Default position, which the servlet context init parameter can override. A non-numeric value
   * makes init fail with NumberFormatException.
   */
  private int mRevSegPos = 2;
  
  // One filter instance serves concurrent requests, so each thread keeps its own request's values.
  private final ThreadLocal<String> mRevision = new ThreadLocal<String>(); // The revision for the current request
  private final ThreadLocal<String> mPathInfo = new ThreadLocal<String>(); // The modified pathInfo (with revision removed) - To be used for future lookups
  
  private static final String REGEX_SPLIT_CHAR = "/";

  private static final String REVISION_SEGMENT_POSITION_PARAM =
    "oracle.mds.http.vbcs.RevisionSegmentPosition";
}
