package com.tortemex.campus.utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import com.tortemex.campus.chb.untils.OauthSign;

public class HttpsUtil {
	/** Blocking multipart POST with header sign; returns the answer body. Call it on a worker thread. */
	public static String uploadFilePost(String url, MultipartEntityBuilder entity,
			ArrayList<NameValuePair> signParams) throws IOException {
		return com.tortemex.campus.net.HttpsUtil.post(url, entity.build(), "sign",
				OauthSign.getSign(signParams).trim());
	}
}
