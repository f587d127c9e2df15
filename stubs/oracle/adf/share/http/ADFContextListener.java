// Stand-in for the application context's servlet listener: it makes an ADFContext for each request
// and puts the previous one back when the request ends.
package oracle.adf.share.http;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import oracle.adf.share.ADFContext;

public class ADFContextListener implements ServletRequestListener {
  @Override
  public void requestInitialized(ServletRequestEvent event) {
    event.getServletRequest().setAttribute(OLD_CONTEXT,
      ADFContext.initADFContext(event.getServletContext(), null, event.getServletRequest(), null));
  }

  @Override
  public void requestDestroyed(ServletRequestEvent event) {
    ADFContext.resetADFContext((ADFContext) event.getServletRequest().getAttribute(OLD_CONTEXT));
  }

  private static final String OLD_CONTEXT = ADFContextListener.class.getName();
}
