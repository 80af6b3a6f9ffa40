/*
 * Hosts a web portal page and connects its scripts to native screens. onCreate loads the launch
 * address, with any {0} placeholder replaced by the stored token, shows a progress dialog and
 * exposes dgclubclient to page scripts under that name. When a script calls the bridge, the
 * matching start method stores the page address it was given in a static field, records which
 * screen was opened through ClientInfoConfig.setFromH5, and starts the native activity. On return,
 * onResume or onActivityResult reloads a portal page built from baseUrl, the current token and the
 * stored address. onPageFinished hands the dialog's dismissal to MzoneHandler.
 */
package com.tortemex.campus.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.FlexibleDetailActivity;
import com.tortemex.campus.chb.PersonInfoActivity;
import com.tortemex.campus.chb.RegisiterActivity;
import com.tortemex.campus.chb.UnbindPhoneActivity;
import com.tortemex.campus.net.HttpsUtil;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.util.ui.NavgationbarView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebH5Activity extends ClubBaseActivity {
    private static final String KEY_URL = "url";
  private static final String KEY_TITLE = "title";
  /**
   * The views, dialog and stored addresses are static, so they belong to the class rather than one
   * instance: the static MzoneHandler reaches the dialog this way, and a newer instance overwrites
   * what an older one stored.
   */
  private static RelativeLayout stateView;
  private static WebView detailWebView;
  /**
   * Page addresses passed in by the page script for each native screen; each is appended after
   * "&s=" when the portal page is reloaded.
   */
  private static String LOGIN_URL = "";
  private static String REGISTER_URL = "";
  private static String USERINFO_URL = "";
  private static String PHONEBIND_URL = "";
  /**
   * Reload prefix: the token is appended directly after it, then "&s=" and a stored address. Its
   * host also counts as an in-app host in shouldOverrideUrlLoading.
   */
  private static final String baseUrl = "https://portal.example/user/login?ticks=";
  
  /**
   * Compared against resultCode, not requestCode, in onActivityResult; each value from 10 to 14
   * picks one reload.
   */
  public static final int KEY_WEBH5_LOGIN=10;
  public static final int KEY_WEBH5_REGISTER=11;
  public static final int KEY_WEBH5_USERINFO=12;
  public static final int KEY_WEBH5_PHONEBIND=13;
  private static final int KEY_WEBH5_SHOP=14;
  
  private static ProgressDialog dialog;
  
  public static Intent getIntent(Context activity, String url, String title) {
    Intent intent = new Intent(activity, WebH5Activity.class);
    intent.putExtra(KEY_URL, url);
    intent.putExtra(KEY_TITLE, title);
    return intent;
  }
  @SuppressLint("SetJavaScriptEnabled")
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the return flag, so the onResume that follows this onCreate matches none of its
        // branches and reloads nothing.
        ClientInfoConfig.getInstance(getBaseContext()).setFromH5(0);
        setContentView(R.layout.activity_webh5);
        NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
        View divider=navgationbar.findViewById(R.id.divider_navigation);
        divider.setVisibility(View.VISIBLE);
        stateView = (RelativeLayout) findViewById(R.id.stateView);
        // An empty listener still consumes taps, so while the state overlay is shown, touches do
        // not reach the views beneath it.
        stateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
        stateView.setVisibility(View.GONE);
        // Cancelable, so back can close it before the page finishes; onKeyDown also dismisses it.
        dialog =ProgressDialog.show(this, null, "页面加载中，请稍后..");
        dialog.setCancelable(true);
        // Created before the first load because onPageFinished posts to this handler.
        mMzoneHandler = new MzoneHandler(this);
        LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        navgationbar.setBackItem(this);

        navgationbar.setTitle("" + getIntent().getExtras().getString(KEY_TITLE));
        
        detailWebView = (WebView) findViewById(R.id.detail_webview);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        
        // Registered before the first load so page scripts can call the bridge; the same name is
        // registered again before each reload in onResume and onActivityResult.
        detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
        
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Session_App",ClientInfoConfig.getInstance(getBaseContext()).getSession());
        String url;
        // With a token, every {0} in the launch address becomes the token: an address ending in
        // t={0} with token abc loads with t=abc. Without a token, the address loads unchanged,
        // placeholder included.
        if(TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getToken())){
        	url = getIntent().getExtras().getString(KEY_URL);
        }else{
        	url = getIntent().getExtras().getString(KEY_URL).replace("{0}",ClientInfoConfig.getInstance(getBaseContext()).getToken());
        }
        detailWebView.loadUrl(url);

        DetailWebViewClient webViewClient = new DetailWebViewClient();
        detailWebView.setWebViewClient(webViewClient);

        DetailWebChromeClient webChrome = new DetailWebChromeClient();
        detailWebView.setWebChromeClient(webChrome);
  }
  
  @Override
  public void finish() {
      sActivityStack.size();
      super.finish();
  }
  
public class DetailWebViewClient extends WebViewClient {
    
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// only the app's own pages load here, where the bridge is; a link to another site opens in the browser
    	String host = Uri.parse(url).getHost();
    	if (host != null && (host.equals(Uri.parse(getIntent().getExtras().getString(KEY_URL)).getHost()) || host.equals(Uri.parse(baseUrl).getHost()))) {
    		view.loadUrl(url);
    	} else {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	}
      return true;
    }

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
      // hide the loading dialog shortly after the page is done
      Message msg = new Message();
	  // Message 0 is the only one MzoneHandler acts on; if the activity is gone by the time it
	  // arrives, the message is ignored.
	  msg.what = 0;
	  mMzoneHandler.sendMessageDelayed(msg, 700);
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

  public class DetailWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // The WebView is made visible only once a page reaches full progress.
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
  
  public class dgclubclient{
	  @JavascriptInterface
	  public void login(String url){
		  startLogin(url);
	  }
	  @JavascriptInterface
	  public void upuserinfo(String url){
		  startUserInfo(url);
	  }
	  @JavascriptInterface
	  public void phonebind(String url){
		  startPhoneBind(url);
	  }
	  @JavascriptInterface
	  public void reg(String url){
		  startRegister(url);
	  }
	  @JavascriptInterface
	  public void eshop(){
		  startShop();
	  }
	  
	  @JavascriptInterface
	  public void slideshowimg(String title, String activeid){
		  Intent intent = new Intent(getBaseContext(), FlexibleDetailActivity.class);
          intent.putExtra("aid", "" + activeid);
          intent.putExtra("title", "" + title);
          startActivity(intent);  
          ClientInfoConfig.getInstance(getBaseContext()).setFromH5(5);		  
	  }
  }
  
  /**
   * Flags 1 to 4 tell onResume which stored address to reload with; each start method stores its
   * address before starting the screen.
   */
  private void startLogin(String url){
	  LOGIN_URL=url;
	  ClientInfoConfig.getInstance(getBaseContext()).setFromH5(1);
	  Intent intent = new Intent(getBaseContext(),com.tortemex.campus.chb.LoginActivity.class);
	  startActivity(intent);  
	  
  }

  private void startRegister(String url){
	  REGISTER_URL=url;
	  Intent intent = new Intent(getBaseContext(),RegisiterActivity.class);
	  startActivity(intent);
	  ClientInfoConfig.getInstance(getBaseContext()).setFromH5(2);

  }
  
  private void startUserInfo(String url){
	  USERINFO_URL=url;
	  ClientInfoConfig.getInstance(getBaseContext()).setFromH5(3);
	  Intent intent = new Intent(getBaseContext(),PersonInfoActivity.class);
	  startActivity(intent);
	  
  }
  
  private void startPhoneBind(String url){
	  PHONEBIND_URL=url;
	  ClientInfoConfig.getInstance(getBaseContext()).setFromH5(4);
	  Intent intent = new Intent(getBaseContext(),UnbindPhoneActivity.class);
	  startActivity(intent);
	  
  }
  
  
  /**
   * Flag 5 stores no address, so onResume does nothing for the shop but register the bridge again.
   */
  private void startShop(){
	  Intent intent = new Intent(getBaseContext(),VSharePointActivity.class);
	  startActivity(intent);  
	  ClientInfoConfig.getInstance(getBaseContext()).setFromH5(5);
  }
  @Override
  protected void onResume() {
  	super.onResume();
  	// coming back from a native screen opened by the page: reload it with the current token
  	if(ClientInfoConfig.getInstance(getBaseContext()).getFromH5()==1){
  		// The dialog is shown before the reload and dismissed through onPageFinished; the address
  		// is baseUrl, the token, "&s=" and LOGIN_URL, so token abc with LOGIN_URL p ends in
  		// ticks=abc&s=p. Flags 2 to 4 do the same with their own addresses.
  		dialog.show();
  		detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
  		detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+LOGIN_URL);
  		
	  }else if(ClientInfoConfig.getInstance(getBaseContext()).getFromH5()==2){
		  dialog.show();
		  detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
	      detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+REGISTER_URL);
	  }else if(ClientInfoConfig.getInstance(getBaseContext()).getFromH5()==3){
		  dialog.show();
		  detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
	      detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+USERINFO_URL);
	  }else if(ClientInfoConfig.getInstance(getBaseContext()).getFromH5()==4){
		  dialog.show();
		  detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
	      detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+PHONEBIND_URL);
	  }else if(ClientInfoConfig.getInstance(getBaseContext()).getFromH5()==5){
		  detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
	  }

  }
  
  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Builds the same reload addresses as onResume but without showing the dialog again; super
		// is called after the branch for any result code.
		if(KEY_WEBH5_LOGIN==resultCode){
			detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
			detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+LOGIN_URL);
		}else if(KEY_WEBH5_REGISTER==resultCode){
			detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
			detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+REGISTER_URL);
		}else if(KEY_WEBH5_USERINFO==resultCode){
			detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
			detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+USERINFO_URL);
		}else if(KEY_WEBH5_PHONEBIND==resultCode) {
			detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
			detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+PHONEBIND_URL);
		}else if(KEY_WEBH5_SHOP==resultCode){
			detailWebView.addJavascriptInterface(new dgclubclient(), "dgclubclient");
			detailWebView.loadUrl(baseUrl+ClientInfoConfig.getInstance(this).getToken()+"&s="+REGISTER_URL);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
  
  
  private MzoneHandler mMzoneHandler;
  /**
   * Static and holding the activity only through a WeakReference, so a pending delayed message
   * does not keep a finished activity in memory. It dismisses the static dialog, not one read from
   * the referenced activity.
   */
  static class MzoneHandler extends Handler{
	  WeakReference<Activity> mActivityReference;
	  
	  MzoneHandler(Activity activity){
		  mActivityReference = new WeakReference<Activity>(activity);
	  }
	  
	  @Override
	public void handleMessage(Message msg) {
		final Activity activity = mActivityReference.get();
		if(activity!=null){
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	  }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
  	// While the dialog is showing, back only dismisses it and is consumed. Otherwise the default
  	// handling closes the screen, because this class does not step through WebView history.
  	if((keyCode == KeyEvent.KEYCODE_BACK)&&dialog.isShowing()) {
  		dialog.dismiss();
  		return true;
  	}
  	return super.onKeyDown(keyCode, event);
}

}
