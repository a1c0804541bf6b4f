/*
 * A Dialog in the given theme whose content is the dialog_view layout, set when it is constructed.
 */
package com.bm.student.newviews;

import android.app.Dialog;
import android.content.Context;

import com.bm.student.R;

/**
 * 加载中对话框：一个转圈的进度条和"加载中..."，网络请求期间显示。
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_view);
	}
}
