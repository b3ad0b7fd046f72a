/*
 * Builds one form-encoded POST that registers a scanner with a site, then sends it on demand. The
 * constructor fixes the request once, so getResponse can be called repeatedly. Any I/O failure is
 * turned into a synthetic 500 response, so callers check one status code instead of catching
 * exceptions.
 */
package skp.skpident.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    public static final String REST_URL = "/admin/rest/v1/registerScanner";

    private final Request request;

    public HttpHelper(String siteUrl, String accessKey, String scannerUID, String os) {
        RequestBody requestBody = new FormBody.Builder()
                .add("key", accessKey)
                .add("scannerId", scannerUID)
                .add("scannerName", os)
                .build();

        String url = siteUrl + REST_URL;
        request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    public Response getResponse() {
        try {
            // A fresh client is built on each call, so no connection pool is shared between calls.
            OkHttpClient client = new OkHttpClient();
            Call call = client.newCall(request);
            return call.execute();
        } catch (IOException e) {
            // Report a network failure as a synthetic server error response
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(500)
                    .message(e.getMessage() != null ? e.getMessage() : "")
                    .build();
        }
    }
}
