package com.zenvalia.zengpinhui.utils;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 验证码倒计时：60秒，每秒通知一次
 */
public class VerifyCodeTimer extends CountDownTimer {
	public static final int IN_RUNNING = 1001;
	public static final int END_RUNNING = 1002;
	private Handler mHandler;

	public VerifyCodeTimer(Handler handler) {
		super(60000, 1000);
		mHandler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mHandler.obtainMessage(IN_RUNNING, millisUntilFinished / 1000 + "秒后重发").sendToTarget();
	}

	@Override
	public void onFinish() {
		mHandler.obtainMessage(END_RUNNING, "重新获取").sendToTarget();
	}
}
