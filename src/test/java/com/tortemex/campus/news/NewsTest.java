/*
 * Drives NewsActivity under Robolectric: switching tabs, reading list rows, paging, refreshing,
 * liking, and opening articles and videos. Expected values are read back from the news and
 * newslikes records of StandIns.campus() rather than hard-coded, so the assertions follow the seed
 * data. column switches the pager and waits for a column's first page. row maps a data id to its
 * on-screen child view, or null when it is off screen, and most waits poll with Await until a row
 * appears or disappears.
 */
package com.tortemex.campus.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.ImageDetailActivity;
import com.tortemex.campus.chb.NewsActivity;
import com.tortemex.campus.chb.VideoPlayActivity02;
import com.tortemex.campus.chb.entities.NewsList;
import com.tortemex.campus.chb.fragment.NewsListFragment;
import com.tortemex.campus.chb.untils.DeviceUtils;
import com.tortemex.campus.widget.ChildViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;
import stubs.campus.Campus;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Rebuilt in setUp for every test, after StandIns.start.
     */
    NewsActivity activity;

    @Before
    public void setUp() {
        StandIns.start();
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
    }

    /** Taps tab i and waits for its column's first page. */
    NewsListFragment column(int i) {
        ((LinearLayout) activity.findViewById(R.id.tab_slidebar)).getChildAt(i).performClick();
        // The click must have moved the pager to page i. The fragment is then taken from the
        // adapter's getItem for that index.
        ChildViewPager pager = (ChildViewPager) activity.findViewById(R.id.pager_content);
        assertEquals(i, pager.getCurrentItem());
        NewsListFragment f = (NewsListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // Waits until modules holds data and the first module's row is actually laid out, not
        // merely loaded.
        Await.until(() -> f.modules.size() > 0 && row(f, f.modules.get(0).getId()) != null);
        return f;
    }

    static JsonObject news(String id) {
        return StandIns.campus().find("news", "id", id);
    }

    /** The row on screen that shows the item, or null. */
    static View row(NewsListFragment f, String id) {
        for (int i = 0; i < f.listView.getChildCount(); i++) {
            // The -1 puts list position 1 at modules[0], one position ahead of the data, as for a
            // header row; for example, first visible 0 and child 1 give p = 0. Out-of-range p
            // skips header and footer children.
            int p = f.listView.getFirstVisiblePosition() + i - 1;
            if (p >= 0 && p < f.modules.size() && f.modules.get(p).getId().equals(id)) return f.listView.getChildAt(i);
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void columnsShowTheirCidsNews() {
        // cids and titles pair by index, so tab i must list only news whose cid is cids[i].
        String[] cids = {"3", "4", "8", "10"}, titles = {"行", "美", "娱", "讯"};
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tab_slidebar);
        assertEquals("资讯", text(activity.findViewById(R.id.navgationbar), R.id.text_title));
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            NewsListFragment f = column(i);
            List<String> want = new ArrayList<String>(), got = new ArrayList<String>();
            for (JsonElement e : StandIns.campus().list("news"))
                if (e.getAsJsonObject().get("cid").getAsString().equals(cids[i]) && want.size() < 5) want.add(e.getAsJsonObject().get("id").getAsString());
            for (NewsList n : f.modules) got.add(n.getId());
            assertEquals(want, got);
            // Checks the second item when there are at least two, otherwise the first.
            String shown = want.get(want.size() > 1 ? 1 : 0);
            assertEquals(news(shown).get("title").getAsString(), text(row(f, shown), R.id.title_tv));
        }
    }

    @Test
    public void listPagesToAllLoadedScrollsPastTypeTenAndRefreshes() {
        NewsListFragment f = column(0);
        XListView list = f.listView;
        // Tag visibility follows each item's tag value in the seed: hidden for news 1 and shown
        // for news 2.
        assertEquals(View.GONE, row(f, "1").findViewById(R.id.tags_tv).getVisibility());
        assertEquals(View.VISIBLE, row(f, "2").findViewById(R.id.tags_tv).getVisibility());
        // The list writes the count in half-width parentheses, unlike the full-width form shown
        // after a like.
        assertEquals("赞(" + news("2").get("like").getAsString() + ")", text(row(f, "2"), R.id.praise_tv));
        // The last adapter item is the footer. A first click loads the next page, bringing column
        // 0 to seven items, and a second click only sets the hint text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        Await.until(() -> f.modules.size() == 7);
        footer.performClick();
        assertEquals("已全部加载", text(footer, R.id.footer_hint_text));
        // Scrolling to position 7 brings news 7 on screen and pushes news 1 off.
        list.setSelection(7);
        Await.until(() -> row(f, "7") != null);
        assertNull(row(f, "1"));
        // A refresh reloads only the first page, so modules shrinks back to five and news 7
        // disappears.
        list.autoRefresh();
        Await.until(() -> f.modules.size() == 5 && row(f, "7") == null);
    }

    @Test
    public void rowOfUnknownTypeShowsItsTitle() {
        // A type 11 item with an empty img array in cid 10 (tab 3) must still render its title.
        StandIns.campus().list("news").add(Campus.obj("id", "12", "cid", "10", "type", "11", "tag", "0",
                "like", "0", "title", "讲座预告", "img", new String[0]));
        NewsListFragment f = column(3);
        Await.until(() -> row(f, "12") != null);
        assertEquals("讲座预告", text(row(f, "12"), R.id.title_tv));
    }

    @Test
    public void likeShowsOnTappedRowAndSecondLikeIsRefused() {
        NewsListFragment f = column(0);
        View tapped = row(f, "2");
        TextView praise = (TextView) tapped.findViewById(R.id.praise_tv);
        int before = news("2").get("like").getAsInt();
        praise.performClick();
        // After a successful like, the count is redrawn in full-width parentheses, one higher than
        // the stored count before the tap.
        Await.until(() -> praise.getText().toString().equals("赞（" + (before + 1) + "）"));
        assertEquals(R.drawable.ic_like_read, shadowOf(praise.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(before + 1, news("2").get("like").getAsInt());
        // The like record is stored under the news id together with this device's DeviceUtils id.
        assertEquals(DeviceUtils.getDevice(activity), StandIns.campus().find("newslikes", "id", "2").get("deviceId").getAsString());
        // Other rows keep their original text.
        assertEquals("赞(" + news("1").get("like").getAsString() + ")", text(row(f, "1"), R.id.praise_tv));
        // A second like from the same device is refused with a toast and leaves the count
        // unchanged.
        praise.performClick();
        Await.until(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, news("2").get("like").getAsInt());
    }

    @Test
    public void tapOpensArticleWithWhatNewsGetCarries() {
        NewsListFragment f = column(0);
        View r = row(f, "2");
        f.listView.performItemClick(r, f.listView.getPositionForView(r), 0);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", i.getStringExtra("newsId"));
        ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, i).setup().get();
        // The detail content arrives asynchronously, so this waits for content_tv before reading.
        Await.until(() -> d.findViewById(R.id.content_tv) != null);
        View zz = d.findViewById(R.id.zz);
        assertEquals(news("2").get("title").getAsString(), text(zz, R.id.title_tv));
        assertEquals(news("2").get("content").getAsString(), text(zz, R.id.content_tv));
        // pics_ll gets one child per img entry of the news record.
        assertEquals(news("2").getAsJsonArray("img").size(), ((LinearLayout) d.findViewById(R.id.pics_ll)).getChildCount());
    }

    @Test
    public void videoRowOpensPlayerWithTitleAndUrl() {
        NewsListFragment f = column(1);
        // News 8 sits in tab 1, and its h_one view starts the player rather than the article
        // screen.
        row(f, "8").findViewById(R.id.h_one).performClick();
        Intent i = shadowOf(activity).getNextStartedActivity();
        VideoPlayActivity02 v = Robolectric.buildActivity(VideoPlayActivity02.class, i).setup().get();
        assertEquals(news("8").get("title").getAsString(), text(v.findViewById(R.id.navgationbar), R.id.text_title));
        assertEquals(Campus.FILES + "news/gala.mp4", shadowOf((VideoView) v.findViewById(R.id.video_vv)).getVideoURIString());
    }
}
