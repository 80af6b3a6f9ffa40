/*
 * Shows a web page inside the app, with the caller's title in a navigation bar and a back item. A
 * caller builds the launch Intent with getIntent(Context, String, String), which stores the
 * address and title as extras. onCreate reads them back, loads the page with the stored session
 * sent as a Session_App header, and installs the two clients. DetailWebViewClient keeps every
 * followed link inside the WebView and decides for each link whether the header goes along. The
 * back item and the hardware back key both step back through WebView history before closing the
 * screen.
 */
package com.tortemex.campus.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.util.ui.NavgationbarView;
import com.tortemex.util.ui.OnSingleClickListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebDetailActivity extends ClubBaseActivity {
    private static final String KEY_URL = "url";
  private static final String KEY_TITLE = "title";
  
  private WebView detailWebView;
  /**
   * Both extras are read again later: a missing title shows as the text null because of the string
   * concatenation in onCreate, and the address is read once more in DetailWebViewClient to compare
   * hosts.
   */
  public static Intent getIntent(Context activity, String url, String title) {
    Intent intent = new Intent(activity, WebDetailActivity.class);
    intent.putExtra(KEY_URL, url);
    intent.putExtra(KEY_TITLE, title);
    return intent;
  }
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdetail);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        View backView = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        // The back item walks back through WebView pages first and finishes the activity only when
        // there is no history left, matching onKeyDown.
        backView.setOnClickListener(new OnSingleClickListener(){

	    @Override
            public void onSingleClick(View v) {
                if(detailWebView!=null&&detailWebView.canGoBack()){
                	detailWebView.goBack();
                }else{
                	WebDetailActivity.this.finish();
                }
            }
        });
        navgationbar.setLeftItem(backView);
        navgationbar.setTitle("" + getIntent().getExtras().getString(KEY_TITLE));
        
        detailWebView = (WebView) findViewById(R.id.detail_webview);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        
        // The header goes with this first load only; later navigations get it again through
        // shouldOverrideUrlLoading, which builds a fresh map on each call.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Session_App",ClientInfoConfig.getInstance(getBaseContext()).getSession());
        detailWebView.loadUrl(getIntent().getExtras().getString(KEY_URL), extraHeaders);

        DetailWebViewClient webViewClient = new DetailWebViewClient();
        detailWebView.setWebViewClient(webViewClient);

        DetailWebChromeClient webChrome = new DetailWebChromeClient();
        detailWebView.setWebChromeClient(webChrome);
  }
  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed while the WebView has history; otherwise it is passed on, so
		// the default handling closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && detailWebView.canGoBack()) {
			detailWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
  @Override
  public void finish() {
      sActivityStack.size();
      super.finish();
  }
  
public class DetailWebViewClient extends WebViewClient {
    
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Session_App",ClientInfoConfig.getInstance(getBaseContext()).getSession());
        
        System.out.println("shouldOverrideUrlLoading");
        // the session goes only to the host the page was opened on
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getExtras().getString(KEY_URL)).getHost())) {
        	view.loadUrl(url, extraHeaders);
        } else {
        	view.loadUrl(url);
        }
      return true;
    }

    /**
     * These overrides only call through to WebViewClient and add no behaviour.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
      super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      super.doUpdateVisitedHistory(view, url, isReload);
    }
  }

  /**
   * The WebView is made visible only when progress reaches 100, so a view that starts hidden stays
   * blank until the first page has completed.
   */
  public class DetailWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      if (newProgress == 100) {
        view.setVisibility(View.VISIBLE);
      }
    }
  }
  
  private void getSession(){
	  final List<NameValuePair> params = new LinkedList<NameValuePair>();
      params.add(new BasicNameValuePair("agreement_app",ClientInfoConfig.getInstance(getBaseContext()).getAgreement()));
      params.add(new BasicNameValuePair("name_app","MzoneClub"));
      new Thread(new Runnable(){

		@Override
		public void run() {
			try {
				String result = HttpsUtil.sessionHttpsPost("https://session.example/sessionhandler.jsp?listener=getSessionId", params);
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject = new JSONObject(result);
					String resultCode = jsonObject.optString("code");
					if(!TextUtils.isEmpty(resultCode)&&resultCode.equals("100")){
						ClientInfoConfig.getInstance(getBaseContext()).setSession(jsonObject.optString("session_app"));
					}else if(!TextUtils.isEmpty(resultCode)&&resultCode.equals("0")){
						Toast.makeText(getBaseContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getBaseContext(), "获取失败！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
    	  
      }).start();
  }
  
  
  
  
}
