/*
 * Signatures are digests of a fixed salt followed by the parts in order. signWithTime adds the
 * timestamp, the tag (only when positive) and the device id before the params, e.g. tag 0 gives
 * salt+ts+imei+params; sign uses salt+params.
 */
package com.pellalia.pictoword.util;

import com.pellalia.pictoword.openudid.DeviceIdUtils;

public class SignUtils2 {

	private static String salt = "YOUR_SIGN_SALT"; 

	public static String signWithTime(int tag, Long ts, String... params) {
		String imei = DeviceIdUtils.getDeviceId();
		StringBuffer sb = new StringBuffer();
		
		if (tag > 0) {
			sb.append(salt+ts+tag+imei);
		} else {
			sb.append(salt+ts+imei);
		}	
		
		for (String param : params) {
			sb.append(param);
		}
		return SignUtils.digest(sb.toString());
	}

	public static String sign(String... params) {
		StringBuffer sb = new StringBuffer();
		sb.append(salt);
		for (String param : params) {
			sb.append(param);
		}
		return SignUtils.digest(sb.toString());
	}

}
