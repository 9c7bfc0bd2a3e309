/*
 * Runs a two-column pull-to-refresh grid of products fetched with generalMatchProductsData, in the
 * same request-and-append cycle as Page1. Refresh and last-item events pass the handler from Page
 * and the static page counter Values.PAGE_2. addData moves the results onto the main thread before
 * appending them to the adapter's list. The adapter is created in init during construction and
 * never replaced, so clearing and appending work even before initData.
 */
package com.lantatix.page;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.mode.UserProduct;
import com.lantatix.show.MatchActivity;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.GeneralProductData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import xxoo.xxoo.show.R;

public class Page2 extends Page{
	private Page2Adapter pageAdapter = null;
	private PullToRefreshGridView pageGridView = null;
	private Context context;
	private int typeId = 1;
	/**
	 * Set when a load-more request is sent and cleared by any arg1 == 2 result, so only one
	 * load-more is pending at a time.
	 */
	private boolean mHasRequestedMore = false;
	
	public Page2(Context context, PullToRefreshGridView page2GridView){
		Values.PAGE_2 = 0; // 初始化页面
		this.context = context;
		pageGridView = page2GridView;
		init();
	}
	
	public void clearAllItem(){
		// Relies on init having created pageAdapter.
		pageAdapter.getDatas().clear(); // 清空条目组
		// Notifies at once so the grid shows no rows that are no longer in the list.
		pageAdapter.notifyDataSetChanged();
	}
	public boolean isEmpty(){
		return pageAdapter == null || pageAdapter.getCount() == 0;
	}
	
	public void initData(){
		// Shows the spinner, empties the rows and resets to page 0 before fetching; the existing
		// adapter is kept.
		pageGridView.setRefreshing(true);
		clearAllItem();
		Values.PAGE_2 = 0;
		// Third argument is 0 for first-page loads and 1 for load-more.
		new GeneralProductData().generalMatchProductsData(getHandler(), 
				Values.PAGE_2,
				0);
	}
	
	private void init(){
		// One 5 dp value in pixels, used for both gaps and the side padding.
		int size = Util.dip2px(context, 5);
		// Blocks scrolling while the refresh spinner is shown.
		pageGridView.setScrollingWhileRefreshingEnabled(false);
		pageGridView.getRefreshableView().setHorizontalSpacing(size); // 设置水平间隔像素
		pageGridView.getRefreshableView().setVerticalSpacing(size); // 设置垂直间隔像素
		// Only the sides are padded; top and bottom stay at 0.
		pageGridView.getRefreshableView().setPadding(	// 设置整个页面边框
				size, 0, size, 0);
		pageGridView.getRefreshableView().setNumColumns(2); // 设置列数

		/**
		 * 下拉刷新监听事件
		 */
		pageGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clears before resetting the page so the first page is not appended after old
				// rows.
				clearAllItem();
				Values.PAGE_2 = 0;
				new GeneralProductData().generalMatchProductsData(getHandler(), 
						Values.PAGE_2,
						0);
			}
		});
		
		/**
		 * 到达最后一行时触发的事件
		 */
		pageGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			public void onLastItemVisible(){
				if(!mHasRequestedMore){
					mHasRequestedMore = true;
					// Incremented before the request, so the first load-more after a reset asks
					// for page 1, and an empty page leaves the counter moved on.
					Values.PAGE_2 ++;
					new GeneralProductData().generalMatchProductsData(getHandler(), 
							Values.PAGE_2, 
							1);
				}
			}
		});
		
		/**
		 * 点击事件
		 */
		pageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Position indexes straight into the adapter's live list.
				UserProduct data = pageAdapter.getDatas().get(position);
				Intent intent = new Intent(context, MatchActivity.class);
				intent.putExtra("product_pic", data.getProductPic());
				intent.putExtra("product_imgs_detail", data.getProductImgsDetail());
				intent.putExtra("id", data.getId());
				intent.putExtra("user_id", data.getUserId());
				intent.putExtra("product_title", data.getProductTitle());
				intent.putExtra("time", data.getTime());
				context.startActivity(intent);
			}
		});
		
		// Row image height is two fifths of Util.screenHeight, divided first, e.g. 1920 / 5 = 384,
		// then × 2 = 768; 1001 gives 400, the same as 1000.
		pageAdapter = new Page2Adapter(new ArrayList<UserProduct>(), context, Util.screenHeight / 5 * 2);
		pageGridView.setAdapter(pageAdapter);
	}
	
	public void addData(Message message){
		// A message that came through the looper is recycled once this returns, so onPostExecute
		// reads a copy.
		final Message msg = Message.obtain(message);
		new AsyncTask<Void ,Void ,Void>(){
			protected Void doInBackground(Void... params){
				return null;
			}
			protected void onPostExecute(Void result){
				// Only messages with arg1 equal to 2 are handled as product lists, and obj must
				// then be a non-null List<UserProduct>.
				if(msg.arg1 == 2){
					List<UserProduct> page2List = (List<UserProduct>) msg.obj;
					if(page2List.size() <= 0){
						// An empty result ends the spinner and frees load-more without touching
						// the rows.
						pageGridView.onRefreshComplete();
						mHasRequestedMore = false;
					}else{
						// Appends to the list the adapter holds, then notifies it to redraw.
						pageAdapter.getDatas().addAll(page2List);
						pageAdapter.notifyDataSetChanged();
						if (pageGridView.isRefreshing()){
							pageGridView.onRefreshComplete();
						}
						mHasRequestedMore = false;
					}
				}
			}
		}.execute((Void) null);
	}
	
	public void top(){
		pageGridView.getRefreshableView().setSelection(0);
	}
	
	public int getTypeId() {
		return typeId;
	}
	
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	/**
	 * 固定资源适配器格式
	 */
	static class Page2Adapter extends BaseAdapter{
		/**
		 * getDatas returns this same list, which Page2 edits in place before calling
		 * notifyDataSetChanged.
		 */
		private List<UserProduct> list;
		private LayoutInflater mLayoutInflater;
		private int itemHeight = 0;
		private ImageLoader mLoader = ImageLoader.getInstance();
		
		public Page2Adapter(List<UserProduct> list, Context context, int itemHeight) {
			this.list = list;
			mLayoutInflater = LayoutInflater.from(context);
			this.itemHeight = itemHeight;
		}
		
		public List<UserProduct> getDatas() {
			return list;
		}

		public void setDatas(List<UserProduct> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the product; Page2 reads products through getDatas.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			UserProduct data = list.get(position);
			ViewHolder vh;
			if(view == null){
				view = mLayoutInflater.inflate(R.layout.page2_item_layout, null);
				vh = new ViewHolder();
				vh.pic = (ImageView) view.findViewById(R.id.item_img);
				vh.matchCount = (TextView) view.findViewById(R.id.item_match_count);
				vh.commentCount = (TextView) view.findViewById(R.id.item_comment_count);
				vh.likeCount = (TextView) view.findViewById(R.id.item_like_count);
				view.setTag(vh);
				// Height is set only when a row is inflated; recycled rows keep it, and itemHeight
				// is set only in the constructor.
				vh.pic.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			}else{
				vh = (ViewHolder) view.getTag();
			}
			
			vh.matchCount.setText(String.valueOf(data.getMatchCount()));
			vh.commentCount.setText(String.valueOf(data.getCommentCount()));
			vh.likeCount.setText(String.valueOf(data.getLikeCount()));
			
			// Same thumbnail rewrite as Page1's getImagePath: the first matching host check
			// appends a size suffix or swaps "/l" path parts for "/r", and other paths stay
			// unchanged.
			String imgPath = data.getProductPic();
			if(imgPath.indexOf("taobao") != -1){
				imgPath += "_250x250.jpg";
			}else if(imgPath.indexOf("meilishuo") != -1){
				imgPath = imgPath.replaceFirst("/pic/l", "/pic/r").replaceFirst("/img/l", "/img/r");
			}else if(imgPath.indexOf("mogujie") != -1){
				imgPath += "_200x999.jpg";
			}
			// Loads the rewritten thumbnail into the cached view with the shared page display
			// options.
			mLoader.displayImage(imgPath, vh.pic, BitmapUtil.PAGE_OPTIONS);
			return view;
		}
		
		static class ViewHolder{
			ImageView pic;
			TextView matchCount;
			TextView commentCount;
			TextView likeCount;
		}
	}
}
