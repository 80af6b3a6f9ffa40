/*
 * Exercises the club screens in Robolectric against the campus data served by StandIns: the club
 * detail page with its enroll button, the video, points and book lists, the web detail page and
 * the city picker. Each test builds an activity, waits with Await.until for its asynchronous loads
 * to fill the views, then checks texts, visibilities or the intent the screen starts. All tests
 * share the lists returned by StandIns.campus(), so some tests first edit them into a known state,
 * for example by clearing enrollments or removing activity 9. HubTest also reuses the static
 * helpers text, rows, page and next.
 */
package com.tortemex.campus.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.activitys.BookListActivity;
import com.tortemex.campus.activitys.ClubCommonActivity;
import com.tortemex.campus.activitys.ClubVideoListActivity;
import com.tortemex.campus.activitys.PointsDetailActivity1;
import com.tortemex.campus.activitys.SelectLocationActivity;
import com.tortemex.campus.activitys.VSharePointActivity;
import com.tortemex.campus.activitys.WebDetailActivity;
import com.tortemex.campus.chb.VideoPlayActivity02;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.privira.pulltorefresh.widget.XListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;
import stubs.campus.Campus;

@RunWith(RobolectricTestRunner.class)
public class ClubsTest {
    /**
     * The Robolectric application, used to build intents and to reach the ClientInfoConfig
     * singleton.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starts the StandIns services before every test, so each screen's requests get an answer.
        StandIns.start();
        // Stores user 1 with a token, so requests carry this user; the enrollment test checks that
        // the stored row has userid "1".
        ClientInfoConfig.getInstance(app).setUserId("1");
        ClientInfoConfig.getInstance(app).setToken("seed-token-1");
    }

    /**
     * Casts without checking, so an id that is missing or not a TextView fails with an exception
     * instead of returning a value.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The XListView wraps its adapter in a HeaderViewListAdapter, and unwrapping it makes
     * positions count data rows only. The result is null until an adapter is set, which lets
     * Await.until poll this method.
     */
    static ListAdapter rows(View root) {
        ListAdapter a = ((XListView) root.findViewById(R.id.media_list)).getAdapter();
        return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
    }

    /**
     * Returns null while the pager has no adapter. The fragment's view can also still be null, so
     * callers check both.
     */
    static View page(Activity a, int i) {
        PagerAdapter pages = ((ViewPager) a.findViewById(R.id.pager_content)).getAdapter();
        return pages == null ? null : ((FragmentPagerAdapter) pages).getItem(i).getView();
    }

    /**
     * A one-element array lets the lambda store the intent, because captured locals must be
     * effectively final. getNextStartedActivity consumes what it returns, so successive calls
     * yield successive starts.
     */
    static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        Await.until(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    /**
     * Walks backwards so that removing an element never shifts one not yet visited. It compares
     * aid as a string, so a numeric 9 matches "9", and it removes every match.
     */
    static void removeActivity(String aid) {
        JsonArray all = StandIns.campus().list("activities");
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).getAsJsonObject().get("aid").getAsString().equals(aid)) all.remove(i);
    }

    @Test
    public void clubDetailShowsEveryFieldAndEnrollsOnce() {
        // Empties the shared list in place, so this same JsonArray later shows the rows the enroll
        // request adds.
        JsonArray enrolled = StandIns.campus().list("enrollments");
        while (enrolled.size() > 0) enrolled.remove(0);
        // The controller is kept so the third tap below can be followed by pause, stop and
        // destroy.
        ActivityController<ClubCommonActivity> c = Robolectric.buildActivity(ClubCommonActivity.class, ClubCommonActivity.getIntent(app, "2")).setup();
        Activity a = c.get();
        // The detail of activity "2" loads asynchronously; its name appearing marks the load as
        // finished.
        Await.until(() -> text(a, R.id.common_tv_above).equals("校园十佳歌手"));
        assertEquals("初赛报名中", text(a, R.id.common_tv_bottom));
        assertEquals("分初赛、复赛、决赛三轮。", text(a, R.id.common_tv_deso));
        // Five labelled fields are joined into one string, so a single comparison checks every
        // label and value in order.
        assertEquals("时间:2026-12-20地点:大学生活动中心主办单位:校团委联系人:王老师电话:023-65100001",
                text(a, R.id.common_tv_time) + text(a, R.id.common_tv_addr) + text(a, R.id.common_tv_organizer)
                        + text(a, R.id.common_tv_contactperson) + text(a, R.id.common_tv_phone));
        // a target without descript_t is shown
        assertEquals(View.GONE, a.findViewById(R.id.common_tv_dest).getVisibility());
        // When the activity has a target, the section header and its text are shown, the second
        // image is hidden and the state view is gone after the load.
        assertEquals("服务对象", text(a, R.id.section_text));
        assertEquals("全体在校生", text(a, R.id.common_tv_des2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.section_left_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.common_iv_imgt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.stateview).getVisibility());
        // Both images load asynchronously, so the test waits for their drawables to be set.
        Await.until(() -> ((ImageView) a.findViewById(R.id.common_iv_imgo)).getDrawable() != null
                && ((ImageView) a.findViewById(R.id.common_iv_bg)).getDrawable() != null);

        // The first tap enrolls, which adds exactly one row holding the logged-in user's id.
        a.findViewById(R.id.common_login_btn).performClick();
        Await.until(() -> "报名成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, enrolled.size());
        assertEquals("1", enrolled.get(0).getAsJsonObject().get("userid").getAsString());
        // The second tap is refused with a toast, and the row count stays at 1.
        a.findViewById(R.id.common_login_btn).performClick();
        Await.until(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, enrolled.size());
        // the user leaves before the answer comes: it is still shown
        ShadowToast.reset();
        a.findViewById(R.id.common_login_btn).performClick();
        c.pause().stop().destroy();
        Await.until(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clubDetailErrorRetryAndEndedActivity() {
        // Without activity 9 the first load fails, which brings up the state view's retry button.
        removeActivity("9");
        Activity a = Robolectric.buildActivity(ClubCommonActivity.class, ClubCommonActivity.getIntent(app, "9")).setup().get();
        // The retry button may not be in the view tree until the error view is inflated, hence the
        // null check before isShown.
        Await.until(() -> a.findViewById(R.id.btn_state_retry) != null && a.findViewById(R.id.btn_state_retry).isShown());
        // Adding activity 9 with isover 1 lets the retry succeed and show an ended activity, even
        // though caneroll is 1.
        StandIns.campus().list("activities").add(JsonParser.parseString("{\"aid\": 9, \"name\": \"冬季长跑\", \"caneroll\": 1,"
                + " \"isover\": 1, \"descript_t\": \"已结束\"}"));
        a.findViewById(R.id.btn_state_retry).performClick();
        Await.until(() -> text(a, R.id.common_tv_above).equals("冬季长跑"));
        assertEquals("已结束", text(a, R.id.common_tv_dest));
        // descript_t without a target: no "服务对象" section
        assertEquals(View.GONE, a.findViewById(R.id.section_left_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.common_tv_des2).getVisibility());
        a.findViewById(R.id.common_login_btn).performClick();
        // The toast is read without waiting, so refusing an ended activity happens synchronously
        // on the click.
        assertEquals("报名已结束!", ShadowToast.getTextOfLatestToast());
        // Removes activity 9 again, so the shared list is back to how this test found it.
        removeActivity("9");
    }

    @Test
    public void videoColumnsListAndPlay() {
        Activity a = Robolectric.buildActivity(ClubVideoListActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tab_slidebar);
        // The three column tabs are checked by joining their three texts in order.
        assertEquals(3, tabs.getChildCount());
        assertEquals("推荐讲座社团", ((TextView) tabs.getChildAt(0)).getText() + "" + ((TextView) tabs.getChildAt(1)).getText()
                + ((TextView) tabs.getChildAt(2)).getText());
        // Waits until the first page's fragment has a view and its list has an adapter.
        Await.until(() -> page(a, 0) != null && rows(page(a, 0)) != null);
        XListView list = (XListView) page(a, 0).findViewById(R.id.media_list);
        ListAdapter rows = rows(page(a, 0));
        assertEquals(2, rows.getCount());
        // Position 1 of the outer adapter is a header view, not counted in rows, so it shows a
        // different title from data row 0.
        View top = list.getAdapter().getView(1, null, list), row = rows.getView(0, null, list);
        assertEquals("开学典礼", ((TextView) top.findViewById(R.id.media_title)).getText().toString());
        assertEquals("校园十佳歌手决赛", ((TextView) row.findViewById(R.id.media_title)).getText().toString());
        assertEquals("92:05", ((TextView) row.findViewById(R.id.media_desc)).getText().toString());
        row.performClick();
        // Only the component and the two extras are compared, because Intent does not compare by
        // value.
        Intent play = next(a), want = VideoPlayActivity02.getIntent(a, "校园十佳歌手决赛", Campus.FILES + "clubs/v1.mp4");
        assertEquals(want.getComponent(), play.getComponent());
        assertEquals(want.getStringExtra("videourl"), play.getStringExtra("videourl"));
        assertEquals(want.getStringExtra("title"), play.getStringExtra("title"));
    }

    @Test
    public void pointColumnsProductsAndDetail() {
        Activity a = Robolectric.buildActivity(VSharePointActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tab_slidebar);
        // The tabs are counted only after the first page has loaded.
        Await.until(() -> page(a, 0) != null && rows(page(a, 0)) != null);
        assertEquals(2, tabs.getChildCount());
        assertEquals("虚拟", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListAdapter rows = rows(page(a, 0));
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, null);
        assertEquals("校园文化衫", ((TextView) row.findViewById(R.id.media_title)).getText().toString());
        assertEquals("300积分", ((TextView) row.findViewById(R.id.media_desc)).getText().toString());
        row.performClick();
        Intent detail = next(a);
        // A default of 0 tells a missing extra apart from the first product's id 1.
        assertEquals(1, detail.getIntExtra("id", 0));

        // Builds the detail screen from the captured intent, as the system would start it.
        Activity d = Robolectric.buildActivity(PointsDetailActivity1.class, detail).setup().get();
        Await.until(() -> text(d, R.id.points_name).equals("校园文化衫"));
        assertEquals("300积分", text(d, R.id.points_value));
        assertEquals("纯棉，S至XL码", text(d, R.id.points_descript));
        assertEquals("商品详情", text(d, R.id.text_title));
        // Back on the detail screen starts the points list again and finishes the detail.
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(VSharePointActivity.class.getName(), next(d).getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void bookTapOpensItsEpubUrl() {
        Activity a = Robolectric.buildActivity(BookListActivity.class).setup().get();
        // This screen has no pager, so the list is looked up from the window's decor view.
        Await.until(() -> rows(a.getWindow().getDecorView()) != null);
        ListAdapter rows = rows(a.getWindow().getDecorView());
        assertEquals(2, rows.getCount());
        // Row 1 is checked by joining its title and its description.
        View row = rows.getView(1, null, null);
        assertEquals("边城沈从文", ((TextView) row.findViewById(R.id.media_title)).getText() + ""
                + ((TextView) row.findViewById(R.id.media_desc)).getText());
        row.performClick();
        Intent view = next(a);
        // The book is handed to another app as an ACTION_VIEW intent whose data is the epub URL.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Campus.FILES + "clubs/book1.epub", view.getDataString());
    }

    @Test
    public void webDetailSendsTheSessionToItsHostAndBackWalksHistory() {
        // The session is stored before the activity is built, so the very first load carries it.
        ClientInfoConfig.getInstance(app).setSession("ses-1");
        Activity a = Robolectric.buildActivity(WebDetailActivity.class,
                WebDetailActivity.getIntent(app, "http://portal.example/a", "详情")).setup().get();
        WebView web = (WebView) a.findViewById(R.id.detail_webview);
        assertEquals("详情", text(a, R.id.text_title));
        // The initial load sends the session in the Session_App header.
        assertEquals("ses-1", shadowOf(web).getLastAdditionalHttpHeaders().get("Session_App"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/c");
        // After a link to another host, the last load carries no additional headers.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        // Each history entry pushed here lets the WebView report that it can go back.
        shadowOf(web).pushEntryToHistory("http://portal.example/a");
        // A link on the same host is loaded in place, with the session header again.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/b");
        assertEquals("http://portal.example/b", shadowOf(web).getLastLoadedUrl());
        assertEquals("ses-1", shadowOf(web).getLastAdditionalHttpHeaders().get("Session_App"));
        shadowOf(web).pushEntryToHistory("http://portal.example/b");
        // Back is consumed while history exists, and it calls goBack exactly once.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Moves the clock on by one second before the tap, as MainTestBase.tap does for every tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((ViewGroup) a.findViewById(R.id.layout_nav_item_left)).getChildAt(0).performClick();
        // The left nav button does not walk history; it finishes the activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectedCityIsStored() {
        Activity a = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        a.findViewById(R.id.chongqing).performClick();
        // The picked city is stored under "city" in the "location" preferences; mode 0 is
        // MODE_PRIVATE.
        assertEquals("重庆", app.getSharedPreferences("location", 0).getString("city", null));
        assertTrue(a.isFinishing());
    }
}
