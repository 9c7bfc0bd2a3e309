/*
 * Drives a two-column pull-to-refresh product grid. Pull-to-refresh and reaching the last item ask
 * GeneralProductData for a page and pass it the handler from Page. The result comes back through
 * addData on Page's background thread and is moved to the main thread. There it is appended to
 * mDatas, which PageAdapter renders and the click listener reads. The page number lives in the
 * static Values.PAGE_1, and initData has to run before the first non-empty result, because only it
 * creates mPageAdapter, which addData notifies.
 */
package com.lantatix.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatix.mode.UserProduct;
import com.lantatix.show.ProductActivity;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.GeneralProductData;
import com.lantatix.webservice.value.UrlValues;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import xxoo.xxoo.show.R;

public class Page1 extends Page {
	private Context mContext = null;
	/**
	 * Sent as the last argument of every generalPage1Data call, so setHasHot only affects requests
	 * made after it.
	 */
	private int mHasHot = 0; // 判断是否是热门
	private LayoutInflater mLayoutInflater = null;
	/**
	 * True while a load-more request is pending; any arg1 == 1 result, empty or not, clears it, so
	 * load-more requests are not stacked.
	 */
	private boolean mHasRequestedMore = false;
	private PageAdapter mPageAdapter = null;
	private PullToRefreshGridView mPageList = null;
	/**
	 * Grid positions index straight into this list, both in the adapter and in the click listener.
	 */
	private ArrayList<UserProduct> mDatas = new ArrayList<UserProduct>();
	/**
	 * One shared instance rounds every avatar bitmap.
	 */
	private UserImageLoadingListener mUserImgListener = new UserImageLoadingListener();

	public Page1(Context context, PullToRefreshGridView pageGridView) {
		// Values.PAGE_1 is static, so this reset is seen by any other code reading that counter.
		Values.PAGE_1 = 0; // 初始化分页
		mContext = context; // 获取上下文对象
		mPageList = pageGridView; // 获取分页控件
		init(); // 初始化分页事件
	}

	public void clearAllItem() {
		mDatas.clear(); // 清空所有条目
		// Before initData there is no adapter yet, so only the list is cleared.
		if (mPageAdapter != null)
			mPageAdapter.notifyDataSetChanged();
	}

	public boolean isEmpty() {
		// Reports empty before initData has created the adapter.
		return mPageAdapter == null || mPageAdapter.getCount() == 0;
	}

	public void top() {
		mPageList.getRefreshableView().setSelection(0); // 置顶
	}

	public void initData() {
		mDatas.clear();
		// A new adapter on each call drops the old rows and starts again from page 0.
		mPageAdapter = new PageAdapter();
		mPageList.getRefreshableView().setAdapter(mPageAdapter); // 初始化页面资源
		Values.PAGE_1 = 0;
		mPageList.setRefreshing(true);
		// Third argument is 0 for first-page loads here and on refresh, and 1 for load-more.
		new GeneralProductData().generalPage1Data(getHandler(), Values.PAGE_1, 0, mHasHot);
	}

	/**
	 * 分页初始化
	 */
	private void init() {
		mLayoutInflater = LayoutInflater.from(mContext); // 获取容器实例
		mPageList.getRefreshableView().setNumColumns(2); // 设置分页的列数
		mPageList.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置分页点击的颜色
		mPageList.getRefreshableView().setGravity(Gravity.CENTER); // 设置对齐的方式
		mPageList.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH); // 设置单位拉伸模式
		mPageList.getRefreshableView().setVerticalSpacing(Util.dip2px(mContext, 5)); // 设置垂直方向距离
		mPageList.getRefreshableView().setHorizontalSpacing(Util.dip2px(mContext, 5)); // 设置水平方向距离
		// Bottom padding is 0, so the last row reaches the bottom edge.
		mPageList.getRefreshableView().setPadding(Util.dip2px(mContext, 5), Util.dip2px(mContext, 5), Util.dip2px(mContext, 5), 0); // 设置内容外边的距离

		mPageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() { // 设置刷新事件
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// Rows are cleared first so the new first page is not appended after stale
						// rows.
						clearAllItem();
						Values.PAGE_1 = 0;
						new GeneralProductData().generalPage1Data(getHandler(), Values.PAGE_1, 0, mHasHot);
					}
				});

		/**
		 * 到达列表最后一项的监听事件
		 */
		mPageList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				if (!mHasRequestedMore) {
					mHasRequestedMore = true;
					// Incremented before the request, so the first load-more after initData asks
					// for page 1. After an empty result the counter stays where it is, e.g. an
					// empty page 3 means the next end-of-list asks for page 4.
					Values.PAGE_1++;
					new GeneralProductData().generalPage1Data(getHandler(), Values.PAGE_1, 1, mHasHot); // 通过分页获取新的数据
				}
			}
		});

		/**
		 * 点击本页列表里内容的监听事件
		 */
		mPageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Passes the tapped product's fields to ProductActivity as extras under these
				// string keys.
				UserProduct data = mDatas.get(position);
				Intent intent = new Intent(mContext, ProductActivity.class);
				intent.putExtra("product_pic", data.getProductPic());
				intent.putExtra("product_price", data.getProductPrice());
				intent.putExtra("id", data.getId());
				intent.putExtra("product_id", data.getProductId());
				intent.putExtra("user_id", data.getUserId());
				intent.putExtra("isvideo", data.getIsvideo());
				mContext.startActivity(intent);
			}
		});
	}

	public int getHasHot() {
		return mHasHot;
	}

	public void setHasHot(int mHasHot) {
		this.mHasHot = mHasHot;
	}

	/**
	 * msg.arg1==1 时对应的是 获取分页信息
	 */
	public void addData(Message message) {
		// A message that came through the looper is recycled once this returns, so onPostExecute
		// reads a copy.
		final Message msg = Message.obtain(message);
		// The empty doInBackground makes this AsyncTask a way to run onPostExecute on the main
		// thread, since addData itself runs on Page's HandlerThread.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}

			protected void onPostExecute(Void result) {
				// Only messages with arg1 equal to 1 are handled as product lists; all others are
				// ignored.
				if (msg.arg1 == 1) {
					// Expects obj to be a non-null List<UserProduct> whenever arg1 is 1.
					List<UserProduct> page1List = (List<UserProduct>) msg.obj;
					// An empty page only stops the spinner and frees load-more; rows stay as they
					// are.
					if (page1List.size() <= 0) { // 判断数据是否为空
						if (mPageList.isRefreshing())
							mPageList.onRefreshComplete();
						mHasRequestedMore = false;
					} else {
						mDatas.addAll(page1List); // 获取到的数据加入列表
						mPageAdapter.notifyDataSetChanged(); // 展示到分页
						if (mPageList.isRefreshing()) {
							mPageList.onRefreshComplete();
						}
						mHasRequestedMore = false;
					}
				}
			}
		}.execute((Void) null);
	}

	/**
	 * 分页资源适配器
	 */
	class PageAdapter extends BaseAdapter {
		public int getCount() {
			return mDatas.size(); // 返回数据大小
		}

		public Object getItem(int position) {
			// Returns the position, not the product; callers read mDatas directly.
			return position; // 返回当前位置
		}

		public long getItemId(int position) {
			return position; // 返回当前位置
		}

		/**
		 * 固定每一项的格式
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			UserProduct data = mDatas.get(position);
			final ViewHolder vh;
			// Child views are looked up only for newly inflated rows; recycled rows reuse the
			// ViewHolder kept in the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.page1_item_layout, null);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.pic = (ImageView) convertView.findViewById(R.id.item_pic);
				vh.like = (ImageView) convertView.findViewById(R.id.page1_like_icon);
				vh.title = (TextView) convertView.findViewById(R.id.item_title);
				vh.content = (TextView) convertView.findViewById(R.id.item_content);
				vh.price = (TextView) convertView.findViewById(R.id.item_price);
				vh.commentCount = (TextView) convertView.findViewById(R.id.item_comment_count);
				vh.likeCount = (TextView) convertView.findViewById(R.id.item_like_count);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ViewGroup.LayoutParams params = vh.img.getLayoutParams();
			// Reapplied on every bind as a third of Util.screenHeight with integer division, e.g.
			// 1920 gives 640.
			params.height = Util.screenHeight / 3;
			vh.img.setLayoutParams(params);
			vh.title.setText(data.getProductTitle());
			vh.content.setText(data.getProductContent());
			String p = "￥" + data.getProductPrice();
			vh.price.setText(p);
			vh.likeCount.setText(String.valueOf(data.getLikeCount()));
			vh.commentCount.setText(String.valueOf(data.getCommentCount()));

			ImageLoader.getInstance().displayImage(getImagePath(data), vh.img, BitmapUtil.PAGE_OPTIONS);
			// Avatar URL is built from the user id, e.g. user 42 gives UrlValues.USER_IMG_URL +
			// "user_42.jpg".
			ImageLoader.getInstance().displayImage(UrlValues.USER_IMG_URL + "user_" + data.getUserId() + ".jpg", vh.pic,
					BitmapUtil.PAGE_OPTIONS, mUserImgListener);
			return convertView;
		}

		/**
		 * 根据图片来源改为对应的缩略图地址
		 */
		public String getImagePath(UserProduct data) {
			String imgPath = data.getProductPic();
			// The host checks are tried in order and only the first match applies. Two of them
			// append a size suffix to the whole path, e.g. ".../a.jpg" becomes
			// ".../a.jpg_250x250.jpg". The other swaps the first "/pic/l" and the first "/img/l"
			// for their "/r" forms. A path that matches none is returned unchanged.
			if (imgPath.indexOf("taobao") != -1) {
				imgPath += "_250x250.jpg";
			} else if (imgPath.indexOf("meilishuo") != -1) {
				imgPath = imgPath.replaceFirst("/pic/l", "/pic/r").replaceFirst("/img/l", "/img/r");
			} else if (imgPath.indexOf("mogujie") != -1) {
				imgPath += "_200x999.jpg";
			}
			return imgPath;
		}

		class ViewHolder {
			TextView title;
			TextView price;
			TextView content;
			ImageView img;
			ImageView pic;
			TextView likeCount;
			TextView commentCount;
			ImageView like;
		}
	}

	class UserImageLoadingListener implements ImageLoadingListener {
		public void onLoadingStarted(String imageUri, View view) {

		}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		public synchronized void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The view is cast to ImageView, which holds because this listener is only passed with
			// vh.pic.
			Bitmap roundImage = BitmapUtil.toRoundBitmap(loadedImage);
			((ImageView) view).setImageBitmap(roundImage);
		}

		public void onLoadingCancelled(String imageUri, View view) {

		}
	}
}
