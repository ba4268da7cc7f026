/*
 * Runs the verification-code countdown outside any screen. A caller sets the static Handler first
 * and then starts the service. Each start builds a new VerifyCodeTimer on that handler. When the
 * service is destroyed, the most recent timer is cancelled.
 */
package com.zenvalia.zengpinhui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zenvalia.zengpinhui.utils.VerifyCodeTimer;

/**
 * 验证码倒计时的服务
 */
public class VerifyCodeTimerService extends Service {
	private static Handler mHandler;
	private VerifyCodeTimer mTimer;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mTimer = new VerifyCodeTimer(mHandler);
		mTimer.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
