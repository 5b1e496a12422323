/*
 * Sends a prepared request body by HTTP POST and returns the whole response body as bytes, or null
 * when anything goes wrong. A single lazily created instance is shared through getInstance, and it
 * keeps no per-request state. The body is written unchanged, so callers must supply bytes whose
 * multipart boundary matches the fixed Content-Type header set here, as MultipartBody.build does.
 * A non-zero type routes the connection through the proxy that createProxy returns for that type.
 */
package cn.net.caldaria.photoupload.d;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class HttpClient2 {
    private static HttpClient2 instance;

    private HttpClient2() {
    }

    public static HttpClient2 getInstance() {
        if (instance == null)
            instance = new HttpClient2();
        return instance;
    }

    /**
     * Only type 1 produces a proxy, an HTTP proxy on port 80 of the fixed host; type 2 and any
     * other value return null.
     */
    private Proxy createProxy(int type) {
        Proxy proxy = null;

        switch (type) {
            case 1:
                String host = "10.0.0.172";
                int port = 80;

                InetSocketAddress proxyAddress = new InetSocketAddress(host, port);
                proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                break;
            case 2:
                break;
        }
        return proxy;
    }

    public byte[] post(byte[] data, String urlString, int type) {
        HttpURLConnection conn = null;
        try {
            URL targetURL = new URL(urlString);

            // The property is process wide, so on these old releases it turns off keep-alive for
            // every later connection, not just this one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }

            // URLs with any other scheme open nothing and fall through to the null return.
            if (targetURL.getProtocol().equalsIgnoreCase("http") ||
                    targetURL.getProtocol().equalsIgnoreCase("https")) {
                if (type != 0) {
                    conn = (HttpURLConnection) targetURL.openConnection(createProxy(type));
                } else {
                    conn = (HttpURLConnection) targetURL.openConnection();
                }

                conn.setRequestMethod("POST");
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("connection", "Keep-Alive");
                // This boundary must stay identical to the one MultipartBody writes, or the server
                // cannot split the parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=----------uploadformfield");
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.flush();

                // For an HTTP error status this call throws an IOException, which the catch below
                // turns into a null result.
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int retSize = is.read(buffer);
                    if (retSize == -1) {
                        break;
                    }
                    out.write(buffer, 0, retSize);
                }
                is.close();
                out.close();
                return out.toByteArray();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on the success path too, after the returned array has already been built.
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }
}
