/*
 * Builds a profile list whose row 0 is an avatar row and whose rows 1..n show titles[i-1] and
 * descs[i-1]. The avatar comes from a local file path held in ConfigDao when that file decodes to
 * a non-empty bitmap. Otherwise it comes from the stored userHdpic URL, taken first from the
 * PictureController cache and then loaded over the network with a default avatar on error. The
 * holder of the latest avatar row is kept in a field so setBitmapIcon can replace the picture
 * directly.
 */
package com.solreren.workerhomemanager.ui.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.PictureController;
import com.solreren.workerhomemanager.core.cache.ImageDownloader;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.ui.gui.CircleImageView;
import com.solreren.workerhomemanager.util.BitmapUtils;

public class MyInfoAdapter extends BaseAdapter {
	private String[] titles;
	private String[] descs;
	/**
	 * Row kinds: 0 is the avatar row and 1 a text row; a count of 2 makes the list keep two
	 * separate recycle pools.
	 */
	private final int TYPE_ONE = 0;
	private final int TYPE_TWO = 1;
	private final int TYPE_COUNT = 2;
	private LayoutInflater inflater;
	private ConfigDao mConfigDao;

	public MyInfoAdapter(String[] titles, String[] descs,ConfigDao configDao) {
		inflater = LayoutInflater.from(MainApplication.getContext());
		mConfigDao = configDao;
		this.titles = titles;
		this.descs = descs;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_ONE;
		}
		return TYPE_TWO;
	}

	@Override
	public int getCount() {
		// The extra row is for the avatar, so descs must be at least as long as titles, e.g. 3
		// titles need 3 descs for rows 1 to 3.
		return titles.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	private ViewHolder viewHolder;

	class ViewHolder {
		View line_last;
		View line_first;
		TextView myInfo_item_description;
		TextView myInfo_item_title;

		public ViewHolder(View convertView) {
			myInfo_item_description = (TextView) convertView
					.findViewById(R.id.myInfo_item_description);
			myInfo_item_title = (TextView) convertView
					.findViewById(R.id.myInfo_item_title);
			line_last = convertView.findViewById(R.id.line_last);
			line_first = convertView.findViewById(R.id.line_first);
		}

	}

	/**
	 * Points at the avatar row's holder from its latest getView; setBitmapIcon needs it set, so
	 * row 0 must have been bound at least once.
	 */
	private ViewHolderIcon viewHolderIcon;

	class ViewHolderIcon {
		CircleImageView myInfo_item_icon;
		
		public ViewHolderIcon(View convertView) {
			myInfo_item_icon = (CircleImageView) convertView
					.findViewById(R.id.myInfo_item_icon);
		}
	}
	
	/**
	 * With this constructor, titles, descs and mConfigDao stay null.
	 */
	public MyInfoAdapter() {
		super();
	}
	
	/**
	 * 刷新头像
	 * @param bitmap
	 */
	public void setBitmapIcon(Bitmap bitmap)
	{
		 // Sets the image on the held view at once, then asks the list to rebind, which reruns
		 // getView for row 0 and reloads the avatar from ConfigDao.
		 viewHolderIcon.myInfo_item_icon.setImageBitmap(bitmap);
		 notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// New rows are inflated by type and tagged with their holder; recycled rows reuse the
		// tagged holder, whose cast matches because each view type has its own pool.
		if (convertView == null) {
			switch (type) {
			case TYPE_ONE:
				convertView = inflater
						.inflate(R.layout.activity_myinfo_icon, null);
				viewHolderIcon = new ViewHolderIcon(convertView);
				convertView.setTag(viewHolderIcon);
				break;
			case TYPE_TWO:
				convertView = inflater.inflate(R.layout.activity_myinfo_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_ONE:
				viewHolderIcon = (ViewHolderIcon) convertView.getTag();
				break;
			case TYPE_TWO:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}		
		switch (type) {
			case TYPE_ONE:
				String localUrl = mConfigDao.getLocalUrl();
				   //如有则显示本地图片
				String netPictureUrl = mConfigDao.getString("userHdpic");
				// The local file wins only when its path is set and it decodes to a bitmap with
				// bytes; otherwise the network URL is used.
				if(!TextUtils.isEmpty(localUrl))
				{
					Bitmap bitmap = BitmapUtils.readBitmapFromFile(localUrl);
					if(bitmap != null && bitmap.getByteCount() > 0)
						viewHolderIcon.myInfo_item_icon.setImageBitmap(bitmap);
					else {
						setIcon(netPictureUrl);
					}
				}
				else 
				{
					setIcon(netPictureUrl);
				}
				break;
			case TYPE_TWO:
				// Positions shift by one past the avatar row, so row 1 shows titles[0].
				viewHolder.myInfo_item_title.setText(titles[position-1]);
				viewHolder.myInfo_item_description.setText(descs[position-1]);
				break;
			default:
				break;
			}
	
		return convertView;
	}

	/**
	 * Shows the avatar for a URL: a cached bitmap from PictureController when one exists,
	 * otherwise a load through the shared ImageDownloader loader with the default avatar set as
	 * the error image. An empty URL takes the same loader path with the same error image.
	 */
	private void setIcon(String netPictureUrl) {
		if(!TextUtils.isEmpty(netPictureUrl))
		{
			Bitmap bm = new PictureController().getLocCache(netPictureUrl);
			if(bm != null)
			{
				viewHolderIcon.myInfo_item_icon.setImageBitmap(bm);
			}
			else 
			{
				viewHolderIcon.myInfo_item_icon.setErrorImageResId(R.drawable.default_avatar_big);
				viewHolderIcon.myInfo_item_icon.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
			}
		}
		else {
		 viewHolderIcon.myInfo_item_icon.setErrorImageResId(R.drawable.default_avatar_big);
		 viewHolderIcon.myInfo_item_icon.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
		}
	}
	
}
