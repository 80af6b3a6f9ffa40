/*
 * Shows one news item: its title, its content and, below them, a stack of full-width images. The
 * data comes from a serialized NewsDetailEntity in the arguments under the key "object".
 */
package com.tortemex.campus.chb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.campus.R;
import com.tortemex.campus.chb.entities.NewsDetailEntity;

/**
 * 资讯详情：标题、正文和图片（参数 newsId 与 object）
 */
public class ImageDetailFragment extends BaseFragment {

	public static ImageDetailFragment newInstance() {
		return new ImageDetailFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_image_detail, null);
		// Throws a ClassCastException if "object" holds any other type, and an exception if the
		// arguments or the entity are absent.
		NewsDetailEntity.Info info = ((NewsDetailEntity) getArguments().getSerializable("object")).getInfo();
		((TextView) view.findViewById(R.id.title_tv)).setText(info.getTitle());
		((TextView) view.findViewById(R.id.content_tv)).setText(info.getContent());
		LinearLayout pics = (LinearLayout) view.findViewById(R.id.pics_ll);
		// With no picture list, only the title and content are shown.
		if (info.getPics() != null) {
			for (String url : info.getPics()) {
				ImageView image = new ImageView(getActivity());
				// Each image takes the full width, and with adjustViewBounds and wrap_content its
				// height follows the picture's aspect ratio.
				image.setAdjustViewBounds(true);
				pics.addView(image, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The view is added first and filled later by the shared image loader, so rows
				// appear in list order whatever order the downloads finish in.
				imageLoader.displayImage(url, image);
			}
		}
		return view;
	}
}
