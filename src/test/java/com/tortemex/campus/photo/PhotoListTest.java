/*
 * Tests the photo lists: the activity list, one activity's photos, the user's own activities, and
 * liked photos. It also covers failing requests and a refresh that overlaps loading more. setUp
 * calls StandIns.start and signs in. Two tests make requests fail by setting the socksProxyPort
 * system property, to a port that either refuses connections (a closed socket) or accepts and
 * later drops them. One of them then calls StandIns.start again before expecting requests to
 * succeed.
 */
package com.tortemex.campus.photo;

import static com.tortemex.campus.photo.Photo.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.Await;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.FlexibleActivity;
import com.tortemex.campus.chb.FlexibleDetailActivity;
import com.tortemex.campus.chb.FlexibleSearchActivity;
import com.tortemex.campus.chb.FlexibleSearchDetailActivity;
import com.tortemex.campus.chb.MyCollectionActivity;
import com.tortemex.campus.chb.MyFlexibleActivity;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;
import stubs.campus.Campus;

@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {
	@Before
	public void setUp() {
		StandIns.start();
		login();
	}

	/**
	 * Builds only the intent; the tests open the screens themselves.
	 */
	static Intent detail(String aid, String title) {
		return new Intent().putExtra("aid", aid).putExtra("title", title);
	}

	@Test
	public void activityListOpensAnActivity() {
		FlexibleActivity a = Robolectric.buildActivity(FlexibleActivity.class).setup().get();
		ListView lv = rows(a, 2);
		View open = row(lv, 0), over = row(lv, 1);
		assertEquals("我的毕业季", text(open, R.id.title_01_tv));
		// The counts come from the seed: the open activity has two members and two photos. The
		// over activity shows isOver_iv.
		assertEquals("2人参加", text(open, R.id.join_num_tv));
		assertEquals("2张照片", text(open, R.id.pic_num_tv));
		assertEquals(View.GONE, open.findViewById(R.id.isOver_iv).getVisibility());
		assertEquals("3张照片", text(over, R.id.pic_num_tv));
		assertEquals(View.VISIBLE, over.findViewById(R.id.isOver_iv).getVisibility());
		// The row of three pictures, recycled for the activity of two, shows no third picture.
		ImageView third = (ImageView) over.findViewById(R.id.c_three);
		// Waits until the third picture has really loaded. It then rebinds the same view with row
		// 0, the two-photo activity, and expects the placeholder back in that slot.
		Await.until(() -> shadowOf(third.getDrawable()).getCreatedFromResId() != R.drawable.ic_loading);
		lv.getAdapter().getView(lv.getHeaderViewsCount(), over, lv);
		assertEquals(R.drawable.ic_loading, shadowOf(third.getDrawable()).getCreatedFromResId());
		click(lv, 0);
		Intent i = started(a, FlexibleDetailActivity.class);
		assertEquals("2", i.getStringExtra("aid"));
		assertEquals("我的毕业季", i.getStringExtra("title"));
	}

	@Test
	public void failedRequestIsFollowedByASuccessfulRefresh() throws Exception {
		// Binding port 0 and closing the socket yields a port nothing listens on, so connections
		// through it fail.
		ServerSocket s = new ServerSocket(0);
		s.close();
		System.setProperty("socksProxyPort", "" + s.getLocalPort());
		FlexibleActivity a = Robolectric.buildActivity(FlexibleActivity.class).setup().get();
		// A failure shows net_work_error on the activity list and request_failed on the detail
		// screen.
		Await.until(() -> a.getString(R.string.net_work_error).equals(ShadowToast.getTextOfLatestToast()));
		ActivityController<FlexibleDetailActivity> d = Robolectric.buildActivity(FlexibleDetailActivity.class, detail("1", "校园春色")).setup();
		Await.until(() -> a.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
		StandIns.start();
		((XListView) list(a)).autoRefresh();
		rows(a, 2);
		d.pause().resume();
		rows(d.get(), 3);
	}

	@Test
	public void failuresAfterTheScreensAreLeftOnlyToast() throws Exception {
		ServerSocket s = new ServerSocket(0); // takes the connections and fails them when closed
		System.setProperty("socksProxyPort", "" + s.getLocalPort());
		ActivityController<FlexibleSearchActivity> sc = Robolectric.buildActivity(FlexibleSearchActivity.class).setup();
		((EditText) sc.get().findViewById(R.id.search_edt)).setText("阿杰");
		sc.get().findViewById(R.id.search_btn).performClick();
		ActivityController<FlexibleSearchDetailActivity> dc = Robolectric.buildActivity(FlexibleSearchDetailActivity.class, detail("22", "阿杰")).setup();
		// Both screens are destroyed before the socket drops the pending requests. The wait passes
		// once both failure toasts have still been shown.
		sc.pause().stop().destroy();
		dc.pause().stop().destroy();
		s.close();
		Await.until(() -> ShadowToast.showedToast(sc.get().getString(R.string.net_work_error))
				&& ShadowToast.showedToast(sc.get().getString(R.string.request_failed)));
	}

	@Test
	public void refreshWhileMoreLoadKeepsEveryPage() {
		Campus c = StandIns.campus();
		// Seed plus these gives 6 activities and 10 more photos for userid 22; the first page
		// shows 5 activities.
		for (int k = 3; k <= 6; k++) c.list("showpic_activities").add(Campus.obj("id", k, "title", "活动" + k, "endTime", "2030-01-01"));
		for (int k = 6; k <= 15; k++) c.list("showpic_images").add(Campus.obj("id", k, "aid", 2, "userid", 22, "image", "p4.png"));
		FlexibleActivity a = Robolectric.buildActivity(FlexibleActivity.class).setup().get();
		rows(a, 5);
		((XListView.IXListViewListener) a.getSupportFragmentManager().findFragmentById(R.id.list_fl)).onLoadMore();
		((XListView) list(a)).autoRefresh();
		Await.until(() -> rows(list(a)) == 6);
		assertEquals("校园春色", text(row(list(a), 5), R.id.title_01_tv));
		ActivityController<FlexibleSearchDetailActivity> dc = Robolectric.buildActivity(FlexibleSearchDetailActivity.class, detail("22", "阿杰")).setup();
		// The first page of the search detail shows 10 photos, and after the next page it must
		// reach 12.
		rows(dc.get(), 10);
		synchronized (c) { // the stand-in answers the next page after the screen has resumed
			((XListView.IXListViewListener) dc.get().getSupportFragmentManager().findFragmentById(R.id.list_fl)).onLoadMore();
			dc.pause().resume();
		}
		Await.until(() -> rows(list(dc.get())) == 12);
	}

	@Test
	public void photosOfAnActivity() {
		FlexibleDetailActivity a = Robolectric.buildActivity(FlexibleDetailActivity.class, detail("1", "校园春色")).setup().get();
		ListView lv = rows(a, 3);
		// Header texts are read from the whole window, not from a list row.
		assertEquals("拍下校园里的春天", text(a.getWindow().getDecorView(), R.id.desc_tv));
		assertEquals("活动日期：2026-03-01——2026-04-30", text(a.getWindow().getDecorView(), R.id.flexible_time_tv));
		View r = row(lv, find(lv, R.id.image_desc_tv, "樱花开了"));
		assertEquals("小红", text(r, R.id.name_tv));
		assertEquals("赞(2)", text(r, R.id.praise_tv));
		assertEquals("评论(1)", text(r, R.id.commit_tv));
		assertEquals("小明", text(row(lv, find(lv, R.id.image_desc_tv, "湖边的柳树")), R.id.name_tv));
		// Tapping the add-photo view for activity 1 only shows the game_over toast.
		a.findViewById(R.id.photo_iv).performClick();
		assertEquals(a.getString(R.string.game_over), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myActivitiesListsWhereIPosted() {
		MyFlexibleActivity a = Robolectric.buildActivity(MyFlexibleActivity.class).setup().get();
		// Lists the activities user 1 posted in; tapping the second opens activity 1.
		ListView lv = rows(a, 2);
		assertEquals("我的毕业季", text(row(lv, 0), R.id.title_01_tv));
		assertEquals("2张照片", text(row(lv, 0), R.id.pic_num_tv));
		assertEquals("校园春色", text(row(lv, 1), R.id.title_01_tv));
		click(lv, 1);
		assertEquals("1", started(a, FlexibleDetailActivity.class).getStringExtra("aid"));
	}

	@Test
	public void myCollectionListsTheLikedPhotos() {
		// The liked photo opens its own activity's detail screen with that activity's id and
		// title.
		MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView lv = rows(a, 1);
		int i = find(lv, R.id.image_desc_tv, "樱花开了");
		assertEquals("小红", text(row(lv, i), R.id.name_tv));
		click(lv, i);
		Intent d = started(a, FlexibleDetailActivity.class);
		assertEquals("1", d.getStringExtra("aid"));
		assertEquals("校园春色", d.getStringExtra("title"));
	}
}
