/*
 * Shows a remote page in a WebView. Requests aimed at SESSION_HOST carry the stored session as a
 * Session_App header, and the loading view is hidden once navigation starts. DetailWebViewClient
 * keeps every link inside the WebView; when it sees a pagehandler.jsp URL that contains code=0, it
 * posts message 0, and MzoneHandler then calls getSession on a worker thread. getSession either
 * stores a new session from the reply and posts 3, which reloads the start page with the new
 * header, or posts 1 to show the error state. The retry action on that error state reloads the
 * start page with the current session.
 */
package com.tortemex.campus.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tortemex.campus.ClubBaseFragment;
import com.tortemex.campus.R;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.util.model.AbstractModel;
import com.tortemex.util.ui.StateView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MZoneWebFragment extends ClubBaseFragment {

	private static final String KEY_CID = "cid";
	/**
	 * isSessionHost compares URL hosts against this value, ignoring case, to decide which loads
	 * get the session header.
	 */
	private static final String SESSION_HOST = "wap.cq.10086.cn";
	private StateView mStateView;
	private WebView mWebView;
	/**
	 * Created in onCreate, so it exists before any WebView callback or worker thread posts to it.
	 */
	private MzoneHandler mMzoneHandler;

	public static MZoneWebFragment getInstance(int cid) {
		MZoneWebFragment listFragment = new MZoneWebFragment();
		Bundle arg = new Bundle();
		arg.putInt(KEY_CID, cid);
		listFragment.setArguments(arg);
		return listFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMzoneHandler = new MzoneHandler(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.mzone_fragment_web, container,
				false);
		mStateView = (StateView) layout.findViewById(R.id.stateview);
		// The loading state stays up until a page starts, a link is followed or a fresh session
		// arrives.
		mStateView.setState(mProcessingRequestState);

		mWebView = (WebView) layout.findViewById(R.id.web_webview);
		WebSettings webSettings = this.mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		Map<String, String> extraHeaders = new HashMap<String, String>();
        // The header value is read when the map is built, so a later session change only takes
        // effect on a load that builds a new map.
        extraHeaders.put("Session_App", ClientInfoConfig.getInstance(getActivity()).getSession());
		mWebView.loadUrl("https://wap.cq.10086.cn/app?service=page/app.productAccept.4GLlJyb&listener=initPage",extraHeaders);
		DetailWebViewClient webViewClient = new DetailWebViewClient();
		// Setting the client routes link clicks and page-start events to DetailWebViewClient.
		mWebView.setWebViewClient(webViewClient);
		return layout;
	}

	/**
	 * Runs on the main thread, where onCreate built it, so it may touch the views; messages that
	 * arrive after the activity is gone are ignored. Code 0 starts a session refresh, 1 shows the
	 * error state, and 3 reloads the start page.
	 */
	private class MzoneHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MzoneHandler(Activity activity) {
			this.mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
				case 0://刷新
					mStateView.setState(mProcessingRequestState);
					getSession();
					break;
				case 1://请求失败
					mStateView.setState(mErrorRequestState);
					break;
				case 3:
					// Reads the session that getSession has just saved, so the reload carries the
					// new header value.
					mStateView.dismiss();
					Map<String, String> extraHeaders = new HashMap<String, String>();
			        extraHeaders.put("Session_App", ClientInfoConfig.getInstance(getActivity()).getSession());
					WebSettings webSettings = mWebView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					mWebView.loadUrl("https://wap.cq.10086.cn/app?service=page/app.productAccept.4GLlJyb&listener=initPage",extraHeaders);
					break;
				}
			}
		}
	}

	@Override
	protected void setImageCacheParams() {
		
	}

	@Override
	public void onSuccess(AbstractModel model) {
		
	}

	@Override
	public void onFailed(AbstractModel model, int errorCode) {
		
	}

	@Override
	protected void setupModel() {
		
	}

	/**
	 * Handles navigation for mWebView: pagehandler.jsp URLs are intercepted as status signals, and
	 * every other URL is loaded in place.
	 */
	public class DetailWebViewClient extends WebViewClient
	{
		//重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A pagehandler.jsp URL is never loaded. With code=0 it triggers a session refresh;
			// otherwise it is dropped and the loading state is left as it is.
			if(url.contains("pagehandler.jsp")) {
				if(url.contains("code=0")){
					mMzoneHandler.sendEmptyMessage(0);
				}
			}else {
				// The load is reissued so the session header can be attached for SESSION_HOST;
				// other hosts get a plain load without it.
				if (isSessionHost(url)) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
			        extraHeaders.put("Session_App", ClientInfoConfig.getInstance(getActivity()).getSession());
					mWebView.loadUrl(url,extraHeaders);
				} else {
					mWebView.loadUrl(url);
				}
				mStateView.dismiss();
			}
			// Returning true tells the WebView that this method has handled the URL, so the
			// WebView does not load it itself.
			return true;
		}
		
		  /**
		   * This callback and the three below keep the default behaviour and only print their own
		   * name to standard output.
		   */
		  @Override
		  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) { 
			  super.doUpdateVisitedHistory(view, url, isReload); 
			  System.out.println("doUpdateVisitedHistory"); 
		  }
	 
		  @Override
		  public void onFormResubmission(WebView view, Message dontResend, Message resend) { 
			  super.onFormResubmission(view, dontResend, resend); 
			  System.out.println("onFormResubmission"); 
		  }
	 
		  @Override
		  public void onLoadResource(WebView view, String url) { 
			  super.onLoadResource(view, url); 
			  System.out.println("onLoadResource"); 
		  }
	 
		  @Override
		  public void onPageFinished(WebView view, String url) { 
			  super.onPageFinished(view, url); 
			  System.out.println("onPageFinished"); 
		  }
	 
		  /**
		   * Also catches a pagehandler.jsp page that starts loading without passing through
		   * shouldOverrideUrlLoading, such as one started by loadUrl.
		   */
		  @Override
		  public void onPageStarted(WebView view, String url, Bitmap favicon) { 
			  super.onPageStarted(view, url, favicon); 
			  if(url.contains("pagehandler.jsp")) {
				  if(url.contains("code=0")){
					  mMzoneHandler.sendEmptyMessage(0);
				  }
			  }else {
				 mStateView.dismiss();
			  }
		  }
	}
	

	/**
	 * The retry reloads the start page with whatever session is stored now; it does not request a
	 * new session first.
	 */
	@Override
	public void onActionTrigger(int actionId) {
		switch(actionId){
			case ErrorRequestState.ACTION_RETRY:
				mStateView.setState(mProcessingRequestState);
				Map<String, String> extraHeaders = new HashMap<String, String>();
		        extraHeaders.put("Session_App", ClientInfoConfig.getInstance(getActivity()).getSession());
				WebSettings webSettings = this.mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				mWebView.loadUrl("https://wap.cq.10086.cn/app?service=page/app.productAccept.4GLlJyb&listener=initPage",extraHeaders);
				break;
		}
	}

	/**
	 * Example: an https URL on SESSION_HOST in any letter case returns true, while a relative URL,
	 * which has no scheme, returns false, as do ftp URLs and other hosts.
	 */
	private boolean isSessionHost(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return scheme != null && host != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& SESSION_HOST.equalsIgnoreCase(host);
	}

	// Toasts must be shown on the main thread
	private void showToast(final String text) {
		// Posting to mMzoneHandler runs the toast on the main thread; the activity is checked
		// again there because the fragment may have detached in the meantime.
		mMzoneHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = getActivity();
				if (activity != null) {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts the agreement value and a fixed app name to the session endpoint on a worker thread,
	 * sending no existing session. Code "100" saves session_app and sends 3, and code "0" shows a
	 * re-login toast and sends 1. Any other code, including a missing one, shows a failure toast
	 * and sends 1, while an empty reply or an exception sends 1 with no toast.
	 */
	private void getSession() {
		List <NameValuePair> params = new LinkedList <NameValuePair>();
		params.add(new BasicNameValuePair("agreement_app", ClientInfoConfig.getInstance(getActivity()).getAgreement()));
		params.add(new BasicNameValuePair("name_app", "MzoneClub"));
		
		Thread thread = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					String ret = HttpsUtil.sessionHttpsPost2("https://wap.cq.10086.cn/sessionhandler.jsp?listener=getSessionId", params);
					if (!TextUtils.isEmpty(ret)) {
						JSONObject jsonObject = new JSONObject(ret);
						String code = jsonObject.optString("code");
						if (!TextUtils.isEmpty(code) && code.equals("100")) {
							String sessionID = jsonObject.optString("session_app");//取出session
							// The session is stored before message 3 is sent, so the handler's
							// reload reads the new value.
							ClientInfoConfig.getInstance(getActivity()).setSession(sessionID);
							mMzoneHandler.sendEmptyMessage(3);
						}else if (!TextUtils.isEmpty(code) && code.equals("0")) {
							showToast("请重新登陆");
							mMzoneHandler.sendEmptyMessage(1);
						} else {
							showToast("获取失败！");
							mMzoneHandler.sendEmptyMessage(1);
						}
					} else {
						mMzoneHandler.sendEmptyMessage(1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mMzoneHandler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}
}
