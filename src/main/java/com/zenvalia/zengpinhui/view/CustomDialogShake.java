/*
 * Shows a dialog with an animated frame image, a text line and one button whose clicks go to the
 * listener given at construction. The animation is the ImageView's background, fetched in
 * onCreate, so startAnim, stopAnim and the setters work only after the dialog is created, and the
 * caller decides when it starts and stops.
 */
package com.zenvalia.zengpinhui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.listener.ButtonClickListener;

public class CustomDialogShake extends Dialog {
	private Context context;
	private ButtonClickListener listener;
	private TextView tv;
	private Button btn;
	private AnimationDrawable animationDrawable;
    private ImageView iv;
	
	public CustomDialogShake(Context context, int theme, ButtonClickListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_shake);
		tv = (TextView)findViewById(R.id.tv_dialog);
		iv = (ImageView)findViewById(R.id.iv);	
		// The layout must give iv an AnimationDrawable background, or this cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) iv.getBackground();	
		btn = (Button)findViewById(R.id.btn_dialog_order);
		btn.setOnClickListener(listener);
	}
	
	public void startAnim(){
		animationDrawable.start();
	}
	
	public void stopAnim(){
		animationDrawable.stop();
	}
	
	//设置文本
	public void setText(String txt){
		tv.setText(txt);
	}
	
	//设置图片
	public void setImageRes(int resourcesID){
		// This sets the image source, drawn over the background, so the animation drawable itself
		// is not replaced.
		iv.setImageResource(resourcesID);
	}
	
	//设置按钮可见
	public void setBtnVisible(boolean isVisible){
		if(!isVisible){
			// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
			btn.setVisibility(View.GONE);
		}else{
			btn.setVisibility(View.VISIBLE);
		}
	}
}
