/*
 * Checks library widgets the app uses, built directly under Robolectric: XListView hint texts and
 * listener calls, StateView showing an error state whose retry reports an action code, the order
 * of FlatToggleButton's state flip and its click listener, and NavgationbarView with the library R
 * classes resolving the app's resources. The widgets are built on the application context. The
 * navigation bar test is the one exception: it builds an activity so that its back item has
 * something to finish.
 */
package com.tortemex.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.privira.pulltorefresh.widget.XListView;
import com.tortemex.campus.R;
import com.tortemex.campus.widget.FlatToggleButton;
import com.tortemex.campus.widget.state.ErrorRequestState;
import com.tortemex.campus.widget.state.ProcessingRequestState;
import com.tortemex.util.ui.NavgationbarView;
import com.tortemex.util.ui.StateView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiLibraryTest {
    /**
     * Application context shared by the widgets that need no activity.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void xListViewRefreshesAndLoadsMore() {
        final List<String> calls = new ArrayList<String>();
        XListView list = new XListView(c);
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        list.setAdapter(new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The header is position 0 and the footer the last position of the wrapping adapter.
        View header = adapter.getView(0, null, list), footer = adapter.getView(adapter.getCount() - 1, null, list);
        TextView headerHint = (TextView) header.findViewById(R.id.header_hint_text);
        TextView footerHint = (TextView) footer.findViewById(R.id.footer_hint_text);

        // autoRefresh calls onRefresh at once and switches the header hint to loading until
        // stopRefresh.
        list.autoRefresh();
        assertEquals(Arrays.asList("refresh"), calls);
        assertEquals("正在加载...", headerHint.getText().toString());
        list.stopRefresh();
        assertEquals("下拉刷新", headerHint.getText().toString());

        footer.performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
        list.setLoadAllState();
        assertEquals("已全部加载", footerHint.getText().toString());
        // The footer still calls onLoadMore after setLoadAllState, and stopLoadMore sets the hint
        // back to 查看更多.
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
        list.stopLoadMore();
        assertEquals("查看更多", footerHint.getText().toString());
    }

    @Test
    public void errorStateRetryFires201() {
        final List<Integer> actions = new ArrayList<Integer>();
        StateView stateView = new StateView(c);
        // The retry button passes action code 201 to this listener.
        ErrorRequestState error = new ErrorRequestState(c, actions::add);
        stateView.setState(new ProcessingRequestState(c));
        // The processing state is dismissed first, so the visibility check shows that setting the
        // error state makes the view visible again.
        stateView.dismiss();
        stateView.setState(error);
        assertEquals(View.VISIBLE, stateView.getVisibility());
        stateView.findViewById(R.id.btn_state_retry).performClick();
        assertEquals(Arrays.asList(201), actions);
    }

    @Test
    public void flatToggleFlipsBeforeTheListener() {
        final FlatToggleButton toggle = new FlatToggleButton(c);
        final List<Boolean> seen = new ArrayList<Boolean>();
        // The listener reads the state after the flip, so the first click sees true and the second
        // false.
        toggle.setOnClickListener(v -> seen.add(toggle.isChecked()));
        toggle.performClick();
        toggle.performClick();
        assertEquals(Arrays.asList(true, false), seen);
        assertFalse(toggle.isFocusable());
    }

    @Test
    public void libraryRClassesReachThePinnedResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavgationbarView bar = new NavgationbarView(activity);
        bar.setTitle("视频");
        assertEquals("视频", ((TextView) bar.findViewById(R.id.text_title)).getText().toString());
        bar.setBackItem(activity);
        ((android.view.ViewGroup) bar.findViewById(R.id.layout_nav_item_left)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // The app's R and the library's R give the same id value for divider_navigation.
        assertEquals(R.id.divider_navigation, com.tortemex.android.R.id.divider_navigation);
        // The library's string id resolves to the same entry name in the app's resources.
        assertEquals("footer_hint_load_all",
                c.getResources().getResourceEntryName(com.privira.pulltorefresh.R.string.footer_hint_load_all));
    }
}
