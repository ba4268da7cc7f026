/*
 * Shows a payment-password dialog with a PasswordInputView, a hint line and cancel and ok buttons
 * wired to caller-supplied listeners. getPwd and setHintVisible touch views found in onCreate, so
 * they must run after the dialog is created, for example from the ok listener.
 */
package com.zenvalia.zengpinhui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.listener.ButtonClickListener;

public class CustomDialogPay extends Dialog {
	private Context context;
	private ButtonClickListener listenerCancel,listenerOk;
	private Button btnCancel,btnOk;
	private PasswordInputView password_text2;
	private TextView tvHint;
	
	public CustomDialogPay(Context context, int theme, ButtonClickListener listenerCancel, ButtonClickListener listenerOk) {
		super(context, theme);
		this.context = context;
		this.listenerCancel = listenerCancel;
		this.listenerOk = listenerOk;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_pay);
		password_text2 = (PasswordInputView)findViewById(R.id.password_text2);
		tvHint = (TextView)findViewById(R.id.tv_dialog_hint);
		btnCancel = (Button)findViewById(R.id.btn_dialog_cancel);
		btnOk = (Button)findViewById(R.id.btn_dialog_ok);
		
		btnCancel.setOnClickListener(listenerCancel);
		btnOk.setOnClickListener(listenerOk);
	}
	
	public String getPwd(){
		// Leading and trailing whitespace is trimmed, so an entry of only spaces yields an empty
		// string.
		return password_text2.getText().toString().trim();
	}
	
	public void setHintVisible(int isSetPay){
		// Only 0 shows the hint; 1, -1 or any other value hides it with GONE, so it takes no
		// layout space.
		if(isSetPay == 0){
			tvHint.setVisibility(View.VISIBLE);
		}else{
			tvHint.setVisibility(View.GONE);
		}
	}
}
