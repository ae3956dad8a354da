/*
 * Callback for HttpHelper.postRequest; overriding onError is optional.
 */
package com.pellalia.pictoword.util;

public abstract class HttpCallback {
	public void onError(b.c.a.k.b.c_2 request) {
		
	}
	/**
	 * 请求结束后回调，出错时传入空字符串
	 */
	public abstract void onSuccess(String json);
}
