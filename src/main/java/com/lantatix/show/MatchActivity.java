/*
 * Shows one product whose data arrives as intent extras: it loads the main picture, asks for
 * related match items, and adds a row for each match returned, with like, comment, share and back
 * buttons alongside. onCreate fills userProduct from the extras first, then wires the buttons,
 * then starts the match request and the image load, so every listener finds userProduct already
 * set. The liked state is a hidden marker file for each product id; initData computes its path and
 * addOrDeleteLikeProduct reads it. Match results come back through handler H, and tapping a row
 * logs a channel record before opening the buy screen.
 */
package com.lantatix.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.mode.UserMatch;
import com.lantatix.mode.UserProduct;
import com.lantatix.mode.UserQudao;
import com.lantatix.share.WX;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.view.RoundedImageView;
import com.lantatix.webservice.GeneralMatchData;
import com.lantatix.webservice.GeneralProductLikeData;
import com.lantatix.webservice.GeneralQudaoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xxoo.xxoo.show.R;

public class MatchActivity extends Activity {
	private UserProduct userProduct = null;// 商品数据
	private ImageLoader mLoader = ImageLoader.getInstance();
	private ImageView likeBtn = null, commentBtn = null, shareBtn = null,
			imgPic = null;
	private WX wx = null;// 微信等分享类

	private DisplayImageOptions imgOptions = null;
	/**
	 * Absolute path of the hidden like-marker file. initData sets it during onCreate, before any
	 * click can reach addOrDeleteLikeProduct.
	 */
	private String likePath = null;

	private void findUI() {
		likeBtn = (ImageView) findViewById(R.id.item_tab_like_btn);
		likeBtn.setOnClickListener(new LikeClick());
		commentBtn = (ImageView) findViewById(R.id.item_tab_comment_btn);
		commentBtn.setOnClickListener(new commentClick());

		shareBtn = (ImageView) findViewById(R.id.item_tab_share_btn);
		shareBtn.setOnClickListener(new shareClick());

		imgPic = (ImageView) findViewById(R.id.item_img);
		imgPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MatchActivity.this,
						ProductImgsActivity.class);
				ArrayList<String> list = new ArrayList<String>();
				System.out.println(userProduct.getProductImgsDetail());
				// The pipes are escaped because the split pattern is a regex, so it splits on the
				// literal "|||". For example, "a.jpg ||| b.jpg" gives "a.jpg " and " b.jpg", which
				// the loop trims to "a.jpg" and "b.jpg".
				String imgs[] = userProduct.getProductImgsDetail().split(
						"\\|\\|\\|");
				for (int i = 0; i < imgs.length; i++) {
					list.add(imgs[i].trim());
					System.out.println(imgs[i].trim());
				}
				intent.putStringArrayListExtra("product_imgs", list);
				startActivity(intent);
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initProductData() {
		userProduct = new UserProduct();
		// A missing extra falls back to 1 for both ids rather than failing.
		userProduct.setId(getIntent().getIntExtra("id", 1));// 唯一标示
		userProduct.setUserId(getIntent().getIntExtra("user_id", 1));// 上传用户id

		userProduct.setProductImgsDetail(getIntent().getStringExtra(
				"product_imgs_detail"));// 详情图片
		userProduct.setProductPic(getIntent().getStringExtra("product_pic"));// 主图
		userProduct.setProductTitle(getIntent().getStringExtra("product_title"));// 商品标题
		userProduct.setTime(getIntent().getStringExtra("time"));// 上传时间

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match);

		// Order matters: findUI and initData both read userProduct, and initData changes likeBtn,
		// which findUI assigns.
		initProductData();
		findUI();
		initData();

		wx = WX.getInstance(MatchActivity.this);
	}

	private void initData() {
		Handler h = new H();
		GeneralMatchData data = new GeneralMatchData();
		// The result comes back to H as msg.obj and is read as a List of UserMatch.
		data.generalMatchsData(h, userProduct.getId());

		imgOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).build();

		String imgPath = userProduct.getProductPic();
		// indexOf > 0 needs the marker text to appear after the first character. Only the first
		// marker that matches gets its size suffix appended; any other URL is loaded as given.
		if (imgPath.indexOf("taobao") > 0) {
			imgPath = imgPath + BitmapUtil.PRODUCT_IMG_SIZE;
		} else if (imgPath.indexOf("mogujie") > 0) {
			imgPath = imgPath + "_468x468.jpg";
		}

		mLoader.displayImage(imgPath, imgPic, imgOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Once the image loads, the height is switched to WRAP_CONTENT, replacing
						// whatever height the layout gave the view.
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						view.setLayoutParams(params);
						view.invalidate();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// 收藏状态以隐藏的标记文件保存
		File file = new File(Values.USER_LIKE_DIRS + "/."
				+ Util.getMD5(String.valueOf(userProduct.getId())));
		// The file name is "." plus the MD5 of the id's decimal text; for id 42 that is the MD5 of
		// "42".
		likePath = file.getAbsolutePath();
		if (file.exists()) {
			System.out.println("product is like");
			likeBtn.setImageResource(R.drawable.item_like_tab_btn_2);
		}

	}// 加载数据结束

	/**
	 * Toggles the like. If the marker exists, it is deleted and the icon shrinks from 1.3x to 1.0x
	 * about its centre. Otherwise the marker is created and the icon grows from 1.0x to 1.3x. If
	 * createNewFile throws, the icon stays unchanged. With no fillAfter set, the icon returns to
	 * normal size after the 400 ms animation.
	 */
	public void addOrDeleteLikeProduct(View v) {
		File file = new File(likePath);

		if (file.exists()) {
			file.delete();
			ScaleAnimation animation = new ScaleAnimation(1.3f, 1.0f, 1.3f,
					1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5F,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
			animation.setDuration(400);
			ImageView img = (ImageView) v;
			img.setImageResource(R.drawable.match_like_btn);
			img.startAnimation(animation);
		} else {
			try {
				file.createNewFile();

				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f,
						1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5F,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
				animation.setDuration(400);
				ImageView img = (ImageView) v;
				img.setImageResource(R.drawable.item_like_tab_btn_2);
				img.startAnimation(animation);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// wx was set in onCreate, so it is not null here once creation has finished.
		wx.dismiss();
		System.gc();
	}

	class BuyClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			GeneralQudaoData generalQudaoData = new GeneralQudaoData();
			// Logs a channel record with the device id, the phone model and the source tag "MATCH"
			// before the buy screen opens.
			UserQudao userQudao = new UserQudao(
					Values.QUDAO_NAME,
					((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
							.getDeviceId(), Build.MODEL, "MATCH");
			generalQudaoData.generalQudao(userQudao);

			Intent intent = new Intent(MatchActivity.this,
					ProductBuyActivity.class);
			// The id is sent as text; product_url is added only when it is non-null and non-empty.
			intent.putExtra("product_id",
					"" + userProduct.getProductId());
			if (userProduct.getProductUrl() != null
					&& userProduct.getProductUrl().length() > 0) {
				intent.putExtra("product_url", userProduct.getProductUrl());
			}
			startActivity(intent);
		}
	}

	class H extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			final List<UserMatch> list = (List<UserMatch>) msg.obj;
			if (list != null && list.size() > 0) {
				// H is created on the main thread, and runOnUiThread runs the action at once when
				// called from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						DisplayImageOptions ot = new DisplayImageOptions.Builder()
								.resetViewBeforeLoading(true)
								.cacheInMemory(true)
								.imageScaleType(
										ImageScaleType.IN_SAMPLE_POWER_OF_2)
								.cacheOnDisc(true).build();
						// A 3 dp corner radius is converted to pixels for this screen's density.
						int radius = Util.dip2px(MatchActivity.this, 3);

						LinearLayout layout = (LinearLayout) findViewById(R.id.content_layout);
						for (int i = 0; i < list.size(); i++) {
							RelativeLayout view = (RelativeLayout) mInflater
									.inflate(R.layout.match_item, null);
							// Rows are only ever appended, so every non-empty message adds more
							// rows to content_layout.
							layout.addView(view);
							RoundedImageView img = ((RoundedImageView) view
									.findViewById(R.id.match_pic));
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							img.setCornerRadius(radius);
							img.setBorderWidth(0);
							ImageLoader.getInstance().displayImage(
									list.get(i).matchPic, img, ot);

							((TextView) view.findViewById(R.id.match_title))
									.setText(list.get(i).matchTitle);
							((TextView) view.findViewById(R.id.match_type))
									.setText(list.get(i).matchType);
							((TextView) view.findViewById(R.id.match_price))
									.setText("￥" + list.get(i).matchPrice);

							// The row's tag carries its own URL to the click listener. product_id,
							// by contrast, always comes from the first item in the list, whichever
							// row is tapped.
							view.setTag(list.get(i).matchUrl);
							view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String url = (String) v.getTag();

									GeneralQudaoData generalQudaoData = new GeneralQudaoData();
									UserQudao userQudao = new UserQudao(
											Values.QUDAO_NAME,
											((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
													.getDeviceId(), Build.MODEL,
											"MATCH");
									generalQudaoData.generalQudao(userQudao);

									Intent intent = new Intent(
											MatchActivity.this,
											ProductBuyActivity.class);
									intent.putExtra("product_id",
											"" + list.get(0).productId);
									intent.putExtra("product_url", url);
									startActivity(intent);
								}
							});
						}

					}
				});

			}
		}
	}

	class LikeClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A user who is not logged in goes to the login choice screen, and the like state is
			// left unchanged.
			if (!Values.IS_LOGIN) {
				Intent intent = new Intent(MatchActivity.this,
						LoginChoiceActivity.class);
				startActivity(intent);
			} else {
				addOrDeleteLikeProduct(v);

				// The server call is made after the local toggle and is the same for both like and
				// unlike.
				new GeneralProductLikeData().generalProductLike(
						String.valueOf(userProduct.getId()),
						String.valueOf(Values.USER_ID));
			}
		}

	}

	class commentClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Resets the shared comment page counter before the comment screen opens.
			Values.COMMENT_PAGE = 0;
			Intent it = new Intent(MatchActivity.this, CommentActivity.class);
			it.putExtra("id", userProduct.getId());
			startActivity(it);
		}
	}

	class shareClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The share thumbnail is a quarter of the image view's current size; for an 800x600
			// view that is 200x150. Before layout it is 0x0.
			wx.show(MatchActivity.this, userProduct.getProductPic(), new ImageSize(imgPic.getWidth() / 4,
					imgPic.getHeight() / 4), userProduct.getProductTitle());

		}
	}

}
