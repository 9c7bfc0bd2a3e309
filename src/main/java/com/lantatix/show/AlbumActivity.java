/*
 * Shows a two-column pull-to-refresh grid of products for an album or a search result, loaded page
 * by page through GeneralProductData. Each request is given the handler h, which expects arg1 == 1
 * with a List<UserProduct> in obj and appends that list to the adapter. The page number lives in
 * the static Values.PRODUCT_PAGE: it is reset to 0 on start and on refresh, and advanced when the
 * last cell becomes visible. mHasRequestedMore blocks further page requests while one is pending
 * or after an empty page. Tapping a cell opens ProductActivity with that product's fields.
 */
package com.lantatix.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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

public class AlbumActivity extends Activity {

	private ProductAdapter productAdapter = null;
	private ImageLoader mLoader = ImageLoader.getInstance();

	private LayoutInflater infl = null;

	private PullToRefreshGridView productList = null;

	private int type;
	private String urlType;

	/**
	 * This Handler is created during construction on the main thread, so it is bound to the main
	 * looper and its UI updates run there. Messages with any arg1 other than 1 are ignored.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:

				List<UserProduct> list = (List<UserProduct>) msg.obj;

				// An empty page stops the refresh spinner and leaves the flag true. Paging then
				// stays off until a later non-empty page clears the flag.
				if (list.size() <= 0) {
					if (productList.isRefreshing()) {
						productList.onRefreshComplete();
					}
					mHasRequestedMore = true;
				} else {
					// Results are appended, never replaced; a refresh empties the list first.
					productAdapter.getDatas().addAll(list);
					productAdapter.notifyDataSetChanged();
					if (productList.isRefreshing()) {
						productList.onRefreshComplete();
					}
					mHasRequestedMore = false;
				}

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_layout);
		init();
	}

	private boolean mHasRequestedMore = false;

	private void init() {
		Values.PRODUCT_PAGE = 0;
		productList = (PullToRefreshGridView) findViewById(R.id.album_gridview);
		// The grid uses two stretched columns, a transparent selector, and 5 dp spacing and
		// padding on every side except the bottom.
		productList.getRefreshableView().setNumColumns(2);
		productList.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		productList.getRefreshableView().setGravity(Gravity.CENTER);
		productList.getRefreshableView().setStretchMode(
				GridView.STRETCH_COLUMN_WIDTH);
		productList.getRefreshableView().setVerticalSpacing(
				Util.dip2px(AlbumActivity.this, 5));
		productList.getRefreshableView().setHorizontalSpacing(
				Util.dip2px(AlbumActivity.this, 5));
		productList.getRefreshableView().setPadding(
				Util.dip2px(AlbumActivity.this, 5),
				Util.dip2px(AlbumActivity.this, 5),
				Util.dip2px(AlbumActivity.this, 5), 0);
		productList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// The data is cleared and the page reset to 0 before the request, so the
						// reply fills an empty list. The fourth argument is 0 here and on the
						// first load, and 1 for paging.
						productAdapter.getDatas().clear();
						productAdapter.notifyDataSetChanged();
						Values.PRODUCT_PAGE = 0;
						new GeneralProductData().generalAlbumsData(h,
								Values.PRODUCT_PAGE, type + "", 0, urlType);
					}

				});
		productList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

						// For example, page 0 has loaded and the flag is false. Reaching the end
						// sets the flag, raises the page to 1 and requests it. Further end-of-list
						// events are ignored until h receives page 1.
						if (!mHasRequestedMore) {
							mHasRequestedMore = true;
							Values.PRODUCT_PAGE++;
							new GeneralProductData().generalAlbumsData(h,
									Values.PRODUCT_PAGE, type + "", 1, urlType);
						}

					}
				});
		productList
				.getRefreshableView()
				.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								UserProduct data = productAdapter.getDatas()
										.get(position);
								Intent intent = new Intent(AlbumActivity.this,
										ProductActivity.class);
								intent.putExtra("product_pic",
										data.getProductPic());
								intent.putExtra("product_price",
										data.getProductPrice());
								intent.putExtra("id", data.getId());
								intent.putExtra("product_id",
										data.getProductId());
								intent.putExtra("user_id", data.getUserId());
								intent.putExtra("isvideo", data.getIsvideo());
								startActivity(intent);
							}
						});
		// The adapter is built once, with an empty list that later pages are appended to.
		if (productAdapter == null) {
			productAdapter = new ProductAdapter(new ArrayList<UserProduct>());
			productList.setAdapter(productAdapter);

		}
		// infl is set before any data arrives, so getView can always inflate; the list starts
		// empty, so no cells are drawn before then.
		infl = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		type = getIntent().getIntExtra("type", 0);
		urlType = getIntent().getStringExtra("urlType");
		// The header reads album details only when urlType equals the literal "专辑", and search
		// details for any other value.
		if (urlType.equals("专辑")) {
			((TextView) findViewById(R.id.title)).setText("专辑详情");
		} else {
			((TextView) findViewById(R.id.title)).setText("搜索详情");
		}
		// The spinner is shown here so that the handler's onRefreshComplete call can clear it when
		// the first page arrives.
		productList.setRefreshing(true);
		Values.PRODUCT_PAGE = 0;
		new GeneralProductData().generalAlbumsData(h, Values.PRODUCT_PAGE,
				type + "", 0, urlType);
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	class ProductAdapter extends BaseAdapter {

		private List<UserProduct> list;

		public ProductAdapter(List<UserProduct> list) {
			this.list = list;
		}

		public List<UserProduct> getDatas() {
			return this.list;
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
			// getItem returns the position, not the product, and every id is 0. Callers read
			// products through getDatas instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserProduct data = list.get(position);
			ViewHolder vh = null;
			// New cells store their views in a ViewHolder tag, and recycled cells reuse it without
			// calling findViewById again.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = infl.inflate(
						R.layout.page_item_layout, null);
				vh.pic = (ImageView) convertView.findViewById(R.id.item_img);
				vh.price = (TextView) convertView
						.findViewById(R.id.item_price);
				vh.title = (TextView) convertView
						.findViewById(R.id.item_title);
				vh.likeCount = (TextView) convertView
						.findViewById(R.id.item_like_count);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The image URL is rewritten by host substring, and the first match wins. A URL
			// containing "taobao" gets "_250x250.jpg" appended, so ".../a.jpg" becomes
			// ".../a.jpg_250x250.jpg". A "meilishuo" URL has its first "/pic/l" and first "/img/l"
			// switched to "/r". A "mogujie" URL gets "_200x999.jpg" appended, and all other URLs
			// pass unchanged.
			String imgPath = data.getProductPic();

			if (imgPath.indexOf("taobao") != -1) {
				imgPath += "_250x250.jpg";
			} else if (imgPath.indexOf("meilishuo") != -1) {
				imgPath = imgPath.replaceFirst("/pic/l", "/pic/r")
						.replaceFirst("/img/l", "/img/r");
			} else if (imgPath.indexOf("mogujie") != -1) {
				imgPath += "_200x999.jpg";
			}
			mLoader.displayImage(imgPath, vh.pic, BitmapUtil.PAGE_OPTIONS);
			// The price text is cut at its last '.', so "59.9" shows as "￥59  ", and the text must
			// contain a '.'.
			String p = data.getProductPrice() + "";
			vh.price.setText("￥"
					+ p.substring(0, p.lastIndexOf(".")) + "  ");
			vh.title.setText(data.getProductTitle().trim());
			vh.likeCount.setText(String.valueOf(data.getLikeCount()));

			return convertView;
		}

		class ViewHolder {
			ImageView pic;
			TextView price;
			TextView title;
			TextView likeCount;
		}
	}
}
