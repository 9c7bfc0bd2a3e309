/*
 * A Dialog that has only a themed constructor; callers set the content view themselves.
 */
package com.lantatix.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 提示对话框: 用给定主题(如NoneDialog, 无标题)的普通Dialog, 内容由调用方setContentView
 */
public class NotificationDialog extends Dialog {

	public NotificationDialog(Context context, int theme) {
		super(context, theme);
	}
}
