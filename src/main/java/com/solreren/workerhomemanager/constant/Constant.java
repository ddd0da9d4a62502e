package com.solreren.workerhomemanager.constant;

import com.solreren.workerhomemanager.R;

public class Constant {

	/** One icon per row of R.array.myselfItems, in the same order. */
	public static final int[] MYSELFIMGS = { R.drawable.myself_icon_0, R.drawable.myself_icon_1,
			R.drawable.myself_icon_2, R.drawable.myself_icon_3, R.drawable.myself_icon_4 };

	/** Read only by OrderPhotoDetailActivity.getPhoto, which nothing calls. */
	public static final String[] PHOTOS = {};
}
