/*
 * Supplies a ViewPager with one page per image resource ID from the list given to setListData,
 * each page inflated from a layout whose image view takes that resource as its background. The
 * last page also shows an enter button that opens LoginWithPwdActivity, finishes the hosting
 * activity and records through ConfigDao that the first start is over. The context must be an
 * Activity, because both the constructor and the click handler cast it. Page state is neither
 * saved nor restored.
 */
package com.solreren.workerhomemanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.ui.activity.login.LoginWithPwdActivity;

import java.util.ArrayList;

public class GuidePagerAdapter extends PagerAdapter
{
    private ArrayList<Integer> mImageResIdList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ConfigDao mconfigDao;

    public GuidePagerAdapter(Context ctx, ConfigDao configDao)
    {
        mContext = ctx;
        // The cast means a context that is not an Activity fails here, at construction, with a
        // ClassCastException.
        mInflater = ((Activity) mContext).getLayoutInflater();
        mconfigDao = configDao;
    }

    public void setListData(ArrayList<Integer> list)
    {
        // The list is stored as given; a null list yields zero pages through getCount.
        mImageResIdList = list;

        notifyDataSetChanged();
    }

    /**
     * 获取指定下标的图片资源ID
     * 
     * @param position
     *            位置下标
     * @return 图片资源ID
     */
    public Integer getItem(int position)
    {
        // Returns null when no list is set; a position out of range still throws from
        // ArrayList.get.
        return mImageResIdList == null ? null : mImageResIdList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object handed back by instantiateItem is the page view itself, so it can be removed
        // directly.
        container.removeView((View) object);

    }

    @Override
    public int getCount()
    {
        return mImageResIdList != null ? mImageResIdList.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position)
    {
        View imageLayout = mInflater.inflate(R.layout.layout_guide_pager_item, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.niv_main);

        Integer imageResId = mImageResIdList.get(position);
        imageView.setBackgroundResource(imageResId);
        
        view.addView(imageLayout, 0);

        // Only the final page shows and wires the enter button, e.g. index 2 when three images are
        // set; other pages keep the button's visibility from the layout.
        if (position == getCount() - 1)
        {
            Button btn_enter = (Button) imageLayout.findViewById(R.id.btn_enter);
            btn_enter.setVisibility(View.VISIBLE);
            btn_enter.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext, LoginWithPwdActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                    // finish does not end this handler, so the flag is still cleared after the
                    // activity is closed.
                    mconfigDao.setFirstStart(false);
                }
            });
        }

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // This matches because instantiateItem returns the inflated view as the page key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {

    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }
}
