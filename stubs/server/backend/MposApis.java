// Backend stand-in: the mPOS binding request (设备绑定). Each reader serial is recorded for the agent
// that bound it; a serial already recorded, or a request without agent, ticket, serial or mac, is refused.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class MposApis {
    /** Bound readers: 设备编号 -> 商户编号. */
    public static final Map<String, String> BOUND = new ConcurrentHashMap<String, String>();

    private MposApis() {
    }

    static void register() {
        Backend.on("设备绑定", new Backend.Api() {
            public JSONObject answer(JSONObject req, Backend.Exchange exchange) throws Exception {
                String agent = req.optString("@商户编号");
                String sn = req.optString("@设备编号");
                JSONObject reply = new JSONObject();
                if ("".equals(agent) || "".equals(req.optString("@商户访问凭证"))) {
                    return reply.put("结果", "0").put("结果描述", "商户未登录");
                }
                if ("".equals(sn) || "".equals(req.optString("@mac地址"))) {
                    return reply.put("结果", "0").put("结果描述", "设备信息不完整");
                }
                String owner = BOUND.putIfAbsent(sn, agent);
                if (owner != null) {
                    return reply.put("结果", "0").put("结果描述", "设备" + sn + "已被商户" + owner + "绑定");
                }
                return reply.put("结果", "1").put("结果描述", "设备" + sn + "已绑定到商户" + agent);
            }
        });
    }
}
