/*
 * Shows a pageable list of comments for the item whose id arrives in the launching intent, and
 * lets the user post a new comment on it. The first load and pull-to-refresh reset the shared
 * counter Values.COMMENT_PAGE to 0 and request in mode 0. Reaching the last row increments the
 * counter and requests in mode 1. Results come back to Handler h as Messages: arg1 1 carries a
 * comment list, where arg2 0 replaces the rows and arg2 1 appends them, and arg1 2 reports the
 * outcome of posting. The adapter builds each row once and keeps it in the activity-level cache
 * keyed by position, and the replace path clears that cache.
 */
package com.lantatix.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.mode.UserComment;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.webservice.GeneralCommentData;
import com.lantatix.webservice.value.UrlValues;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xxoo.xxoo.show.R;

public class CommentActivity extends Activity {

	private EditText commentEdit = null;

	private PullToRefreshListView commentlist = null;

	private int id = 0;
	private boolean mHasRequestedMore = false; // 下一页请求未返回时不再翻页
	private CommentAdapter dataAdapter = null;

	/**
	 * Each branch also wraps its UI work in runOnUiThread, so the adapter and views are touched on
	 * the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler h = new Handler() {
		// 更新ui
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				// The flag is cleared before the emptiness check, so an empty or null page still
				// lets the next last-row event ask for more.
				mHasRequestedMore = false;
				final List<UserComment> list = (List<UserComment>) msg.obj;
				if (list != null && list.size() > 0) {
					if (msg.arg2 == 0) {
						CommentActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// Cached rows belong to the old positions; without clearing,
								// position 0 would keep showing the previous comment after a
								// refresh.
								cache.clear();
								dataAdapter.getList().clear();
								dataAdapter.setList(list);
								dataAdapter.notifyDataSetInvalidated();
							}
						});

					} else if (msg.arg2 == 1) {
						// Appended comments take new positions at the end, so rows already cached
						// for earlier positions stay correct.
						CommentActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								for (int i = 0; i < list.size(); i++) {
									dataAdapter.getList().add(list.get(i));
								}
								dataAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				// This runs for null and empty lists too, so the pull-to-refresh indicator always
				// stops.
				CommentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						commentlist.onRefreshComplete();
					}
				});
			}

			if (msg.arg1 == 2) {
				// arg2 0 means the comment was added: the keyboard is hidden before the activity
				// closes. Values 1 and 2 only show a toast and keep the screen open.
				if (msg.arg2 == 0) {
					CommentActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CommentActivity.this, "添加评论成功",
									Toast.LENGTH_SHORT).show();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									commentEdit.getWindowToken(), 0);
							CommentActivity.this.finish();
						}
					});
				} else if (msg.arg2 == 1) {
					CommentActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CommentActivity.this, "添加评论失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else if (msg.arg2 == 2) {
					CommentActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CommentActivity.this, "信息不完整",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);

		// A missing extra gives 0, which is then used as the product id in every request.
		id = getIntent().getIntExtra("id", 0);

		commentlist = (PullToRefreshListView) findViewById(R.id.commentlist);
		dataAdapter = new CommentAdapter(new ArrayList<UserComment>());
		commentlist.setAdapter(dataAdapter);

		TextView textView = new TextView(this);
		textView.setTextColor(getResources().getColor(android.R.color.black));
		textView.setText("没有评论");
		commentlist.setEmptyView(textView);
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		findViewById(R.id.add_comment_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String commentContent = commentEdit.getText()
								.toString();
						// Whitespace-only input sends nothing; otherwise the untrimmed text is
						// sent.
						if (commentContent.trim().length() > 0) {
							UserComment duc = new UserComment();
							duc.productId = id;
							duc.userId = Values.USER_ID;
							duc.commentContent = commentContent;
							new GeneralCommentData().generalAddCommentData(h,
									duc);
						}

					}
				});

		commentlist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Starting again from page 0 in mode 0 makes the handler replace the list
						// rather than append to it.
						Values.COMMENT_PAGE=0;
						new GeneralCommentData().generalCommentData(h,
								Values.COMMENT_PAGE, id, 0);
					}
				});

		// 设置底部item可见监听
		commentlist.setOnLastItemVisibleListener(

		new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// For example, after page 0 has loaded, scrolling to the bottom sets COMMENT_PAGE
				// to 1 and requests in mode 1. Further bottom events are ignored until an arg1 1
				// message clears the flag.
				if (!mHasRequestedMore) {
					mHasRequestedMore = true;
					Values.COMMENT_PAGE++;
					new GeneralCommentData().generalCommentData(h,
							Values.COMMENT_PAGE, id,1);
				}
			}
		});
		// The counter is static and shared, so it is reset here before the first load instead of
		// keeping a value left from an earlier screen.
		Values.COMMENT_PAGE = 0;
		new GeneralCommentData().generalCommentData(h, Values.COMMENT_PAGE, id,0);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentActivity.this.finish();
					}
				});

	}

	/**
	 * It is created in the CommentAdapter constructor and lives on the activity so the handler can
	 * clear it.
	 */
	private Map<Integer, View> cache = null;

	@SuppressLint("UseSparseArrays")
	class CommentAdapter extends BaseAdapter {

		private List<UserComment> list = null;
		private LayoutInflater infl = null;
		private DisplayImageOptions userOptions;

		/**
		 * The image options reset the view before loading, cache in memory and on disc, decode as
		 * RGB_565 and subsample by powers of two.
		 */
		public CommentAdapter(List<UserComment> list) {
			cache = new HashMap<Integer, View>();
			infl = (LayoutInflater) CommentActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
			userOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
		}

		public List<UserComment> getList() {
			return list;
		}

		public void setList(List<UserComment> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the UserComment, and getItemId gives 0 for every
			// row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * convertView is ignored. Each position is inflated once and returned from the cache
		 * afterwards, so one view is kept per loaded comment.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (cache.containsKey(position)) {
				view = cache.get(position);
			} else {
				UserComment data = list.get(position);
				view = infl.inflate(R.layout.comment_item_layout, null);
				TextView textView = (TextView) view
						.findViewById(R.id.comment_content);
				textView.setText(list.get(position).commentContent);

				TextView textViewName = (TextView) view
						.findViewById(R.id.nickname);
				textViewName.setText(list.get(position).nickName);

				TextView textViewTime = (TextView) view.findViewById(R.id.time);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					// Only the first 20 characters are passed, and parse(String) stops after the
					// 19-character pattern. On a ParseException the time view keeps its layout
					// text.
					textViewTime.setText(Util.getTimeDiff(sdf.parse(data.time.substring(0, 20))));
				
				} catch (ParseException e) {
					e.printStackTrace();
				}

				ImageView img = (ImageView) view.findViewById(R.id.item_pic);

				// For example, userId 42 loads USER_IMG_URL followed by "user_42.jpg".
				ImageLoader.getInstance().displayImage(
						UrlValues.USER_IMG_URL + "user_"
								+ list.get(position).userId + ".jpg", img,
						userOptions, new UserPicLoading());
				cache.put(position, view);
			}
			return view;
		}

	}

	/**
	 * Only completion is handled: the loaded bitmap is replaced by the one
	 * BitmapUtil.toRoundBitmap returns.
	 */
	class UserPicLoading implements ImageLoadingListener {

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
			((ImageView) view).setImageBitmap(BitmapUtil
					.toRoundBitmap(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	}

}
