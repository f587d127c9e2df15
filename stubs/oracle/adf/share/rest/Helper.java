// Stand-in for the application context's REST helpers.
package oracle.adf.share.rest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class Helper {
  private Helper() {
  }

  public static void setCacheHeaders(HttpServletRequest request, HttpServletResponse response, boolean cacheable) {
    response.setHeader("Cache-Control", cacheable ? "max-age=" + MAX_AGE : "no-cache");
  }

  private static final int MAX_AGE = 3600;
}
