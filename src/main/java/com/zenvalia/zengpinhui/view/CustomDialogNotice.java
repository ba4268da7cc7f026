/*
 * Shows a notice dialog with a content text and two buttons whose clicks go straight to the two
 * listeners given at construction. The views are looked up only in onCreate, so setContent works
 * only once the dialog has been created, for example after show().
 */
package com.zenvalia.zengpinhui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.listener.ButtonClickListener;

public class CustomDialogNotice extends Dialog {
	private Context context;
	private ButtonClickListener listenerCancel,listenerOk;
	private TextView tvContent;
	private Button btnCancel,btnOk;
	
	public CustomDialogNotice(Context context, int theme, ButtonClickListener listenerCancel, ButtonClickListener listenerOk) {
		super(context, theme);
		this.context = context;
		this.listenerCancel = listenerCancel;
		this.listenerOk = listenerOk;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_notice);
		tvContent = (TextView)findViewById(R.id.tv_dialog_content);
		btnCancel = (Button)findViewById(R.id.btn_dialog_cancel);
		btnOk = (Button)findViewById(R.id.btn_dialog_ok);
		
		// Clicks reach only the caller's listeners; nothing here dismisses the dialog when either
		// button is pressed.
		btnCancel.setOnClickListener(listenerCancel);
		btnOk.setOnClickListener(listenerOk);
	}
	
	public void setContent(String content){
		tvContent.setText(content);
	}
}
