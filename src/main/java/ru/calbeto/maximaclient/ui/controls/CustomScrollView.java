package ru.calbeto.maximaclient.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class CustomScrollView extends ScrollView {
	public CustomScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context) {
		super(context);
	}

	// Перехват только если событие обработано самим скроллом
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(ev);
		// A move seen during interception already stops the parent from intercepting, without
		// feeding the event to the scroll view's own touch handling.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return intercepted;
	}

	// При перемещении запрещаем родителю перехватывать события
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				// The parent's own scrolling can no longer steal the rest of the gesture once a
				// move starts inside this view.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
