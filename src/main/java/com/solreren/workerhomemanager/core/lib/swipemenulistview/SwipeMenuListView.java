/*
 * Touch events reach down() and swipe() through both onInterceptTouchEvent and onTouchEvent, so a
 * sideways drag is caught even when it starts over a clickable child. setAdapter wraps the
 * caller's adapter in MenuAdapter, which builds every row as a horizontal LinearLayout holding the
 * caller's view at index 0 and the menu at index 1, tagged with its position. openPosition is the
 * shared state: openMenu applies it to rows on screen, and getView applies it to each row it
 * binds.
 */
package com.solreren.workerhomemanager.core.lib.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows carry a menu of buttons at their right end. A swipe to the left on a row
 * shows its menu, a swipe to the right hides it. A tap on a button calls the listener with the row
 * position and the button index, then hides the menu unless the listener returned true.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	private float downX, downY;
	private int touchedPosition = INVALID_POSITION;
	private boolean swiping;
	/** The adapter position whose menu is shown, or -1. */
	private int openPosition = -1;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = -1;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(ev)) {
			// Taking over the gesture here cancels it in the child that had it and routes the rest
			// of it to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// This is read before swipe() can set swiping, so the cancel below goes out only on
			// the move that starts the swipe.
			boolean wasSwiping = swiping;
			if (swipe(ev)) {
				if (!wasSwiping) {
					// The list's own press and scroll handling stops here.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Consuming the release of a swipe keeps the ListView from treating it as a click on
			// the row.
			if (swiping) {
				swiping = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		int position = pointToPosition((int) downX, (int) downY);
		// pointToPosition counts header rows but MenuAdapter tags do not: with one header, a touch
		// on the third list row gives 2 - 1 = 1. A header gives a negative value.
		touchedPosition = position == INVALID_POSITION ? INVALID_POSITION : position - getHeaderViewsCount();
	}

	/** A sideways move over a row shows its menu (to the left) or hides it (to the right). */
	private boolean swipe(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		float dx = ev.getX() - downX;
		ListAdapter adapter = getAdapter();
		// Only data rows qualify: headers are negative, and footers are at or past the data count.
		// The move must pass touchSlop and be more sideways than vertical: with touchSlop 16, dx
		// -30 and dy 10 swipe, while dx 20 and dy 25 leave the list to scroll.
		if (touchedPosition < 0 || adapter == null || touchedPosition >= adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount()
				|| Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		swiping = true;
		// A left swipe opens this row and closes any other. A right swipe closes only this row's
		// own open menu; on another row it is consumed with no change.
		if (dx < 0) {
			openMenu(touchedPosition);
		} else if (touchedPosition == openPosition) {
			openMenu(-1);
		}
		return true;
	}

	/** Shows the menu of the row at position (-1: none) and hides the others. */
	private void openMenu(int position) {
		openPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			Object tag = getChildAt(i).getTag();
			// The checks look for rows as MenuAdapter builds them, a LinearLayout tagged with an
			// Integer position; -1 equals no tag, so every menu hides.
			if (getChildAt(i) instanceof LinearLayout && tag instanceof Integer) {
				((ViewGroup) getChildAt(i)).getChildAt(1).setVisibility(tag.equals(position) ? VISIBLE : GONE);
			}
		}
	}

	/** Each row of the wrapped adapter becomes a horizontal row: the original view, then the menu. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Any change in the wrapped data may shift positions, so the open menu is dropped
			// before the ListView is told.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					openPosition = -1;
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					openPosition = -1;
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			View old = null;
			if (convertView == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
			} else {
				row = (LinearLayout) convertView;
				old = row.getChildAt(0);
			}
			View content = adapter.getView(position, old, row);
			// A new view replaces the old one at index 0. Width 0 with weight 1 gives it all the
			// width the menu leaves.
			if (content != old) {
				if (old != null) {
					row.removeViewAt(0);
				}
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				row.addView(content, 0, new LinearLayout.LayoutParams(0,
						lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1f));
			}
			// The menu is built once per row view and kept through recycling; menuCreator gets no
			// position, so every row has the same buttons.
			if (row.getChildCount() < 2) {
				row.addView(createMenu(row));
			}
			row.setTag(position);
			row.getChildAt(1).setVisibility(position == openPosition ? VISIBLE : GONE);
			return row;
		}

		private View createMenu(final LinearLayout row) {
			final SwipeMenu menu = new SwipeMenu();
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setText(item.title);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				button.setTextColor(item.titleColor);
				button.setBackground(item.background);
				button.setGravity(Gravity.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is read at click time, so a recycled row reports the position it
						// shows now.
						int position = (Integer) row.getTag();
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							openMenu(-1);
						}
					}
				});
				layout.addView(button, new LinearLayout.LayoutParams(
						item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			return layout;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		/**
		 * Passing the view types through makes the ListView recycle a row only into a position of
		 * the same type, so the old index-0 view suits the wrapped adapter.
		 */
		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}
	}
}
