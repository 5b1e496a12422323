// Backend stand-in: the quota screens' requests on pos.example's entry.php and
// the video upload client.example/upload_server/upload.php. Each merchant has at most one audit:
// submitting opens it 审核中 until its due time; the first status query after that audits what was
// submitted (photos counted by PhotoApis, the place's region for the place quota, the credit card's
// check digit, the licence number, the legal person's video for the licence quota) and records 审核成功 with the new quota, or 审核失败
// with the failure type that 失败提交审核V3 then answers.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SalesApis {
    static final String PREFIX = "小财神提升额度审核_";
    /** Quotas, lowest first: mark, shown text, materials, remark, fixed photo numbers, single-choice group (title:numbers), write list, limits single/day/month. */
    static final String[][] QUOTAS = {
        {"JC", "单笔5000元，单日2万元", "法人身份证、本人信用卡", "", "1,7", "", "基础信息", "5000", "20000", "200000"},
        {"CS", "单笔2万元，单日10万元", "法人身份证、经营场所照片", "经营场所照片任选一种", "1", "经营场所照片:3,4,5", "基础信息", "20000", "100000", "1000000"},
        {"ZZ", "单笔5万元，单日50万元", "法人身份证、营业执照、税务证明", "需法人本人拍摄授权视频", "1,2", "税务证明:6", "营业执照信息", "50000", "500000", "0"},
    };
    static final String[] BASE = {"", "", "", "", "", "", "", "1000", "5000", "50000"};
    static final int MAX = PhotoApis.KINDS.length;
    /** Provinces where the place quota is offered. */
    static final String[] PROVINCES = {"北京", "上海", "广东", "江苏", "浙江"};
    /** How long an audit takes. */
    static long auditMillis = 30 * 60 * 1000L;

    /** One merchant's audit. */
    public static final class Audit {
        String mark;
        String status = "审核中";
        final Map<Integer, String> photos = new HashMap<Integer, String>();
        final Map<String, String> form = new HashMap<String, String>();
        String video = "";
        String failType = "";
        String reason = "";
        String failSequence = "";
        JSONArray failWrite = new JSONArray();
        long submitted;
        public long due;
    }

    public static final Map<String, Audit> AUDITS = new ConcurrentHashMap<String, Audit>();
    /** Quota granted by merchant (index into QUOTAS). */
    static final Map<String, Integer> GRANTED = new ConcurrentHashMap<String, Integer>();
    /** Uploaded videos by url. */
    public static final Map<String, byte[]> VIDEOS = new ConcurrentHashMap<String, byte[]>();

    private SalesApis() {
    }

    static void register() {
        Backend.on(PREFIX + "我的额度", SalesApis::myQuota);
        Backend.on(PREFIX + "查看审核状态V3", SalesApis::status);
        Backend.on(PREFIX + "获取商户额度列表", SalesApis::quotaList);
        Backend.on(PREFIX + "获取拍照资料列表", SalesApis::photoList);
        Backend.on(PREFIX + "初次提交审核V3", SalesApis::submit);
        Backend.on(PREFIX + "失败提交审核V3", SalesApis::submit);
        Backend.route("/upload_server/upload.php", SalesApis::upload);
    }

    static String loginError(JSONObject req) {
        return "".equals(req.optString("@商户编号")) || "".equals(req.optString("@商户访问凭证")) ? "商户未登录" : null;
    }

    static int quota(String mark) {
        for (int i = 0; i < QUOTAS.length; i++) {
            if (QUOTAS[i][0].equals(mark)) {
                return i;
            }
        }
        return -1;
    }

    static String[] limits(String agent) {
        Integer granted = GRANTED.get(agent);
        return granted == null ? BASE : QUOTAS[granted];
    }

    static String yuan(String amount) {
        return "0".equals(amount) ? "无限额" : "<font color=\"#d88213\">" + amount + "</font>元";
    }

    static JSONObject myQuota(JSONObject req, Backend.Exchange exchange) throws Exception {
        String error = loginError(req);
        if (error != null) {
            return new JSONObject().put("结果", "0").put("结果描述", error);
        }
        String agent = req.getString("@商户编号");
        Audit audit = audit(agent);
        String[] quota = limits(agent);
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("标题", "借记卡").put("显示", "单笔" + yuan(quota[7]) + "，单日" + yuan(quota[8]) + "，单月" + yuan(quota[9])))
                .put(new JSONObject().put("标题", "信用卡").put("显示", "单笔" + yuan(quota[7]) + "，单日" + yuan(quota[8]) + "，单月" + yuan(quota[9])));
        return new JSONObject().put("结果", "1").put("结果描述", "").put("状态", audit == null ? "没有数据" : audit.status)
                .put("收款限额列表", list).put("提示语", canRaise(agent) ? "提交资料审核通过后可提升收款额度" : "您已获得最高额度");
    }

    static boolean canRaise(String agent) {
        Integer granted = GRANTED.get(agent);
        return granted == null || granted < QUOTAS.length - 1;
    }

    /** The merchant's audit, audited once it is due. */
    static Audit audit(String agent) throws Exception {
        Audit audit = AUDITS.get(agent);
        if (audit != null && "审核中".equals(audit.status) && System.currentTimeMillis() >= audit.due) {
            review(agent, audit);
        }
        return audit;
    }

    static void fail(Audit audit, String type, String reason, String sequence, String write) throws Exception {
        audit.status = "审核失败";
        audit.failType = type;
        audit.reason = reason;
        audit.failSequence = sequence;
        if (write != null) {
            audit.failWrite.put(new JSONObject().put("资料类型", write));
        }
    }

    static void review(String agent, Audit audit) throws Exception {
        int q = quota(audit.mark);
        audit.failWrite = new JSONArray();
        StringBuilder missing = new StringBuilder();
        char[] sequence = new char[MAX];
        for (int i = 0; i < MAX; i++) {
            String gid = audit.photos.get(i + 1);
            sequence[i] = gid != null && !PhotoApis.COUNTS.containsKey(gid + "/" + PhotoApis.KINDS[i][0]) ? '1' : '0';
            if (sequence[i] == '1') {
                missing.append("【").append(PhotoApis.KINDS[i][1]).append("】");
            }
        }
        String card = audit.form.getOrDefault("信用卡卡号", "");
        String licence = audit.form.getOrDefault("营业执照_注册号", "");
        if (missing.length() > 0) {
            fail(audit, "拍照片", missing + "照片未上传", new String(sequence), null);
        } else if (q == 1 && (!Arrays.asList(PROVINCES).contains(audit.form.getOrDefault("省份", ""))
                || "".equals(audit.form.getOrDefault("城市", "")))) {
            fail(audit, "选择地区", "请选择经营场所所在地区", "", "选择地区");
        } else if (audit.photos.containsKey(7) && !luhn(card)) {
            fail(audit, "信用卡卡号", "信用卡卡号" + card + "有误", "00000010", null);
        } else if (q == 2 && !licence.matches("\\d{15}|[0-9A-Z]{18}")) {
            fail(audit, "营业执照信息", "营业执照注册号" + licence + "有误", "", "营业执照信息");
        } else if (q == 2 && !VIDEOS.containsKey(audit.video)) {
            fail(audit, "二次审核", "需要法人本人拍摄授权视频并重新拍摄法人身份证", "10000000", null);
        } else {
            audit.status = "审核成功";
            audit.failType = "";
            audit.reason = "";
            GRANTED.put(agent, q);
        }
    }

    static boolean luhn(String card) {
        if (!card.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static JSONObject status(JSONObject req, Backend.Exchange exchange) throws Exception {
        String error = loginError(req);
        String agent = req.optString("@商户编号");
        Audit audit = error == null ? audit(agent) : null;
        if (audit == null) {
            return new JSONObject().put("结果", "0").put("结果描述", error != null ? error : "没有提额审核记录");
        }
        String[] quota = limits(agent);
        boolean failed = "审核失败".equals(audit.status);
        JSONObject limit = new JSONObject().put("借记卡日限额", quota[8]).put("信用卡日限额", quota[8]).put("借记卡月限额", quota[9])
                .put("信用卡月限额", quota[9]).put("借记卡单笔限额", quota[7]).put("信用卡单笔限额", quota[7])
                .put("小财神POS_借记卡单笔限额", quota[7]).put("小财神POS_信用卡单笔限额", quota[7])
                .put("小财神POS_借记卡月收款额度", quota[9]).put("小财神POS_信用卡月收款额度", quota[9]);
        String name = audit.form.getOrDefault("营业执照_商户名称", "");
        return new JSONObject().put("结果", "1").put("结果描述", "").put("状态", audit.status)
                .put("失败类型", audit.failType).put("失败原因", audit.reason)
                .put("失败建议描述", failed ? "请按失败原因补交资料" : "").put("拍照编号序列", audit.failSequence)
                .put("开始审核时间", time(audit.submitted))
                .put("已经等待时间", (System.currentTimeMillis() - audit.submitted) / 60000 + "分钟")
                .put("预计完成时间", time(audit.due)).put("法人姓名", name)
                .put("录音内容", "本人" + name + "自愿申请提升收款额度，所提交资料真实有效")
                .put("是否提额", GRANTED.containsKey(agent) ? "是" : "否").put("匹配程度", failed ? "无" : "全部")
                .put("是否可选择", "否").put("选择额度标识", audit.mark)
                .put("是否可以继续提额", canRaise(agent) ? "是" : "否").put("照片序号最大位数", String.valueOf(MAX))
                .put("提升额度类型列表", new JSONArray().put(limit)).put("填写资料列表", audit.failWrite)
                .put("拍照资料列表", new JSONArray()).put("省份列表", new JSONArray(PROVINCES));
    }

    static JSONObject quotaList(JSONObject req, Backend.Exchange exchange) throws Exception {
        String error = loginError(req);
        if (error == null && "".equals(req.optString("@设备类型")) && !"".equals(req.optString("@是否有营业执照"))) {
            error = "请选择设备类型";
        }
        if (error != null) {
            return new JSONObject().put("结果", "0").put("结果描述", error);
        }
        // 重新选择额度时三项均为空，列出所有更高的额度
        boolean all = "".equals(req.optString("@设备类型"));
        Integer granted = GRANTED.get(req.getString("@商户编号"));
        JSONArray list = new JSONArray();
        for (int i = granted == null ? 0 : granted + 1; i < QUOTAS.length; i++) {
            if (all || i == 0 || i == 1 && "是".equals(req.optString("@是否有经营场所"))
                    || i == 2 && "是".equals(req.optString("@是否有营业执照"))) {
                list.put(new JSONObject().put("额度显示", QUOTAS[i][1]).put("所需资料", QUOTAS[i][2])
                        .put("资料备注", QUOTAS[i][3]).put("标识", QUOTAS[i][0]));
            }
        }
        if (list.length() == 0) {
            return new JSONObject().put("结果", "0").put("结果描述", "您已获得最高额度");
        }
        return new JSONObject().put("结果", "1").put("结果描述", "").put("商户额度列表", list);
    }

    static JSONObject photoList(JSONObject req, Backend.Exchange exchange) throws Exception {
        String error = loginError(req);
        int q = quota(req.optString("@额度标识"));
        if (error != null || q < 0) {
            return new JSONObject().put("结果", "0").put("结果描述", error != null ? error : "额度" + req.optString("@额度标识") + "不存在");
        }
        String[] quota = QUOTAS[q];
        JSONArray photos = new JSONArray();
        char[] sequence = "00000000".toCharArray();
        for (String n : quota[4].split(",")) {
            sequence[Integer.parseInt(n) - 1] = '1';
            photos.put(item(Integer.parseInt(n), "资料照片", "多选"));
        }
        if (!"".equals(quota[5])) {
            String[] group = quota[5].split(":");
            for (String n : group[1].split(",")) {
                photos.put(item(Integer.parseInt(n), group[0], "单选"));
            }
        }
        return new JSONObject().put("结果", "1").put("结果描述", "").put("是否可选择", "".equals(quota[5]) ? "否" : "是")
                .put("拍照序列编号", "".equals(quota[5]) ? new String(sequence) : "").put("照片序号最大位数", String.valueOf(MAX))
                .put("拍照资料列表", photos).put("填写资料列表", new JSONArray().put(new JSONObject().put("资料类型", quota[6])));
    }

    static JSONObject item(int number, String group, String choice) throws Exception {
        String[] kind = PhotoApis.KINDS[number - 1];
        return new JSONObject().put("照片序号", String.valueOf(number)).put("照片名称", kind[1]).put("是否必拍", "是")
                .put("审核状态", "未审核").put("照片类别", group).put("选择类型", choice);
    }

    /** 初次提交审核V3 opens an audit; 失败提交审核V3 answers the failed one with its failure type. */
    static JSONObject submit(JSONObject req, Backend.Exchange exchange) throws Exception {
        String error = loginError(req);
        String agent = req.optString("@商户编号");
        boolean first = req.getString("type").endsWith("初次提交审核V3");
        Audit audit = error == null ? audit(agent) : null;
        int q = quota(first ? req.optString("@选择额度标识") : audit == null ? "" : audit.mark);
        String sequence = req.optString("@拍照序列编号");
        String gid = req.optString("@图片会话标识");
        if (error == null && first && audit != null && "审核中".equals(audit.status)) {
            error = "您的提额申请正在审核中";
        } else if (error == null && !first && (audit == null || !"审核失败".equals(audit.status)
                || !audit.failType.equals(req.optString("@失败类型")))) {
            error = "没有待补交的审核";
        } else if (error == null && q < 0) {
            error = "请选择额度";
        } else if (error == null && sequence.contains("1") && "".equals(gid)
                && (first || "拍照片".equals(audit.failType) || "二次审核".equals(audit.failType))) {
            error = "请拍摄所需照片";
        } else if (error == null && first && "基础信息".equals(QUOTAS[q][6]) && "".equals(req.optString("@经营地址"))) {
            error = "请填写经营地址";
        } else if (error == null && first && "营业执照信息".equals(QUOTAS[q][6]) && "".equals(req.optString("@营业执照_注册号"))) {
            error = "请填写营业执照注册号";
        }
        if (error != null) {
            return new JSONObject().put("结果", "0").put("结果描述", error);
        }
        if (first) {
            audit = new Audit();
            audit.mark = QUOTAS[q][0];
        }
        for (int i = 0; i < sequence.length() && i < MAX && !"".equals(gid); i++) {
            if (sequence.charAt(i) == '1') {
                audit.photos.put(i + 1, gid);
            }
        }
        for (String key : new String[] {"经营名称", "经营地址", "经营期限", "营业执照_注册号", "营业执照_商户名称", "营业执照_注册地址", "信用卡卡号", "省份", "城市"}) {
            if (!"".equals(req.optString("@" + key))) {
                audit.form.put(key, req.getString("@" + key));
            }
        }
        // 定位到的省份城市作为经营地区
        JSONObject location = new JSONObject(req.optString("@位置信息", "{}").startsWith("{") ? req.optString("@位置信息") : "{}");
        if (first && !"".equals(location.optString("province"))) {
            audit.form.put("省份", location.optString("province").replace("省", "").replace("市", ""));
            audit.form.put("城市", location.optString("city").replace("市", ""));
        }
        if (!"".equals(req.optString("@法人录像url"))) {
            audit.video = req.getString("@法人录像url");
        }
        audit.status = "审核中";
        audit.submitted = System.currentTimeMillis();
        audit.due = audit.submitted + auditMillis;
        AUDITS.put(agent, audit);
        return new JSONObject().put("结果", "1").put("结果描述", "提交成功");
    }

    /** The whole file as the multipart part named "file"; answers its url and size. */
    static void upload(Backend.Exchange exchange) throws Exception {
        byte[] body = exchange.body();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
        int end = text.lastIndexOf("\r\n------------uploadformfield--");
        if (text.indexOf("name=\"file\"") < 0 || end <= start) {
            exchange.send(400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = new byte[end - start];
        System.arraycopy(body, start, data, 0, data.length);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            md5.append(String.format("%02x", b));
        }
        String url = "http://client.example/upload_server/files/" + md5 + ".mp4";
        VIDEOS.put(url, data);
        exchange.json(new JSONObject().put("url", url + "|" + data.length));
    }
}
