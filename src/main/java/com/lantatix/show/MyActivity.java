/*
 * Shows the signed-in user's avatar and nickname above a two-column pull-to-refresh grid of
 * products, and two tab icons switch the grid between two product lists. Tab clicks, pull-down
 * refresh and reaching the last item call GeneralProductData with the handler h, a page number
 * kept in static Values fields, and a mode flag. Replies reach h with arg1 == 2 and either replace
 * or extend the adapter's list. onResume loads the avatar and asks GeneralUserData for the user,
 * whose reply (arg1 == 5) sets the nickname.
 */
package com.lantatix.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.mode.UserInfo;
import com.lantatix.mode.UserProduct;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.HttpUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.GeneralProductData;
import com.lantatix.webservice.GeneralUserData;
import com.lantatix.webservice.value.UrlValues;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import xxoo.xxoo.show.R;

public class MyActivity extends Activity {

    /**
     * Fetched in init and used by ProductAdapter.getView to build new grid cells, so init must run
     * before the grid asks for views.
     */
    private LayoutInflater infl = null;
    private PullToRefreshGridView productList = null;
    private ProductAdapter myAdapter = null;
    /**
     * A single shared loader draws both the avatar and every grid cell image.
     */
    private ImageLoader mLoader = ImageLoader.getInstance();
    private ImageView pic;
    private TextView name;
    /**
     * The indicator under the two tabs is given half the screen width in init and slides between
     * the left half (add tab) and the right half (like tab).
     */
    private View bottomIcon = null;
    private ImageView userAdd = null;
    private ImageView userLike = null;

    /**
     * Replies are told apart by msg.arg1: 2 carries a List<UserProduct> page and 5 carries a
     * UserInfo, and both post their view updates through runOnUiThread.
     */
    @SuppressLint("HandlerLeak")
    Handler h = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 2) {
                runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        List<UserProduct> userProductTable = (List<UserProduct>) msg.obj;// 连网搜索List
                        // An empty page stops the spinner and clears the load-more flag, but
                        // execution continues, so an empty refresh reply still clears the grid
                        // below.
                        if (userProductTable.size() <= 0) {
                            if (productList.isRefreshing()) {
                                productList.onRefreshComplete();
                            }
                            MyActivity.this.mHasRequestedMore = false;
                        }
                        // The adapter is created on the first reply, with its own empty list that
                        // every later page is copied into.
                        if (myAdapter == null) {
                            myAdapter = new ProductAdapter(new ArrayList<UserProduct>());
                            productList.setAdapter(myAdapter);
                        }
                        if (msg.arg2 == 0) {// arg2==0，是刷新
                            if (myAdapter != null) {
                                myAdapter.getDatas().clear();// 清空原来的数据
                            }
                        }
                        // With arg2 == 1, as sent by the last-item listener, the new page is
                        // appended after the items already shown.
                        myAdapter.getDatas().addAll(userProductTable);
                        myAdapter.notifyDataSetChanged();

                        if (productList.isRefreshing()) {
                            productList.onRefreshComplete();
                        }
                        // Clearing the flag lets the next last-item callback request another page.
                        MyActivity.this.mHasRequestedMore = false;
                    }
                });
            }
            if (msg.arg1 == 5) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo dui = (UserInfo) msg.obj;
                        name.setText(dui.getUserNickname());
                    }
                });
            }
        }
    };
    /**
     * Holds -1 until a tab is picked, 0 for the add list and 1 for the like list; starting at -1
     * lets the simulated click in init pass the "already selected" check.
     */
    int type_index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_layout);
        init();
        pic.setOnClickListener(new ChPicOnclickListener());
        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Values.IS_LOGIN) {
                    Intent intent = new Intent(MyActivity.this, LoginChoiceActivity.class);
                    MyActivity.this.startActivity(intent);
                }
            }
        });
    }

    private void init() {
        // Both counters are static fields shared through Values, so paging for this screen
        // restarts at page 0.
        Values.USER_LIKE_PRODUCT_PAGE = 0;
        Values.USER_ADD_PRODUCT_PAGE = 0;
        productList = (PullToRefreshGridView) findViewById(R.id.mGridView);

        // 5 dp is converted to pixels and used for the gaps and the side padding of the two
        // columns.
        int margin = Util.dip2px(this, 5);
        productList.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        productList.getRefreshableView().setHorizontalSpacing(margin);
        productList.getRefreshableView().setVerticalSpacing(margin);
        productList.getRefreshableView().setPadding(margin, 0, margin, 0);
        productList.getRefreshableView().setNumColumns(2);

        infl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        pic = (ImageView) findViewById(R.id.pic);
        name = (TextView) findViewById(R.id.name);

        bottomIcon = findViewById(R.id.my_tab_bottom_icon);
        // At half the screen width the indicator covers exactly one of the two tabs.
        RelativeLayout.LayoutParams w = new RelativeLayout.LayoutParams(Util.screenWidth / 2,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomIcon.setLayoutParams(w);

        userAdd = (ImageView) findViewById(R.id.user_add_icon);
        userAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing; otherwise the icons swap
                // and, when logged in, page 0 is requested with mode 0 so the handler replaces the
                // grid.
                if (type_index != 0) {
                    type_index = 0;
                    userAdd.setImageResource(R.drawable.user_add_icon_2);
                    userLike.setImageResource(R.drawable.user_like_icon);
                    if (Values.IS_LOGIN) {
                        productList.setRefreshing(true);
                        Values.USER_ADD_PRODUCT_PAGE = 0;
                        new GeneralProductData().generalUserAddProductData(h, Values.USER_ADD_PRODUCT_PAGE,
                                        Values.USER_ID, 0);
                    }
                    // Slides from x = screenWidth/2 to 0, e.g. from 360 to 0 on a 720-pixel
                    // screen; setFillAfter keeps the view drawn at the end position because its
                    // layout is never moved.
                    TranslateAnimation ta = new TranslateAnimation(Util.screenWidth / 2, 0, 0, 0);
                    ta.setDuration(400);
                    ta.setFillAfter(true);
                    bottomIcon.startAnimation(ta);
                }
            }
        });
        userLike = (ImageView) findViewById(R.id.user_like_icon);
        userLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type_index != 1) {
                    type_index = 1;
                    userAdd.setImageResource(R.drawable.user_add_icon);
                    userLike.setImageResource(R.drawable.user_like_icon_2);
                    if (Values.IS_LOGIN) {
                        productList.setRefreshing(true);
                        Values.USER_LIKE_PRODUCT_PAGE = 0;
                        new GeneralProductData().generalUserLikeProductData(h,
                                        Values.USER_LIKE_PRODUCT_PAGE, Values.USER_ID, 0);
                    }
                    // The mirror slide, from 0 to half the screen width, puts the indicator under
                    // the like tab.
                    TranslateAnimation ta = new TranslateAnimation(0, Util.screenWidth / 2, 0, 0);
                    ta.setDuration(400);
                    ta.setFillAfter(true);
                    bottomIcon.startAnimation(ta);
                }
            }
        });
        // Selects the add tab on start, which loads its first page and moves the indicator to the
        // left.
        userAdd.performClick();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivity.this.finish();
            }
        });

        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyActivity.this, SettingActivity.class);
                MyActivity.this.startActivity(intent);
            }
        });

        // 下拉刷新和加载更多监听器
        productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down restarts the current tab's list at page 0 with mode 0; when logged out
                // nothing is requested.
                if (Values.IS_LOGIN) {
                    if(type_index==0){
                        Values.USER_ADD_PRODUCT_PAGE = 0;
                        new GeneralProductData().generalUserAddProductData(h, Values.USER_ADD_PRODUCT_PAGE,
                                        Values.USER_ID, 0);
                    }else{
                        Values.USER_LIKE_PRODUCT_PAGE = 0;
                        new GeneralProductData().generalUserLikeProductData(h, Values.USER_LIKE_PRODUCT_PAGE,
                                        Values.USER_ID, 0);
                    }
                    
                }
            }
        });
        productList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The flag is set before the request and cleared by the handler, so repeated
                // callbacks while scrolling send one request; e.g. after page 0 the counter
                // becomes 1 and is sent with mode 1 to append.
                if (!MyActivity.this.mHasRequestedMore && Values.IS_LOGIN) {
                    MyActivity.this.mHasRequestedMore = true;
                    if(type_index==0){
                        Values.USER_ADD_PRODUCT_PAGE++;
                        new GeneralProductData().generalUserAddProductData(h, Values.USER_ADD_PRODUCT_PAGE,
                                        Values.USER_ID, 1);
                    }else{
                        Values.USER_LIKE_PRODUCT_PAGE++;
                        new GeneralProductData().generalUserLikeProductData(h, Values.USER_LIKE_PRODUCT_PAGE,
                                        Values.USER_ID, 1);
                    }
                }
            }
        });
    }

    /**
     * Shared between the last-item listener, which sets it, and the handler, which clears it when
     * a reply arrives.
     */
    private boolean mHasRequestedMore = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (Values.IS_LOGIN) {
            // The avatar URL is built from the user id, e.g. id 12 gives USER_IMG_URL +
            // "user_12.jpg"; the user request is sent only when NETWORK_STATE is not -1.
            mLoader.displayImage(UrlValues.USER_IMG_URL + "user_" + Values.USER_ID + ".jpg", pic,
                            BitmapUtil.PAGE_OPTIONS, new UserPicLoading());
            UserInfo dodoUserInfo = new UserInfo();
            dodoUserInfo.setId(Values.USER_ID);
            if (HttpUtil.NETWORK_STATE != -1) {
                new GeneralUserData().generalGetUser(h, dodoUserInfo);
            }
        } else {
            // Logged out, the avatar is cleared and the name view shows a login prompt that the
            // click listeners act on.
            if (pic != null) {
                pic.setImageBitmap(null);
                name.setText("点击登录");
            }
        }
    }

    /**
     * Only onLoadingComplete acts, replacing the loaded avatar with the rounded copy from
     * BitmapUtil.toRoundBitmap; the other callbacks are left empty.
     */
    class UserPicLoading implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            pic.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * Like the name's listener, it opens LoginChoiceActivity only when logged out; when logged in
     * a click does nothing.
     */
    private class ChPicOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!Values.IS_LOGIN) {
                Intent intent = new Intent(MyActivity.this, LoginChoiceActivity.class);
                MyActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Holds the list by reference, so the handler changes it through getDatas and then calls
     * notifyDataSetChanged.
     */
    class ProductAdapter extends BaseAdapter {
        private List<UserProduct> list;

        public ProductAdapter(List<UserProduct> list) {
            this.list = list;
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
            // The position index itself is returned as the item; getView reads the product
            // straight from the list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserProduct data = list.get(position);
            ViewHolder vh;
            // New cells get a ViewHolder stored as the tag, and recycled cells reuse it; the image
            // height is screenHeight / 5 * 2 with integer division first, e.g. 1280 gives 256 * 2
            // = 512.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = infl.inflate(R.layout.page_item_layout, null);
                vh.pic = (ImageView) convertView.findViewById(R.id.item_img);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, Util.screenHeight / 5 * 2);
                vh.pic.setLayoutParams(p);
                vh.price = (TextView) convertView.findViewById(R.id.item_price);
                vh.title = (TextView) convertView.findViewById(R.id.item_title);
                vh.likeCount = (TextView) convertView.findViewById(R.id.item_like_count);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            String imgPath = data.getProductPic();
            // The picture URL is rewritten by which host substring it contains: one appends
            // "_250x250.jpg", one swaps "/pic/l" and "/img/l" for their "/r" forms, one appends
            // "_200x999.jpg", and any other is used unchanged.
            if (imgPath.indexOf("taobao") != -1) {
                imgPath = imgPath + "_250x250.jpg";
            } else if (imgPath.indexOf("meilishuo") != -1) {
                imgPath = imgPath.replaceFirst("/pic/l", "/pic/r").replaceFirst("/img/l", "/img/r");
            } else if (imgPath.indexOf("mogujie") != -1) {
                imgPath = imgPath + "_200x999.jpg";
            }
            mLoader.displayImage(imgPath, vh.pic, BitmapUtil.PAGE_OPTIONS);
            String p = data.getProductPrice() + "";
            // Everything from the last dot is dropped, e.g. a price of 129.0 shows as "￥129"
            // followed by two spaces.
            vh.price.setText("￥" + p.substring(0, p.lastIndexOf(".")) + "  ");
            vh.title.setText(data.getProductTitle().trim());
            vh.likeCount.setText(String.valueOf(data.getLikeCount()));

            // The listener is set again on every call, so a recycled cell opens the product it now
            // shows, passing that product's fields to ProductActivity as extras.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MyActivity.this, ProductActivity.class);
                    intent.putExtra("product_pic", data.getProductPic());
                    intent.putExtra("product_price", data.getProductPrice());
                    intent.putExtra("id", data.getId());
                    intent.putExtra("product_id", data.getProductId());
                    intent.putExtra("user_id", data.getUserId());
                    intent.putExtra("isvideo", data.getIsvideo());
                    MyActivity.this.startActivity(intent);
                }
            });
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
