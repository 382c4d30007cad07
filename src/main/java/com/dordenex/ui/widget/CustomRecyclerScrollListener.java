/*
 * Pauses the shared ImageDownloader's download and read work while the RecyclerView moves, and
 * asks an onLoadListener for more data once the last adapter position is visible. Both scroll
 * callbacks run checkLoad and then forward to the optional listener given to setOnScrollListener.
 * The last adapter item is treated as a CustomAnimationView footer. checkLoad starts its
 * animation, and setOnLoadComplete or setLoadError end it. setIsOnLoadEnable(false) stops further
 * load requests.
 */
package com.dordenex.ui.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.dordenex.happy.laugh.R;
import com.dordenex.imageloader.ImageDownloader;

/**
 * 上拉加载更多监听, for RecyclerViews whose adapter ends with a CustomAnimationView footer.
 */
public class CustomRecyclerScrollListener extends RecyclerView.OnScrollListener {
	private RecyclerView mRecyclerView;
	private onLoadListener listener;
	private RecyclerView.OnScrollListener onScrollListener;
	/** 是否可以加载更多 */
	private boolean isOnLoadEnable = true;

	public CustomRecyclerScrollListener(RecyclerView recyclerView, onLoadListener listener) {
		mRecyclerView = recyclerView;
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// Like CustomOnScrollListener: dragging pauses downloads, settling also pauses reads.
		switch (newState) {
			// Idle resumes both kinds of work, so the rows left on screen load once the list
			// stops.
			case RecyclerView.SCROLL_STATE_IDLE:
				ImageDownloader.getInstance().setPauseDownloadWork(false);
				ImageDownloader.getInstance().setPauseReadWork(false);
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				ImageDownloader.getInstance().setPauseDownloadWork(true);
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				ImageDownloader.getInstance().setPauseDownloadWork(true);
				ImageDownloader.getInstance().setPauseReadWork(true);
				break;
		}
		// Runs on every state change too, so reaching the last item can still trigger loading
		// after the list comes to rest.
		checkLoad(recyclerView);
		if (onScrollListener != null)
			onScrollListener.onScrollStateChanged(recyclerView, newState);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		// Only a positive dy, meaning scrolling towards the end, can request more. Scrolling back
		// up never does.
		if (dy > 0)
			checkLoad(recyclerView);
		if (onScrollListener != null)
			onScrollListener.onScrolled(recyclerView, dx, dy);
	}

	/** 滚动到最后一个Item(the footer)时显示加载中并加载更多 */
	private void checkLoad(RecyclerView recyclerView) {
		int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
		// count > 1 keeps a list that holds nothing but the footer from loading. With 9 rows plus
		// the footer, loading starts once position 9 is visible.
		if (listener != null && isOnLoadEnable && count > 1
				&& getLastVisibleItemPosition(recyclerView) >= count - 1) {
			CustomAnimationView footer = getFooter();
			if (footer != null)
				footer.startLoad();
			listener.onload();
		}
	}

	/**
	 * findViewByPosition returns only laid-out views, so this is null while the footer is off
	 * screen or when the last item is not a CustomAnimationView.
	 */
	private CustomAnimationView getFooter() {
		RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
		if (lm == null || mRecyclerView.getAdapter() == null)
			return null;
		View view = lm.findViewByPosition(mRecyclerView.getAdapter().getItemCount() - 1);
		return view instanceof CustomAnimationView ? (CustomAnimationView) view : null;
	}

	/**
	 * LinearLayoutManager also covers its GridLayoutManager subclass. For a staggered grid this
	 * takes the smallest valid first position across all spans. It returns -1 for other layout
	 * managers or when nothing is visible.
	 */
	public int getFirstVisibleItemPosition(RecyclerView recyclerView) {
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		if (lm instanceof LinearLayoutManager)
			return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
		int position = -1;
		if (lm instanceof StaggeredGridLayoutManager) {
			for (int p : ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null)) {
				if (p != RecyclerView.NO_POSITION && (position == -1 || p < position))
					position = p;
			}
		}
		return position;
	}

	public int getLastVisibleItemPosition(RecyclerView recyclerView) {
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		if (lm instanceof LinearLayoutManager)
			return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		int position = -1;
		if (lm instanceof StaggeredGridLayoutManager) {
			// NO_POSITION is -1, so Math.max passes over spans with nothing visible and keeps the
			// largest last position.
			for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null))
				position = Math.max(position, p);
		}
		return position;
	}

	/**
	 * 加载完成后设置调用
	 */
	public void setOnLoadComplete() {
		CustomAnimationView footer = getFooter();
		if (footer != null)
			footer.loadComplete(null);
	}

	public void setLoadError() {
		CustomAnimationView footer = getFooter();
		if (footer != null)
			footer.loadComplete(mRecyclerView.getContext().getString(R.string.get_error));
	}

	public void setIsOnLoadEnable(boolean isOnLoadEnable) {
		this.isOnLoadEnable = isOnLoadEnable;
	}

	public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/** 加载监听事件 */
	public interface onLoadListener {
		/**
		 * 加载更多数据
		 */
		void onload();
	}
}
