/*
 * Tests the home hub and the H5 web screen in Robolectric. The Hub subclass records each model its
 * onSuccess receives. With it the test checks the update offer and install intent shown at start,
 * the screen each of eight buttons opens, and that button 9 fetches the ad list without opening
 * anything. The WebH5Activity test checks the token substituted into the URL and that links are
 * routed by host. It also calls the JavaScript bridge registered as dgclubclient and checks the
 * reload through the login portal when the page resumes after login.
 */
package com.tortemex.campus.clubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.BookListActivity;
import com.tortemex.campus.activitys.ClockCreateActivity;
import com.tortemex.campus.activitys.ClockListActivity;
import com.tortemex.campus.activitys.ClubListActivity;
import com.tortemex.campus.activitys.ClubVideoListActivity;
import com.tortemex.campus.activitys.HomePageActivity;
import com.tortemex.campus.activitys.MZoneActivity;
import com.tortemex.campus.activitys.MzoneLoginActivity;
import com.tortemex.campus.activitys.VSharePointActivity;
import com.tortemex.campus.activitys.WebH5Activity;
import com.tortemex.campus.chb.LoginActivity;
import com.tortemex.campus.requestor.AdListRequestor;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.util.model.AbstractModel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The hub, keeping the answers its own listener hears (button 9's ad list). */
    public static class Hub extends HomePageActivity {
        /**
         * Collects each model passed to onSuccess, in arrival order. The override does not call
         * super, so the activity's own handling of these answers is skipped.
         */
        final List<AbstractModel> answers = new ArrayList<AbstractModel>();

        @Override
        public void onSuccess(AbstractModel model) {
            answers.add(model);
        }
    }

    @Before
    public void setUp() {
        StandIns.start();
        // Only a token is set; no user id is stored for these tests.
        ClientInfoConfig.getInstance(app).setToken("seed-token-1");
    }

    @Test
    public void hubOffersTheUpdateAndOpensEveryScreen() throws Exception {
        Hub a = Robolectric.buildActivity(Hub.class).setup().get();
        // The update offer appears asynchronously, after the version check answers.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新提示", shadowOf(offer).getTitle().toString());
        assertEquals("1.修复已知问题\n2.优化使用体验", shadowOf(offer).getMessage().toString());
        // Accepting the offer downloads the file; next waits until the install intent is started.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = ClubsTest.next(a);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file, read back through the intent's data path, must equal the served
        // update.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/update.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));

        // The buttons are paired with the screens by index, so both arrays must keep the same
        // length and order.
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8};
        Class<?>[] screens = {VSharePointActivity.class, ClockCreateActivity.class, ClockListActivity.class,
                MzoneLoginActivity.class, BookListActivity.class, MZoneActivity.class, ClubListActivity.class,
                ClubVideoListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // The intent is read without waiting, so each button starts its screen synchronously
            // on the click.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.findViewById(R.id.btn9).performClick();
        Await.until(() -> !a.answers.isEmpty());
        // Assumes the first answer is the AdListRequestor that button 9's request produced.
        AdListRequestor ads = (AdListRequestor) a.answers.get(0);
        assertEquals(BaseClubRequestor.VShareRequestResult.SUCCESS, ads.getLastRequestResult());
        assertEquals("home", ads.getAdListItem().mColumnList.get(0).mCode);
        // Button 9 starts no screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void webPageTakesTheTokenAndItsBridgeOpensScreens() throws Exception {
        ActivityController<WebH5Activity> c = Robolectric.buildActivity(WebH5Activity.class,
                WebH5Activity.getIntent(app, "http://portal.example/h5?ticks={0}", "活动")).setup();
        WebH5Activity a = c.get();
        WebView web = (WebView) a.findViewById(R.id.detail_webview);
        assertEquals("http://portal.example/h5?ticks=seed-token-1", shadowOf(web).getLastLoadedUrl());
        assertEquals("活动", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
        // a link on the app's own host loads here, by the bridge; one to another site goes to the browser
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/mine");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x");
        // The same-host link is loaded in the WebView, while the other-host link produces a
        // browser intent.
        assertEquals("http://portal.example/mine", shadowOf(web).getLastLoadedUrl());
        Intent view = ClubsTest.next(a);
        assertEquals(Intent.ACTION_VIEW + " http://other.example/x", view.getAction() + " " + view.getDataString());

        // The bridge is looked up by its JavaScript name, and its methods are called by
        // reflection, as page script would call them.
        Object bridge = shadowOf(web).getJavascriptInterface("dgclubclient");
        bridge.getClass().getMethod("eshop").invoke(bridge);
        assertEquals(VSharePointActivity.class.getName(), ClubsTest.next(a).getComponent().getClassName());
        bridge.getClass().getMethod("login", String.class).invoke(bridge, "http://portal.example/mine");
        assertEquals(LoginActivity.class.getName(), ClubsTest.next(a).getComponent().getClassName());
        // The login call starts LoginActivity and records 1 in getFromH5.
        assertEquals(1, ClientInfoConfig.getInstance(app).getFromH5());

        // back from the log-in: the page is reloaded through the portal with the token
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Pausing and then resuming stands for returning from LoginActivity.
        c.pause().resume();
        assertEquals("https://portal.example/user/login?ticks=seed-token-1&s=http://portal.example/mine",
                shadowOf(web).getLastLoadedUrl());
        // After a second of main-looper time, the latest dialog the app created is no longer
        // showing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
