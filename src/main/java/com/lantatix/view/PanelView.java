/*
 * Fills a side menu with product types fetched from the server. getData sends a GET, the success
 * callback decodes the body as UTF-8, and showTypes pull-parses it, calling addType once for each
 * closing type element. Each added row shows a name and an image and opens AlbumActivity for that
 * type id. Failures are ignored and the menu stays as it was. Nothing clears the panel first, so
 * each successful getData appends a full set of rows.
 */
package com.lantatix.view;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantatix.show.AlbumActivity;
import com.lantatix.util.BitmapUtil;
import com.lantatix.util.HttpUtil;
import com.lantatix.webservice.value.UrlValues;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import xxoo.xxoo.show.R;

/**
 * 侧滑菜单: 服务器 data/type.xml 中的商品类型, 点击打开该类型的专辑
 */
public class PanelView {

	private final Context context;
	private final FrameLayout menu;
	private final ViewGroup panel;

	public PanelView(Context context, FrameLayout menu) {
		this.context = context;
		this.menu = menu;
		// The panel is looked up once and rows are added to it. setTop scrolls a separate view,
		// panel_layout.
		this.panel = (ViewGroup) menu.findViewById(R.id.panel);
	}

	/** 加载类型列表 */
	public void getData() {
		HttpUtil.get(UrlValues.PRODUCT_TYPE_XML, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					showTypes(new String(responseBody, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** 回到列表顶部 */
	public void setTop() {
		((ScrollView) menu.findViewById(R.id.panel_layout)).scrollTo(0, 0);
	}

	/** 解析 <type><id/><name/><image/></type> 并逐个加到菜单里 */
	private void showTypes(String xml) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			String id = null, name = null, image = null, tag = null;
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG) {
					// Remembers the current element, so the text that follows can be assigned to
					// id, name or image.
					tag = parser.getName();
				} else if (e == XmlPullParser.TEXT && tag != null) {
					if (tag.equals("id")) {
						id = parser.getText().trim();
					} else if (tag.equals("name")) {
						name = parser.getText().trim();
					} else if (tag.equals("image")) {
						image = parser.getText().trim();
					}
				} else if (e == XmlPullParser.END_TAG) {
					// Cleared on every end tag, so whitespace between elements isn't stored under
					// the last tag.
					tag = null;
					if (parser.getName().equals("type")) {
						// Values carry over between types, so a type with no name or image reuses
						// the previous one. A missing or non-numeric id throws, and the catch
						// below then stops all later types from being added.
						addType(Integer.parseInt(id), name, image);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addType(final int type, String name, String image) {
		// Inflating with the panel as parent and attach set to false gives the row the panel's
		// layout params without adding it yet.
		View item = LayoutInflater.from(context).inflate(R.layout.type_item_layout, panel, false);
		((TextView) item.findViewById(R.id.type_txt)).setText(name);
		ImageLoader.getInstance().displayImage(image, (ImageView) item.findViewById(R.id.type_img),
				BitmapUtil.PAGE_OPTIONS);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("urlType", "类型");
				context.startActivity(intent);
			}
		});
		panel.addView(item);
	}
}
