// Backend stand-in: the phone number change screens' requests on server.example's entry.php.
// 获取手机验证码 issues a code for a number (by SMS, or by voice when asked), 手机验证码预校验 checks
// the code issued, 风控规则_手机号变更任务创建验证 checks the new number, 风控规则_手机号变更任务创建
// records the change task and 账户信息变更_查看状态 reports a merchant's task.
package backend;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class PhoneApis {
    /** An issued code by number and 类型 ("13800000000/手机号变更"), as the SMS or the call brings it. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    /** Numbers whose last code went out by voice. */
    public static final Map<String, Boolean> VOICE = new ConcurrentHashMap<String, Boolean>();
    /** Change tasks by merchant: new number, 标识, status ("0" awaiting review). */
    public static final Map<String, String[]> TASKS = new ConcurrentHashMap<String, String[]>();
    private static final Random RANDOM = new Random();

    private PhoneApis() {
    }

    static void register() {
        Backend.on("获取手机验证码", PhoneApis::smsCode);
        Backend.on("手机验证码预校验", PhoneApis::precheck);
        Backend.on("账户信息变更_查看状态", PhoneApis::status);
        Backend.on("风控规则_手机号变更任务创建验证", PhoneApis::checkTask);
        Backend.on("风控规则_手机号变更任务创建", PhoneApis::createTask);
    }

    static JSONObject smsCode(JSONObject req, Backend.Exchange exchange) throws Exception {
        String phone = req.optString("@手机号");
        JSONObject reply = new JSONObject();
        if (!phone.matches("1\\d{10}")) {
            return reply.put("结果", "0").put("结果描述", "手机号" + phone + "格式不正确");
        }
        boolean voice = "是".equals(req.optString("@是否发送语音验证"));
        CODES.put(phone + "/" + req.optString("@类型"), String.format("%06d", RANDOM.nextInt(1000000)));
        VOICE.put(phone, voice);
        return reply.put("结果", "1").put("结果描述", voice ? "语音验证码已拨出" : "验证码已发送至" + phone);
    }

    static JSONObject precheck(JSONObject req, Backend.Exchange exchange) throws Exception {
        String code = CODES.get(req.optString("@手机号") + "/" + req.optString("@类型"));
        JSONObject reply = new JSONObject();
        if (code == null) {
            return reply.put("结果", "0").put("结果描述", "请先获取验证码");
        }
        if (!code.equals(req.optString("@验证码"))) {
            return reply.put("结果", "0").put("结果描述", "验证码错误");
        }
        return reply.put("结果", "1").put("结果描述", "");
    }

    /** The merchant's number and ticket must be given; the ticket is not checked further. */
    static String merchant(JSONObject req) {
        String agentNo = req.optString("@商户编号");
        return agentNo.isEmpty() || req.optString("@商户访问凭证").isEmpty() ? null : agentNo;
    }

    static boolean taken(String phone) {
        for (String[] task : TASKS.values()) {
            if (task[0].equals(phone)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject status(JSONObject req, Backend.Exchange exchange) throws Exception {
        String agentNo = merchant(req);
        JSONObject reply = new JSONObject().put("题目名称", req.optString("@题目类型")).put("建议", "");
        if (agentNo == null) {
            return reply.put("结果", "0").put("结果描述", "商户编号或访问凭证为空");
        }
        String[] task = TASKS.get(agentNo);
        if (task == null) {
            return reply.put("结果", "1").put("结果描述", "").put("状态", "1").put("状态描述", "无变更任务").put("标识", "");
        }
        return reply.put("结果", "1").put("结果描述", "").put("状态", task[2]).put("状态描述", "变更至" + task[0] + "审核中")
                .put("标识", task[1]);
    }

    static JSONObject checkTask(JSONObject req, Backend.Exchange exchange) throws Exception {
        String agentNo = merchant(req);
        String phone = req.optString("@变更手机号");
        JSONObject reply = new JSONObject();
        if (agentNo == null) {
            return reply.put("结果", "0").put("结果描述", "商户编号或访问凭证为空");
        }
        if (!phone.matches("1\\d{10}")) {
            return reply.put("结果", "0").put("结果描述", "手机号" + phone + "格式不正确");
        }
        if (TASKS.containsKey(agentNo)) {
            return reply.put("结果", "0").put("结果描述", "已有" + req.optString("@任务类型") + "任务在审核中");
        }
        if (taken(phone)) {
            return reply.put("结果", "0").put("结果描述", "手机号" + phone + "已注册");
        }
        return reply.put("结果", "1").put("结果描述", "");
    }

    static JSONObject createTask(JSONObject req, Backend.Exchange exchange) throws Exception {
        String agentNo = merchant(req);
        String phone = req.optString("@变更手机号");
        String key = phone + "/" + req.optString("@任务类型");
        JSONObject reply = new JSONObject();
        if (agentNo == null) {
            return reply.put("结果", "-1").put("结果描述", "商户编号或访问凭证为空");
        }
        if (!req.optString("@验证码").equals(CODES.get(key))) {
            return reply.put("结果", "-2").put("结果描述", "验证码错误");
        }
        if (taken(phone)) {
            return reply.put("结果", "-3").put("结果描述", "手机号" + phone + "已注册");
        }
        CODES.remove(key);
        String flag = "RW" + agentNo + System.currentTimeMillis();
        TASKS.put(agentNo, new String[] {phone, flag, "0"});
        return reply.put("结果", "1").put("结果描述", "").put("标识", flag);
    }
}
