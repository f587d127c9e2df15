/*
 * Drives the metadata REST API over HTTP against the embedded server that WebAppTestBase starts,
 * checking statuses, entity tags, bodies and problem answers while documents and their tip
 * customizations are created, read, updated and deleted. Most requests carry the sandbox header
 * from SB1, alone or with one more header through sb1, so the changes stay in sandbox sb1. The
 * server and its store are shared across tests, so each test works on its own document name or its
 * own sandbox. One test builds a store directly, without HTTP, to compare the prior and full
 * entity tags of one object.
 */
package oracle.mds.http;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.Map;

import oracle.mds.config.MDSConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.SessionOptions;
import oracle.mds.core.StreamedObject;
import oracle.mds.core.vbdocs.VBDocumentStreamBuilder;
import oracle.mds.internal.http.util.MDSRestUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The metadata REST API (resources, customizations, priors) at /metadata/v1.
 */
public class MetadataApiTest extends WebAppTestBase {
  /**
   * Header name and value that put a request in sandbox sb1; send takes headers as flat name,
   * value pairs, so this array can be passed straight as its varargs.
   */
  private static final String[] SB1 = { "Metadata-Context", "sandbox=sb1" };
  /**
   * RES reaches whole documents and CUST reaches their tip customizations; the create test shows
   * that RES plus create.json is the reference /vbcs/app/create.json.
   */
  private static final String RES = "/metadata/v1/resources/app/";
  private static final String CUST = "/metadata/v1/customizations/app/";

  /**
   * Fails the test unless the answer is 201, so later steps can rely on the document existing in
   * sb1.
   */
  private static HttpResponse<String> create(String name, String body) throws Exception {
    HttpResponse<String> response = send("POST", RES + name, body, SB1);
    assertStatus(201, response);
    return response;
  }

  /**
   * Appends one more pair to the sandbox header, so a conditional header such as If-Match or
   * If-None-Match goes out together with the sandbox.
   */
  private static String[] sb1(String name, String value) {
    return new String[] { SB1[0], SB1[1], name, value };
  }

  @Test
  public void createAnswersWithLocationTagAndDetails() throws Exception {
    HttpResponse<String> response = create("create.json", "{\"a\":1}");
    assertTrue(header(response, "Location").endsWith(RES + "create.json"));
    // Only the prefix of the tag is fixed: it names the base layer and sandbox sb1, and the rest
    // may differ from run to run.
    assertTrue(header(response, "ETag").startsWith("\"base:sb1^"));
    assertTrue(response.body().contains("\"reference\" : \"/vbcs/app/create.json\""));
    assertTrue(response.body().contains("\"details\""));
  }

  @Test
  public void createErrors() throws Exception {
    create("twice.json", "{}");
    // Creating an existing name, creating without a sandbox header and creating a .txt name are
    // all refused with 403; %3C decodes to '<', which makes the name malformed and gives 400.
    assertProblem(403, send("POST", RES + "twice.json", "{}", SB1));
    assertProblem(403, send("POST", RES + "nosandbox.json", "{}"));
    assertProblem(403, send("POST", RES + "notes.txt", "x", SB1));
    assertProblem(400, send("POST", RES + "a%3Cb.json", "{}", SB1));
  }

  @Test
  public void readGivesBodyTypeAndTag() throws Exception {
    create("read.json", "{\"a\":1}");
    HttpResponse<String> response = send("GET", RES + "read.json", null, SB1);
    assertStatus(200, response);
    assertEquals("{\"a\":1}", response.body());
    assertEquals("application/json", header(response, "Content-Type"));
    String eTag = header(response, "ETag");
    // Sending back the tag just received gives 304, because the document has not changed since
    // that read.
    assertStatus(304, send("GET", RES + "read.json", null, sb1("If-None-Match", eTag)));
    assertProblem(404, send("GET", RES + "unknown.json", null, SB1));
  }

  @Test
  public void updateWithMatchingTag() throws Exception {
    String eTag = header(create("update.json", "{\"a\":1}"), "ETag");
    HttpResponse<String> response = send("PUT", RES + "update.json", "{\"a\":2}", sb1("If-Match", eTag));
    assertStatus(204, response);
    // A successful update gives the document a new tag, so the tag from the create response is now
    // stale.
    assertNotEquals(eTag, header(response, "ETag"));
    assertEquals("{\"a\":2}", send("GET", RES + "update.json", null, SB1).body());
  }

  @Test
  public void updatePreconditions() throws Exception {
    String eTag = header(create("stale.json", "{\"a\":1}"), "ETag");
    // A PUT without If-Match gets 428. After the successful PUT, reusing the first tag gets 412,
    // and the final read shows that the refused write left {"a":2} in place.
    assertProblem(428, send("PUT", RES + "stale.json", "{\"a\":2}", SB1));
    assertStatus(204, send("PUT", RES + "stale.json", "{\"a\":2}", sb1("If-Match", eTag)));
    assertProblem(412, send("PUT", RES + "stale.json", "{\"a\":3}", sb1("If-Match", eTag)));
    assertEquals("{\"a\":2}", send("GET", RES + "stale.json", null, SB1).body());
  }

  @Test
  public void deleteIsRepeatable() throws Exception {
    create("delete.json", "{}");
    assertStatus(204, send("DELETE", RES + "delete.json", null, SB1));
    assertProblem(404, send("GET", RES + "delete.json", null, SB1));
    // Deleting a document that is already gone still answers 204, so clients can repeat a delete.
    assertStatus(204, send("DELETE", RES + "delete.json", null, SB1));
  }

  @Test
  public void tipCustomizationLifecycle() throws Exception {
    create("cust.json", "{\"a\":1}");
    HttpResponse<String> response = send("POST", CUST + "cust.json", "{\"b\":2}", SB1);
    assertStatus(201, response);
    String eTag = header(response, "ETag");
    // The tag of a customization begins with its layer name and value, site and SITE, unlike the
    // base tag, which begins with base:sb1^.
    assertTrue(eTag, eTag.startsWith("\"site:SITE:"));
    assertProblem(403, send("POST", CUST + "cust.json", "{\"b\":2}", SB1));
    response = send("GET", CUST + "cust.json", null, SB1);
    assertEquals("{\"b\":2}", response.body());
    assertEquals(eTag, header(response, "ETag"));
    assertStatus(204, send("PUT", CUST + "cust.json", "{\"b\":3}", sb1("If-Match", eTag)));
    assertEquals("{\"b\":3}", send("GET", CUST + "cust.json", null, SB1).body());
    // The If-Match tag is from before the update at the line above, so it is stale and the write
    // is refused.
    assertProblem(412, send("PUT", CUST + "cust.json", "{\"b\":4}", sb1("If-Match", eTag)));
    // The base document keeps {"a":1}; customizations are stored apart from it.
    assertEquals("{\"a\":1}", send("GET", RES + "cust.json", null, SB1).body());
    assertStatus(204, send("DELETE", CUST + "cust.json", null, SB1));
    assertProblem(404, send("GET", CUST + "cust.json", null, SB1));
  }

  @Test
  public void priorsLeaveTheTipLayerOut() throws Exception {
    String[] sb = { "Metadata-Context", "sandbox=priors" };
    // Sandbox priors is used only by this test, so no other test's customization of seed.json is
    // visible here.
    HttpResponse<String> before = send("GET", "/metadata/v1/priors/app/seed.json", null, sb);
    assertStatus(200, before);
    assertTrue(header(before, "Content-Type").startsWith("multipart/mixed;boundary="));
    assertTrue(before.body().contains("{\"title\":\"seed\"}") && before.body().contains("{\"global\":true}"));
    assertStatus(201, send("POST", CUST + "seed.json", "{\"tip\":1}", sb));
    HttpResponse<String> after = send("GET", "/metadata/v1/priors/app/seed.json", null, sb);
    // Adding a tip customization does not change the priors tag, and the body still holds the
    // global layer but not the tip.
    assertEquals(header(before, "ETag"), header(after, "ETag"));
    assertTrue(!after.body().contains("tip") && after.body().contains("{\"global\":true}"));
  }

  @Test
  public void priorAndFullTagsOfOneObjectDiffer() throws Exception {
    // Builds a store directly with only a global customization layer, read from the same seed
    // folder as the web application.
    MDSInstance mds = new MDSInstance(new MDSConfig(Map.of(MDSConfig.STREAMED_EXTENSIONS, "json",
      MDSConfig.CUST_DOCUMENTS, "/vbcs/*.json", MDSConfig.CUST_LAYERS, "global=GLOBAL",
      MDSConfig.CUST_STREAM_BUILDER, VBDocumentStreamBuilder.class.getName())::get), new File("src/main/webapp/WEB-INF/metadata"));
    StreamedObject so = mds.createSession(new SessionOptions(null, null, mds.getMDSConfig().getCustConfig()), null)
      .getStreamedObject("/vbcs/app/seed.json");
    String prior = MDSRestUtils.getPriorEntityTag(so);
    // The full tag is the prior tag extended with the global layer name and value, so it differs
    // from the prior tag whenever a layer applies.
    assertTrue(MDSRestUtils.getEntityTag(so, null).startsWith(prior + ":global:GLOBAL:"));
    // A second call gives the same prior tag, so that tag is stable for one object.
    assertEquals(prior, MDSRestUtils.getPriorEntityTag(so));
  }

  @Test
  public void sandboxesAreIsolated() throws Exception {
    create("isolated.json", "{}");
    // The document exists only in sb1: without a sandbox header, or in sb2, it answers 404.
    assertProblem(404, send("GET", RES + "isolated.json", null));
    assertProblem(404, send("GET", RES + "isolated.json", null, "Metadata-Context", "sandbox=sb2"));
  }
}
