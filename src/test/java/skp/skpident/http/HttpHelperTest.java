/*
 * Checks HttpHelper against a local MockWebServer: a scanner registration goes out as a form POST
 * and the server's reply is handed back unchanged. When the server is gone, the helper returns a
 * response with code 500 and a message instead of throwing.
 */
package skp.skpident.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class HttpHelperTest {

    @Test
    public void postsTheScannerAndReturnsTheResponse() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("registered"));
            server.start();
            // The site is only scheme, host and port, so the path in the later assertion is added
            // by HttpHelper.
            String site = "http://" + server.getHostName() + ":" + server.getPort();
            try (Response response = new HttpHelper(site, "K1", "AA:01", "Reader A").getResponse()) {
                assertEquals(200, response.code());
                assertEquals("registered", response.body().string());
            }
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("/admin/rest/v1/registerScanner", request.getPath());
            // The form encoding turns ':' into %3A and the space into %20, not '+': for example,
            // "Reader A" becomes Reader%20A.
            assertEquals("key=K1&scannerId=AA%3A01&scannerName=Reader%20A", request.getBody().readUtf8());
        }
    }

    @Test
    public void anUnreachableServerGivesA500() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String site = "http://" + server.getHostName() + ":" + server.getPort();
        // The server is shut down before the call, so the connection fails at that port and the
        // 500 response comes from the helper, not from any server.
        server.shutdown();
        Response response = new HttpHelper(site, "K1", "AA:01", "Reader A").getResponse();
        assertEquals(500, response.code());
        assertFalse(response.message().isEmpty());
    }
}
