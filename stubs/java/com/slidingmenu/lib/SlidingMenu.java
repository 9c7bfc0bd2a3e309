/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which isn't served under this name: a small
 * working replacement with only the members the app calls. The content lies above and the menu behind it;
 * toggle() slides the content aside (leaving the behind offset of it showing) or back. A horizontal drag on
 * the content opens and closes the menu where the touch mode allows it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Draws the menu (behind) as the content opens; percentOpen runs from 0 to 1. */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private View menu;
	private View content;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float fadeDegree;
	private CanvasTransformer transformer;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean showing;
	private float downX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays in sight while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		update();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		transformer = t;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/**
	 * Jumps straight to the other state by setting the content's translation, with no slide; the
	 * library's toggle() animates the move.
	 */
	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		showing = true;
		update();
	}

	public void showContent() {
		showing = false;
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private void update() {
		if (menu != null) {
			menu.setVisibility(showing ? VISIBLE : INVISIBLE);
			if (menu.getLayoutParams() instanceof MarginLayoutParams) {
				((MarginLayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			}
		}
		if (content != null) {
			content.setTranslationX(showing ? Math.max(0, getWidth() - behindOffset) : 0);
		}
		invalidate();
	}

	private float percentOpen() {
		int range = getWidth() - behindOffset;
		return content == null || range <= 0 ? (showing ? 1 : 0) : Math.min(1, content.getTranslationX() / range);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != menu) {
			boolean more = super.drawChild(canvas, child, drawingTime);
			if (shadow != null && child == content && content.getTranslationX() > 0) {
				int left = (int) content.getTranslationX();
				shadow.setBounds(left - shadowWidth, 0, left, getHeight());
				shadow.draw(canvas);
			}
			return more;
		}
		float open = percentOpen();
		canvas.save();
		if (transformer != null) {
			transformer.transformCanvas(canvas, open);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		int fade = (int) (255 * fadeDegree * (1 - open));
		if (fade > 0) {
			canvas.drawColor(Color.argb(fade, 0, 0, 0));
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
			return showing && downX >= getWidth() - behindOffset;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && canDrag()) {
			dragging = (showing ? downX - ev.getX() : ev.getX() - downX) > getWidth() / 20f;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The content never follows the finger while dragging in this stub; it only snaps open or
		// shut on release, whereas the library's content tracks the drag.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (!dragging && showing) {
				showContent();
			} else if (dragging && Math.abs(dx) > getWidth() / 5f) {
				if (dx > 0) {
					showMenu();
				} else {
					showContent();
				}
			}
			dragging = false;
		}
		return true;
	}

	private boolean canDrag() {
		if (showing) {
			return true;
		}
		return touchModeAbove == TOUCHMODE_FULLSCREEN
				|| (touchModeAbove == TOUCHMODE_MARGIN && downX < getWidth() / 20f);
	}
}
