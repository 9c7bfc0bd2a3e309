/*
 * Shows UserGroupon items in a pull-to-refresh grid with a single column, fetching them one page
 * at a time. A refresh or initData resets the static page counter Values.PAGE_3 to 0, empties the
 * adapter and asks GeneralGrouponData for page 0. Reaching the last item raises the counter and
 * requests the next page, and mHasRequestedMore blocks another request until addData handles a
 * reply. addData appends each reply's items to Page3Adapter and ends the refresh spinner. Tapping
 * an item reports a click and a channel record, then opens ProductBuyActivity with the item's URL.
 */
package com.lantatix.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatix.mode.UserGroupon;
import com.lantatix.mode.UserQudao;
import com.lantatix.show.ProductBuyActivity;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.GeneralGrouponData;
import com.lantatix.webservice.GeneralQudaoData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xxoo.xxoo.show.R;

public class Page3 extends Page {
	private PullToRefreshGridView pageGridView=null;
	private Context context;
	private Page3Adapter pageAdapter=null;
	/**
	 * Set when a next-page request is sent and cleared when addData handles a reply, so repeated
	 * last-item events send only one request at a time.
	 */
	private boolean mHasRequestedMore=false;
	/**
	 * One listener is shared by every row's image load; it keeps no per-row state.
	 */
	ItemImageLoadingListener itemImageLoadingListener=new ItemImageLoadingListener();
	
	public Page3(Context context,PullToRefreshGridView pageGridView){
		// Values.PAGE_3 is static and holds the number of the last page requested.
		Values.PAGE_3=0;		
		this.context=context;
		this.pageGridView=pageGridView;
		init();
	}
	
	@Override
	public void clearAllItem(){	
		if(pageAdapter!=null){
			pageAdapter.getDatas().clear();
			pageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean isEmpty() {
		return pageAdapter==null ||pageAdapter.getCount()==0;
	}
	
	public void initData(){		
		// Turning the spinner on first lets addData's isRefreshing check end it when data arrives.
		pageGridView.setRefreshing(true);
		clearAllItem();
		Values.PAGE_3=0;
		new GeneralGrouponData().generalGrouponsData(getHandler(),Values.PAGE_3,0);		
	}
	

	private void init(){		
		// One column stretched to the grid width, with 10dp padding on each side; the transparent
		// selector hides the tap highlight.
		pageGridView.getRefreshableView().setNumColumns(1);
		pageGridView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		pageGridView.getRefreshableView().setGravity(Gravity.CENTER);
		pageGridView.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		pageGridView.getRefreshableView().setHorizontalSpacing(Util.dip2px(context, 10));		
		pageGridView.getRefreshableView().setPadding(Util.dip2px(context, 10),0,Util.dip2px(context, 10),0);
		//刷新动作
		pageGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Does the same reset as initData, but without setRefreshing, since the pull
				// gesture already shows the spinner.
				clearAllItem();
				Values.PAGE_3=0;
				new GeneralGrouponData().generalGrouponsData(getHandler(),Values.PAGE_3,0);
			}
		});
		//加载动作
		pageGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The counter is raised before the request, so after pages 0 and 1 the next
				// request is for page 2.
				if (!mHasRequestedMore) {
					mHasRequestedMore = true;
					Values.PAGE_3++;
					new GeneralGrouponData().generalGrouponsData(getHandler(),Values.PAGE_3,1);
				}
			}
		});
		//launchBrower
		pageGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes the adapter list directly; both the click report and the
				// URL come from that item.
				new GeneralGrouponData().generalAddClickNumData(pageAdapter.getDatas().get(position).id);
				String url=pageAdapter.getDatas().get(position).url;
				
				// A channel record with the device id and model, tagged GROUPON, is sent before
				// the page opens; the later cast requires context to be an Activity.
				new GeneralQudaoData().generalQudao(new UserQudao(Values.QUDAO_NAME, ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),Build.MODEL,"GROUPON"));				
				Intent intent=new Intent(context, ProductBuyActivity.class);
				intent.putExtra("product_id", "0");
				intent.putExtra("product_url", url);
				((Activity) context).startActivity(intent);
			}
		});	
		// The adapter starts empty and is filled by addData.
		pageAdapter=new Page3Adapter(new ArrayList<UserGroupon>(),context);
		pageGridView.setAdapter(pageAdapter);
	}
    class ItemImageLoadingListener implements ImageLoadingListener{
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
		@Override
		public synchronized void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			int bitmapWidth=loadedImage.getWidth();
			int bitmapHeight=loadedImage.getHeight();
			int imageWidth=view.getWidth();
			ViewGroup.LayoutParams para=view.getLayoutParams();
			para.height=(int) (bitmapHeight/((bitmapWidth/(imageWidth*1.0))));
			view.setLayoutParams(para);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
    }
	@Override
	public void addData(Message message) {
		// A message that came through the looper is recycled once this returns, so onPostExecute
		// reads a copy.
		final Message msg = Message.obtain(message);
		// The background step does nothing; the work runs in onPostExecute on the main thread,
		// where adapter and view changes are allowed.
		new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// Only messages whose arg1 is 3 are handled; any other leaves the spinner and
					// mHasRequestedMore unchanged.
					if(msg.arg1==3){
						List<UserGroupon> page3List=(List<UserGroupon>) msg.obj;
						if(page3List.size()>0){
							pageAdapter.getDatas().addAll(page3List);
							pageAdapter.notifyDataSetChanged();							
							if(pageGridView.isRefreshing()){
								pageGridView.onRefreshComplete();
							}
							mHasRequestedMore = false;
						}else{
							// An empty page adds nothing but still ends the spinner and allows the
							// next load-more, which asks for the page after it because the counter
							// was already raised.
							pageGridView.onRefreshComplete();
							mHasRequestedMore = false;
						}
					}
				}
			}.execute((Void) null);	
	}

	@Override
	public void top() {
		pageGridView.getRefreshableView().setSelection(0);
	}

	/**
	 * Holds the list that addData appends to and clearAllItem empties; rows reuse their views
	 * through ViewHolder.
	 */
	class Page3Adapter extends BaseAdapter{
        private LayoutInflater mLayoutInflater;  
        private List<UserGroupon> list;
        private ImageLoader mLoader = ImageLoader.getInstance();
        public Page3Adapter(List<UserGroupon> list,Context context){
        	this.list=list;        	
        	this.mLayoutInflater=LayoutInflater.from(context);
        }  
        public List<UserGroupon> getDatas(){
            return list;
        }
        public void setDatas(List<UserGroupon> list){
            this.list=list;
        }   
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item, so callers read items through getDatas.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            View view=convertView;
            UserGroupon data=list.get(position);
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if(view==null){
            	view=mLayoutInflater.inflate(R.layout.page3_item_layout, null);
            	viewHolder=new ViewHolder();
            	viewHolder.img=(ImageView)view.findViewById(R.id.item_img);
	        	viewHolder.title=(TextView)view.findViewById(R.id.title);
	        	viewHolder.from=(TextView)view.findViewById(R.id.from);
	        	viewHolder.nprice=(TextView)view.findViewById(R.id.nprice);
	        	viewHolder.oprice=(TextView)view.findViewById(R.id.oprice);
	        	viewHolder.people=(TextView)view.findViewById(R.id.people);
	        	viewHolder.time=(TextView)view.findViewById(R.id.time);
	        	view.setTag(viewHolder);
            }else{
            	viewHolder=(ViewHolder) view.getTag();
            }            
        	// The shared listener resizes the image view's height once the image has loaded.
        	mLoader.displayImage(data.pic, viewHolder.img,BitmapUtil.PAGE_OPTIONS,itemImageLoadingListener);
        	viewHolder.title.setText(data.title);
        	viewHolder.nprice.setText("￥"+data.nprice);
        	viewHolder.oprice.setText("￥"+data.oprice);
        	viewHolder.oprice.getPaint().setAntiAlias(true);
        	// The original price is drawn struck through.
        	viewHolder.oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
        	viewHolder.people.setText(String.valueOf(data.clickNum));
    		// Known source codes are replaced by their display names; any other code is shown
    		// unchanged.
    		String from=data.from;
    		if(from.equals("TB")){
    			from="淘宝";
    		}else if(from.equals("JHS")){
    			from="聚划算";
    		}else if(from.equals("MLS")){
    			from="美丽说";
    		}else if(from.equals("MGJ")){
    			from="蘑菇街";
    		}else if(from.equals("JMYP")){
    			from="聚美优品";
    		}else if(from.equals("DD")){
    			from="当当";
    		}else if(from.equals("YMX")){
    			from="亚马逊";
    		}else if(from.equals("JD")){
    			from="京东";
    		}else if(from.equals("WPH")){
    			from="唯品会";
    		}    		
    		viewHolder.from.setText(from);
        	// A time string of at least 19 characters is cut to the yyyy-MM-dd HH:mm:ss form and
        	// parsed, so a trailing ".0" is dropped. A shorter string is replaced by the current
        	// time, so the difference is between now and now. Timestamp.valueOf throws if the cut
        	// string does not match that form.
        	viewHolder.time.setText(Util.getTimeDifference(data.time.length()>="yyyy-MM-dd HH:mm:ss".length()?Timestamp.valueOf(data.time.substring(0,"yyyy-MM-dd HH:mm:ss".length())):new Timestamp(new Date().getTime()),new Timestamp(new Date().getTime())));
	        return view;  
		}  
	    class ViewHolder{  
	        ImageView img;
	        TextView title;
	        TextView from;
	        TextView nprice;
	        TextView oprice;
	        TextView people;
	        TextView time;
	    }
	}
}
