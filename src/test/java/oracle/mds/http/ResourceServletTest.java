/*
 * Reads documents through /resources and through /revisions, checking content types, bodies,
 * conditional reads and caching headers. A layered JSON document comes back as multipart/mixed,
 * with the seed content first, then the global layer, then a tip customization, and the tip
 * appears only inside the sandbox that made it. The tests create documents or customizations
 * through the metadata API in their own sandboxes.
 */
package oracle.mds.http;

import java.net.http.HttpResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The resource servlet at /resources and, behind the revision filter, at /revisions.
 */
public class ResourceServletTest extends WebAppTestBase {
  @Test
  public void servesScriptWithTagAndNotModified() throws Exception {
    HttpResponse<String> response = send("GET", "/resources/app/main.js", null);
    assertStatus(200, response);
    assertEquals("application/javascript", header(response, "Content-Type"));
    assertEquals("console.log(\"main\");\n", response.body());
    // Sending back the ETag from the first read gives 304, with an empty body.
    HttpResponse<String> again = send("GET", "/resources/app/main.js", null, "If-None-Match", header(response, "ETag"));
    assertStatus(304, again);
    assertEquals("", again.body());
  }

  @Test
  public void servesLayeredDocumentAsMultipartWithTipLast() throws Exception {
    String[] sb = { "Metadata-Context", "sandbox=servlet" };
    HttpResponse<String> response = send("GET", "/resources/app/seed.json", null, sb);
    assertTrue(header(response, "Content-Type").startsWith("multipart/mixed;boundary="));
    String body = response.body();
    // The seed content comes before the global layer in the multipart body.
    assertTrue(body, body.indexOf("{\"title\":\"seed\"}") < body.indexOf("{\"global\":true}"));
    assertStatus(201, send("POST", "/metadata/v1/customizations/app/seed.json", "{\"site\":1}", sb));
    body = send("GET", "/resources/app/seed.json", null, sb).body();
    // A new site customization is placed after the global layer, so the tip comes last.
    assertTrue(body, body.indexOf("{\"global\":true}") < body.indexOf("{\"site\":1}"));
    // indexOf greater than zero shows the site part is present in the sandbox, and a read without
    // the sandbox header shows no site part.
    assertTrue(body, body.indexOf("{\"site\":1}") > 0 && !send("GET", "/resources/app/seed.json", null).body().contains("site"));
  }

  @Test
  public void servesXmlDocument() throws Exception {
    HttpResponse<String> response = send("GET", "/resources/app/page.xml", null);
    assertStatus(200, response);
    assertEquals("application/xml", header(response, "Content-Type"));
    assertEquals("<page title=\"main\"/>\n", response.body());
  }

  @Test
  public void missingAndMalformedNames() throws Exception {
    assertStatus(404, send("GET", "/resources/app/missing.json", null));
    assertStatus(404, send("GET", "/resources/app/missing.xml", null));
    assertStatus(400, send("GET", "/resources/app/a%3Cb.json", null));
  }

  @Test
  public void servesSandboxDocumentsUncached() throws Exception {
    String[] sb = { "Metadata-Context", "sandbox=sb1" };
    assertStatus(201, send("POST", "/metadata/v1/resources/app/servlet.json", "{\"s\":1}", sb));
    HttpResponse<String> response = send("GET", "/resources/app/servlet.json", null, sb);
    assertStatus(200, response);
    assertEquals("{\"s\":1}", response.body());
    // Sandbox content is answered with no-cache, while the revision read below gets a max-age.
    assertEquals("no-cache", header(response, "Cache-Control"));
    assertStatus(404, send("GET", "/resources/app/servlet.json", null));
  }

  @Test
  public void revisionReadsTheLabel() throws Exception {
    HttpResponse<String> response = send("GET", "/revisions/app/rev1/seed.json", null);
    assertStatus(200, response);
    assertEquals("{\"title\":\"rev1\"}", response.body());
    assertTrue(header(response, "Cache-Control").startsWith("max-age="));
    // A label path without a document name answers 404.
    assertStatus(404, send("GET", "/revisions/app/rev1", null));
    HttpResponse<String> unknown = send("GET", "/revisions/app/nosuch/seed.json", null);
    // An unknown label need not answer 404; the test requires only that the answer is not 200 and
    // that its body names the label.
    assertNotEquals(200, unknown.statusCode());
    assertTrue(unknown.body(), unknown.body().contains("nosuch"));
  }
}
