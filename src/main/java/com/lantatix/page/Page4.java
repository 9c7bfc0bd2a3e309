/*
 * Fills a pull-to-refresh, single-column grid with video products in one of two display modes
 * chosen by showType. Each mode has its own adapter and its own page counter in Values.
 * Pull-to-refresh and reaching the last row ask GeneralProductData for a page through
 * getHandler(). addData later appends the returned products on the UI thread and starts
 * DownService for each video URL. Every row binds a Video to its TextureView, and each adapter
 * remembers the last tapped video so that tapping another, touch-scrolling or refreshing releases
 * it. Likes are kept as hidden marker files whose presence picks the heart icon.
 */
package com.lantatix.page;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.mode.UserProduct;
import com.lantatix.mode.UserQudao;
import com.lantatix.service.DownService;
import com.lantatix.share.WX;
import com.lantatix.show.CommentActivity;
import com.lantatix.show.ProductBuyActivity;
import com.lantatix.show.ProductImgsActivity;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.view.Video;
import com.lantatix.webservice.GeneralProductData;
import com.lantatix.webservice.GeneralProductLikeData;
import com.lantatix.webservice.GeneralQudaoData;
import com.lantatix.webservice.value.UrlValues;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

import xxoo.xxoo.show.R;

public class Page4 extends Page {
	private Context context = null;
	private PullToRefreshGridView pageGridView = null;
	private LayoutInflater mLayoutInflater;
	/**
	 * Static, so every Page4 shares the instance set by the most recently constructed page.
	 */
	private static WX wx;
	private Page4Adapter pageAdapter = null;
	private Page4Adapter1 pageAdapter1 = null;
	/**
	 * 0 selects Page4Adapter and the PAGE_4 counter; any other value selects Page4Adapter1 and the
	 * PAGE_4_MJX counter.
	 */
	private int showType = 0;
	/**
	 * Guards load-more: set before a next-page request and cleared by addData only when that page
	 * is non-empty, so an empty page blocks further load-more until a later non-empty page
	 * arrives.
	 */
	boolean isMore = false;
	private ImageLoader iLoader = ImageLoader.getInstance();
	/**
	 * Shared by both adapters for avatar images only, so those come out round.
	 */
	UserImageLoadingListener uill = new UserImageLoadingListener();

	public Page4(Context context, PullToRefreshGridView pageGridView) {
		// Both page counters are static and shared, so a new page restarts both modes from page 0.
		Values.PAGE_4 = 0;
		Values.PAGE_4_MJX = 0;
		this.context = context;
		this.pageGridView = pageGridView;
		init();
		wx = WX.getInstance(context);
	}

	@Override
	public void clearAllItem() {
		if (showType == 0) {
			if (pageAdapter != null) {
				pageAdapter.getDatas().clear();
				pageAdapter.notifyDataSetChanged();
			}
		} else {
			if (pageAdapter1 != null) {
				pageAdapter1.getDatas().clear();
				pageAdapter1.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean isEmpty() {
		boolean flag = true;
		if (showType == 0) {
			if (pageAdapter != null && pageAdapter.getCount() != 0) {
				flag = false;
			}
		} else {
			if (pageAdapter1 != null && pageAdapter1.getCount() != 0) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Only records the mode; initData must be called afterwards to attach the matching adapter and
	 * load its first page.
	 */
	public void setType(int showType) {
		this.showType = showType;
	}

	public int getType() {
		return this.showType;
	}

	public void initData() {
		// Shows the refresh indicator up front; addData hides it again when the response arrives,
		// whether the page is empty or not.
		pageGridView.setRefreshing(true);
		clearAllItem();
		if (showType == 0) {
			pageGridView.setAdapter(pageAdapter);
		} else {
			pageGridView.setAdapter(pageAdapter1);
		}
		if (showType == 0) {
			Values.PAGE_4 = 0;
			// The last argument is 0 here and on refresh and 1 for load-more.
			new GeneralProductData().generalVideoProductsData(getHandler(), Values.PAGE_4, 0);
		} else {
			Values.PAGE_4_MJX = 0;
			new GeneralProductData().generalVideoShowProductsData(getHandler(), Values.PAGE_4_MJX, 0);
		}
	}

	/**
	 * Must run before any data arrives, because addData writes straight into both adapters' lists.
	 */
	private void init() {
		mLayoutInflater = LayoutInflater.from(context);
		pageGridView.getRefreshableView().setNumColumns(1);
		pageGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Releases the playing video before its row is cleared and rebuilt.
				goneVideo();
				clearAllItem();
				if(showType == 0){
					Values.PAGE_4 = 0;
					new GeneralProductData().generalVideoProductsData(getHandler(), Values.PAGE_4, 0);
				}else{
					Values.PAGE_4_MJX = 0;
					new GeneralProductData().generalVideoShowProductsData(getHandler(), Values.PAGE_4_MJX, 0);
				}
			}
		});
		pageGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Increments the page only once per round trip; with isMore still true from a
				// pending or empty page, further last-row events are ignored.
				if (!isMore) {
					isMore = true;
					if(showType == 0){
						Values.PAGE_4++;
						new GeneralProductData().generalVideoProductsData(getHandler(), Values.PAGE_4, 1);
					}else{
						Values.PAGE_4_MJX++;
						new GeneralProductData().generalVideoShowProductsData(getHandler(), Values.PAGE_4_MJX, 1);
					}
				}
			}
		});
		pageGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll releases the video; a fling that continues after the
				// finger lifts does not trigger it again.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					goneVideo();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Both adapters are created once and keep their list objects, so the lists returned by
		// getDatas stay the ones that addData fills.
		if(pageAdapter == null){
			pageAdapter = new Page4Adapter(new ArrayList<UserProduct>());
		}
		if(pageAdapter1 == null){
			pageAdapter1 = new Page4Adapter1(new ArrayList<UserProduct>());
		}
		// At construction showType is still 0, so this attaches Page4Adapter.
		if(showType == 0){
			pageGridView.setAdapter(pageAdapter);
			pageAdapter.notifyDataSetChanged();
		}else{
			pageGridView.setAdapter(pageAdapter1);
			pageAdapter1.notifyDataSetChanged();
		}
		
	}
	
	public void goneVideo(){
		// Acts only on the current mode's adapter; a video tracked by the other adapter is left as
		// it is.
		if(showType == 0){
			if(pageAdapter != null){
				pageAdapter.goneVideo();
			}
		}else{
			if(pageAdapter1 != null){
				pageAdapter1.goneVideo();
			}
		}
	}

	/**
	 * Adapter for mode 0, showing a square video, avatar, like, comment, image gallery, share and
	 * price for each product.
	 */
	class Page4Adapter extends BaseAdapter {
		private List<UserProduct> list;
		/**
		 * Identity of the last tapped Video; compared by reference, and never cleared after a
		 * release.
		 */
		private Video tempDODOVideo = null;

		public Page4Adapter(List<UserProduct> list) {
			this.list = list;
		}

		public List<UserProduct> getDatas() {
			return this.list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the product.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final UserProduct data = list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.page4_item_layout, null);
				vh = new ViewHolder();
				vh.userImg = (ImageView) convertView.findViewById(R.id.item_pic);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.like = (ImageView) convertView.findViewById(R.id.item_like);
				vh.videoLayout = (FrameLayout) convertView.findViewById(R.id.item_video);
				// The cast requires the parent of item_video in page4_item_layout to be a
				// LinearLayout; the video area is made a square one screen-width wide.
				LinearLayout.LayoutParams videoLayoutP = (LinearLayout.LayoutParams) vh.videoLayout.getLayoutParams();
				videoLayoutP.width = Util.screenWidth;
				videoLayoutP.height = Util.screenWidth;
				videoLayoutP.gravity = Gravity.CENTER;
				vh.videoLayout.setLayoutParams(videoLayoutP);
				vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				vh.comment = convertView.findViewById(R.id.item_comment);
				vh.imgs = convertView.findViewById(R.id.item_imgs);
				vh.share = convertView.findViewById(R.id.item_share);
				vh.title = (TextView) convertView.findViewById(R.id.item_title);
				vh.content = (TextView) convertView.findViewById(R.id.item_content);
				vh.buy = (TextView) convertView.findViewById(R.id.item_price);
				vh.count = (TextView) convertView.findViewById(R.id.play_count);
				vh.textureView = (TextureView) convertView.findViewById(R.id.item_surface);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// A fresh Video is made on every bind, even for a recycled row, so the tracked video
			// and a rebound row's video are different objects.
			final Video video = new Video(context);
			video.setmTextureView(vh.textureView);
			// Mode 0 video URL is built from user id and product id; for example user 12 and
			// product 34 give PRODUCT_VIDEO_URL + "12_34.mp4". addData starts the download with
			// the same formula.
			video.setPath(UrlValues.PRODUCT_VIDEO_URL+data.getUserId()+"_"+data.getProductId()+".mp4");
			video.setmProgressBar(vh.progressBar);
			video.setmImg(vh.img);
			video.setmParent(vh.videoLayout);
			iLoader.displayImage(UrlValues.USER_IMG_URL + "user_"+data.getUserId()+".jpg", vh.userImg, BitmapUtil.PAGE_OPTIONS,uill);
			iLoader.displayImage(data.getProductPic()+"_400x400.jpg", vh.img,BitmapUtil.PAGE_OPTIONS);
			vh.videoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disables the tapped video area before changing playback state.
					v.setEnabled(false);
					// Switching to another row's video first releases the one playing elsewhere.
					if(getTempDODOVideo() != video){
						goneVideo();
					}
					setTempDODOVideo(video);
					// Chooses by player state: playing pauses, an existing paused player resumes,
					// and no player yet initialises and starts.
					if(video.getMediaPlayer() != null && video.getMediaPlayer().isPlaying()){
						video.changeStatePause();
					}else if(video.getMediaPlayer() != null && !video.getMediaPlayer().isPlaying()){
						video.changeStateStart();
					}else if(video.getMediaPlayer() == null){
						video.changeStateInitAndStart();
					}
				}
			});
			vh.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Values.COMMENT_PAGE = 0;
					// Resets the comment page counter so the comment screen starts from its first
					// page; context must be an Activity.
					Intent it = new Intent(context, CommentActivity.class);
					it.putExtra("id", data.getId());
					((Activity) context).startActivity(it);
				}
			});
			// The like state is the existence of a hidden file named "." plus the MD5 of the
			// product id in USER_LIKE_DIRS.
			File likeFile = new File(Values.USER_LIKE_DIRS + "/."
					+ Util.getMD5(String.valueOf(data.getId())));
			if (likeFile.exists()) {
				vh.like.setImageResource(R.drawable.page4_like2);
			} else {
				vh.like.setImageResource(R.drawable.page4_like);
			}
			vh.like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(Values.USER_LIKE_DIRS + "/."
							+ Util.getMD5(String.valueOf(data.getId())));
					// Toggles the local marker and icon, then reports the like to the server on
					// every tap, liking or unliking alike.
					addOrDeleteLikeProduct(v, file.getAbsolutePath());
					new GeneralProductLikeData().generalProductLike(String.valueOf(data.getId()), String.valueOf(Values.USER_ID));
				}
			});
			vh.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wx.show(context, data.getProductPic(), new ImageSize(200, 200), data.getProductTitle());
				}
			});
			vh.imgs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ProductImgsActivity.class);
					// Shadows the adapter's list field; it holds only the gallery URLs.
					ArrayList<String> list = new ArrayList<String>();
					JSONArray jsonArray = data.getProductImgs();
					if(jsonArray != null){
						for(int i = 0; i < jsonArray.length(); i++){
							try {
								// Each element must be an object with a "url" string; a bad
								// element is skipped and the rest still load.
								list.add(jsonArray.getJSONObject(i).getString("url"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// A product without an image array opens the gallery with an empty list.
					intent.putStringArrayListExtra("product_imgs",list);
					((Activity) context).startActivity(intent);
				}
			});
			vh.title.setText(data.getProductTitle());
			vh.content.setText(data.getProductContent());
			String price = data.getProductPrice()+"";
			// Keeps the text before the last dot, so a price string such as "128.0" shows as
			// "￥128".
			vh.buy.setText("￥"+price.substring(0,price.lastIndexOf(".")));
			vh.buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the channel name, device id, model and the "PRODUCT_VIDEO" tag
					// before opening the buy screen.
					new GeneralQudaoData().generalQudao(
							new UserQudao(Values.QUDAO_NAME,
									((TelephonyManager) context
											.getSystemService(Context.TELEPHONY_SERVICE))
											.getDeviceId(), Build.MODEL,
									"PRODUCT_VIDEO"));
					Intent intent = new Intent(context,
							ProductBuyActivity.class);
					intent.putExtra("product_id", (data.getProductId() + ""));
					// product_url is passed only when non-null and non-empty, so the buy screen
					// sees no extra otherwise.
					if(data.getProductUrl() != null && data.getProductUrl().length() > 0){
						intent.putExtra("product_url", data.getProductUrl());
					}
					((Activity) context).startActivity(intent);
				}
			});
			// The play count is a new random number from 0 to 1999 on each bind, so it changes
			// whenever a row is rebound.
			vh.count.setText(Html.fromHtml("<font color=\"#FF9FC9\">"+new Random().nextInt(2000)+"</font>播放"));
			return convertView;
		}

		public Video getTempDODOVideo() {
			return tempDODOVideo;
		}

		public void setTempDODOVideo(Video tempDODOVideo) {
			this.tempDODOVideo = tempDODOVideo;
		}
		
		/**
		 * Releases the tracked video only when it has a player; a video that was never started has
		 * nothing to release.
		 */
		public void goneVideo(){
			if(tempDODOVideo != null){
				MediaPlayer mMediaPlayer = tempDODOVideo.getMediaPlayer();
				if(mMediaPlayer != null){
					tempDODOVideo.changeStateRelease();
				}
			}
		}

		class ViewHolder {
			ImageView userImg;
			ImageView img;
			ImageView like;
			ProgressBar progressBar;
			FrameLayout videoLayout;
			TextView title;
			TextView content;
			TextView buy;
			View comment;
			View imgs;
			View share;
			TextView count;
			TextureView textureView;
		}
	}
	
	/**
	 * Toggles a like marker file and animates the icon from its centre for 300 ms; v must be an
	 * ImageView.
	 */
	public static void addOrDeleteLikeProduct(View v,String likePath){
		File file = new File(likePath);
		if(file.exists()){
			// Unliking shows the plain icon, shrinking from 1.3x to normal size.
			file.delete();
			ScaleAnimation animation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			ImageView img = (ImageView) v;
			img.setImageResource(R.drawable.page4_like);
			img.startAnimation(animation);
		}else{
			try {
				// Liking creates the marker and shows the filled icon, growing from normal size to
				// 1.2x; if creation throws, the icon and animation are skipped.
				file.createNewFile();
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(300);
				ImageView img = (ImageView) v;
				img.setImageResource(R.drawable.page4_like2);
				img.startAnimation(animation);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adapter for the other mode, with a shorter video area, a linkified title and no price,
	 * gallery or play count.
	 */
	class Page4Adapter1 extends BaseAdapter {
		private List<UserProduct> list;
		private Video tempDODOVideo = null;

		public Page4Adapter1(List<UserProduct> list) {
			this.list = list;
		}

		public List<UserProduct> getDatas() {
			return this.list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final UserProduct data = list.get(position);
			ViewHolder1 vh;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.mjx_item_layout, null);
				vh = new ViewHolder1();
				vh.userImg = (ImageView) convertView.findViewById(R.id.item_pic);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.like = (ImageView) convertView.findViewById(R.id.item_like);
				vh.videoLayout = (FrameLayout) convertView.findViewById(R.id.item_video);
				RelativeLayout.LayoutParams videoLayoutP = (RelativeLayout.LayoutParams) vh.videoLayout.getLayoutParams();
				// The cast requires item_video's parent in mjx_item_layout to be a RelativeLayout;
				// the height is the screen width minus 20 dp, and the width stays as laid out.
				videoLayoutP.height = Util.screenWidth - Util.dip2px(context, 20);
				vh.videoLayout.setLayoutParams(videoLayoutP);
				vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				vh.comment = convertView.findViewById(R.id.item_comment);
				vh.share = convertView.findViewById(R.id.item_share);
				vh.title = (TextView) convertView.findViewById(R.id.item_title);
				vh.textureView = (TextureView) convertView.findViewById(R.id.item_surface);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder1) convertView.getTag();
			}
			final Video video = new Video(context);
			video.setmTextureView(vh.textureView);
			// getTime must be at least 10 characters: year is taken from 0–3, month from 5–6 and
			// day from 8–9.
			String time = data.getTime();
			String year = time.substring(0, 4);
			String month = time.substring(5, 7);
			String day = time.substring(8, 10);
			// Builds PRODUCT_VIDEO_URL + year/month/day/ + MD5 of "userId-year-month-day" + "-" +
			// product id + ".mp4"; addData repeats this formula for the download, so both must
			// change together.
			video.setPath(UrlValues.PRODUCT_VIDEO_URL + year + "/"
					+ month + "/" + day + "/"
					+ Util.getMD5(data.getUserId() + "-" + year + "-" + month
							+ "-" + day) + "-"
					+ data.getId() + ".mp4");
			video.setmProgressBar(vh.progressBar);
			video.setmImg(vh.img);
			video.setmParent(vh.videoLayout);
			iLoader.displayImage(UrlValues.USER_IMG_URL + "user_"+data.getUserId()+".jpg", vh.userImg, BitmapUtil.PAGE_OPTIONS,uill);
			// The cover image sits next to the video, at the video URL with ".jpg" appended,
			// giving a name ending ".mp4.jpg".
			iLoader.displayImage(video.getPath()+".jpg", vh.img, BitmapUtil.PAGE_OPTIONS);
			vh.videoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					if(getTempDODOVideo() != video){
						goneVideo();
					}
					setTempDODOVideo(video);
					if(video.getMediaPlayer() != null && video.getMediaPlayer().isPlaying()){
						video.changeStatePause();
					}else if(video.getMediaPlayer() != null && !video.getMediaPlayer().isPlaying()){
						video.changeStateStart();
					}else if(video.getMediaPlayer() == null){
						video.changeStateInitAndStart();
					}
				}
			});
			vh.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Values.COMMENT_PAGE = 0;
					Intent it = new Intent(context, CommentActivity.class);
					it.putExtra("id", data.getId());
					((Activity) context).startActivity(it);
				}
			});
			File likeFile = new File(Values.USER_LIKE_DIRS + "/."
					+ Util.getMD5(String.valueOf(data.getId())));
			if (likeFile.exists()) {
				vh.like.setImageResource(R.drawable.page4_like2);
			} else {
				vh.like.setImageResource(R.drawable.page4_like);
			}
			vh.like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(Values.USER_LIKE_DIRS + "/."
							+ Util.getMD5(String.valueOf(data.getId())));
					addOrDeleteLikeProduct(v, file.getAbsolutePath());
					new GeneralProductLikeData().generalProductLike(String.valueOf(data.getId()), String.valueOf(Values.USER_ID));
				}
			});
			vh.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wx.show(context, data.getProductPic(), new ImageSize(200, 200), data.getProductTitle());
				}
			});
			// Turns web addresses inside the title into tappable links.
			vh.title.setAutoLinkMask(Linkify.WEB_URLS);
			vh.title.setText(data.getProductTitle());
			return convertView;
		}

		public Video getTempDODOVideo() {
			return tempDODOVideo;
		}

		public void setTempDODOVideo(Video tempDODOVideo) {
			this.tempDODOVideo = tempDODOVideo;
		}
		
		public void goneVideo(){
			if(tempDODOVideo != null){
				MediaPlayer mMediaPlayer = tempDODOVideo.getMediaPlayer();
				if(mMediaPlayer != null){
					tempDODOVideo.changeStateRelease();
				}
			}
		}

		class ViewHolder1 {
			ImageView userImg;
			ImageView img;
			ImageView like;
			ProgressBar progressBar;
			FrameLayout videoLayout;
			TextView title;
			View comment;
			View share;
			TextureView textureView;
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public void addData(Message message) {
		// A message that came through the looper is recycled once this returns, so onPostExecute
		// reads a copy.
		final Message msg = Message.obtain(message);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}
			protected void onPostExecute(Void result) {
				// Only responses tagged arg1 == 4 are handled; anything else is dropped.
				if (msg.arg1 == 4) {
					// The list goes into whichever adapter is current when the response arrives,
					// not the one that made the request.
					List<UserProduct> page4List = (List<UserProduct>) msg.obj;
					if (page4List.size() > 0) {
						for (UserProduct dusp : page4List) {
							if(showType == 0){
								pageAdapter.getDatas().add(dusp);
								// Each product's video is handed to DownService as it is added,
								// using the same URL as its row.
								Intent it = new Intent(context, DownService.class);
								it.putExtra("url", UrlValues.PRODUCT_VIDEO_URL+dusp.getUserId()+"_"+dusp.getProductId()+".mp4");
								context.startService(it);
							}else{
								pageAdapter1.getDatas().add(dusp);
								String time = dusp.getTime();
								String year = time.substring(0, 4);
								String month = time.substring(5, 7);
								String day = time.substring(8, 10);
								Intent it = new Intent(context, DownService.class);
								it.putExtra("url", UrlValues.PRODUCT_VIDEO_URL + year + "/"
										+ month + "/" + day + "/"
										+ Util.getMD5(dusp.getUserId() + "-" + year + "-" + month
												+ "-" + day) + "-"
										+ dusp.getId() + ".mp4");
								context.startService(it);
							}
						}
						if(showType == 0){
							pageAdapter.notifyDataSetChanged();
						}else{
							pageAdapter1.notifyDataSetChanged();
						}
						// Ends the pull-to-refresh indicator whether the page had rows or not.
						if (pageGridView.isRefreshing()) {
							pageGridView.onRefreshComplete();
						}
						isMore = false;
					} else {
						isMore = true;
						if (pageGridView.isRefreshing()) {
							pageGridView.onRefreshComplete();
						}
					}
				}
			};

		}.execute((Void) null);
	}
	

	@Override
	public void top() {
		// Jumps the list straight to the first row without animation.
		pageGridView.getRefreshableView().setSelection(0);
	}
	
	class UserImageLoadingListener implements ImageLoadingListener{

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
			// Replaces the displayed avatar with a circular copy of the loaded bitmap.
			if(view != null){
				((ImageView)view).setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage));
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
		
	}
	
	/**
	 * Returns the MediaStore micro thumbnail for the first row of the queried video URI, or null
	 * when the query returns no cursor, no rows or a null id.
	 */
	public static Bitmap getVideoThumbnail(ContentResolver cr, Uri uri){  
        Bitmap bitmap = null;  
        BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inDither = false;  
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
        // Marks the decoded bitmap purgeable and its input shareable.
        options.inPurgeable = true;  
        options.inInputShareable = true;  
        Cursor cursor = cr.query(uri,   
        new String[] { MediaStore.Video.VideoColumns._ID}, null, null, null);      
        if (cursor == null || cursor.getCount() == 0) {  
            if (cursor != null)
                cursor.close();
            return null;  
        }  
        // Only the first row is used when the URI matches several videos.
        cursor.moveToFirst();  
        String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));  
        if (videoId == null) {  
            cursor.close();
            return null;  
        }  
        cursor.close();  
        // Throws NumberFormatException if the id column is not numeric.
        long videoIdLong = Long.parseLong(videoId);  
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong, MediaStore.Images.Thumbnails.MICRO_KIND, options);  
        return bitmap;  
    } 
	

}
