// Backend stand-in: the photo screens' requests. On pos.example's entry.php the request types
// 拍照请求 (the photo groups a merchant's number sequence asks for, under one request GID) and
// 拍照上传数量 (a group's uploaded count); on upload.example the resumable photo upload
// /upload_server_2/resume_upload.php (action=request opens an upload, action=upload takes one chunk;
// the last chunk joins them into the stored file).
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotoApis {
    /** Photo kinds by position in the number sequence: name, display name, min, max, camera, sample. */
    static final String[][] KINDS = {
        {"身份证正面", "法人身份证正面", "1", "1", "自定义", "../images/demo_sfzzmz.jpg"},
        {"营业执照", "营业执照正本", "1", "2", "自定义", "../images/demo_yyzz.jpg"},
        {"经营场所", "经营场所内景", "1", "3", "系统", "../images/demo_jycs.jpg"},
        {"收银台", "收银台照片", "1", "2", "自定义", "../images/demo_jycs_syt.jpg"},
        {"门头照", "门头照片", "1", "2", "系统", "../images/demo_jycs_mtz.jpg"},
        {"税务登记证", "税务登记证", "1", "1", "自定义", "../images/demo_swdjz.jpg"},
        {"信用卡", "信用卡正面", "1", "1", "自定义", "../images/demo_xykzmz.jpg"},
        {"信用卡背面", "信用卡背面", "1", "1", "自定义", "../images/demo_xykbmz.jpg"},
    };
    static final int PACKAGE_SIZE = 1024;

    /** Request GID by merchant + number sequence, and the group names issued under each GID. */
    static final Map<String, String> GIDS = new ConcurrentHashMap<String, String>();
    static final Map<String, List<String>> GROUPS = new ConcurrentHashMap<String, List<String>>();
    /** Counts reported by 拍照上传数量: "gid/name" -> signs joined by "|". */
    public static final Map<String, String> COUNTS = new ConcurrentHashMap<String, String>();
    /** Uploads opened by action=request, by upload gid. */
    static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<String, Upload>();
    /** Files whose every chunk arrived, by file sign. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    static final class Upload {
        String fileSign;
        int fileSize;
        int packageCount;
        final Map<Integer, byte[]> chunks = new TreeMap<Integer, byte[]>();
    }

    private PhotoApis() {
    }

    static void register() {
        Backend.on("拍照请求", PhotoApis::photoRequest);
        Backend.on("拍照上传数量", PhotoApis::uploadCount);
        Backend.route("/upload_server_2/resume_upload.php", PhotoApis::resumeUpload);
    }

    static JSONObject photoRequest(JSONObject req, Backend.Exchange exchange) throws Exception {
        JSONObject reply = new JSONObject();
        String agentNo = req.optString("@商户编号");
        String sequence = req.optString("@编号序列");
        JSONArray list = new JSONArray();
        for (int i = 0; i < sequence.length() && i < KINDS.length; i++) {
            if (sequence.charAt(i) == '1') {
                String[] kind = KINDS[i];
                list.put(new JSONObject().put("照片名称", kind[0]).put("显示名称", kind[1])
                        .put("最小数量", Integer.parseInt(kind[2])).put("最大数量", Integer.parseInt(kind[3]))
                        .put("相机类型", kind[4]).put("示例", kind[5]));
            }
        }
        if ("".equals(agentNo)) {
            return reply.put("结果_new", "0").put("结果描述_new", "商户编号不能为空");
        }
        if (list.length() == 0) {
            return reply.put("结果_new", "0").put("结果描述_new", "编号序列" + sequence + "无需拍照");
        }
        String gid = GIDS.computeIfAbsent(agentNo + "/" + sequence, k -> "PZ" + UUID.randomUUID().toString().replace("-", ""));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("照片名称"));
        }
        GROUPS.put(gid, names);
        return reply.put("结果_new", "1").put("结果描述_new", "").put("拍照请求GID", gid).put("结果列表", list);
    }

    static JSONObject uploadCount(JSONObject req, Backend.Exchange exchange) throws Exception {
        String gid = req.optString("@拍照请求GID");
        String name = req.optString("@照片名称");
        String signs = req.optString("@上传资源");
        List<String> names = GROUPS.get(gid);
        JSONObject reply = new JSONObject();
        if (names == null) {
            return reply.put("结果", "失败").put("结果描述", "拍照请求" + gid + "不存在");
        }
        if (!names.contains(name)) {
            return reply.put("结果", "失败").put("结果描述", "照片名称" + name + "不在本次拍照请求中");
        }
        int count = 0;
        for (String sign : signs.split("\\|")) {
            if (sign.isEmpty()) {
                continue;
            }
            if (!FILES.containsKey(sign)) {
                return reply.put("结果", "失败").put("结果描述", "【" + name + "】照片" + sign + "未上传完成");
            }
            count++;
        }
        if (count != req.optInt("@上传数量", -1)) {
            return reply.put("结果", "失败").put("结果描述", "【" + name + "】上传数量与上传资源不符");
        }
        COUNTS.put(gid + "/" + name, signs);
        return reply.put("结果", "成功").put("结果描述", "");
    }

    static void resumeUpload(Backend.Exchange exchange) throws Exception {
        String action = exchange.form().get("action");
        JSONObject reply = "request".equals(action) ? open(exchange.body())
                : "upload".equals(action) ? chunk(exchange.body())
                : new JSONObject().put("code", "1").put("desc", "未知的action:" + action);
        exchange.json(reply);
    }

    /** action=request: the body is name=value pairs joined by "&", not url-encoded. */
    static JSONObject open(byte[] body) throws Exception {
        Map<String, String> fields = new TreeMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        JSONObject reply = new JSONObject();
        String sign = fields.get("filesign");
        int size = fields.containsKey("filesize") ? Integer.parseInt(fields.get("filesize")) : 0;
        if (sign == null || sign.isEmpty() || size <= 0) {
            return reply.put("code", "1").put("desc", "文件标识或大小有误");
        }
        Upload upload = new Upload();
        upload.fileSign = sign;
        upload.fileSize = size;
        upload.packageCount = (size + PACKAGE_SIZE - 1) / PACKAGE_SIZE;
        String gid = UUID.randomUUID().toString();
        UPLOADS.put(gid, upload);
        return reply.put("code", "0").put("desc", "成功").put("gid", gid)
                .put("package_size", PACKAGE_SIZE).put("package_count", upload.packageCount);
    }

    /** action=upload: multipart fields gid and package_number, then the chunk as the file part. */
    static JSONObject chunk(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String gid = field(text, "gid");
        int number = Integer.parseInt(field(text, "package_number"));
        String head = "filename=\"package\"\r\nContent-Type: image/jpeg\r\n\r\n";
        int start = text.indexOf(head) + head.length();
        int end = text.lastIndexOf("\r\n------------uploadformfield--");
        JSONObject reply = new JSONObject();
        Upload upload = UPLOADS.get(gid);
        if (upload == null) {
            return reply.put("code", "1").put("desc", "上传" + gid + "不存在");
        }
        if (start < head.length() || end < start || number < 0 || number >= upload.packageCount) {
            return reply.put("code", "1").put("desc", "分包" + number + "有误");
        }
        int succ;
        synchronized (upload) {
            byte[] data = new byte[end - start];
            System.arraycopy(body, start, data, 0, data.length);
            upload.chunks.put(number, data);
            succ = 0;
            while (upload.chunks.containsKey(succ)) {
                succ++;
            }
            if (succ == upload.packageCount) {
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (byte[] part : upload.chunks.values()) {
                    file.write(part);
                }
                if (file.size() != upload.fileSize) {
                    upload.chunks.clear();
                    return reply.put("code", "1").put("desc", "文件大小不符，请重新上传");
                }
                FILES.put(upload.fileSign, file.toByteArray());
            }
        }
        return reply.put("code", "0").put("desc", "成功").put("succ_package_count", String.valueOf(succ))
                .put("total_package_count", String.valueOf(upload.packageCount));
    }

    private static String field(String text, String name) {
        String head = "name=\"" + name + "\"\r\n\r\n";
        int start = text.indexOf(head) + head.length();
        return text.substring(start, text.indexOf("\r\n", start));
    }
}
