/*
 * Shows legal text in a WebView. processExtraData picks the page from the launching Intent's
 * "where" extra, and initViews sets a navigation bar titled from the user_register_legal resource.
 */
package com.tortemex.campus.chb;

import android.content.Intent;
import android.webkit.WebView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.ui.NavgationbarView;

public class PactActivity extends BaseActivity {

	private WebView webView;
	private String where;
	private NavgationbarView navgationbar;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_pact);
	}

	@Override
	public void initData() {
		processExtraData(getIntent());
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) this
				.findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.user_register_legal));
		
		
		navgationbar.setBackItem(this);

	}
	/**
	 * Only "1" loads a page, the bundled user_legal.htm asset; "2" and any other value load
	 * nothing.
	 */
	private void processExtraData(Intent intent) {
		// Any exception in reading the extra or loading the page, such as a non-String "where", is
		// caught and printed, so the screen still opens.
		try {
			where = (String) intent.getSerializableExtra("where");
			if ("1".equals(where)) {
				webView = (WebView) findViewById(R.id.webView);
				webView.loadUrl("file:///android_asset/user_legal.htm");
			} else if("2".equals(where)) {
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
