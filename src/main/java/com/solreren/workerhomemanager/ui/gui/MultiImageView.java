/*
 * Lays out a grid of thumbnails, three to a row, with one ImageView per address. Each image is
 * loaded through the Universal Image Loader singleton, and a tap is reported with the item's
 * position in the list.
 */
package com.solreren.workerhomemanager.ui.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 九宫格图片：每行三张，图片由 ImageLoader 按地址加载，点击回调其序号。
 */
public class MultiImageView extends LinearLayout {

    private OnItemClickListener onItemClickListener;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setList(List<String> urls) {
        // Each call rebuilds the grid from scratch, so the old images and their listeners are
        // dropped.
        removeAllViews();
        int size = (int) (90 * getResources().getDisplayMetrics().density);
        // At density 2 each row is 180 px high and each image gets a 9 px margin on every side.
        int margin = size / 20;
        LinearLayout row = null;
        for (int i = 0; i < urls.size(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                // With a weight sum of 3, every image takes one third of the row even in a short
                // last row: with 4 addresses, the second row holds one image at one third width.
                row.setWeightSum(3);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, size));
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(image, lp);
            final int position = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set before or after setList.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(urls.get(i), image);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
