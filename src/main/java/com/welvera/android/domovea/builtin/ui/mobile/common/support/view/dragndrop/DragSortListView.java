package com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging their handle (the view with id drag).
 */
public class DragSortListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	/** Asked when a touch goes down on a row's handle; returning true swallows the touch (no drag). */
	public interface TouchInterceptor {
		boolean cancelTouch();
	}

	private DragListener dragListener;
	private DropListener dropListener;
	private TouchInterceptor touchInterceptor;
	private final DragSortController controller = new DragSortController(this, new DragSortController.Callback() {
		@Override
		public void onDrag(int from, int to) {
			if (dragListener != null) {
				dragListener.drag(from, to);
			}
		}

		@Override
		public void onDrop(int from, int to) {
			if (dropListener != null) {
				dropListener.drop(from, to);
			}
		}

		@Override
		public boolean onCancelTouch() {
			return touchInterceptor != null && touchInterceptor.cancelTouch();
		}
	});

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
		this.touchInterceptor = touchInterceptor;
	}

	/**
	 * Each row of the adapter is shown inside a RelativeLayout of its own (the row is its first
	 * child), as the adapters of these lists expect when they look a row up by its position.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new DragSortRowWrapper(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return controller.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return controller.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
