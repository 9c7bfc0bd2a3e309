/*
 * Hosts a four-page home screen: a ViewPager of pull-to-refresh grids with a tab bar, plus a
 * sliding side menu and an app-update dialog. onCreate builds the views in findUI and then hands
 * the handler H a message with arg1 101. That step reads screen size and network type, asks
 * HttpUtil to contact the server with h, and sets up the image loader. Messages with arg1 0 or 1
 * build the pages, menu and pager on the UI thread, and arg1 0 also opens the update dialog. The
 * PageChange, TabClick and tabChangeAnimListener classes then keep the tab line, the title, the
 * icons and each page's first data load in step with the pager position.
 */
package com.lantatix.show;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.mode.UserInfo;
import com.lantatix.page.Page1;
import com.lantatix.page.Page2;
import com.lantatix.page.Page3;
import com.lantatix.page.Page4;
import com.lantatix.service.DownService;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.FileUtil;
import com.lantatix.util.HttpUtil;
import com.lantatix.util.Util;
import com.lantatix.util.Values;
import com.lantatix.view.IntroPager;
import com.lantatix.view.NotificationDialog;
import com.lantatix.view.OutlineContainer;
import com.lantatix.view.PanelView;
import com.lantatix.webservice.value.UrlValues;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.CanvasTransformer;
import com.slidingmenu.lib.app.SlidingActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import xxoo.xxoo.show.R;

/**
 * Pager positions follow the order of pageList, not the page numbers: position 0 is page4 (tab4),
 * 1 is page1, 2 is page2 and 3 is page3.
 */
public class MainActivity extends SlidingActivity {
	/**
	 * Update dialog built by showUpdateDialog; the exit confirmation cancels it before finishing.
	 */
	private Dialog mDialog;
	// page1 列表页面
	private Page1 page1 = null;
	private PullToRefreshGridView page1Layout = null;

	// page2列表页面
	private Page2 page2 = null;
	private PullToRefreshGridView page2Layout = null;

	// page3列表页面
	private Page3 page3 = null;
	private PullToRefreshGridView page3Layout = null;

	// page4列表页面
	private Page4 page4 = null;
	private PullToRefreshGridView page4Layout = null;

	// 最新最热按钮背景
	private View page1Btnbg = null;
	// 推荐最后按钮背景
	private View page4Btnbg = null;

	private LayoutInflater mLayoutInflater = null;

	private LinearLayout tab1 = null;
	private LinearLayout tab2 = null;
	private LinearLayout tab3 = null;
	private LinearLayout tab4 = null;

	private ImageView tabImg1 = null;
	private ImageView tabImg2 = null;
	private ImageView tabImg3 = null;
	private ImageView tabImg4 = null;

	private Button newBtn = null;
	private Button hotBtn = null;

	private Button page4TypeBtn = null;
	private Button page4TypeBtn1 = null;

	private RelativeLayout home = null;
	private View tabSelectBg = null;

	// -------------------------------------菜单

	private SlidingMenu sm;
	/**
	 * Grid of the page whose tab animation finished last, set in tabChangeAnimListener; TabClick
	 * compares against it to tell a tap on the tab already showing.
	 */
	private View tempV = null;
	private EditText searchEdit;
	
	private View addProductBtn=null;
	private FrameLayout panelView = null;
	private  PanelView pView = null;

	//-------------------------------------------------------------------------

	private View pullDownView;
	private View matchView;

	private Button exitBtn,downBtn;
	private ProgressBar mUpdateProgressBar;
	private int mUpdateVersion; // 服务器上的新版本号
	
	private ViewPager mViewPager = null;
	private RelativeLayout page1List = null;
	private RelativeLayout page2List = null;
	private RelativeLayout page3List = null;
	private RelativeLayout page4List = null;
	/**
	 * Filled in findUI in the order page4List, page1List, page2List, page3List; the adapter shows
	 * the pages in this order.
	 */
	private List<RelativeLayout> pageList = new ArrayList<RelativeLayout>();
	
	private TextView title = null;
	
	/**
	 * Width of one tab in pixels, measured from tab4 on first layout; it stays 0 until then, so
	 * tab line offsets computed earlier collapse to 0.
	 */
	private int tabWidth = 0;
	/**
	 * Last tab line animation started by moveTabAndChangeInfo.
	 */
	private TranslateAnimation tabChangeAnim = null;
	
	/**
	 * Created in onCreate and passed to HttpUtil and IntroPager, so it must exist before either
	 * runs.
	 */
	private H h = null;
	
	/**
	 * Exit confirmation dialog; it is set back to null after either of its buttons dismisses it.
	 */
	private NotificationDialog nd = null;
	
	/**
	 * Returns true only on the first launch: the "firststart" flag defaults to true, is written as
	 * false straight away, and the intro is laid over home. Any later call returns false.
	 */
	protected boolean showIntroPager() {
		boolean yes = true;
		SharedPreferences sp = getSharedPreferences("phone",MODE_PRIVATE);
	    if(sp.getBoolean("firststart", yes)){
	    	Editor e = sp.edit();
	    	e.putBoolean("firststart", false);
	    	e.commit();
	    	new IntroPager(this, home,h);
	    }else{
	    	yes = false;
	    }
	    return yes;
	}

	
	/**
	 * Needs Util.screenWidth, which loadScreenSize fills in the 101 message before this runs from
	 * the post-execute step.
	 */
	protected void initMenu() {
		// 初始化菜单
		sm = getSlidingMenu();
		sm.setShadowWidth(50);
		sm.setShadowDrawable(R.drawable.shadow);
		// 设置滑动菜单的宽度
		sm.setBehindOffset(Util.screenWidth / 10);
		sm.setFadeDegree(0.35f);

		sm.setBehindCanvasTransformer(new CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Grows the menu from 75% to full size about its centre as it opens; at
				// percentOpen 0.5 the scale is 0.5*0.25+0.75 = 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});

		findViewById(R.id.open_panel_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						sm.toggle();
					}
				});
	}
	
	/**
	 * Builds the menu contents in panelView, which findUI inflated and onCreate set as the behind
	 * view.
	 */
	protected void initMenuContent(){
		
		pView = new PanelView(this, panelView);
		
		panelView.findViewById(R.id.seach_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AlbumActivity.class);
		    	intent.putExtra("type", 0);
		    	// The typed search text is passed as "urlType" with type 0; an empty box still
		    	// starts the activity with an empty string.
		    	intent.putExtra("urlType", searchEdit.getText().toString());
		    	startActivity(intent);
			}
		});
		pView.getData();
		pView.setTop();
		
	}
	
	/**
	 * newBtn and hotBtn switch page1 between mode 0 and mode 1 of getHasHot; a tap on the button
	 * of the mode already active does nothing.
	 */
	protected void initPage1() {
		// 第一个界面
		page1Layout = (PullToRefreshGridView) page1List
				.findViewById(R.id.page1_list);
		page1 = new Page1(MainActivity.this, page1Layout);

		newBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page1.getHasHot() != 0) {
					// Slides the highlight from the hot button's x to the new button's x;
					// fillAfter keeps it there once the animation ends.
					TranslateAnimation ta = new TranslateAnimation(hotBtn
							.getLeft(), newBtn.getLeft(), 0, 0);
					ta.setDuration(250);
					ta.setFillAfter(true);
					ta.setInterpolator(MainActivity.this,
							android.R.anim.linear_interpolator);
					ta.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							hotBtn.setTextColor(Color.rgb(245, 95, 246));
							// Both buttons stay disabled for the 250 ms so a second tap cannot
							// start an overlapping switch.
							newBtn.setEnabled(false);
							hotBtn.setEnabled(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The mode is changed and the data reloaded only once the slide has
							// finished, then the white text marks the active button.
							page1.setHasHot(0);
							page1.initData();
							newBtn.setTextColor(Color.WHITE);
							hotBtn.setTextColor(Color.rgb(245, 95, 246));
							newBtn.setEnabled(true);
							hotBtn.setEnabled(true);
						}
					});
					page1Btnbg.startAnimation(ta);
				}
			}
		});

		hotBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page1.getHasHot() != 1) {
					// Mirror of the new button: the highlight moves from the new button's x to the
					// hot button's x and page1 switches to mode 1 at the end.
					TranslateAnimation ta = new TranslateAnimation(newBtn
							.getLeft(), hotBtn.getLeft(), 0, 0);
					ta.setDuration(250);
					ta.setFillAfter(true);
					ta.setInterpolator(MainActivity.this,
							android.R.anim.linear_interpolator);
					ta.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							newBtn.setTextColor(Color.rgb(245, 95, 246));
							newBtn.setEnabled(false);
							hotBtn.setEnabled(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							page1.setHasHot(1);
							page1.initData();
							hotBtn.setTextColor(Color.WHITE);
							newBtn.setTextColor(Color.rgb(245, 95, 246));
							newBtn.setEnabled(true);
							hotBtn.setEnabled(true);
						}
					});
					page1Btnbg.startAnimation(ta);
				}
			}
		});
	}

	protected void initPage2() {
		page2Layout = (PullToRefreshGridView) page2List
				.findViewById(R.id.page2_list);
		page2 = new Page2(MainActivity.this, page2Layout);
		page2.clearAllItem();
		
		// Gives the panel an empty click handler, so taps on its background are handled here.
		matchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Every listed type id reaches an empty case, so these clicks change nothing.
		OnClickListener vo = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.type_yzx:
					break;
				case R.id.type_hzx:
					break;
				case R.id.type_tyx:
					break;
				case R.id.type_szx:
					break;
				case R.id.type_azx:
					break;
				}
			}
		};

		View v1 = matchView.findViewById(R.id.type_yzx);
		View v2 = matchView.findViewById(R.id.type_hzx);
		View v3 = matchView.findViewById(R.id.type_tyx);
		View v4 = matchView.findViewById(R.id.type_szx);
		View v5 = matchView.findViewById(R.id.type_azx);

		v1.setOnClickListener(vo);
		v2.setOnClickListener(vo);
		v3.setOnClickListener(vo);
		v4.setOnClickListener(vo);
		v5.setOnClickListener(vo);

		// Toggles the type panel between collapsed and open, using topMargin to tell which state
		// it is in.
		pullDownView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) matchView
						.getLayoutParams();
				// Collapsed margin, the same value the layout listener in findUI sets: only 30 dp
				// stay visible. E.g. a 300 px panel at density 2 gives -(300-60) = -240.
				int fromY = -(matchView.getHeight() - Util.dip2px(
						MainActivity.this, 30));
				// Collapsed: slide from the negative margin down to 0 and leave the panel fully
				// open.
				if (l.topMargin == fromY) {
					TranslateAnimation move = new TranslateAnimation(0, 0,
							l.topMargin, 0);
					move.setDuration(400);
					matchView.startAnimation(move);
					l.topMargin = 0;
					matchView.setLayoutParams(l);
				} else {
					// Open: the animation starts at -fromY (e.g. +240) and ends at 0, and the
					// margin is set back to the collapsed value.
					TranslateAnimation move = new TranslateAnimation(0, 0,
							-fromY, 0);
					move.setDuration(400);
					matchView.startAnimation(move);
					l.topMargin = fromY;
					matchView.setLayoutParams(l);
				}
			}
		});
	}

	/**
	 * Shows page3 as a single-column list with 5 px top padding, in place of a multi-column grid.
	 */
	protected void initPage3() {
		page3Layout = (PullToRefreshGridView) page3List
				.findViewById(R.id.page3_list);
		page3 = new Page3(MainActivity.this, page3Layout);
		page3.clearAllItem();
		page3Layout.setPadding(0, 5, 0, 0);
		page3Layout.getRefreshableView().setNumColumns(1);
	}

	/**
	 * Same highlight slide as page1, but the two buttons switch page4 between type 0 and type 1.
	 */
	protected void initPage4() {
		page4Layout = (PullToRefreshGridView) page4List
				.findViewById(R.id.page4_list);
		page4 = new Page4(MainActivity.this, page4Layout);

		page4TypeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page4.getType() != 0) {
					// Moves the highlight from the second button's x to the first's; the switch to
					// type 0 and the reload wait for the animation end.
					TranslateAnimation ta = new TranslateAnimation(
							page4TypeBtn1.getLeft(), page4TypeBtn.getLeft(), 0,
							0);
					ta.setDuration(250);
					ta.setFillAfter(true);
					ta.setInterpolator(MainActivity.this,
							android.R.anim.linear_interpolator);
					ta.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							page4TypeBtn1.setTextColor(Color.rgb(245, 95, 246));
							page4TypeBtn.setEnabled(false);
							page4TypeBtn1.setEnabled(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							page4.setType(0);
							page4.initData();
							page4TypeBtn.setTextColor(Color.WHITE);
							page4TypeBtn1.setTextColor(Color.rgb(245, 95, 246));
							page4TypeBtn.setEnabled(true);
							page4TypeBtn1.setEnabled(true);
						}
					});
					page4Btnbg.startAnimation(ta);
				}
			}
		});

		page4TypeBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (page4.getType() != 1) {
					// Moves the highlight to the second button and switches page4 to type 1 once
					// the slide ends.
					TranslateAnimation ta = new TranslateAnimation(
							page4TypeBtn.getLeft(), page4TypeBtn1.getLeft(), 0,
							0);
					ta.setDuration(250);
					ta.setFillAfter(true);
					ta.setInterpolator(MainActivity.this,
							android.R.anim.linear_interpolator);
					ta.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							page4TypeBtn.setTextColor(Color.rgb(245, 95, 246));
							page4TypeBtn.setEnabled(false);
							page4TypeBtn1.setEnabled(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							page4.setType(1);
							page4.initData();
							page4TypeBtn1.setTextColor(Color.WHITE);
							page4TypeBtn.setTextColor(Color.rgb(245, 95, 246));
							page4TypeBtn.setEnabled(true);
							page4TypeBtn1.setEnabled(true);
						}
					});
					page4Btnbg.startAnimation(ta);
				}
			}
		});
	}

	/**
	 * Must run after every initPageN, because the adapter hands the pager the layouts in pageList
	 * straight away.
	 */
	private void initList() {
		mViewPager.setAdapter(new PageListPagerAdapter());
	}

	/**
	 * Marks the user as logged in when the user info file exists, copying the stored id into
	 * Values.USER_ID.
	 */
	protected void checkUser() {
		File file = new File(Values.USER_INFO_FILE);
		if (file.exists()){
			UserInfo dodoUserInfo = new UserInfo();
			dodoUserInfo.setUserNickname(FileUtil.getParameterValue(file.getAbsolutePath(), "User","nickname"));
			// Integer.parseInt throws NumberFormatException when the id value is missing or not
			// numeric.
			dodoUserInfo.setId(Integer.parseInt(FileUtil.getParameterValue(file.getAbsolutePath(), "User","id")));
			Values.USER_ID= dodoUserInfo.getId();
			Values.IS_LOGIN = true;
		}
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden at start even though the side menu contains a search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects().penaltyDeath().build());
		setContentView(R.layout.main_layout);
		findUI();
		// findUI must run first because it inflates panelView.
		setBehindContentView(panelView);
		// 加载任务
		h = new H();
		// Calls handleMessage directly rather than posting, so the 101 step runs at once inside
		// onCreate on the UI thread.
		Message msg = new Message();
		msg.arg1 = 101;
		h.handleMessage(msg);
	}

	/**
	 * Inflates the four page layouts and the menu but does not attach them; the pager adapter and
	 * setBehindContentView attach them later.
	 */
	private void findUI() {
		home = (RelativeLayout) findViewById(R.id.home);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		panelView = (FrameLayout)mLayoutInflater.inflate(R.layout.frame_menu, null);
		searchEdit = (EditText)panelView.findViewById(R.id.seach_edit);

		tab1 = (LinearLayout) findViewById(R.id.page1);
		tab2 = (LinearLayout) findViewById(R.id.page2);
		tab3 = (LinearLayout) findViewById(R.id.page3);
		tab4 = (LinearLayout) findViewById(R.id.page4);

		tabImg1 = (ImageView) findViewById(R.id.page1_img);
		tabImg2 = (ImageView) findViewById(R.id.page2_img);
		tabImg3 = (ImageView) findViewById(R.id.page3_img);
		tabImg4 = (ImageView) findViewById(R.id.page4_img);

		title = (TextView)findViewById(R.id.title);
		
		TabClick tabClick = new TabClick();
		tab1.setOnClickListener(tabClick);
		tab2.setOnClickListener(tabClick);
		tab3.setOnClickListener(tabClick);
		tab4.setOnClickListener(tabClick);

		tabSelectBg = findViewById(R.id.tab_select_line);

		page4List = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.page4_list_layout, null);
		page4TypeBtn = (Button) page4List.findViewById(R.id.new_btn);
		page4TypeBtn1 = (Button) page4List.findViewById(R.id.hot_btn);
		page4Btnbg = page4List.findViewById(R.id.page4_btn_bg);
		pageList.add(page4List);

		page1List = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.page1_list_layout, null);
		hotBtn = (Button) page1List.findViewById(R.id.hot_btn);
		newBtn = (Button) page1List.findViewById(R.id.new_btn);
		// page1's highlight view uses the id page2_btn_bg from the page1 layout.
		page1Btnbg = page1List.findViewById(R.id.page2_btn_bg);
		pageList.add(page1List);

		page2List = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.page2_list_layout, null);
		pullDownView = page2List.findViewById(R.id.pull_down_btn);
		matchView = page2List.findViewById(R.id.match_type_panel);
		pageList.add(page2List);

		page3List = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.page3_list_layout, null);
		pageList.add(page3List);
		
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		
		findViewById(R.id.my_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(MainActivity.this, MyActivity.class);
		    	startActivity(intent);
			}
		});
		
		addProductBtn = findViewById(R.id.add_product_btn);
		addProductBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, RecordeActivity.class);
					startActivity(intent);
			}
		});
		
		// Width is only known after layout, so this runs once on the first global layout and then
		// removes itself.
		ViewTreeObserver vto = tab4.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				tab4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				tabWidth = tab4.getWidth();
				LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) tabSelectBg
						.getLayoutParams();
				// Makes the selection line exactly one tab wide.
				l.width = tabWidth;
				tabSelectBg.setLayoutParams(l);
			}

		});

		// Collapses the type panel once its height is known, leaving 30 dp of it visible below the
		// top edge.
		ViewTreeObserver matchViewVTO = matchView.getViewTreeObserver();
		matchViewVTO.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				matchView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) matchView
						.getLayoutParams();
				l.topMargin = -(matchView.getHeight() - Util.dip2px(
						MainActivity.this, 30));
				matchView.setLayoutParams(l);
			}

		});
	}

	/**
	 * Slides v from (startX,startY) to (toX,toY) in 250 ms and keeps it at the end; the listener
	 * then updates the title, icons and data for position.
	 */
	protected void moveTabAndChangeInfo(View v, int startX, int toX, int startY,int toY, int position) {
		tabChangeAnim = new TranslateAnimation(startX, toX, startY, toY);
		tabChangeAnim.setDuration(250);
		tabChangeAnim.setFillAfter(true);
		tabChangeAnim.setInterpolator(MainActivity.this,
				android.R.anim.linear_interpolator);
		tabChangeAnim.setAnimationListener(new tabChangeAnimListener(position));
		v.startAnimation(tabChangeAnim);
	}

	
	/**
	 * Needs mUpdateVersion set beforehand; H writes it from msg.arg2 just before calling this. msg
	 * is shown as HTML.
	 */
	protected void showUpdateDialog(String msg) {
		
		mDialog = new Dialog(MainActivity.this, R.style.NoneDialog);
		// The dialog cannot be dismissed with back; it closes only when exitBtn finishes the
		// activity.
		mDialog.setCancelable(false);

		View v = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.update_dialog_layout, null);
		
		mUpdateProgressBar = (ProgressBar) v.findViewById(R.id.update_progressbar);
		mUpdateProgressBar.setProgress(0);
		mUpdateProgressBar.setMax(100);
		mUpdateProgressBar.setIndeterminate(false);
		
		TextView msgView = (TextView) v.findViewById(R.id.update_msg);
		msgView.setText(Html.fromHtml(msg));
		
		final File file = new File(Values.USER_APP_DIRS,"mmk.apk");
		// 已下载的安装包不是这个新版本时重新下载
		PackageInfo apk = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		
		exitBtn = (Button) v.findViewById(R.id.update_exit_btn);
		downBtn = (Button) v.findViewById(R.id.update_down_btn);
		
		// A file already downloaded is offered for install only if its versionCode is at least the
		// server version; e.g. a stored 12 against server 13 leads to a new download.
		if(file.exists() && apk != null && apk.versionCode >= mUpdateVersion){
			exitBtn.setText("稍后安装");
			downBtn.setText("立即安装");
			downBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
					startActivity(intent);
				}
			});
		}else{
			downBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps both buttons for the progress bar until updateApp reports success or
					// failure.
					v.setVisibility(View.GONE);
					exitBtn.setVisibility(View.GONE);
					mUpdateProgressBar.setVisibility(View.VISIBLE);
					updateApp();
				}
			});
		}
		exitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Dialog width is two thirds of the screen, computed as (width/3)*2 with integer division.
		mDialog.setContentView(v, new LayoutParams(Util.screenWidth / 3 * 2,
				LayoutParams.WRAP_CONTENT));
		mDialog.show();
	}
	
	
	/**
	 * Downloads the package into memory, writes it to the same file showUpdateDialog checks, and
	 * then changes the dialog to install mode.
	 */
	public void updateApp() {
		HttpUtil.get(UrlValues.HOST + "/data/dodo.apk", null,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				FileOutputStream out = null;
				try {
					try {
						// append is false, so an older file is overwritten rather than extended.
						out = new FileOutputStream(new File(Values.USER_APP_DIRS,"mmk.apk"),false);
						out.write(responseBody, 0, responseBody.length);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A write error is sent to this handler's onFailure so the buttons return;
						// the download button keeps its download listener, so tapping it retries.
						onFailure(statusCode, headers, responseBody, e);
						return;
					} catch (IOException e) {
						e.printStackTrace();
						onFailure(statusCode, headers, responseBody, e);
						return;
					}
				} finally {
					 try {
						if (out != null) {
			                out.flush();
			                out.close();
						}
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
				}
				downBtn.setVisibility(View.VISIBLE);
				exitBtn.setVisibility(View.VISIBLE);
				mUpdateProgressBar.setVisibility(View.GONE);
				exitBtn.setText("稍后安装");
				downBtn.setText("立即安装");
				// Replaces the download listener so the same button now opens the system installer
				// on the saved file.
				downBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(Values.USER_APP_DIRS,"mmk.apk")),"application/vnd.android.package-archive");
						startActivity(intent);
					}
				});
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				downBtn.setVisibility(View.VISIBLE);
				exitBtn.setVisibility(View.VISIBLE);
				mUpdateProgressBar.setVisibility(View.GONE);
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The 100L makes the product a long; e.g. 30,000,000 bytes * 100 = 3,000,000,000
				// would overflow an int.
				int p = (int)(bytesWritten * 100L / totalSize);
				Log.v("DEBUG", "setProgress:" + p);
				mUpdateProgressBar.setProgress(p);
			}
			});
	}


	/**
	 * Resets the shared login state and page counters in Values and empties DownService.URL_MAP;
	 * called from onDestroy.
	 */
	protected void clearValues() {
		Values.IS_LOGIN = false;
		// The logged-out user id is 1, not 0.
		Values.USER_ID = 1;
		Values.USER_NICKNAME = "";
		// 1 page
		Values.PAGE_1 = 0;
		// 2 page
		Values.PAGE_2 = 0;
		// 3 page
		Values.PAGE_3 = 0;
		// 4 page
		Values.PAGE_4 = 0;
		Values.PAGE_4_MJX = 0;
		// 产品页
		Values.PRODUCT_PAGE = 0;
		// 评论页
		Values.COMMENT_PAGE = 0;
		
		DownService.URL_MAP.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeats from a held key, and all other keys,
		// go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The confirmation opens only when the side menu is closed (or not yet created).
			if(sm == null || !sm.isMenuShowing()){
				nd = new NotificationDialog(MainActivity.this, R.style.NoneDialog);
				RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.notification_dialog_layout, null);
				((TextView)layout.findViewById(R.id.dialog_title)).setText("是否退出买买看?");
				TextView btn = (TextView)layout.findViewById(R.id.dialog_btn);
				btn.setText("退出");
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the update dialog too, if one is open, before finishing the
						// activity.
						nd.dismiss();
						nd = null;
						if (mDialog != null) {
							mDialog.cancel();
							mDialog = null;
						}
						finish();
					}
				});
				
				TextView btn1 = (TextView)layout.findViewById(R.id.dialog_btn1);
				btn1.setText("取消");
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						nd.dismiss();
						nd = null;
					}
				});
				
				// Dialog is two thirds of the screen wide and one fifth of its height.
				nd.setContentView(layout, new LayoutParams(
						Util.screenWidth / 3 * 2, Util.screenHeight / 5));
				nd.show();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Reached for every first back press; super is not called, so the activity leaves only
		// through the dialog's exit button.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		goneVideo();
	}

	/**
	 * page4 is created only once the async page setup has run, so it can still be null here.
	 */
	private void goneVideo() {
		if(page4 != null)
			page4.goneVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearValues();
		// 清理图片
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().destroy();
	}

	/**
	 * Disk cache in Values.USER_IMG_DIRS with MD5 file names; LIFO loads the most recently
	 * requested images first, on threads at priority NORM_PRIORITY-2 (3).
	 */
	private void initImageLoader() {
		File cacheDir = new File(Values.USER_IMG_DIRS);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(cacheDir,new Md5FileNameGenerator())).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Handles startup steps by msg.arg1: 101 runs the start-up checks, 1 and 0 build the UI, 0
	 * also shows the update dialog, -1 shows a network error and -100 starts the tab tracking.
	 */
	class H extends Handler {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Runnable run;
			// The empty doInBackground only defers the setup to onPostExecute on the UI thread.
			// With arg1 0 the update dialog below is shown before this setup runs.
			if (msg.arg1 == 1 | msg.arg1 == 0) {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						boolean b = showIntroPager();
						// Pages are built before initList because the adapter attaches their
						// layouts; initMenu needs screen width from the 101 step.
						initPage4();
						initPage1();
						initPage2();
						initPage3();
						initList();
						checkUser();
						initMenu(); 
						initMenuContent();
						
						// Moving to 1 and back to 0 fires onPageSelected for position 0, which
						// starting at 0 would not; the end of that animation loads page4 data and
						// sets tempV.
						if(!b){
							mViewPager.setOnPageChangeListener(new PageChange());
							mViewPager.setCurrentItem(1, true);
							mViewPager.setCurrentItem(0, true);
						}else{
							// While the intro is showing, the side menu cannot be swiped open; the
							// -100 message restores the tab handling later.
							getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
						}
						
						findViewById(R.id.loading_layout).setVisibility(View.GONE);
						
						// The image size suffix depends on the network: _400x400 on mobile data
						// (0), _670x670 on WIFI (1); for other states it is left as it is.
						switch (HttpUtil.NETWORK_STATE) {
						case -1:
							Toast.makeText(MainActivity.this, "连接网络时发生异常", Toast.LENGTH_SHORT).show();
							break;
						case 0:
							Toast.makeText(MainActivity.this, "网络类型:手机流量", Toast.LENGTH_SHORT).show();
							BitmapUtil.PRODUCT_IMG_SIZE = "_400x400.jpg";
							break;
						case 1:
							Toast.makeText(MainActivity.this, "网络类型:WIFI", Toast.LENGTH_SHORT).show();
							BitmapUtil.PRODUCT_IMG_SIZE = "_670x670.jpg";
							break;
						}
					}
				};
				task.execute((Void) null);
			}
			if (msg.arg1 == 0) {
				mUpdateVersion = msg.arg2;
				showUpdateDialog((String)msg.obj);
			}
			if (msg.arg1 == -1) {
				Toast.makeText(MainActivity.this, "连接网络时发生异常", Toast.LENGTH_LONG).show();
			}
			if (msg.arg1 == 101) {
				// 加载屏幕工具径
				Util.loadScreenSize(MainActivity.this);
				FileUtil.createAppResFiles();
				// 检测网络类型
				HttpUtil.checkNetworkType(MainActivity.this);
				// 加载数据库版本号,检测更新
				if (HttpUtil.NETWORK_STATE != -1) {
					// Passes h so the server check can report back through this handler.
					HttpUtil.toServiceInfoAndCheckUpdate(MainActivity.this, h);
				} else {
					Toast.makeText(MainActivity.this, "连接网络时发生异常",
							Toast.LENGTH_LONG).show();
				}
				// 异步加载图片
				initImageLoader();
			}
			if(msg.arg1 == -100){
				// Same page-1-then-0 step as the non-intro path above, posted to the UI thread.
				run = new Runnable() {
					@Override
					public void run() {
						mViewPager.setOnPageChangeListener(new PageChange());
						mViewPager.setCurrentItem(1, true);
						mViewPager.setCurrentItem(0, true);
					}
				};
				runOnUiThread(run);
			}
		}
	}

	/**
	 * Moves the selection line to the tab of each selected page and chooses how the side menu may
	 * be swiped open.
	 */
	class PageChange implements OnPageChangeListener {
		/**
		 * x position the line was last moved to, used as the start of the next slide.
		 */
		int tabLeft = 0;
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			goneVideo();
			switch (position) {
			case 0:
				moveTabAndChangeInfo(tabSelectBg, tabLeft, 0, 0, 0, 0);
				// Only on the first page can the menu be swiped open from anywhere; on the others
				// only from the edge.
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				tabLeft = 0;
				break;

			case 1:
				moveTabAndChangeInfo(tabSelectBg, tabLeft, tabWidth, 0, 0, 1);
				tabLeft = tabWidth;
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;

			case 2:
				// The add-product button sits between the second and third tabs, so its width is
				// added; e.g. tabs 180 px and button 120 px give 0, 180, 480 and 660.
				moveTabAndChangeInfo(tabSelectBg, tabLeft, tabWidth * 2 + addProductBtn.getWidth(), 0, 0, 2);
				tabLeft = tabWidth * 2 + addProductBtn.getWidth();
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;

			case 3:
				moveTabAndChangeInfo(tabSelectBg, tabLeft, tabWidth * 3 + addProductBtn.getWidth(), 0, 0, 3);
				tabLeft = tabWidth * 3 + addProductBtn.getWidth();
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;
			default:
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				break;
			}
		}
	}

	/**
	 * Serves the prebuilt layouts in pageList and never removes them from the pager.
	 */
	class PageListPagerAdapter extends PagerAdapter {
		public PageListPagerAdapter() {
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every item as changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A layout is added only when the container holds no more than position children;
			// because destroyItem removes nothing, layouts already added stay attached.
			if (container.getChildCount() - 1 < position) {
				container.addView(pageList.get(position), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			return pageList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// When the page is wrapped in an OutlineContainer, its first child is compared with
			// the page object.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == object;
			} else {
				return view == object;
			}
		}

	}

	/**
	 * Selects the pager position of the tapped tab; tapping the tab already showing calls top() on
	 * that page.
	 */
	class TabClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == tab4) {
				mViewPager.setCurrentItem(0);
				// tempV matches only once that page's tab animation has ended, so a repeat tap
				// during the slide only selects the page.
				if(tempV != null && tempV == page4Layout){
					page4.top();
				}
			} else if (v == tab1) {
				mViewPager.setCurrentItem(1);
				if(tempV != null && tempV == page1Layout){
					page1.top();
				}
			} else if (v == tab2) {
				mViewPager.setCurrentItem(2);
				if(tempV != null && tempV == page2Layout){
					page2.top();
				}
			} else {
				mViewPager.setCurrentItem(3);
				if(tempV != null && tempV == page3Layout){
					page3.top();
				}
			}
		}
	}

	/**
	 * Runs after the tab line finishes moving: sets the title and highlighted icon, loads the
	 * page's data if it is still empty, and records the page in tempV.
	 */
	class tabChangeAnimListener implements AnimationListener {
		private int position = 0;

		public tabChangeAnimListener(int position) {
			this.position = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			switch (position) {
			case 0:
				title.setText("视频");
				tabImg1.setImageResource(R.drawable.tab_hr);
				tabImg2.setImageResource(R.drawable.tab_rd);
				tabImg3.setImageResource(R.drawable.tab_zj);
				// Position 0 is page4, so tabImg4 gets the highlighted drawable here.
				tabImg4.setImageResource(R.drawable.tab_day_2);
				if(page4.isEmpty()){
					page4.initData();
				}
				tempV = page4Layout;
				break;
				
			case 1:
				title.setText("红人");
				tabImg1.setImageResource(R.drawable.tab_hr_2);
				tabImg2.setImageResource(R.drawable.tab_rd);
				tabImg3.setImageResource(R.drawable.tab_zj);
				tabImg4.setImageResource(R.drawable.tab_day);
				if(page1.isEmpty()){
					// The first load of page1 always uses mode 0, whatever the new/hot buttons
					// showed last.
					page1.setHasHot(0);
					page1.initData();
				}
				tempV = page1Layout;
				break;

			case 2:
				title.setText("搭配");
				tabImg1.setImageResource(R.drawable.tab_hr);
				tabImg2.setImageResource(R.drawable.tab_rd_2);
				tabImg3.setImageResource(R.drawable.tab_zj);
				tabImg4.setImageResource(R.drawable.tab_day);
				if(page2.isEmpty()){
					page2.initData();
				}
				tempV = page2Layout;
				break;

			case 3:
				title.setText("团购");
				tabImg1.setImageResource(R.drawable.tab_hr);
				tabImg2.setImageResource(R.drawable.tab_rd);
				tabImg3.setImageResource(R.drawable.tab_zj_2);
				tabImg4.setImageResource(R.drawable.tab_day);
				if(page3.isEmpty()){
					page3.initData();
				}
				tempV = page3Layout;
				break;
			}
		}
	}
}
