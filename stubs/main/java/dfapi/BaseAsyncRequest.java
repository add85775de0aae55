// Stand-in for DreamFactory's Android client code (not served): an AsyncTask that sends one REST
// request to a DreamFactory instance and hands a 2xx body to processResponse on the main thread.
package dfapi;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class BaseAsyncRequest extends AsyncTask<Void, Void, String> {

    private static final String TAG = "BaseAsyncRequest";
    private static final int TIMEOUT_MS = 5000;

    protected String callerName;
    protected String serviceName;
    protected String endPoint;
    protected String verb;
    protected String requestString;
    protected String applicationApiKey;
    protected String sessionToken;
    protected Map<String, String> queryParams;

    protected abstract void doSetup() throws ApiException, JSONException;

    protected abstract void processResponse(String response) throws ApiException, JSONException;

    protected abstract void onCompletion(boolean success);

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            doSetup();
            conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            String method = verb == null ? "GET" : verb.toUpperCase();
            if ("PATCH".equals(method)) {
                // HttpURLConnection refuses PATCH: tunnel it through POST.
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method", "PATCH");
            } else {
                conn.setRequestMethod(method);
            }
            if (applicationApiKey != null) {
                conn.setRequestProperty("X-DreamFactory-Api-Key", applicationApiKey);
            }
            if (sessionToken != null) {
                conn.setRequestProperty("X-DreamFactory-Session-Token", sessionToken);
            }
            conn.setRequestProperty("Content-Type", "application/json");
            if (requestString != null) {
                byte[] body = requestString.getBytes("UTF-8");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, callerName + ": HTTP " + code + " " + readAll(conn.getErrorStream()));
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, callerName + ": request failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (body == null) {
            onCompletion(false);
            return;
        }
        try {
            processResponse(body);
        } catch (Exception e) {
            Log.e(TAG, callerName + ": processResponse failed", e);
            onCompletion(false);
            return;
        }
        onCompletion(true);
    }

    private String buildUrl() throws Exception {
        String base = System.getProperty("dreamfactory.url", "http://localhost:8080/api/v2");
        StringBuilder url = new StringBuilder(base);
        url.append('/').append(serviceName).append('/').append(endPoint);
        if (queryParams != null && !queryParams.isEmpty()) {
            char sep = '?';
            for (Map.Entry<String, String> e : queryParams.entrySet()) {
                String value = e.getValue() == null ? "" : e.getValue();
                url.append(sep).append(e.getKey()).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
                sep = '&';
            }
        }
        return url.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
