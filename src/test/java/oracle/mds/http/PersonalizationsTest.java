/*
 * Exercises personalizations over HTTP for users signed in with BASIC, where the path ends in an
 * application name and then a user name. The helper as puts the Authorization and JSON
 * Content-Type headers before any extra pairs, and auth builds each user's credentials. Tests use
 * different application folders, such as app2 and app3, so that their documents do not meet on the
 * shared server.
 */
package oracle.mds.http;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Personalizations at /personalizations/v1, for users signed in with BASIC.
 */
public class PersonalizationsTest extends WebAppTestBase {
  private static final String PERS = "/personalizations/v1/personalizations/";

  /**
   * The password is the user name plus pw, so alice sends alice:alicepw in Base64; sign-in works
   * only if the login realm holds that password.
   */
  private static String auth(String user) {
    return "Basic " + Base64.getEncoder().encodeToString((user + ":" + user + "pw").getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Slots 0 to 3 hold the fixed sign-in and content-type pairs, and the caller's pairs are copied
   * in after them, starting at slot 4.
   */
  private static String[] as(String user, String... headers) {
    String[] all = new String[headers.length + 4];
    all[0] = "Authorization";
    all[1] = auth(user);
    all[2] = "Content-Type";
    all[3] = "application/json";
    System.arraycopy(headers, 0, all, 4, headers.length);
    return all;
  }

  @Test
  public void createUpdateAndRead() throws Exception {
    HttpResponse<String> created = send("PUT", PERS + "app1/alice", "{\"theme\":\"dark\"}", as("alice"));
    assertStatus(201, created);
    String eTag = header(created, "ETag");
    HttpResponse<String> updated = send("PUT", PERS + "app1/alice", "{\"theme\":\"light\"}", as("alice", "If-Match", eTag));
    assertStatus(204, updated);
    assertNotEquals(eTag, header(updated, "ETag"));
    assertEquals("{\"theme\":\"light\"}", send("GET", PERS + "app1/alice", null, as("alice")).body());
    // The tag from creation is stale after the update above, so a write with it is refused.
    assertProblem(412, send("PUT", PERS + "app1/alice", "{\"theme\":\"x\"}", as("alice", "If-Match", eTag)));
  }

  @Test
  public void otherUsersAndNoSignIn() throws Exception {
    // A user reaching another user's path gets a 400 problem answer. A request with no sign-in
    // gets a plain 401, which is why it is checked with assertStatus and not assertProblem. A
    // text/plain body gets 415.
    assertProblem(400, send("PUT", PERS + "app1/alice", "{}", as("bob")));
    assertProblem(400, send("GET", PERS + "app1/alice", null, as("bob")));
    assertStatus(401, send("GET", PERS + "app1/alice", null));
    assertStatus(415, send("PUT", PERS + "app1/alice", "x", "Authorization", auth("alice"), "Content-Type", "text/plain"));
  }

  @Test
  public void deleteIsRepeatable() throws Exception {
    assertStatus(201, send("PUT", PERS + "app2/alice", "{}", as("alice")));
    assertStatus(204, send("DELETE", PERS + "app2/alice", null, as("alice")));
    assertProblem(404, send("GET", PERS + "app2/alice", null, as("alice")));
    // A repeated delete still answers 204.
    assertStatus(204, send("DELETE", PERS + "app2/alice", null, as("alice")));
  }

  @Test
  public void usersAreStoredApart() throws Exception {
    assertStatus(201, send("PUT", PERS + "app3/alice", "{\"user\":\"alice\"}", as("alice")));
    assertStatus(201, send("PUT", PERS + "app3/bob", "{\"user\":\"bob\"}", as("bob")));
    assertEquals("{\"user\":\"alice\"}", send("GET", PERS + "app3/alice", null, as("alice")).body());
    assertEquals("{\"user\":\"bob\"}", send("GET", PERS + "app3/bob", null, as("bob")).body());
  }
}
