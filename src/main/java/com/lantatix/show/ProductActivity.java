/*
 * Shows one product's detail screen. The screen first fills from the launching intent's extras,
 * then from a detail request whose reply reaches the H handler, which sets the text, the posted
 * time, a thumbnail strip and the main image. Loading a main image also sets a blurred copy as the
 * background; these copies are cached per URL in blurCache and recycled in onDestroy. The like,
 * comment, share and buy buttons each have a listener. A liked product is marked only by a hidden
 * local file, found again through likePath.
 */
package com.lantatix.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.mode.UserInfo;
import com.lantatix.mode.UserProduct;
import com.lantatix.mode.UserQudao;
import com.lantatix.share.WX;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.view.RoundedImageView;
import com.lantatix.webservice.GeneralProductData;
import com.lantatix.webservice.GeneralProductLikeData;
import com.lantatix.webservice.GeneralQudaoData;
import com.lantatix.webservice.value.UrlValues;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import xxoo.xxoo.show.R;

/**
 * Call order matters: onCreate must run initProductData, then findUI, then initData, because
 * initData reads userProduct and writes into the views that findUI looks up.
 */
public class ProductActivity extends Activity {
	private UserProduct userProduct = null; //商品
	private ImageLoader mLoader = ImageLoader.getInstance(); //图片加载器
	private TextView contentView = null; //商品描述
	private TextView nickNameView = null; //用户昵称
	private TextView titleView = null; //商品标题
	private ImageView likeBtn = null; //喜欢
	private ImageView commentBtn = null; //评论
	private ImageView shareBtn = null; //分享
	private RoundedImageView imgPic = null; //商品图片
	private ImageView userPic = null; //用户头像
	private Button moneyBtn = null; //购买
	private ImageView blur = null; //背景图
	private LinearLayout gallery = null; //图片展示
	/**
	 * Set when the detail reply arrives and passed as-is to ProductImgsActivity when the main
	 * image is tapped; null before then.
	 */
	private ArrayList<String> urls = null; //图片详细
	private ProgressBar progressbar = null; //加载效果
	private TextView time = null; //时间
	private WX wx = null; //分享
	
	private DisplayImageOptions userOptions = null; //用户头像样式,无动画
	private DisplayImageOptions imgOptions = null; //商品图片样式,无动画

	/**
	 * Absolute path of the hidden file whose existence means this product is liked; set in
	 * initData and read by addOrDeleteLikeProduct.
	 */
	private String likePath = null; //喜欢标志文件地址
	
	/**
	 * Keyed by the image URI passed to the loader, so switching back to an image shown before
	 * reuses its blur instead of blurring again.
	 */
	private Map<String,Bitmap> blurCache = new HashMap<String,Bitmap>(); //背景模糊缓存
	/**
	 * Looks up the views and attaches the click listeners; it must run after setContentView, or
	 * every findViewById returns null.
	 */
	private void findUI(){
		contentView = (TextView) findViewById(R.id.item_content);
		nickNameView = (TextView) findViewById(R.id.nick_name);
		titleView = (TextView) findViewById(R.id.item_title);
		likeBtn = (ImageView) findViewById(R.id.item_tab_like_btn);
		likeBtn.setOnClickListener(new LikeClick());
		commentBtn = (ImageView) findViewById(R.id.item_tab_comment_btn);
		commentBtn.setOnClickListener(new commentClick());
		shareBtn = (ImageView) findViewById(R.id.item_tab_share_btn);
		shareBtn.setOnClickListener(new shareClick());
		moneyBtn = (Button) findViewById(R.id.money);
		moneyBtn.setOnClickListener(new BuyClick());
		time = (TextView) findViewById(R.id.time);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		imgPic = (RoundedImageView) findViewById(R.id.item_img);
		imgPic.setScaleType(ScaleType.CENTER_CROP);
		imgPic.setCornerRadius(Util.dip2px(this, 5));
		imgPic.setBorderWidth(0);
		RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) imgPic.getLayoutParams();
		// Makes the main image about as tall as the screen is wide, minus an 18dp margin; for
		// example a 1080px screen at density 3 gives 1080 - 54 = 1026px.
		r.height = Util.screenWidth-Util.dip2px(this, 18);
		imgPic.setLayoutParams(r);
		gallery = (LinearLayout) findViewById(R.id.gallery_layout);
		userPic = (ImageView) findViewById(R.id.item_pic);
		blur = (ImageView) findViewById(R.id.blur_bg);
		// Multiplying by a mid grey darkens the blurred background.
		blur.setColorFilter(Color.rgb(185,185,185), PorterDuff.Mode.MULTIPLY);
		this.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	/**
	 * 初始化商品信息
	 */
	private void initProductData(){
		// Each numeric extra falls back to 1 when missing; the string extras may stay null, and
		// initData calls indexOf on the picture URL.
		userProduct = new UserProduct();
		userProduct.setId(this.getIntent().getIntExtra("id", 1));
		userProduct.setUserId(this.getIntent().getIntExtra("user_id", 1));
		userProduct.setProductId(this.getIntent().getLongExtra("product_id", 1));
		userProduct.setProductPrice(this.getIntent().getDoubleExtra("product_price", 1));
		userProduct.setProductPic(this.getIntent().getStringExtra("product_pic"));
		userProduct.setProductTitle(this.getIntent().getStringExtra("product_title"));
		userProduct.setIsvideo(this.getIntent().getIntExtra("isvideo", 1));
		userProduct.setTime(this.getIntent().getStringExtra("time"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_item_layout);
		initProductData();
		findUI();
		initData();
		wx = WX.getInstance(this);
	}
	/**
	 * Sends the detail request first, so its reply can arrive while this method goes on to fill in
	 * the price, avatar, main picture and like state from the intent data.
	 */
	private void initData(){
		Handler h = new H();
		new GeneralProductData().generalProductDetailData(h, userProduct.getId());
		// Avatar options: decode with power-of-two downsampling in RGB_565 to save memory.
		userOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
		// Main image options: scale to the exact target size instead of power-of-two steps.
		imgOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		// Drops everything from the last "." of the price's text form; for example 59.0 becomes
		// "59.0" and then "￥59  ", and 12.5 becomes "￥12  ".
		String p = userProduct.getProductPrice()+"";
		moneyBtn.setText("￥"+p.substring(0,p.lastIndexOf("."))+"  ");
		mLoader.displayImage(UrlValues.USER_IMG_URL + "user_"+userProduct.getUserId()+".jpg", userPic, userOptions, new UserPicLoading());
		// Appends the shared size suffix only when "taobao" is found after the first character of
		// the URL; any other URL loads unchanged.
		mLoader.displayImage(userProduct.getProductPic().indexOf("taobao")>0?userProduct.getProductPic()+BitmapUtil.PRODUCT_IMG_SIZE:userProduct.getProductPic() , imgPic, imgOptions, new ImgLoading());
		// The like marker is a dot-prefixed file named by the MD5 of the product id, so each
		// product has one fixed marker path.
		File file = new File(Values.USER_LIKE_DIRS + "/." + Util.getMD5(String.valueOf(userProduct.getId())));
		likePath = file.getAbsolutePath();
		if(file.exists()){
			likeBtn.setImageResource(R.drawable.item_like_tab_btn_2);
		}
	}
	/**
	 * 添加或删除喜欢的商品
	 * @param v 喜欢按钮
	 */
	public void addOrDeleteLikeProduct(View v){
		File file = new File(likePath);
		if(file.exists()){
			file.delete();
			// The unlike animation scales from 1.3 down to 1.1, around the icon's center, over 400
			// ms.
			ScaleAnimation animation = new ScaleAnimation(1.3f,1.1f,1.3f,1.1f,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
			animation.setDuration(400);
			ImageView img = (ImageView) v;
			img.setImageResource(R.drawable.item_like_tab_btn);
			img.startAnimation(animation);
		}else{
			try {
				file.createNewFile();
				ScaleAnimation animation = new ScaleAnimation(1.0f,1.3f,1.0f,1.3f,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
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
		wx.dismiss();
		// Recycles each cached blurred bitmap; System.gc then asks the VM to collect.
		for(String key : blurCache.keySet()){
			Bitmap bit = blurCache.get(key);
			if(!bit.isRecycled() && bit != null)
				bit.recycle();
		}
		System.gc();
	}
	
	
	class LikeClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Users who are not logged in go to the login choice screen, and the like state is not
			// changed.
			if(!Values.IS_LOGIN){
				//登陆界面
				Intent intent = new Intent(ProductActivity.this,LoginChoiceActivity.class);
				startActivity(intent);
			}else{
				addOrDeleteLikeProduct(v);
				// The server is told after the local toggle, with both ids sent as strings.
				new GeneralProductLikeData().generalProductLike(String.valueOf(userProduct.getId()),String.valueOf(Values.USER_ID));
			}
		}
		
	}

	class commentClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Resets the shared comment page counter so the comment screen starts from the first
			// page.
			Values.COMMENT_PAGE = 0;
			Intent it = new Intent(ProductActivity.this,CommentActivity.class);
			it.putExtra("id", userProduct.getId());
			ProductActivity.this.startActivity(it);
		}
	}
	class shareClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Passes a preview size of a quarter of the main image width on each side; for example
			// a width of 1026 gives 256 by 256 with integer division.
			wx.show(ProductActivity.this,userProduct.getProductPic(), new ImageSize(imgPic.getWidth()/4,imgPic.getWidth()/4),userProduct.getProductTitle());
			
		}
	}
	/**
	 * One instance is shared by every thumbnail. tempUrl holds the last URL loaded through it, so
	 * tapping the thumbnail already shown does not reload the main image.
	 */
	class ImgChange implements View.OnClickListener{
		private String tempUrl = "";
		@Override
		public void onClick(View v) {
			String url = v.getTag().toString();
			if(!tempUrl.equals(url)){
				tempUrl = url;
				mLoader.displayImage(url.indexOf("taobao")>0?url+BitmapUtil.PRODUCT_IMG_SIZE:url, imgPic, imgOptions, new ImgLoading());
			}
		}
	}
	class BuyClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Before opening the buy screen, it sends a record of the channel name, the device id,
			// the phone model and the tag "PRODUCT".
			UserQudao qudao = new UserQudao(Values.QUDAO_NAME,((TelephonyManager) ProductActivity.this.getSystemService(TELEPHONY_SERVICE)).getDeviceId(),Build.MODEL,"PRODUCT");
			new GeneralQudaoData().generalQudao(qudao);
			Intent intent = new Intent(ProductActivity.this,ProductBuyActivity.class);
			intent.putExtra("product_id", userProduct.getProductId()+"");
			// The product URL is only known after the detail reply, so before that reply, only the
			// product id is sent to the buy screen.
			if(userProduct.getProductUrl() != null && userProduct.getProductUrl().length() > 0){
				intent.putExtra("product_url", userProduct.getProductUrl());
			}
			startActivity(intent);
		}
		
	}
	/**
	 * Reacts only to messages with arg1 equal to 1. msg.obj must be a list holding the product
	 * details at index 0 and the poster's user info at index 1.
	 */
	class H extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 1){
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) msg.obj;
				if(list != null  && list.size() > 0){
					final UserProduct dsp = (UserProduct) list.get(0);
					final UserInfo dup = (UserInfo) list.get(1);
					// These fields are copied into the existing userProduct, so the id, price and
					// picture from the intent are kept.
					userProduct.setProductImgs(dsp.getProductImgs());
					userProduct.setProductContent(dsp.getProductContent());
					userProduct.setProductTitle(dsp.getProductTitle());
					userProduct.setProductUrl(dsp.getProductUrl());
					userProduct.setTime(dsp.getTime());
					runOnUiThread(new Runnable() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public void run() {
							contentView.setText(userProduct.getProductContent());
							nickNameView.setText(dup.getUserNickname());
							titleView.setText(userProduct.getProductTitle());
							DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								// Parses the first 20 characters with the given pattern. On a
								// parse error the stack trace is printed and the time text stays
								// unchanged.
								time.setText(Util.getTimeDiff(sdf.parse(userProduct.getTime().substring(0, 20))));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							JSONArray jsonArray = userProduct.getProductImgs();
							urls = new ArrayList<String>();
							// The loop condition checks for null, so a reply without an image
							// array leaves urls empty. Entries that fail to parse are skipped.
							for(int i = 0; jsonArray != null && i < jsonArray.length(); i++){
								try {
									urls.add(jsonArray.getJSONObject(i).getString("url"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// Thumbnail options reset each view before loading, so a recycled view
							// does not show a stale image.
							DisplayImageOptions ot = new DisplayImageOptions.Builder()
							.resetViewBeforeLoading(true)
							.cacheInMemory(true)
							.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
							.cacheOnDisc(true)
							.build();
							ImgChange ic = new ImgChange();
							//圆角半径
							int radius = Util.dip2px(ProductActivity.this, 5);
							for(int i = 0; i < urls.size(); i++){
								LinearLayout view  = (LinearLayout) mInflater.inflate(R.layout.gallery_data_view, null);
								RoundedImageView img = (RoundedImageView) view.findViewById(R.id.gallery_item);
								img.setScaleType(ScaleType.CENTER_CROP);
								img.setCornerRadius(radius);
								img.setBorderWidth(0);
								// Each thumbnail loads the URL with a fixed suffix appended and
								// fades in over 300 ms once the load completes.
								ImageLoader.getInstance().displayImage(urls.get(i)+"_100x100.jpg" , img, ot, new ImageLoadingListener(){

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										FadeInBitmapDisplayer.animate((ImageView) view, 300);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}});
								gallery.addView(view);
								// The tag holds the plain URL, which ImgChange reads back, adds
								// the size suffix to where needed, and loads into the main image.
								view.setTag(urls.get(i));
								view.setOnClickListener(ic);
							}
							// Replaces the intent's picture with the first gallery image, so the
							// background blur is computed again for that URL.
							if(urls.size() > 0)
								mLoader.displayImage(urls.get(0).indexOf("taobao")>0?urls.get(0)+BitmapUtil.PRODUCT_IMG_SIZE:urls.get(0), imgPic, imgOptions, new ImgLoading());
							imgPic.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ProductActivity.this,ProductImgsActivity.class);
									intent.putStringArrayListExtra("product_imgs", urls);
									startActivity(intent);
								}});
						}
					});
				}
			}
		}
	}
	class UserPicLoading implements ImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The avatar is shown as a round bitmap built from the loaded image.
			userPic.setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage));
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
		
	}
	/**
	 * Shows the progress bar while a main image loads, and hides it on completion, failure or
	 * cancellation.
	 */
	class ImgLoading implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			progressbar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			if(blurCache.containsKey(imageUri)){
				blur.setImageBitmap(blurCache.get(imageUri));
			}else{
				// Blurs a mutable copy with radius 20 rather than the bitmap the loader just put
				// in imgPic.
				blurCache.put(imageUri, BitmapUtil.fastblur(loadedImage.copy(loadedImage.getConfig(), true), 20));
				blur.setImageBitmap(blurCache.get(imageUri));
			}
			progressbar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressbar.setVisibility(View.GONE);
		}
		
	}
}
