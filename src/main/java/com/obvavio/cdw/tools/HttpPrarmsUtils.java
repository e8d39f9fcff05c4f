/*
 * Builds signed request parameters in one shared Build. create() returns it emptied, with the
 * token reloaded from the user preferences. Callers then add parameters, and getParms or getToken
 * adds the signature and returns a copy of the map.
 */
package com.obvavio.cdw.tools;

import com.obvavio.cdw.config.MyApplication;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description 请求网络参数
 **/
public class HttpPrarmsUtils {
	
	/**
	 * There is only one instance, so a later create() clears parameters that an earlier caller
	 * still holds.
	 */
	private static Build build;
	
	public static Build create(){
		if (build == null) {
			// Build is an inner class, so it needs an HttpPrarmsUtils instance, which newBuild
			// provides.
			build = new HttpPrarmsUtils().newBuild();
		}else {
			build.clean();
		}
		
		return build;
	}
	
	private Build newBuild(){
		return new Build();
	}
	
	public class Build{
		/** 请求参数 */
		private HashMap<String, String> params = new LinkedHashMap<String, String>();
		/** 签名用token */
		private String token = MyApplication.user.getString("token", "");
		
		private void clean(){
			params.clear();
			token = MyApplication.user.getString("token", "");
		}
		
		/**
		 * 请求参数添加
		 * @param key
		 * @param value
		 */
		public void addParam(String key,String value){
			params.put(key, value);
		}
		
		/**
		 * 获取请求参数
		 * @return HashMap<String,String> (a copy: the next create() clears this Build)
		 */
		public HashMap<String, String> getParms(){
			StringBuffer param = new StringBuffer();//参数
			// With no parameters, the token stands in as the first value.
			String fristParme = token;//第一个参数
			int i = 0;
			for (String key : params.keySet()) {
				if (i == 0) {
					fristParme = params.get(key);
				}
				param.append(key).append("=").append(params.get(key)).append("&");
				i++;
			}
			param.append("token=").append(token);
			// For a=1, b=2 and token T, the hashed text is "1a=1&b=2&token=T" followed by the
			// current time and "T".
			String sha1 = EncryptUtils.encryptToSHA(fristParme + param.toString() + Tools.getRealTime() + token);
			DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
			DebugUtility.showLog("sha1加密后:" + sha1);
			DebugUtility.showLog("手机imei:" + Tools.getPhoneImei(MyApplication.instance));
			// token and sign are added only after hashing, so neither is part of the signed text.
			params.put("token", token);
			params.put("sign", sha1);
			return new LinkedHashMap<String, String>(params);
		}
		
		/**
		 * 获取Token
		 * @return Map<String,String>
		 */
		public Map<String,String> getToken(){
			String sha1 = EncryptUtils.encryptToSHA(Tools.getRealTime()+"");
			DebugUtility.showLog("格式化时间(S):"+Tools.getRealTime());
			DebugUtility.showLog("sha1加密:" + sha1);
			// Only the current time is signed here; any added parameters are sent but not covered
			// by this signature.
			params.put("sign", sha1);
			return new LinkedHashMap<String, String>(params);
		}
		
	}
	
}
