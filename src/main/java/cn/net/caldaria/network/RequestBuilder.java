/*
 * Static builders for JSON request bodies: each sets a type naming the operation, all but
 * buildPhotoRequest also set schema to personal, and parameters go under keys that begin with @.
 * Some keys are sent with the literal "?" alongside the caller's inputs. buildPhotoRequest returns
 * the JSONObject itself, while the others return its string form, the type
 * NetworkManager.sendRequest takes.
 */
package cn.net.caldaria.network;

import com.prilalix.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	//获取消费参数
	public static JSONObject buildPhotoRequest(String merchantCode, String taskName, String sequence){
		AppUtils.logDebug("getConsumeParam");
		JSONObject data = new JSONObject();
		try {
			//build data body
            data.put("type", "拍照请求");
            data.put("@商户编号", merchantCode);
            data.put("@题目名称", taskName);
            data.put("@编号序列", sequence);
            data.put("@完成类型", "资源");
            data.put("@结果", "?");
            data.put("@结果描述", "?");
            data.put("@拍照请求GID", "?");
            data.put("@结果列表", "@@1");
            data.put("@结果_new", "?");
            data.put("@结果描述_new", "?");
            AppUtils.logDebug("拍照请求:" + data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	//短信验证码请求执行
	public static String buildSmsCodeRequest(String phone, String channel, String method, String idNo){
		JSONObject data = new JSONObject();
		try {
				data.put("schema", "personal");
           	 	data.put("type", "获取手机验证码");
	           	data.put("@手机号", phone);
	           	data.put("@身份证号", idNo);
	           	data.put("@渠道", "小财神");
	           	data.put("@类型", channel);
	           	data.put("@结果", "?");
	           	data.put("@结果描述", "?");
	           	data.put("@是否更新客户端注册", "是");
	           	data.put("@是否发送语音验证", method);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data.toString();
	}
	//短信验证码预校验
	public static String buildSmsPrecheck(String phone, String verifyCode, String channel){
		JSONObject data = new JSONObject();
		try {
				data.put("schema", "personal");
        		data.put("type", "手机验证码预校验");
           	 	data.put("@手机号", phone);
	           	data.put("@渠道", "大财神");
	           	data.put("@类型", channel);
	           	data.put("@验证码", verifyCode);
	           	data.put("@结果", "?");
	           	data.put("@结果描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}
	//账户状态查询请求执行
    public static String buildAccountStatusQuery(String merchantNo, String accessToken, String type){
    	JSONObject data = new JSONObject();
		try {
				data.put("schema", "personal");
        		data.put("type", "账户信息变更_查看状态");
           	 	data.put("@商户编号", merchantNo);
	           	data.put("@商户访问凭证", accessToken);
	           	data.put("@状态", "?");
	           	data.put("@状态描述", "?");
	           	data.put("@建议", "?");
	           	data.put("@结果", "?");
	           	data.put("@结果描述", "?");
	           	data.put("@题目名称", "?");
	           	data.put("@题目类型", type);
	           	data.put("@标识", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
    }
    //创建手机号变更任务
    public static String buildPhoneChangeTask(String merchantNo, String accessToken, String newPhone, String smsCode, String taskType){
    	JSONObject data = new JSONObject();
		try {
				data.put("schema", "personal");
        		data.put("type", "风控规则_手机号变更任务创建");
           	 	data.put("@商户编号", merchantNo);
	           	data.put("@任务类型", taskType);
	           	data.put("@商户访问凭证", accessToken);
           	 	data.put("@变更手机号", newPhone);
           	 	data.put("@验证码", smsCode);
           	 	data.put("@结果", "?");
	           	data.put("@结果描述", "?");
	           	data.put("@标识", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
    }
    //手机号变更任务创建验证
    public static String buildPhoneChangeVerifyTask(String merchantNo, String accessToken, String newPhone, String taskType){
    	JSONObject data = new JSONObject();
		try {
				data.put("schema", "personal");
        		data.put("type", "风控规则_手机号变更任务创建验证");
           	 	data.put("@商户编号", merchantNo);
           	 	data.put("@任务类型", taskType);
	           	data.put("@商户访问凭证", accessToken);
           	 	data.put("@变更手机号", newPhone);
	           	data.put("@结果", "?");
	           	data.put("@结果描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
    }
}
