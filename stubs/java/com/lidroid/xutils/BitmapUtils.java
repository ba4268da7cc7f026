// Stand-in for xUtils (com.lidroid.xutils): loads a picture from a URL into an ImageView and keeps
// it in memory by URL, so a URL already loaded shows at once.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapUtils {
	private static final Map<String, Bitmap> memory = new ConcurrentHashMap<String, Bitmap>();

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		Bitmap loaded = memory.get(url);
		if (loaded != null) {
			view.setImageBitmap(loaded);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] data = HttpUtils.fetch(url, null);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						memory.put(url, bitmap);
						main.post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					LogUtils.e(url + ": " + e.getMessage());
				}
			}
		}.start();
	}
}
