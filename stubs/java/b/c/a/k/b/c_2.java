// Stand-in for the app's HTTP client library: a form POST request, run on a background thread, answered on the main thread.
package b.c.a.k.b;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects form parameters in insertion order. On execute it calls the start callback at once,
 * then posts them URL-encoded as UTF-8 from a new thread. The answer comes back on the main
 * thread: success for a 2xx status, error otherwise (status -1 and the exception text when the
 * request fails), then finish.
 */
public class c_2<T, R extends c_2> {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public c_2(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void execute(final b.c.a.d.c_2 callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.e((c_2) this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.getValue(), "UTF-8"));
                    }
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(15000);
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = con.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    code = con.getResponseCode();
                    InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                        buf.write(chunk, 0, n);
                    }
                    body = buf.toString("UTF-8");
                } catch (Exception e) {
                    body = e.toString();
                }
                final b.c.a.j.e<String> response = new b.c.a.j.e<String>(code, body);
                final boolean ok = code >= 200 && code < 300;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.c(response);
                        } else {
                            callback.b(response);
                        }
                        callback.d();
                    }
                });
            }
        }).start();
    }
}
