/*
 * Starts the web application in embedded Jetty and gives subclasses helpers to send HTTP requests
 * and check answers. startServer runs before each test class, but the static sBase makes the
 * server start only once per JVM, so all test classes share one server and one metadata store.
 * send prefixes each path with sBase and sends it with the shared client.
 */
package oracle.mds.http;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the web application (src/main/webapp/WEB-INF/web.xml) once in an embedded Jetty on a free
 * local port, and speaks HTTP to it.
 */
public abstract class WebAppTestBase {
  /**
   * Synchronized with a null check on sBase, so only the first caller starts the server; port 0
   * lets the system pick a free port, which is then read back from the connector.
   */
  @BeforeClass
  public static synchronized void startServer() throws Exception {
    if (sBase == null) {
      Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
      WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
      // Loads classes from the test class path before the web application's own, so the server and
      // the tests use the same classes.
      webapp.setParentLoaderPriority(true);
      webapp.getSecurityHandler().setLoginService(new HashLoginService("mds", "stubs/realm.properties"));
      server.setHandler(webapp);
      server.start();
      sBase = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }
  }

  /**
   * Sends the request; headers are name, value pairs.
   */
  protected static HttpResponse<String> send(String method, String path, String body, String... headers)
    throws Exception {
    HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(sBase + path))
      .method(method, (body == null) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
    // Called only when pairs were given, since HttpRequest.Builder.headers rejects an empty array.
    if (headers.length > 0) {
      builder.headers(headers);
    }
    return sClient.send(builder.build(), HttpResponse.BodyHandlers.ofString());
  }

  protected static String header(HttpResponse<?> response, String name) {
    // Null when the header is absent, so assertions on a missing header fail on the value and not
    // inside the lookup.
    return response.headers().firstValue(name).orElse(null);
  }

  protected static void assertStatus(int status, HttpResponse<String> response) {
    // The response body is the failure message, so a wrong status shows the server's answer.
    assertEquals(response.body(), status, response.statusCode());
  }

  /**
   * Asserts an error answer: the status, and a problem+json body with its fields.
   */
  protected static void assertProblem(int status, HttpResponse<String> response) {
    assertStatus(status, response);
    assertEquals("application/problem+json", header(response, "Content-Type"));
    // Matches fields as substrings of the formatted JSON, including the space around each colon;
    // the error code is checked only for its MDS- prefix.
    for (String field : new String[] { "\"status\" : \"" + status + "\"", "\"title\"", "\"detail\"", "\"o:errorCode\" : \"MDS-" }) {
      assertTrue(response.body(), response.body().contains(field));
    }
  }

  private static final HttpClient sClient = HttpClient.newHttpClient();
  private static String sBase;
}
