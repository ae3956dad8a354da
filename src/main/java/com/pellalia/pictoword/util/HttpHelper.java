/*
 * Builds the device and app fields sent with requests, and posts a parameter map to a path under
 * the api.base system property, or the default base when it is unset. Results reach the
 * HttpCallback only as strings through onSuccess, with an empty string on the logged error path,
 * while the request object itself goes to onError.
 */
package com.pellalia.pictoword.util;

import android.content.Context;
import android.os.Build;

import com.pellalia.pictoword.openudid.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpHelper {
	
	/**
	 * 创建公共请求参数
	 */
	public static Map<String, String> buildCommonParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", DeviceIdUtils.getDeviceId());
		params.put("clientModel", Build.MODEL);
		params.put("clientBrand", Build.MANUFACTURER);
		params.put("clientid", "2");
		params.put("os", Build.VERSION.RELEASE);
		params.put("versionid", AndroidUtils.getVersionCode(context)+"");
		return params;
	}
	
	/**
	 * 发起post请求
	 */
	public static void postRequest(Context context,String relativeUrl,Map<String, String> params, HttpCallback callback) {
		// relativeUrl is appended as is, so the base must end with a slash, as the default does.
		String url = System.getProperty("api.base", "http://api.server.example/") + relativeUrl;
		doPost(url, params, callback);
	}
	
	private static void doPost(final String url, Map<String, String> params,
							   final HttpCallback callback) {
		b.c.a.k.b.c_2 request = b.c.a.a_2.l(url);

		for (String key : params.keySet()) {
			// Null values are left out of the request.
			if (params.get(key) != null) {
				request.params(key, params.get(key));
			}
		}
		LogUtils.logInfo("url", url);
		LogUtils.logInfo("请求参数", request.getParams().toString());
		request.execute(new b.c.a.d.c_2() {

			@Override
			public void b(b.c.a.j.e<String> response) {
				super.b(response);
				LogUtils.logInfo("返回码", "error--" + response.b());
				if (callback != null) {
					callback.onSuccess("");
				}
			}

			@Override
			public void c(b.c.a.j.e<String> response) {
				LogUtils.logInfo("返回码", "" + response.b());
				LogUtils.logInfo("postRequest_result", response.a());
				if (callback != null) {
					callback.onSuccess(response.a());
				}
			}

			@Override
			public void d() {
				super.d();
			}

			@Override
			public void e(
					b.c.a.k.b.c_2<String, ? extends b.c.a.k.b.c_2> request) {
				super.e(request);
				if (callback != null) {
					callback.onError(request);
				}
			}
		});
	}

}
