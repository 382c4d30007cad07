/*
 * Watches a ListView's scrolling to do two things: pause ImageDownloader work while the list
 * moves, and ask for more data when the list reaches its end. The constructor inflates a loading
 * footer and attaches it to the list. onScroll caches the total item count, and each scroll state
 * change compares that count with the last visible position. The caller's onload should fetch data
 * and then call setOnLoadComplete. setOnLoadEnable stops further load requests.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.dordenex.happy.laugh.R;
import com.dordenex.imageloader.ImageDownloader;

/**
 * 上拉加载更多监听
 *
 */
public class CustomOnScrollListener implements  OnScrollListener{
	private CustomAnimationView loadMoreView = null;
	private ListView mListVjiew;
	/** 是否可以加载更多 */
	private boolean isOnLoadEnable = true;
	
	/** 列表的总项数 */
	private int mTotalItemCount;
	
	public CustomOnScrollListener(Context mContext,ListView listView,onLoadListener listener){
		this.listener = listener;
		mListVjiew = listView;
		// The cast requires the root of refreshable_list_footer to be a CustomAnimationView; any
		// other root throws ClassCastException.
		loadMoreView = (CustomAnimationView) LayoutInflater.from(mContext).inflate(R.layout.refreshable_list_footer, null);
		mListVjiew.addFooterView(loadMoreView);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A touch scroll pauses only downloads, a fling pauses both downloads and reads, and going
		// idle resumes both.
		switch(scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE:
			ImageDownloader.getInstance().setPauseDownloadWork(false);
			ImageDownloader.getInstance().setPauseReadWork(false);
    		break;
    	case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    		ImageDownloader.getInstance().setPauseDownloadWork(true);
    		break;
    	case OnScrollListener.SCROLL_STATE_FLING:
    		ImageDownloader.getInstance().setPauseDownloadWork(true);
    		ImageDownloader.getInstance().setPauseReadWork(true);
    		break;
    	}
        //滚动到最后一个Item时显示加载中并加载更多
		if(mListVjiew.getLastVisiblePosition()>5 && mListVjiew.getLastVisiblePosition()>=mTotalItemCount-1){
			if(listener!=null && isOnLoadEnable){
				loadMoreView.startLoad();
	            listener.onload();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
		// The count is cached because onScrollStateChanged receives no item count. Every scroll
		// event is also forwarded to the optional listener set through setOnScrollListener.
		mTotalItemCount = totalItemCount;
		if(onScrollListener != null){
			onScrollListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
		}
	}
	
	/**
	 * 加载完成后设置调用
	 */
	public void setOnLoadComplete(){
		loadMoreView.loadComplete(null);
	}
	
	private OnScrollListener onScrollListener;
	private onLoadListener listener;

	public void setOnScrollListener(OnScrollListener l){
		onScrollListener = l;
	}

	public void setOnLoadEnable(boolean enable){
		isOnLoadEnable = enable;
	}
	/** 加载监听事件 */
	public interface onLoadListener{
		/**
		 * 加载更多数据
		 */
		public void onload();
	}
}
