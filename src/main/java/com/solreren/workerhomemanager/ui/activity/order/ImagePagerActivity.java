/*
 * Shows full-screen images in a ViewPager, one per page, starting from a given page.
 * startImagePagerActivity packs the URL list and the start position into the intent. onCreate
 * reads them back, attaches ImageAdapter and keeps the "i/n" indicator in step through a page
 * listener. Each page first shows a cached thumbnail, looked up with the size the caller left in
 * the static imageSize, and then ImageLoader loads the full image over it.
 */
package com.solreren.workerhomemanager.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solreren.workerhomemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer: pages through the given image URLs, starting at the given one, with an
 * "i/n" indicator.
 */
public class ImagePagerActivity extends Activity {
    private static final String EXTRA_URLS = "image_urls";
    private static final String EXTRA_POSITION = "image_position";
    /**
     * Size of the thumbnail the viewer was opened from; its cached copy shows while the full
     * image loads. Set by the caller before startImagePagerActivity.
     */
    public static ImageSize imageSize;

    private ArrayList<String> urls;
    private TextView indicator;

    public static void startImagePagerActivity(Context context, List<String> imgUrls, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // The list is copied into a new ArrayList because the extra needs that type, so later
        // edits to the caller's list do not reach the viewer.
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<String>(imgUrls));
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // displayImage and getMemoryCache need an initialised ImageLoader. The default
        // configuration is used only when nothing set one up earlier in the process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing extra becomes an empty list, so the pager has no pages and the indicator stays
        // blank instead of failing.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        indicator = (TextView) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        pager.setCurrentItem(position);
        // The listener only covers later page changes, so the first indicator text is set here. It
        // reads the pager's current item rather than the requested position, so it names the page
        // actually shown.
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Pages are zero-based, hence the +1: with five URLs, page index 2 displays "3/5".
        indicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    private class ImageAdapter extends PagerAdapter {
        private final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a view matches only
            // its own object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = urls.get(position);
            // The memory-cache key combines the URL with the thumbnail size. The lookup only hits
            // when imageSize equals the size the thumbnail was cached at. On a miss the page stays
            // empty until the full image arrives.
            if (imageSize != null) {
                Bitmap thumb = ImageLoader.getInstance().getMemoryCache()
                        .get(MemoryCacheUtils.generateKey(url, imageSize));
                if (thumb != null) {
                    imageView.setImageBitmap(thumb);
                }
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(url, imageView, options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is built fresh in instantiateItem, so removing its view is all the cleanup
            // needed.
            container.removeView((View) object);
        }
    }
}
