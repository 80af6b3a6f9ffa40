/*
 * Shows one column of news as a paged list with several row layouts, and lets the user open an
 * entry or like it. onRefresh and onLoadMore call newsRequest, which posts a signed request for
 * five entries of column cid and appends the returned entries to modules. getAdapterCount,
 * getAdapterItem, getListItemViewType and getViewAtPosition all read that same list.
 * getListItemViewType maps each entry's server type string to one of ten row layouts.
 * getViewAtPosition inflates or reuses that layout through a holder, sizes it to the screen width,
 * loads its images, and binds the title, tag badge and like count. A tap opens the detail screen,
 * the video player, or sends likeRequest; all of these use mActivity, cid and modules, which are
 * set in onAttach and onCreate.
 */
package com.tortemex.campus.chb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.campus.R;
import com.tortemex.campus.chb.ImageDetailActivity;
import com.tortemex.campus.chb.VideoPlayActivity02;
import com.tortemex.campus.chb.entities.NewsEntity;
import com.tortemex.campus.chb.entities.NewsList;
import com.tortemex.campus.chb.untils.Constants;
import com.tortemex.campus.chb.untils.DeviceUtils;
import com.tortemex.campus.chb.untils.OauthSign;
import com.tortemex.campus.chb.untils.ToastUtils;
import com.tortemex.campus.chb.untils.Trace;
import com.tortemex.campus.chb.untils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The adapter-facing methods are overrides called by the base class. The two request methods
 * change modules, paging state and like labels, which those adapter calls then read.
 */
public class NewsListFragment extends BaseListviewFragment {
    /**
     * View type codes for the ten row layouts. Each value lies between 1 and 10 and no two are
     * equal, which the count of 11 in getItemViewTypeCount depends on.
     */
    private static final int TYPE_H = 7;
    private static final int TYPE_A = 1;
    private static final int TYPE_B = 2;
    private static final int TYPE_C = 3;
    private static final int TYPE_D = 4;
    private static final int TYPE_E = 5;
    private static final int TYPE_F = 8;
    private static final int TYPE_N = 6;
    private static final int TYPE_I = 9;
    private static final int TYPE_M = 10;
    /**
     * Entries of the column in display order. newsRequest appends each page, onRefresh clears it,
     * and every adapter method and click handler indexes into it, so its size is the row count.
     */
    public ArrayList<NewsList> modules;
    private DisplayImageOptions options;
    /**
     * Next page number from the latest list response that had an info object, or 0 when that
     * response had none. onLoadMore reads it to choose between another request and loadAll.
     */
    private int nextpage = 0;
    /**
     * Page number of the most recent list request, starting at 1. onRefresh resets it and
     * onLoadMore increments it, so a refresh followed by two loads requests pages 1, 2 and 3 in
     * turn.
     */
    private int page = 1;
    /**
     * Column id sent with each list request. onItemClick parses it as an int, so it has to be a
     * decimal number string.
     */
    private String cid;
    /**
     * Activity from onAttach, used for inflation, toasts, the device id and intents. It stays null
     * until the fragment is attached.
     */
    private Activity mActivity;
    private NewsListFragment newsListFragment;
    /**
     * Result flag for likeRequest. It is reset to false on each call and set to true only by a
     * like response with the success errno.
     */
    private Boolean isSuccess = false;
    /**
     * Entry bound by the most recent getViewAtPosition call. The click listeners do not use it;
     * they read modules at their own position instead.
     */
    private NewsList module;
    /**
     * Like label of the most recently bound row. Each getViewAtPosition call reassigns it, so it
     * never refers to an older row.
     */
    private TextView praise_tv;

    /**
     * The system uses this constructor when it recreates the fragment. cid then comes back in
     * onCreate from the arguments that the other constructor set.
     */
    public NewsListFragment() {

    }

    /**
     * Gives the fragment the column id that every request and click handler reads, and keeps it in
     * the arguments for a recreated fragment.
     */
    public NewsListFragment(String cid) {
        super();
        this.cid = cid;
        Bundle args = new Bundle();
        args.putString("cid", cid);
        setArguments(args);
    }

    /**
     * Keeps the activity before onCreate or any request runs, because mActivity is the context for
     * every view, toast and intent in this class.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Builds a new fragment through the one-argument constructor, so the cid is also stored in its
     * arguments. The new fragment is kept in this instance's newsListFragment field and then
     * returned.
     */
    public NewsListFragment newInstance(String cid) {
        newsListFragment = new NewsListFragment(cid);
        return newsListFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes cid from the arguments, which the one-argument constructor stores. A fragment made
        // only with the no-argument constructor, with no arguments set, has getArguments()
        // returning null at this point.
        cid = getArguments().getString("cid");
        // The list is created here, so once onCreate has run the adapter methods see an empty list
        // rather than none. getAdapterCount still guards the null case for calls that come
        // earlier.
        modules = new ArrayList<NewsList>();
        // One option set serves every row image. The same loading drawable is shown while loading,
        // for an empty URI and on failure. Images are cached in memory and on disc, and EXIF
        // orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loading)
                .showImageForEmptyUri(R.drawable.ic_loading)
                .showImageOnFail(R.drawable.ic_loading).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();

    }

    /**
     * Starts the column over from page 1. The list is cleared before the request is sent, so the
     * rows are empty until the response appends page 1. nextpage keeps its old value until that
     * response sets it.
     */
    public void onRefresh() {
        Trace.d("onRefresh");
        page = 1;
        modules.clear();
        newsRequest(cid, page);
    }

    /**
     * Loads the next page while the last response reported one. For example, after page 3 with
     * nextpage 4, page becomes 4 and is requested. With nextpage 0, page is left as it is and no
     * request is sent.
     */
    public void onLoadMore() {
        Trace.d("onLoadMore");
        if (nextpage != 0) {
            page++;
            newsRequest(cid, page);
        } else {

            // Reached only when nextpage is 0, that is, when the last response had no next page or
            // no next page value.
            loadAll();
        }
    }

    /**
     * One field per holder type, shared by every getViewAtPosition call. Each call sets only the
     * field for its own row type, either to a new holder or to the one tagged on the recycled
     * view. The bind code and the image listeners read these fields.
     */
    private ConsulHolderA holdera = null;

    private ConsulHolderB holderb = null;

    private ConsulHolderC holderc = null;

    private ConsulHolderD holderd = null;

    private ConsulHolderE holdere = null;

    private ConsulHolderF holderf = null;

    private ConsulHolderH holderh = null;

    private ConsulHolderI holderI = null;

    private ConsulHolderM holderM = null;

    private ConsulHolderN holderN = null;

    /**
     * Opens the detail screen for the tapped entry after passing its column name to
     * mobclickColumn.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The list position is one above the index into modules, so position 1 opens
        // modules.get(0). getViewAtPosition, by contrast, indexes modules with the position
        // unchanged.
        String id = modules.get(position - 1).getId();
        String title = modules.get(position - 1).getTitle();
        String columnName = "";
        // Only cid values 3, 4, 8 and 10 set a column name. Every other value, listed or not,
        // leaves columnName empty. A cid that is not a decimal integer makes parseInt throw
        // NumberFormatException before the detail screen opens.
        switch (Integer.parseInt(cid)) {
            case 3:
                columnName = "行";
                break;
            case 4:
                columnName = "美";
                break;
            case 8:
                columnName = "娱";
                break;
            case 10:
                columnName = "讯";
                break;
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            default:
                break;
        }
        mobclickColumn(mActivity, columnName);
        // The detail screen receives the id and title read from the entry above.
        goDetailActivity(id, title);
    }

    /**
     * CutPasteId is a lint check on repeated findViewById ids. The branches below look up the same
     * ids, such as title_tv, praise_tv and f_one, in different layouts.
     */
    @SuppressLint("CutPasteId")
    @Override
    public View getViewAtPosition(final int position, View convertView,
                                  ViewGroup parent) {

        // The type decides both the layout inflated and the binding used below. The cast in the
        // reuse branch therefore works only when a recycled view carries the holder class of this
        // same type.
        final int type = getListItemViewType(position);
        // A new row is inflated and its views are looked up once into a fresh holder. The holder
        // is then stored as the view's tag, so a later reuse of the view can skip these lookups.
        if (convertView == null) {
            switch (type) {
                case TYPE_A:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_a, null);
                    holdera = new ConsulHolderA();
                    holdera.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holdera.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holdera.mAImage1 = (ImageView) convertView.findViewById(R.id.a_one);
                    holdera.mAImage2 = (ImageView) convertView.findViewById(R.id.a_two);
                    holdera.mAImage3 = (ImageView) convertView.findViewById(R.id.a_three);

                    holdera.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holdera);
                    // Container height scales with screen width against a base width of 720, and
                    // the width fills the parent. A 1080 pixel wide screen gives 1080 / 720 * 500
                    // = 750 pixels. A 1000 pixel wide screen gives 694.44, which the int cast cuts
                    // to 694.
                    holdera.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *500)));
                    break;
                case TYPE_B:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_b, null);
                    holderb = new ConsulHolderB();
                    holderb.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderb.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holderb.mBImage1 = (ImageView) convertView.findViewById(R.id.b_one);
                    holderb.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderb);
                    // Same scaling with a base height of 530, which gives 795 pixels on a 1080
                    // pixel wide screen.
                    holderb.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *530)));

                    break;
                case TYPE_C:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_c, null);
                    holderc = new ConsulHolderC();
                    holderc.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderc.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holderc.mLinearLayouta = (ViewGroup)convertView.findViewById(R.id.consult_item_layouta);
                    holderc.mCImage1 = (ImageView) convertView.findViewById(R.id.c_one);
                    holderc.mCImage2 = (ImageView) convertView.findViewById(R.id.c_two);
                    holderc.mCImage3 = (ImageView) convertView.findViewById(R.id.c_three);
                    holderc.mCImage4 = (ImageView) convertView.findViewById(R.id.c_four);

                    holderc.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderc);
                    // Both containers of this layout get the same scaled height from base 330,
                    // which is 495 pixels on a 1080 pixel wide screen.
                    holderc.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *330)));
                    holderc.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *330)));
                    break;
                case TYPE_D:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_d, null);
                    holderd = new ConsulHolderD();
                    holderd.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderd.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holderd.mLinearLayouta = (ViewGroup)convertView.findViewById(R.id.consult_item_layouta);
                    holderd.mLinearLayoutb = (ViewGroup)convertView.findViewById(R.id.consult_item_layoutb);
                    holderd.mDImage1 = (ImageView) convertView.findViewById(R.id.d_one);
                    holderd.mDImage2 = (ImageView) convertView.findViewById(R.id.d_two);
                    holderd.mDImage3 = (ImageView) convertView.findViewById(R.id.d_three);

                    holderd.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderd);
                    // The three containers take base heights 284, 280 and 294. On a 720 pixel wide
                    // screen they get exactly those sizes; on a 1440 pixel wide screen they get
                    // twice them.
                    holderd.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *284)));
                    holderd.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *280)));
                    holderd.mLinearLayoutb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *294)));
                    break;
                case TYPE_E:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_e, null);
                    holdere = new ConsulHolderE();
                    holdere.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holdere.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holdere.mEImage1 = (ImageView) convertView.findViewById(R.id.e_one);
                    holdere.mEImage2 = (ImageView) convertView.findViewById(R.id.e_two);

                    holdere.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holdere);
                    // Base 680 gives the tallest container in the list: 1020 pixels on a 1080
                    // pixel wide screen.
                    holdere.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *680)));
                    break;
                // Type 6 inflates its own layout but uses the f_one to f_three image ids and the
                // same 330 and 482 base heights as the TYPE_F branch.
                case TYPE_N:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_n, null);
                    holderN = new ConsulHolderN();
                    holderN.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderN.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holderN.mLinearLayouta = (ViewGroup)convertView.findViewById(R.id.consult_item_layouta);
                    holderN.mFImage1 = (ImageView) convertView.findViewById(R.id.f_one);
                    holderN.mFImage2 = (ImageView) convertView.findViewById(R.id.f_two);
                    holderN.mFImage3 = (ImageView) convertView.findViewById(R.id.f_three);

                    holderN.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderN);
                    holderN.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *330)));
                    holderN.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *482)));
                    break;
                case TYPE_H:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_h, null);
                    holderh = new ConsulHolderH();
                    holderh.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderh.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holderh.mHImage1 = (ImageView) convertView.findViewById(R.id.h_one);
                    holderh.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderh);
                    holderh.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *500)));
                    break;
                case TYPE_F:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_f, null);
                    holderf = new ConsulHolderF();
                    holderf.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderf.mLinearLayout = (ViewGroup)convertView.findViewById(R.id.consult_item_layout);
                    holderf.mLinearLayouta = (ViewGroup)convertView.findViewById(R.id.consult_item_layouta);
                    holderf.mFImage1 = (ImageView) convertView.findViewById(R.id.f_one);
                    holderf.mFImage2 = (ImageView) convertView.findViewById(R.id.f_two);
                    holderf.mFImage3 = (ImageView) convertView.findViewById(R.id.f_three);

                    holderf.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderf);
                    holderf.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *330)));
                    holderf.mLinearLayouta.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *482)));
                    break;
                case TYPE_I:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_i, null);
                    holderI = new ConsulHolderI();
                    holderI.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderI.main_lv = (ViewGroup)convertView.findViewById(R.id.main_lv);
                    holderI.one_lv = (ViewGroup)convertView.findViewById(R.id.one_lv);
                    holderI.two_lv = (ViewGroup)convertView.findViewById(R.id.two_lv);
                    holderI.three_lv = (ViewGroup)convertView.findViewById(R.id.three_lv);
                    // This layout reuses ids from other layouts. Images one to four are d_one,
                    // f_one, f_two and d_three, in that order, and they are bound to imgurl1 to
                    // imgurl4 respectively.
                    holderI.mImage1 = (ImageView) convertView.findViewById(R.id.d_one);
                    holderI.mImage2 = (ImageView) convertView.findViewById(R.id.f_one);
                    holderI.mImage3 = (ImageView) convertView.findViewById(R.id.f_two);
                    holderI.mImage4 = (ImageView) convertView.findViewById(R.id.d_three);

                    holderI.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderI);
                    // Only the three inner groups are sized, each from base 254, which is 381
                    // pixels on a 1080 pixel wide screen. main_lv is looked up but keeps the
                    // height its layout gives it.
                    holderI.one_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *254)));
                    holderI.two_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *254)));
                    holderI.three_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *254)));
                    break;
                case TYPE_M:
                    convertView = LayoutInflater.from(mActivity).inflate(
                            R.layout.item_list_m, null);
                    holderM = new ConsulHolderM();
                    holderM.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                    holderM.one_lv = (ViewGroup)convertView.findViewById(R.id.one_lv);
                    holderM.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
                    convertView.setTag(holderM);
                    // Type 10 and any unmatched type string share this title-only layout. Its
                    // one_lv group is sized from base 284.
                    holderM.one_lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            (int) ((Utility.getScreenWidth(mActivity) / 720.0f) *284)));
                    break;
                default:
                    break;
            }

        } else {
            // A recycled view already holds its holder as its tag. The matching field is pointed
            // at that holder, so the bind code below uses the same field for new and reused rows.
            switch (type) {
                case TYPE_A:
                    holdera = (ConsulHolderA) convertView.getTag();
                    break;
                case TYPE_B:
                    holderb = (ConsulHolderB) convertView.getTag();
                    break;
                case TYPE_C:
                    holderc = (ConsulHolderC) convertView.getTag();
                    break;
                case TYPE_D:
                    holderd = (ConsulHolderD) convertView.getTag();
                    break;
                case TYPE_E:
                    holdere = (ConsulHolderE) convertView.getTag();
                    break;
                case TYPE_N:
                    holderN = (ConsulHolderN) convertView.getTag();
                    break;
                case TYPE_H:
                    holderh = (ConsulHolderH) convertView.getTag();
                    break;
                case TYPE_F:
                    holderf = (ConsulHolderF) convertView.getTag();
                    break;
                case TYPE_I:
                    holderI = (ConsulHolderI) convertView.getTag();
                    break;
                case TYPE_M:
                    holderM = (ConsulHolderM) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        // Binding reads the entry at the position itself, without the minus one that onItemClick
        // applies.
        module = modules.get(position);
        // tags_tv and praise_tv are looked up on every call instead of being kept in the holder.
        // Every row layout therefore needs both ids, with tags_tv as an ImageView.
        ImageView tags_iv = (ImageView) convertView.findViewById(R.id.tags_tv);

        // The tag string is parsed as an int. 0 hides the badge; 1 to 6 each set a badge drawable
        // and show it. Any other number matches no case and leaves the badge as the recycled view
        // last had it. A non-numeric tag makes parseInt throw.
        switch (Integer.parseInt(module.getTag())){
            case 0:
                tags_iv.setVisibility(View.GONE);
                break;
            case 1:
                tags_iv.setBackgroundResource(R.drawable.ic_state_hot);
                tags_iv.setVisibility(View.VISIBLE);
                break;
            case 2:
                tags_iv.setBackgroundResource(R.drawable.ic_state_extend);
                tags_iv.setVisibility(View.VISIBLE);
                break;
            case 3:
                tags_iv.setBackgroundResource(R.drawable.ic_state_sole);
                tags_iv.setVisibility(View.VISIBLE);
                break;
            case 4:
                tags_iv.setBackgroundResource(R.drawable.ic_state_flexible);
                tags_iv.setVisibility(View.VISIBLE);
                break;
            case 5:
                tags_iv.setBackgroundResource(R.drawable.ic_state_gif);
                tags_iv.setVisibility(View.VISIBLE);
                break;
            case 6:
                tags_iv.setBackgroundResource(R.drawable.ic_state_video);
                tags_iv.setVisibility(View.VISIBLE);
                break;
        }
        // Each case binds the title, then binds each image slot of the layout to one imgurl field
        // in order: slot one gets imgurl1, slot two gets imgurl2, and so on.
        switch (type) {
            case TYPE_A:
                holdera.title_tv.setText(module.getTitle());

                // The URL becomes the image view's tag before the load starts. The listener can
                // then check whether the view still belongs to this URL when the bitmap arrives. A
                // view already reused for another row carries the newer URL, so the older bitmap
                // is not set on it.
                holdera.mAImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holdera.mAImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // The listener reads the holdera field when it fires, and by then
                                // the field holds whichever type A holder the latest
                                // getViewAtPosition call stored. If the tag is null, equals
                                // returns false and no bitmap is set.
                                if (imageUri.equals(holdera.mAImage1.getTag())) {
                                    holdera.mAImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holdera.mAImage2.setTag(module.getImgurl2());
                imageLoader.displayImage(module.getImgurl2(),
                        holdera.mAImage2, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holdera.mAImage2.getTag())) {
                                    holdera.mAImage2.setImageBitmap(loadedImage);
                                }
                            }
                        });

                holdera.mAImage3.setTag(module.getImgurl3());
                imageLoader.displayImage(module.getImgurl3(),
                        holdera.mAImage3, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holdera.mAImage3.getTag())) {
                                    holdera.mAImage3.setImageBitmap(loadedImage);
                                }
                            }
                        });
                break;
            case TYPE_B:
                // A single image slot, bound the same way as the TYPE_A slots.
                holderb.title_tv.setText(module.getTitle());
                holderb.mBImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holderb.mBImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderb.mBImage1.getTag())) {
                                    holderb.mBImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                break;
            case TYPE_C:
                // Four image slots, bound to imgurl1 through imgurl4.
                holderc.title_tv.setText(module.getTitle());

                holderc.mCImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holderc.mCImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderc.mCImage1.getTag())) {
                                    holderc.mCImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderc.mCImage2.setTag(module.getImgurl2());
                imageLoader.displayImage(module.getImgurl2(),
                        holderc.mCImage2, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderc.mCImage2.getTag())) {
                                    holderc.mCImage2.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderc.mCImage3.setTag(module.getImgurl3());
                imageLoader.displayImage(module.getImgurl3(),
                        holderc.mCImage3, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderc.mCImage3.getTag())) {
                                    holderc.mCImage3.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderc.mCImage4.setTag(module.getImgurl4());
                imageLoader.displayImage(module.getImgurl4(),
                        holderc.mCImage4, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderc.mCImage4.getTag())) {
                                    holderc.mCImage4.setImageBitmap(loadedImage);
                                }
                            }
                        });
                break;
            case TYPE_D:
                // Three image slots, bound to imgurl1 through imgurl3, inside the three containers
                // sized when the row was built.
                holderd.title_tv.setText(module.getTitle());

                holderd.mDImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holderd.mDImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderd.mDImage1.getTag())) {
                                    holderd.mDImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderd.mDImage2.setTag(module.getImgurl2());
                imageLoader.displayImage(module.getImgurl2(),
                        holderd.mDImage2, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderd.mDImage2.getTag())) {
                                    holderd.mDImage2.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderd.mDImage3.setTag(module.getImgurl3());
                imageLoader.displayImage(module.getImgurl3(),
                        holderd.mDImage3, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderd.mDImage3.getTag())) {
                                    holderd.mDImage3.setImageBitmap(loadedImage);
                                }
                            }
                        });
                break;
            case TYPE_E:
                // Two image slots, bound to imgurl1 and imgurl2.
                holdere.title_tv.setText(module.getTitle());

                holdere.mEImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holdere.mEImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holdere.mEImage1.getTag())) {
                                    holdere.mEImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holdere.mEImage2.setTag(module.getImgurl2());
                imageLoader.displayImage(module.getImgurl2(),
                        holdere.mEImage2, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holdere.mEImage2.getTag())) {
                                    holdere.mEImage2.setImageBitmap(loadedImage);
                                }
                            }
                        });

                break;

            case TYPE_N:
                // Same three-slot binding as TYPE_F, done through the type 6 holder.
                holderN.title_tv.setText(module.getTitle());

                holderN.mFImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holderN.mFImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderN.mFImage1.getTag())) {
                                    holderN.mFImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderN.mFImage2.setTag(module.getImgurl2());
                imageLoader.displayImage(module.getImgurl2(),
                        holderN.mFImage2, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderN.mFImage2.getTag())) {
                                    holderN.mFImage2.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderN.mFImage3.setTag(module.getImgurl3());
                imageLoader.displayImage(module.getImgurl3(),
                        holderN.mFImage3, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderN.mFImage3.getTag())) {
                                    holderN.mFImage3.setImageBitmap(loadedImage);
                                }
                            }
                        });

                break;
            case TYPE_H:

                // Concatenating an empty string turns a null title into the text "null" rather
                // than passing null to setText.
                holderh.title_tv.setText(module.getTitle() + "");

                holderh.mHImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holderh.mHImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderh.mHImage1.getTag())) {
                                    holderh.mHImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                // A new listener replaces the previous one each time the view is bound. A reused
                // view therefore opens the video of the row it currently shows.
                holderh.mHImage1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The entry is read from modules at tap time, using the final position
                        // captured at bind time, rather than from the module field, which later
                        // binds overwrite.
                        NewsList mNewsList = modules.get(position);

                        // Starts the video player with the entry's title and videourl, through the
                        // intent that VideoPlayActivity02.getIntent builds.
                        mActivity.startActivity(VideoPlayActivity02.getIntent(mActivity, mNewsList.getTitle(), mNewsList.getVideourl()));
                    }
                });
                break;

            case TYPE_F:
                holderf.title_tv.setText(module.getTitle());

                holderf.mFImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holderf.mFImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderf.mFImage1.getTag())) {
                                    holderf.mFImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderf.mFImage2.setTag(module.getImgurl2());
                imageLoader.displayImage(module.getImgurl2(),
                        holderf.mFImage2, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderf.mFImage2.getTag())) {
                                    holderf.mFImage2.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderf.mFImage3.setTag(module.getImgurl3());
                imageLoader.displayImage(module.getImgurl3(),
                        holderf.mFImage3, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderf.mFImage3.getTag())) {
                                    holderf.mFImage3.setImageBitmap(loadedImage);
                                }
                            }
                        });

                break;
            // Four image slots, bound to the ids that were mapped when the holder was built.
            case TYPE_I:
                holderI.title_tv.setText(module.getTitle());

                holderI.mImage1.setTag(module.getImgurl1());
                imageLoader.displayImage(module.getImgurl1(),
                        holderI.mImage1, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderI.mImage1.getTag())) {
                                    holderI.mImage1.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderI.mImage2.setTag(module.getImgurl2());
                imageLoader.displayImage(module.getImgurl2(),
                        holderI.mImage2, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderI.mImage2.getTag())) {
                                    holderI.mImage2.setImageBitmap(loadedImage);
                                }
                            }
                        });
                holderI.mImage3.setTag(module.getImgurl3());
                imageLoader.displayImage(module.getImgurl3(),
                        holderI.mImage3, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderI.mImage3.getTag())) {
                                    holderI.mImage3.setImageBitmap(loadedImage);
                                }
                            }
                        });

                holderI.mImage4.setTag(module.getImgurl4());
                imageLoader.displayImage(module.getImgurl4(),
                        holderI.mImage4, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (imageUri.equals(holderI.mImage4.getTag())) {
                                    holderI.mImage4.setImageBitmap(loadedImage);
                                }
                            }
                        });
                break;
            case TYPE_M:
                // Type M rows get only a title. They have no image slots, so no image load starts
                // for them.
                holderM.title_tv.setText(module.getTitle());
                break;

            default:
                break;
        }

        // The praise_tv field is replaced here for every row type, so it always points at the
        // label of the row being bound.
        praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
        // The label is 赞( followed by the like value and a closing parenthesis, so a like value of
        // 12 reads 赞(12).
        praise_tv.setText("赞(" + module.getLike() + ")");

        // getResources throws IllegalStateException when the fragment is not attached to an
        // activity, so the icon is set only while the fragment is added. A detached bind still
        // sets the count text.
        if (isAdded()) {
            Resources res = getResources();
            // An islike value of 1 shows the liked icon; any other value shows the other icon.
            if (module.getIslike() == 1) {
                Drawable img_off = res.getDrawable(R.drawable.ic_like_read);
                // setCompoundDrawables draws each drawable within its own bounds, so the bounds
                // are first set to the drawable's minimum size. With empty bounds the icon would
                // not be drawn.
                img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                        img_off.getMinimumHeight());
                praise_tv.setCompoundDrawables(img_off, null, null, null);
            } else {
                Drawable img_off = res.getDrawable(R.drawable.ic_like_drak);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                        img_off.getMinimumHeight());
                praise_tv.setCompoundDrawables(img_off, null, null, null);
            }
        }
        // The tap acts on the view that was tapped and on the entry read from modules at tap time.
        // It does not use the praise_tv or module fields, which later binds change.
        praise_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsList module_temp = modules.get(position);
                Trace.d("点赞id" + module_temp.getId());
                // A like is sent only for an entry whose islike is 0. Taps on an entry with any
                // other islike value do nothing.
                if (module_temp.getIslike() == 0) {
                    // The tapped label is passed along so the request's callback updates that same
                    // label, together with the entry whose like count it adds one to.
                    likeRequest(module_temp.getId(), (TextView) v, module_temp);
                }
            }
        });
        // The returned view carries its holder as its tag, for reuse by a later call of the same
        // type.
        return convertView;
    }

    /**
     * The row count is the size of modules, or 0 before onCreate has created the list.
     */
    @Override
    public int getAdapterCount() {
        return modules != null ? modules.size() : 0;
    }

    /**
     * Returns the entry itself. A position outside 0 to size minus 1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getAdapterItem(int position) {
        return modules.get(position);
    }

    /**
     * Opens ImageDetailActivity with the entry id under newsId and the title under title. It uses
     * the fragment's own startActivity, which needs the fragment to be attached.
     */
    private void goDetailActivity(String newsId, String title) {
        Intent intent = new Intent(mActivity, ImageDetailActivity.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public int getListItemViewType(int position) {

        // The string type comes from the server. "1" to "10" map to constants whose value equals
        // the number, for example "8" gives TYPE_F, which is 8. "10" and any other string give
        // TYPE_M, the title-only row. A null type makes equals throw.
        String listType = modules.get(position).getType();
        return listType.equals("1") ? TYPE_A
                : listType.equals("2") ? TYPE_B
                : listType.equals("3") ? TYPE_C
                : listType.equals("4") ? TYPE_D
                : listType.equals("5") ? TYPE_E
                : listType.equals("6") ? TYPE_N
                : listType.equals("7") ? TYPE_H
                : listType.equals("8") ? TYPE_F
                : listType.equals("9") ? TYPE_I : TYPE_M;
    }

    /**
     * Type codes run from 1 to 10, so a count of 11 keeps every code below the count. Code 0 has
     * no layout.
     */
    @Override
    public int getItemViewTypeCount() {
        return 11;
    }

    /**
     * Returns null, so this fragment supplies no header view.
     */
    @Override
    public View addHeaderView() {
        return null;
    }

    /**
     * Each holder caches the views its layout's binding needs, so recycled rows skip findViewById.
     * mLinearLayout is the container whose height is scaled from the screen width when the row is
     * built.
     */
    private class ConsulHolderA {
        private ViewGroup mLinearLayout;//容器
        private TextView title_tv;
        private ImageView mAImage1;
        private ImageView mAImage2;
        private ImageView mAImage3;
        private TextView praise_tv;
    }

    private class ConsulHolderB {
        private ViewGroup mLinearLayout;//容器
        private TextView title_tv;
        private ImageView mBImage1;
        private TextView praise_tv;
    }

    private class ConsulHolderC {
        private ViewGroup mLinearLayout;//容器
        private ViewGroup mLinearLayouta;
        private TextView title_tv;
        private ImageView mCImage1;
        private ImageView mCImage2;
        private ImageView mCImage3;
        private ImageView mCImage4;
        private TextView praise_tv;
    }

    /**
     * mLinearLayouta and mLinearLayoutb are the two further containers of the type D layout, and
     * each gets its own scaled height.
     */
    private class ConsulHolderD {
        private ViewGroup mLinearLayout;//容器
        private ViewGroup mLinearLayouta;
        private ViewGroup mLinearLayoutb;
        private TextView title_tv;
        private ImageView mDImage1;
        private ImageView mDImage2;
        private ImageView mDImage3;
        private TextView praise_tv;
    }

    private class ConsulHolderE {
        private ViewGroup mLinearLayout;//容器
        private TextView title_tv;
        private ImageView mEImage1;
        private ImageView mEImage2;
        private TextView praise_tv;
    }

    private class ConsulHolderF {
        private ViewGroup mLinearLayout;//容器
        private ViewGroup mLinearLayouta;
        private TextView title_tv;
        private ImageView mFImage1;
        private ImageView mFImage2;
        private ImageView mFImage3;
        private TextView praise_tv;
    }

    private class ConsulHolderN {
        private ImageView mShareImg;
        private ImageView mHotImg;
        private ViewGroup mLinearLayout;//容器
        private ViewGroup mLinearLayouta;
        private TextView title_tv;
        private ImageView mFImage1;
        private ImageView mFImage2;
        private ImageView mFImage3;
        private TextView praise_tv;
        private TextView mTitle;
    }

    private class ConsulHolderH {
        private ViewGroup mLinearLayout;//容器
        private TextView title_tv;
        private ImageView mHImage1;
        private TextView praise_tv;
    }

    private class ConsulHolderM {
        private TextView title_tv;
        private ViewGroup one_lv;
        private TextView praise_tv;
    }

    private class ConsulHolderJ {
        private TextView title_tv;
        private ViewGroup one_lv;
        private TextView praise_tv;
    }

    /**
     * For type I, the three groups one_lv to three_lv are sized, and mImage1 to mImage4 are bound
     * to the four image URLs.
     */
    private class ConsulHolderI {
        private TextView mTitle;
        private TextView title_tv;
        private ViewGroup main_lv;
        private ViewGroup one_lv;
        private ViewGroup two_lv;
        private ViewGroup three_lv;
        private TextView praise_tv;
        private ImageView mImage1;
        private ImageView mImage2;
        private ImageView mImage3;
        private ImageView mImage4;
    }

    class ViewHolder {
        ImageView show_iv;
        TextView info_tv;
    }

    /**请求网络加载数据*/
    protected void newsRequest(String cid, final int page) {

        String url = "https://203.0.113.10:8000/service";

        // Parameters are added in this order: appkey, method, format, cid, page and limit. The
        // same list is both signed and sent as the form body.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        NameValuePair pair4 = new BasicNameValuePair("appkey", "YOUR_APP_KEY");
        NameValuePair pair5 = new BasicNameValuePair("method", "mzc.news.list");
        NameValuePair pair6 = new BasicNameValuePair("format", "json");
        NameValuePair pair1 = new BasicNameValuePair("cid", cid);
        // page is sent as decimal text, so page 2 becomes "2".
        NameValuePair pair2 = new BasicNameValuePair("page",page+"");
        // Each request asks for at most five entries per page.
        NameValuePair pair3 = new BasicNameValuePair("limit", "5");
        params.add(pair4);
        params.add(pair5);
        params.add(pair6);
        params.add(pair1);
        params.add(pair2);
        params.add(pair3);

        // The sign is computed after all six pairs are in the list and before the list becomes the
        // body. It is then sent, trimmed, in a sign header rather than as a form field.
        String sign = OauthSign.getSign(params);

        Request mRequest = new Request(url, Request.RequestMethod.POST);
        mRequest.addHeader("sign", sign.trim());
        mRequest.setUrlEncodedFormEntity(params);

        // The callback parses the response into NewsEntity, as setReturnClass below sets, and runs
        // onSuccess or onFailure. Every path through both methods ends by calling onLoad.
        mRequest.setCallback(new JsonCallback<NewsEntity>() {

            @Override
            public NewsEntity onPreRequest() {
                return super.onPreRequest();
            }

            @Override
            public void onSuccess(NewsEntity newsEntity) {

                // Only the success errno can add entries. Any other errno shows the request_failed
                // toast and adds nothing.
                if (newsEntity.getErrno() == Constants.REQUEST_SUCCESS_CODE) {
                    // A null info, or a null list below, calls onLoad() and returns. Nothing is added
                    // in that case.
                    if (newsEntity.getInfo() == null) {
                        onLoad();
                        return;
                    }
                    // nextpage is updated before the list is checked. A response with a next page
                    // but a null list still lets onLoadMore go on to that page. A null info
                    // returned earlier and left nextpage as the previous response set it.
                    if (newsEntity.getInfo().getNextpage() !=null) {
                        nextpage = newsEntity.getInfo().getNextpage();
                    } else {
                        nextpage=0;
                    }

                    ArrayList<NewsList> list = newsEntity.getInfo().getList();

                    // A null list ends the same way as a null info, except that nextpage has
                    // already been taken from this response.
                    if (newsEntity.getInfo().getList() == null) {
                        onLoad();
                        return;
                    }
                    // Entries are appended after the existing ones, so rows from earlier pages
                    // keep their positions. After onRefresh the list is empty, and page 1 fills it
                    // from the start.
                    modules.addAll(list);

                } else {
                    ToastUtils.show(mActivity,mActivity.getString(R.string.request_failed));
                }
                // The success path reaches this call after appending, and the errno failure path
                // reaches it after its toast.
                onLoad();
            }

            @Override
            public void onFailure(AppException exception) {
                // The status is logged before the toast text is chosen.
                Trace.d(exception.getStatus()+"");

                // An IOException status shows the network error text; every other status shows the
                // generic request_failed text.
                if (exception.getStatus() == AppException.EnumException.IOException) {
                    ToastUtils.show(mActivity, mActivity.getString(R.string.net_work_error));
                } else {
                    ToastUtils.show(mActivity, mActivity.getString(R.string.request_failed));
                }
                onLoad();
            }

        }.setReturnClass(NewsEntity.class));
        // The results of this request reach this class only through the callback above.
        mRequest.execute();

    }
    /**点赞的请求*/
    protected Boolean likeRequest(String id, final TextView praise_tv, final NewsList module) {
        // isSuccess is reset before the request, so a result from an earlier like is not returned.
        isSuccess = false;
        Trace.d("打印点赞的id" + id);
        String url = "https://203.0.113.10:8000/serviceindex/like";

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The like is sent with the device id from DeviceUtils, the entry id and a type of 1, in
        // that order.
        NameValuePair pair0 = new BasicNameValuePair("deviceId", DeviceUtils.getDevice(mActivity));
        NameValuePair pair1 = new BasicNameValuePair("id", id);
        NameValuePair pair2 = new BasicNameValuePair("type", 1+"");
        params.add(pair0);
        params.add(pair1);
        params.add(pair2);

        // The signature key is computed from the URL and the three pairs, then appended as
        // oauth_signature, so the signature is not part of its own input.
        String signatureKey = OauthSign.getOauthSignatureKey(url, params);

        NameValuePair pair4 = new BasicNameValuePair("oauth_signature", signatureKey);

        params.add(pair4);
        // Unlike newsRequest, no sign header is added here; the signature travels as a form field
        // in the body.
        Request mRequest = new Request(url, Request.RequestMethod.POST);
        mRequest.setUrlEncodedFormEntity(params);

        // The like response is also parsed as NewsEntity, but only its errno is read.
        mRequest.setCallback(new JsonCallback<NewsEntity>() {
            @Override
            public void onSuccess(NewsEntity newsEntity) {

                // Any errno other than the success code shows the 点赞失败 toast and leaves the label
                // as it was.
                if (newsEntity.getErrno() != Constants.REQUEST_SUCCESS_CODE) {
                    ToastUtils.show(mActivity, "点赞失败");
                } else {
                    isSuccess = true;
                    // As in getViewAtPosition, resources are read only while the fragment is
                    // added. isSuccess is still set to true when the fragment is not added.
                    if (isAdded()) {
                        Resources res = getResources();
                        Drawable img_off = res.getDrawable(R.drawable.ic_like_read);
                        img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                                img_off.getMinimumHeight());
                        praise_tv.setCompoundDrawables(img_off, null, null, null);
                        // The label shows the entry's like count plus one, so a like value of "12"
                        // becomes 赞（13）, written with full-width parentheses. A like value that is
                        // not a decimal integer makes parseInt throw. The entry's own like and
                        // islike fields are not changed here.
                        praise_tv.setText("赞（"
                                + (Integer.parseInt(module.getLike()) + 1) + "）");
                    }
                }
            }

            @Override
            public void onFailure(AppException exception) {
                // A transport failure shows the same 点赞失败 toast as an error response and changes
                // nothing else.
                ToastUtils.show(mActivity, "点赞失败");
            }

        }.setReturnClass(NewsEntity.class));
        mRequest.execute();
        // Returns isSuccess as it stands when execute returns. Only onSuccess with the success
        // errno sets it to true.
        return isSuccess;
    }

    private void mobclickColumn(Context mContext, String columnname) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("columnname", columnname);
    }
}
