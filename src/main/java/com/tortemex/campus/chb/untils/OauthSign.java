/*
 * Builds request signatures. The pairs are sorted by name and then by value, joined as name=value
 * with "&", signed with HmacMD5 under a fixed key, and Base64 encoded. getSign signs only the
 * joined pairs; getOauthSignatureKey puts the URL and "?" in front first.
 */
package com.tortemex.campus.chb.untils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

import com.tortemex.campus.net.HMACCoder;

/** Signs request parameters: HmacMD5 over the pairs sorted by name, Base64. */
public class OauthSign {
	private static final String KEY = "HMAC_KEY_PLACEHOLDER";

	/** Header "sign" of the /service calls. */
	public static String getSign(List<NameValuePair> params) {
		return sign(join(params));
	}

	/** Form field "oauth_signature" of the serviceuser/serviceindex calls. */
	public static String getOauthSignatureKey(String url, List<NameValuePair> params) {
		return sign(url + "?" + join(params));
	}

	private static String join(List<NameValuePair> params) {
		// Sorting a copy leaves the caller's list, and so the order of the posted form, unchanged.
		List<NameValuePair> lst = new ArrayList<NameValuePair>(params);
		Collections.sort(lst, new Comparator<NameValuePair>() {
			public int compare(NameValuePair o1, NameValuePair o2) {
				int c = o1.getName().compareTo(o2.getName());
				// Equal names are ordered by value, so repeated keys give the same string whatever
				// order they were added in.
				return c != 0 ? c : value(o1).compareTo(value(o2));
			}
		});
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : lst) {
			// Example: method=x then appkey=k joins as "appkey=k&method=x"; a null value is
			// written as an empty string.
			if (sb.length() > 0) sb.append('&');
			sb.append(p.getName()).append('=').append(value(p));
		}
		return sb.toString();
	}

	private static String value(NameValuePair p) {
		return p.getValue() == null ? "" : p.getValue();
	}

	private static String sign(String str) {
		try {
			return HMACCoder.encryptBASE64(HMACCoder.encryptHMAC(str.getBytes("UTF-8"), KEY));
		} catch (Exception e) {
			// Checked encoding or crypto exceptions are turned into an unchecked
			// IllegalStateException, so callers handle no checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
