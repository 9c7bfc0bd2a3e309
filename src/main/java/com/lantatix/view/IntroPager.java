/*
 * Full-screen pager that adds itself over the given layout when constructed and shows four fixed
 * intro images, the last with a start button. Pressing that button removes the pager from the
 * layout and sends the handler a message with arg1 set to -100, which the receiver must tell apart
 * from its other messages. Pages are built in code whenever the pager asks for them and removed
 * when it discards them.
 */
package com.lantatix.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xxoo.xxoo.show.R;

/**
 * 第一次启动时盖在首页上的介绍页(intro1..intro4); 看完后移除自己, 并给handler发送arg1为-100的消息
 */
public class IntroPager extends ViewPager {

	private static final int[] PAGES = { R.drawable.intro1, R.drawable.intro2, R.drawable.intro3, R.drawable.intro4 };

	/**
	 * Kept so that finishIntro can remove the pager from the same parent it was added to.
	 */
	private final RelativeLayout home;
	private final Handler handler;

	public IntroPager(Context context, RelativeLayout home, Handler handler) {
		super(context);
		this.home = home;
		this.handler = handler;
		setAdapter(new IntroAdapter());
		// Because the pager adds itself here, constructing it is enough to show it.
		home.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/** 看完: 移除介绍页并通知首页 */
	private void finishIntro() {
		home.removeView(this);
		// The signal is carried in arg1; what and obj keep their default values.
		Message msg = new Message();
		msg.arg1 = -100;
		handler.sendMessage(msg);
	}

	class IntroAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(getContext());
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(PAGES[position]);
			page.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Only the last page gets the button, so the intro can be ended only from there.
			if (position == PAGES.length - 1) {
				TextView start = new TextView(getContext());
				start.setText("开始使用");
				start.setTextSize(20);
				start.setTextColor(Color.WHITE);
				// ARGB colour; the high byte FF makes it fully opaque.
				start.setBackgroundColor(0xFFE0457B);
				start.setPadding(40, 20, 40, 20);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishIntro();
					}
				});
				page.addView(start, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so an identity comparison is enough.
			return view == object;
		}
	}
}
