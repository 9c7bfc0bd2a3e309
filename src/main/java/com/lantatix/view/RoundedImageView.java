/*
 * ImageView that clips its picture to a rounded rectangle or an oval and can stroke a border along
 * the same outline; its settings come from XML attributes. onDraw works out the rectangle the
 * drawable actually covers, clips to it through clip, lets ImageView draw, then restores the
 * canvas and draws the border. When roundBackground is set, draw clips the whole view, background
 * included, in the same way. Both share the rect and path fields, so these are reused on every
 * frame instead of allocated per draw.
 */
package com.lantatix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import xxoo.xxoo.show.R;

/**
 * 圆角图片: 图片(可选背景)按圆角或椭圆裁剪, 可加边框
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius = 0;
	private float borderWidth = 0;
	private int borderColor = Color.BLACK;
	private boolean roundBackground = false;
	private boolean oval = false;

	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Dimensions are read as whole pixels. With the defaults, corners are square and there is
		// no border.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		roundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
		oval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
		// STROKE draws the border as an outline only, leaving the picture visible inside it.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(float width) {
		borderWidth = width;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!roundBackground) {
			super.draw(canvas);
			return;
		}
		// Clips to the full view bounds rather than the image area, so the background is rounded
		// at the view's edges.
		rect.set(0, 0, getWidth(), getHeight());
		int save = clip(canvas);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// With no drawable, or none with a size, there is no image area to map, so plain drawing
		// is used.
		if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		// 图片实际画出的区域(随 scaleType), 限在内容区内
		rect.set(d.getBounds());
		// Maps the drawable bounds through the scale and offset set by the scaleType. For example,
		// a 100x50 drawable with FIT_CENTER in a 200x200 content area becomes 0,50 to 200,150.
		getImageMatrix().mapRect(rect);
		rect.offset(getPaddingLeft(), getPaddingTop());
		// Limits the area to the padded content box. If the two don't overlap, nothing is drawn,
		// not even the default image.
		if (!rect.intersect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom())) {
			return;
		}
		int save = clip(canvas);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// Insets by half the stroke, because the stroke is centred on the path; for example,
			// width 4 insets by 2 so the whole stroke stays inside the image area.
			rect.inset(borderWidth / 2, borderWidth / 2);
			if (oval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				// Uses the same corner radius as the clip, applied to the inset rectangle.
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}

	/** 按 rect 裁出圆角或椭圆, 返回恢复用的保存号 */
	private int clip(Canvas canvas) {
		// Saving before clipPath lets restoreToCount remove the clip, so later drawing is not
		// clipped.
		int save = canvas.save();
		path.reset();
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.clipPath(path);
		return save;
	}
}
