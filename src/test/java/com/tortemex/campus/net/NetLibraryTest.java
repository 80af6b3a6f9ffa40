package com.tortemex.campus.net;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.AbstractCallback;
import com.privira.net.callback.FileCallback;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.Await;
import com.tortemex.campus.chb.IUploadCallBack;
import com.tortemex.campus.chb.entities.FilePostEntity;
import com.tortemex.campus.chb.untils.HttpMultipartPost;
import com.tortemex.campus.chb.untils.OauthSign;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NetLibraryTest {
	static final String SERVICE = "https://203.0.113.10:8000/service";
	/**
	 * Written by callbacks through got and read by the test thread; post clears both before each
	 * request.
	 */
	Object result;
	AppException error;
	/**
	 * Starts true and is only ever and-ed, so a single callback off the main looper leaves it
	 * false for the rest of the test.
	 */
	boolean onMain = true;

	/**
	 * Shape of the JSON reply that json(Version.class) parses into; field names must match the
	 * reply's keys errno and info.officialid.
	 */
	public static class Version {
		int errno;
		Info info;
		static class Info { String officialid; }
	}

	@Before
	public void setUp() {
		StandIns.start();
	}

	/**
	 * Single sink for every callback in this class, whether success or failure; the test thread
	 * waits on the fields it sets.
	 */
	void got(Object r, AppException e) {
		result = r;
		error = e;
		onMain &= Looper.myLooper() == Looper.getMainLooper();
	}

	<T> JsonCallback<T> json(Class<T> cls) {
		// Forwards both outcomes to got. With String.class the raw reply body comes back, which
		// the first test checks with startsWith.
		return new JsonCallback<T>() {
			public void onSuccess(T r) { got(r, null); }
			public void onFailure(AppException e) { got(null, e); }
		}.setReturnClass(cls);
	}

	/**
	 * Blocks until the callback fires and returns the parsed result, or null on failure with error
	 * set. A null sign sends no sign header, and a given one is trimmed first.
	 */
	Object post(String url, List<NameValuePair> params, String sign, AbstractCallback<?> cb) {
		// Without this reset, Await would see the previous request's outcome and return at once.
		result = error = null;
		Request r = new Request(url, Request.RequestMethod.POST);
		if (sign != null) r.addHeader("sign", sign.trim());
		r.setUrlEncodedFormEntity(params);
		r.setCallback(cb);
		r.execute();
		Await.until(() -> result != null || error != null);
		return result;
	}

	/**
	 * Pairs consecutive arguments, so params("os","1","version","1") gives [os=1, version=1]. No
	 * arguments give an empty list, and an odd count throws on kv[i + 1].
	 */
	static List<NameValuePair> params(String... kv) {
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return l;
	}

	@Test
	public void signedRequestsAreAcceptedAndParsedOnTheMainThread() {
		List<NameValuePair> p = params("appkey", "YOUR_APP_KEY", "method", "mzc.version.check", "format", "json", "os", "1");
		Version v = (Version) post(SERVICE, p, OauthSign.getSign(p), json(Version.class));
		assertEquals(100, v.errno);
		assertEquals("2", v.info.officialid);
		// The signature is taken over the original list before index 3 (os) changes from 1 to 2,
		// so the header no longer matches the sent params and the reply is expected to start with
		// errno 101.
		String sign = OauthSign.getSign(p);
		p.set(3, new BasicNameValuePair("os", "2"));
		assertTrue(((String) post(SERVICE, p, sign, json(String.class))).startsWith("{\"errno\":101"));

		String url = "https://203.0.113.80:8000/serviceindex/checkVersion";
		List<NameValuePair> q = params("os", "1", "version", "1");
		// oauth_signature is computed over url and q before being appended. Changing version at
		// index 1 afterwards makes the same signature stale, and errno 101 is expected.
		q.add(new BasicNameValuePair("oauth_signature", OauthSign.getOauthSignatureKey(url, q)));
		assertEquals(100, ((Version) post(url, q, null, json(Version.class))).errno);
		q.set(1, new BasicNameValuePair("version", "3"));
		assertEquals(101, ((Version) post(url, q, null, json(Version.class))).errno);
		// Covers every callback made in this test.
		assertTrue(onMain);
	}

	@Test
	public void failuresCarryTheirStatus() {
		// Three failure kinds mapped to statuses: a failed connection on port 8001, an error
		// status for an unknown path, and a non-JSON body (an apk) parsed as Version.
		post("https://203.0.113.10:8001/service", params(), null, json(String.class));
		assertEquals(AppException.EnumException.IOException, error.getStatus());
		post("https://203.0.113.10:8000/nothing", params(), null, json(String.class));
		assertEquals(AppException.EnumException.HttpException, error.getStatus());
		post("https://203.0.113.10:8000/files/update.apk", params(), null, json(Version.class));
		assertEquals(AppException.EnumException.ParseException, error.getStatus());
		assertTrue(onMain);
	}

	@Test
	public void downloadReaches100PercentOnlyWhenTheFileIsWhole() throws Exception {
		// Seed 1 gives the same 100000 bytes on every run.
		byte[] data = new byte[100000];
		new Random(1).nextBytes(data);
		String url = StandIns.campus().saveFile("big.apk", data);
		final File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/demo.apk");
		final List<int[]> seen = new ArrayList<int[]>();
		Request r = new Request(url);
		r.addHeader("Content-Type", "*/*");
		r.setCallback(new FileCallback() {
			public void onSuccess(String path) { got(path, null); }
			public void onFailure(AppException e) { got(null, e); }
		}.setPath(f.getPath()));
		// Each record is [current, total, bytes on disk at that moment], so progress can be
		// compared with the file actually written.
		r.setProgressListener((cur, len) -> seen.add(new int[]{cur, len, (int) f.length()}));
		r.execute();
		Await.until(() -> result != null || error != null);
		assertEquals(f.getPath(), result);
		assertArrayEquals(data, Files.readAllBytes(f.toPath()));
		// The final report must show 100000 reported and 100000 on disk, so completion is reported
		// only once the file is whole.
		assertArrayEquals(new int[]{100000, 100000, 100000}, seen.get(seen.size() - 1));
		assertTrue(seen.size() > 2);
		// Every earlier report keeps the full length and an integer percent below 100; for
		// example, 99999/100000 gives 99.999, which truncates to 99.
		for (int[] s : seen.subList(0, seen.size() - 1)) {
			assertEquals(100000, s[1]);
			assertTrue((int) ((double) s[0] / s[1] * 100) < 100);
		}
	}

	@Test
	public void uploadWithNoAnswerReportsFailure() throws Exception {
		// A one-element array so the anonymous callback can set it.
		boolean[] failed = {false};
		new HttpMultipartPost(Robolectric.buildActivity(Activity.class).setup().get(), File.createTempFile("upload", ".png").getPath(),
				new FilePostEntity("1", "https://203.0.113.10:8001/service", "1", "desc"), new IUploadCallBack() {
					public void success() {}
					public void failed() { failed[0] = true; }
				}).execute();
		// There is no assertion; the test relies on failed() being called and the wait returning.
		Await.until(() -> failed[0]);
	}

	@Test
	public void rsaRoundTrip() throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get("stubs/data/rsa_private_key.pem")), StandardCharsets.UTF_8);
		// Removes the PEM header and footer lines and all whitespace, leaving the base64 of the
		// PKCS#8 DER key.
		byte[] der = Base64.getDecoder().decode(pem.replaceAll("-----[^-]+-----|\\s", ""));
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
		// rsaCoder's base64 output must decrypt under RSA/ECB/PKCS1Padding with this private key
		// back to the exact UTF-8 text, non-ASCII characters included.
		String enc = RSAUtil2.rsaCoder("密码abc123");
		assertEquals("密码abc123", new String(c.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8));
	}
}
