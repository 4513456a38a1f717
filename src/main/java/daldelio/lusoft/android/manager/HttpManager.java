/*
 * Sends one form-encoded request to a server script and delivers the parsed JSON reply on the main
 * thread. Callers create it with a script name, call add for each parameter, then call run. run
 * starts a new thread that calls request, which opens the connection, sends the stored cookie,
 * writes the parameters and reads the whole body. A failure to connect, send, read or parse the
 * reply as JSON is only logged, and the callback is then never called.
 */
package daldelio.lusoft.android.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import daldelio.lusoft.android.BuildConfig;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the app's server: HostUrl + "app/" + name + ".php", sent off the main thread as a
 * form post with the stored session cookie; the parsed answer comes back on the main thread.
 */
public class HttpManager {

    /**
     * The server's address; the setting "lusoft.host" points the app at another host.
     */
    public static final String HostSetting = "lusoft.host";

    public enum Method { POST }

    public interface HttpCallbackObject {
        void callback(JSONObject json) throws JSONException;
    }

    private final String name;
    private final Method method;
    /**
     * Accumulates key=value pairs joined by '&'; every add must come before run, because request
     * reads the builder on the worker thread.
     */
    private final StringBuilder params = new StringBuilder();
    /**
     * Set by request on the worker thread and exposed through getConnection; it stays null until a
     * request has started.
     */
    private HttpURLConnection connection;

    public HttpManager(String name, Method method) {
        this.name = name;
        this.method = method;
    }

    public void add(String key, String value) {
        if (params.length() > 0) {
            params.append('&');
        }
        // Both key and value are percent-encoded, and a null value becomes empty, e.g. add("q", "a
        // b") then add("n", null) yields q=a%20b&n=.
        params.append(Uri.encode(key)).append('=').append(Uri.encode(value == null ? "" : value));
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void run(final HttpCallbackObject callback) {
        // Created on the caller's thread but bound to the main looper, so the callback runs on the
        // UI thread whichever thread called run.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = new JSONObject(request());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.callback(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    Util.log(name + " failed: " + e);
                }
            }
        }).start();
    }

    private String request() throws Exception {
        // A system property named HostSetting overrides the build's HostUrl. The path is appended
        // directly, so the host must end with a slash; e.g. name 03_popup_list gives host +
        // "app/03_popup_list.php".
        String host = System.getProperty(HostSetting, BuildConfig.HostUrl);
        connection = (HttpURLConnection) new URL(host + "app/" + name + ".php").openConnection();
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(10 * 1000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String cookie = SharedData.shared().loadData(SharedData.HttpCookie);
        if (!cookie.isEmpty()) {
            // Only the text before the first ';' is sent, which drops any attributes stored with
            // the cookie; an empty stored value sends no Cookie header at all.
            connection.setRequestProperty("Cookie", cookie.split(";")[0]);
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(PlayerManager.readStream(connection.getInputStream()), StandardCharsets.UTF_8);
    }
}
