/*
 * A FrameLayout with no added behaviour; its two constructors let it be created in code or
 * inflated from XML.
 */
package com.lantatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 包裹ViewPager一页的容器
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
