package com.galtedex.wewe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Custom ListView that has a "pinned" header view.
 * the view maintains its position at the top of the ListView until a new header
 * slides up to replace it.
 * 
 */
public class PinnedHeaderListView extends ListView {
	
	private View pinnedHeaderView;
	private PinnedHeaderCallback headerCallback;
	private int headerWidth;
	private int headerHeight;
	private boolean pinnedHeaderVisible;
	
	/**
	 * Ctor
	 * 
	 * @param context
	 */
	public PinnedHeaderListView(Context context) {
		super(context);
	}

	/**
	 * Ctor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Ctor
	 * 
	 * @param context
	 * @param attrs
	 */
	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set view which will be "pinned" to the top of the list.
	 * 
	 * @param view
	 */
	public void setPinnedHeaderView(View view) {
		pinnedHeaderView = view;
		
		// disable fading on the header view if it is valid
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
	}
	
	/**
	 * Set the adapter, which also serves as the pinned header callback.
	 * @param adapter the pinned header data adapter; it must implement PinnedHeaderCallback.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		headerCallback = (PinnedHeaderCallback)adapter;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(pinnedHeaderView != null) {
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeaderView.getMeasuredWidth();
			headerHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(pinnedHeaderView != null) {
			pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}
	
	/**
	 * Update the position, alpha and visibility of the pinned header for the first visible item.
	 * @param firstVisibleItem
	 */
	public void updatePinnedHeader(int firstVisibleItem) {
		
		if(pinnedHeaderView == null) {
			return;
		}
		
		int headerState = headerCallback.getHeaderState(firstVisibleItem);
		
		int alpha;
		
		switch(headerState) {
		case 0: // header hidden
			pinnedHeaderVisible = false;
			break;
		
		case 1: // header fully visible at the top
			headerCallback.configureHeader(pinnedHeaderView, firstVisibleItem, 255);
			if(pinnedHeaderView.getTop() != 0) {
				pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
			}
			pinnedHeaderVisible = true;
			break;
			
		case 2: { // header being pushed up by the next one
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			firstView.getHeight();
			int headerHeight = pinnedHeaderView.getHeight();
			int y;
			if(bottom < (headerHeight)) {
				y = (bottom - headerHeight);
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			else {
				y = 0;
				alpha = 255;
			}
			headerCallback.configureHeader(pinnedHeaderView, firstVisibleItem, alpha);	
			if(pinnedHeaderView.getTop() != y) {
				pinnedHeaderView.layout(0, y, headerWidth, this.headerHeight + y);
			}
			pinnedHeaderVisible = true;
			break;
			}	
		}
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(pinnedHeaderVisible) {
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
	}
	
	/**
	 * Pinned header callback interface. Adapters using this must implement this
	 * interface to configure the pinned header view.
	 */
	public interface PinnedHeaderCallback {
		
		/**
		 * Configure the header view with the given parameter.
		 * 
		 * @param header the header view instance
		 * @param position the header position
		 * @param alpha the pinned header alpha value. This is based on the user's current scrolling state.
		 */
		public void configureHeader(View header, int position, int alpha);
		
		/**
		 * Get the pinned header state based on the current position.
		 * 
		 * @param position the pinned header position
		 * @return 0 if the header is gone, 1 if it is visible, 2 if it is being pushed up
		 */
		public int getHeaderState(int position);
	}

}
