// Backend stand-in: the shell's request types (update check, splash, cache, push, logs).
// It holds the newest shell (an APK built here, its md5 taken from its bytes), the splash list, the
// cache versions per name, the push client ids, the delayed updates and the crash logs received.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShellApis {
    /** The newest shell: version, update type ("1" optional, "2" forced, "3" optional-forced), tip, APK. */
    private static String shellVersion;
    private static String updateType;
    private static String updateTip;
    private static byte[] apk;
    /** Device number -> the @推送ID its last update check carried. */
    public static final Map<String, String> CHECKED = new ConcurrentHashMap<String, String>();
    /** delay_update requests received. */
    public static final List<JSONObject> DELAYS = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Splash entries: id -> {startTime, endTime, colour}. */
    private static final Map<String, long[]> SPLASHES = Collections.synchronizedMap(new LinkedHashMap<String, long[]>());
    /** Cache name -> version, and its data. */
    private static final Map<String, Integer> CACHE_VERSIONS = new ConcurrentHashMap<String, Integer>();
    private static final Map<String, JSONArray> CACHE_DATA = new ConcurrentHashMap<String, JSONArray>();
    /** Device -> push client id registered (注册推送). */
    public static final Map<String, String> CLIENTS = new ConcurrentHashMap<String, String>();
    /** Log texts received by uplog.php. */
    public static final List<String> LOGS = Collections.synchronizedList(new ArrayList<String>());

    private ShellApis() {
    }

    static void register() throws Exception {
        releaseShell("1.0.0", "1", "");
        long now = System.currentTimeMillis() / 1000;
        splash("1001", now - 86400, now + 30 * 86400, 0x2E7D32);
        cache("city_list", 1, new JSONArray("[{\"code\":\"110000\",\"name\":\"北京\"},{\"code\":\"310000\",\"name\":\"上海\"}]"));

        Backend.on("check_shell_version", new Backend.Api() {
            public JSONObject answer(JSONObject req, Backend.Exchange ex) throws Exception {
                CHECKED.put(req.optString("@device_number"), req.optString("@推送ID"));
                boolean newer = compareVersions(shellVersion, req.optString("@shell_version")) > 0;
                JSONObject reply = outputs(req);
                reply.put("api_name_out", req.optString("@api_name"));
                reply.put("has_update", newer ? "1" : "0");
                if (newer) {
                    reply.put("download_url", "https://update.shellapp.example" + apkPath());
                    reply.put("md5", md5(apk));
                    reply.put("new_shell_version", shellVersion);
                    reply.put("update_type", updateType);
                    reply.put("update_tip", updateTip);
                }
                return reply;
            }
        });
        Backend.on("delay_update", new Backend.Api() {
            public JSONObject answer(JSONObject req, Backend.Exchange ex) throws Exception {
                DELAYS.add(req);
                JSONObject reply = outputs(req);
                reply.put("api_name_out", req.optString("@api_name"));
                return reply;
            }
        });
        Backend.on("闪屏", new Backend.Api() {
            public JSONObject answer(JSONObject req, Backend.Exchange ex) throws Exception {
                int width = req.getInt("@width");
                int height = req.getInt("@height");
                JSONArray list = new JSONArray();
                synchronized (SPLASHES) {
                    for (Map.Entry<String, long[]> e : SPLASHES.entrySet()) {
                        final byte[] png = png(width, height, (int) e.getValue()[2]);
                        String path = "/splash/" + e.getKey() + "_" + width + "x" + height + ".png";
                        Backend.route(path, new Backend.Route() {
                            public void handle(Backend.Exchange ex) throws Exception {
                                ex.sendRange("image/png", png);
                            }
                        });
                        list.put(new JSONObject().put("id", e.getKey()).put("startTime", String.valueOf(e.getValue()[0]))
                                .put("endTime", String.valueOf(e.getValue()[1]))
                                .put("downloadUrl", "https://poscenter.shellapp.example" + path).put("md5", md5(png)));
                    }
                }
                return result(req).put("splashList", list);
            }
        });
        Backend.on("检查缓存数据同步接口", new Backend.Api() {
            public JSONObject answer(JSONObject req, Backend.Exchange ex) throws Exception {
                JSONArray list = new JSONArray();
                for (String name : req.getString("@cache_names").split("\\|")) {
                    if (CACHE_VERSIONS.containsKey(name)) {
                        list.put(new JSONObject().put("name", name).put("version", CACHE_VERSIONS.get(name)));
                    }
                }
                return result(req).put("res_list", list.toString());
            }
        });
        // 缓存项: each "@name":"@@1" output is answered with the data held under that name
        Backend.on("城市列表", new Backend.Api() {
            public JSONObject answer(JSONObject req, Backend.Exchange ex) throws Exception {
                JSONObject reply = result(req);
                for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if ("@@1".equals(req.get(key)) && CACHE_DATA.containsKey(key.substring(1))) {
                        reply.put(key.substring(1), CACHE_DATA.get(key.substring(1)));
                    }
                }
                return reply;
            }
        });
        Backend.on("注册推送", new Backend.Api() {
            public JSONObject answer(JSONObject req, Backend.Exchange ex) throws Exception {
                CLIENTS.put(req.getString("@设备唯一编号"), req.getString("@推送编号"));
                return new JSONObject().put("结果", "1");
            }
        });
        // any address a page asks through ShellNetProxy: answers with the method and the fields it got
        Backend.route("/echo", new Backend.Route() {
            public void handle(Backend.Exchange ex) throws Exception {
                ex.json(new JSONObject(ex.form()).put("method", ex.http.getRequestMethod()));
            }
        });
        Backend.route("/center/uplog.php", new Backend.Route() {
            public void handle(Backend.Exchange ex) throws Exception {
                String log = ex.form().get("log");
                if (log == null || !log.contains("</loglist>")) {
                    ex.text("error");
                    return;
                }
                LOGS.add(log);
                ex.text("ok");
            }
        });
    }

    /** Holds a newer (or the same) shell; its APK is served for download. */
    public static synchronized void releaseShell(String version, String type, String tip) throws IOException {
        shellVersion = version;
        updateType = type;
        updateTip = tip;
        // The download is built as an uncompressed zip holding a plain-text AndroidManifest.xml
        // and a classes.dex filled with pattern bytes, so it is not an installable Android
        // package. A real APK carries a binary manifest and valid dex code. Only its bytes and
        // their md5 stay consistent with what check_shell_version reports.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.setLevel(0);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("versionName=" + version).getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        for (int i = 0; i < 250000; i++) {
            zip.write((i * 31 + version.hashCode()) & 0xff);
        }
        zip.close();
        apk = out.toByteArray();
        final byte[] served = apk;
        Backend.route(apkPath(), new Backend.Route() {
            public void handle(Backend.Exchange ex) throws Exception {
                ex.sendRange("application/vnd.android.package-archive", served);
            }
        });
    }

    public static synchronized String apkMd5() throws Exception {
        return md5(apk);
    }

    /** A splash image (one colour) shown from start to end (epoch seconds). */
    public static void splash(String id, long start, long end, int rgb) {
        SPLASHES.put(id, new long[] {start, end, rgb});
    }

    public static void cache(String name, int version, JSONArray data) {
        CACHE_VERSIONS.put(name, version);
        CACHE_DATA.put(name, data);
    }

    private static String apkPath() {
        return "/shell/caldaria-" + shellVersion + ".apk";
    }

    /** The "?" outputs of a request, keyed without their "@". */
    private static JSONObject outputs(JSONObject req) throws Exception {
        JSONObject reply = new JSONObject();
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("@") && "?".equals(req.get(key))) {
                reply.put(key.substring(1), "");
            }
        }
        return reply;
    }

    private static JSONObject result(JSONObject req) throws Exception {
        return outputs(req).put("rescode", "1").put("resmsg", "成功");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
