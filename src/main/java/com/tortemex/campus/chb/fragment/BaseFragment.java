package com.tortemex.campus.chb.fragment;

import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {

	/** 图片加载（由 CampusApplication 初始化） */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
