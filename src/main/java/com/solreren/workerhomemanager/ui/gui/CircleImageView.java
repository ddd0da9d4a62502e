package com.solreren.workerhomemanager.ui.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形头像：Volley 的 NetworkImageView，绘制时裁成以中心为圆心的圆。
 * 直接设置的位图一直显示，直到再设置 URL；有 URL 时显示加载到的图片，或调用方设置的默认图、错误图。
 */
public class CircleImageView extends NetworkImageView {

    private final Path clip = new Path();
    /** The bitmap shown was set after the last URL: Volley's layout pass would replace it. */
    private boolean bitmapSet;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        super.setImageUrl(url, imageLoader);
        bitmapSet = false;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmapSet = true;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // ImageView lays out nothing itself; NetworkImageView only loads its URL here.
        if (!bitmapSet) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
