/*
 * Tests of the model layer. They cover the path mapper that fills item fields from JSON or XML,
 * MiddleActivity's finishAll chain, TextUtil validation, the shared user-id and token storage, and
 * a full BaseClubRequestor round trip. Items declare slash-separated path rules in their
 * constructors, and parse() then copies and coerces the values found at those paths. The requestor
 * test runs against what stubs.StandIns.start() sets up and reads the reply through the same kind
 * of rule-based item.
 */
package com.tortemex.campus.model;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.tortemex.campus.Await;

import com.tortemex.campus.chb.SharedPreferenceUtils;
import com.tortemex.campus.chb.untils.TextUtil;
import com.tortemex.campus.lzh.MiddleActivity;
import com.tortemex.campus.mode.AdListItem;
import com.tortemex.campus.mode.BaseClubItem;
import com.tortemex.campus.mode.BookDownloadUrlItem;
import com.tortemex.campus.mode.VideoListItem;
import com.tortemex.campus.requestor.BaseClubRequestor;
import com.tortemex.campus.utils.ClientInfoConfig;
import com.tortemex.util.model.AbstractModel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelLibraryTest {

    @Test
    public void mapperFollowsPathsAndCoercesValues() throws Exception {
        VideoListItem page = new VideoListItem();
        // Values come in mixed types: errno "100" and id "7" are strings, durationtext 125 is a
        // number, and the second list entry has a non-numeric type and a null content.
        page.parse("{\"errno\":\"100\",\"errstr\":\"ok\",\"info\":{\"info\":{\"id\":\"7\",\"title\":\"Top\","
                + "\"type\":1,\"durationtext\":125},\"list\":[{\"id\":1,\"videourl\":\"http://v/a.mp4\",\"type\":0},"
                + "{\"id\":\"2\",\"type\":\"x\",\"content\":null}]}}");
        // The string errno becomes int 100, which getResultCode reports as SUCCESS.
        assertEquals(100, page.mErrno);
        assertEquals(BaseClubRequestor.VShareRequestResult.SUCCESS, page.getResultCode());
        assertEquals(7, page.mTopItem.mId);
        assertEquals("Top", page.mTopItem.mSeriesTitle);
        // The number 125 is mapped into a string field as "125".
        assertEquals("125", page.mTopItem.mTimeLength);
        assertEquals(VideoListItem.VideoItem.VideoType.TOPIC, page.mTopItem.getVideoType());
        assertEquals(2, page.mItems.size());
        VideoListItem.VideoItem first = (VideoListItem.VideoItem) page.mItems.get(0);
        VideoListItem.VideoItem second = (VideoListItem.VideoItem) page.mItems.get(1);
        assertEquals("http://v/a.mp4", first.mSource);
        // The string id "2" coerces to 2; fields with no usable value keep their defaults, so
        // mTopicId is 0 and mSeriesContent is null.
        assertEquals(2, second.mId);
        assertEquals(0, second.mTopicId);
        assertNull(second.mSeriesContent);

        AdListItem ads = new AdListItem();
        // errno 103 gives FAILED, yet the nested column and content lists are still mapped.
        ads.parse("{\"errno\":103,\"info\":[{\"code\":\"a1\",\"content\":[{\"imageurl\":\"u\",\"desc\":\"d\"}]}]}");
        assertEquals(BaseClubRequestor.VShareRequestResult.FAILED, ads.getResultCode());
        assertEquals("a1", ads.mColumnList.get(0).mCode);
        assertEquals("u", ads.mColumnList.get(0).mConent.get(0).mUrl);
        assertEquals("d", ads.mColumnList.get(0).mConent.get(0).mDes);

        BookDownloadUrlItem book = new BookDownloadUrlItem();
        // The same mapper follows XML element paths, and the surrounding whitespace is trimmed
        // from the URL text.
        book.parse("<result><code>0</code><epubURL> http://h/b.epub </epubURL></result>");
        assertEquals("http://h/b.epub", book.mEpubUrl);
    }

    /**
     * Because its onPause calls finishAll, pausing any instance finishes the Steps set up before
     * it.
     */
    public static class Step extends MiddleActivity {
        @Override
        public void setContentView() {
            // A bare View is enough content; initData and initViews stay empty so that only the
            // finishing behaviour is exercised.
            setContentView(new View(this));
        }

        @Override
        public void initData() {
        }

        @Override
        public void initViews() {
        }

        @Override
        protected void onPause() {
            super.onPause();
            finishAll();
        }
    }

    @Test
    public void finishAllClosesTheWholeChain() {
        Step region = Robolectric.buildActivity(Step.class).setup().get();
        Step university = Robolectric.buildActivity(Step.class).setup().get();
        assertFalse(region.isFinishing());
        // A third Step is set up and paused, and its finishAll must mark the first two as
        // finishing.
        Robolectric.buildActivity(Step.class).setup().pause();
        assertTrue(region.isFinishing());
        assertTrue(university.isFinishing());
    }

    @Test
    public void isValidateRejectsEmptyBlankAndNull() {
        assertFalse(TextUtil.isValidate(null));
        assertFalse(TextUtil.isValidate(""));
        assertFalse(TextUtil.isValidate("  "));
        // null + "" is the four-letter string "null", which must be rejected just like a real
        // null.
        assertFalse(TextUtil.isValidate(null + ""));
        assertTrue(TextUtil.isValidate("u42"));
    }

    @Test
    public void userIdAndTokenAreTheSharedPreferenceKeys() {
        // No uid is stored yet, so the read yields an empty string.
        assertEquals("", SharedPreferenceUtils.getString("uid"));
        Application app = RuntimeEnvironment.getApplication();
        ClientInfoConfig.getInstance(app).setUserId("u42");
        // getInstance(null) is called after an application-context call and is expected to store
        // the token under the "token" key that SharedPreferenceUtils reads.
        ClientInfoConfig.getInstance(null).setToken("t9");
        assertEquals("u42", SharedPreferenceUtils.getString("uid"));
        assertEquals("t9", SharedPreferenceUtils.getInstance(null).getString("token"));
        // A write through SharedPreferenceUtils is seen by ClientInfoConfig, so both work on the
        // same "uid" key.
        SharedPreferenceUtils.putString("uid", "");
        assertEquals("", ClientInfoConfig.getInstance(app).getUserId());
    }

    /**
     * Minimal item: each field is filled from its path under the reply root, e.g. mOfficialId from
     * info/officialid.
     */
    public static class VersionItem extends BaseClubItem {
        public String mUrl;
        public int mOfficialId;

        public VersionItem() {
            addMappingRuleField("mUrl", "info/url");
            addMappingRuleField("mOfficialId", "info/officialid");
        }
    }

    @Test
    public void requestorPostsSignedFormAndReportsOnMainThread() {
        stubs.StandIns.start();
        // Slot 0 holds "success" or the error code, and slot 1 holds whether onSuccess ran on the
        // main looper; an array lets the anonymous listener write both.
        final Object[] heard = new Object[2];
        BaseClubRequestor requestor = new BaseClubRequestor(RuntimeEnvironment.getApplication(),
                new AbstractModel.OnModelProcessListener() {
                    public void onProgress(AbstractModel model, int progress) {
                    }

                    public void onSuccess(AbstractModel model) {
                        heard[0] = "success";
                        heard[1] = Looper.myLooper() == Looper.getMainLooper();
                    }

                    public void onFailed(AbstractModel model, int errorCode) {
                        heard[0] = errorCode;
                    }
                }) {
            // These three overrides supply what a requestor needs: the method name, the item to
            // parse into and extra form parameters.
            protected String getMethod() {
                return "mzc.version.check";
            }

            protected BaseClubItem createItem() {
                return new VersionItem();
            }

            protected void addParams(List<NameValuePair> params) {
                params.add(new BasicNameValuePair("os", "1"));
            }
        };
        requestor.request();
        // request() returns before the reply arrives; the wait ends once either callback has
        // recorded a result.
        Await.until(() -> heard[0] != null);
        assertEquals("success", heard[0]);
        assertEquals(true, heard[1]);
        assertEquals(BaseClubRequestor.VShareRequestResult.SUCCESS, requestor.getLastRequestResult());
        VersionItem item = (VersionItem) requestor.getItem();
        // The values come from the reply set up by StandIns, mapped through VersionItem's rules.
        assertEquals(2, item.mOfficialId);
        assertTrue(item.mUrl.endsWith("/files/update.apk"));
    }
}
