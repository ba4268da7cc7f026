// Stand-in for Umeng's feedback SDK (com.umeng.fb): a plain dialog whose text is kept in SharedPreferences.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		final EditText edt = new EditText(context);
		edt.setHint("请输入反馈内容");
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("意见反馈").setView(edt)
				.setPositiveButton("发送", null).setNegativeButton("取消", null).show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edt.getText().toString().trim();
				if (text.isEmpty()) {
					Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				context.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit().putString("feedback", text).apply();
				Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
}
