/*
 * Static helpers shared by the screens. They cover toasts, string storage in one private
 * preferences file, activity launching with extras, time and money formatting, order status
 * labels, a device ID, closing live screens, reading the stored user, dialing, photo picking, MD5
 * hex and saving a QR bitmap. The user, avatar and device ID are all kept as strings under fixed
 * keys in that one file.
 */
package com.zenvalia.zengpinhui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.UserEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 工具类
 */
public class Utils {
	/**
	 * Every read and write in this class goes through this one preferences file.
	 */
	private static final String SP_NAME = "zengpinhui";

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static String readSharedPre(Context context, String key) {
		// A key that is missing reads as an empty string. getUser and getDeviceID test for that
		// empty string.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void writeSharedPre(Context context, String key, String value) {
		// commit writes synchronously and returns only after the file is saved.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void intentActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void intentActivity(Context context, Class<?> cls, String key, String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	public static void intentActivity(Context context, Class<?> cls, String key, int value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	public static void intentActivity(Context context, Class<?> cls, String key1, String value1, String key2, String value2) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key1, value1);
		intent.putExtra(key2, value2);
		context.startActivity(intent);
	}

	/**
	 * 秒数转为"yyyy-MM-dd HH:mm"格式的时间
	 */
	public static String getDateTime(long seconds) {
		return getDateTime(seconds, "yyyy-MM-dd HH:mm");
	}

	public static String getDateTime(long seconds, String pattern) {
		// The input is in seconds, and multiplying by 1000 gives the milliseconds that Date
		// expects. For example, 86400 is one day after the epoch, formatted in the device's time
		// zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/**
	 * value除以divisor，保留两位小数
	 */
	public static String getFloat(int value, int divisor) {
		// The division is done in double so that the fraction is kept. For example, getFloat(1999,
		// 100) gives "19.99". A zero divisor gives Infinity or NaN text rather than an exception.
		return String.format(Locale.CHINA, "%.2f", (double) value / divisor);
	}

	/**
	 * 文字加删除线
	 */
	public static void textViewDelStyle(TextView tv) {
		// The OR keeps the view's existing paint flags and adds the strike-through.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Maps the five known status codes to labels. Any other code, including null, returns an empty
	 * string.
	 */
	public static String getOrderStatus(String code) {
		if ("50001".equals(code)) {
			return "等待付款";
		} else if ("50002".equals(code)) {
			return "已经付款";
		} else if ("50003".equals(code)) {
			return "正在配货";
		} else if ("50006".equals(code)) {
			return "等待自取";
		} else if ("50007".equals(code)) {
			return "已完成";
		}
		return "";
	}

	/**
	 * 本机标识：首次生成后保存在sp中
	 */
	public static String getDeviceID(Context context) {
		String id = readSharedPre(context, "device_id");
		// The first call stores a random UUID, and later calls return that stored value.
		if ("".equals(id)) {
			id = UUID.randomUUID().toString();
			writeSharedPre(context, "device_id", id);
		}
		return id;
	}

	/**
	 * 按类名关闭存活的界面
	 */
	public static void finishActivity(String simpleName) {
		// Looping over a copy protects the loop from changes to the shared list while activities
		// finish.
		for (Activity activity : new ArrayList<Activity>(BaseActivity.activityList)) {
			// Matches by simple class name, so every live instance of that screen is finished.
			if (activity.getClass().getSimpleName().equals(simpleName)) {
				activity.finish();
			}
		}
	}

	/**
	 * 已登录的用户，未登录为null
	 */
	public static UserEntity getUser(Context context) {
		String json = readSharedPre(context, "userinfo");
		if ("".equals(json)) {
			return null;
		}
		// The stored JSON is parsed on each call, so each caller gets a new object.
		return new Gson().fromJson(json, UserEntity.class);
	}

	public static void intentTel(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static void choosePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The chosen image comes back to the activity's onActivityResult with this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String MD5(String text) {
		try {
			// Hashes the UTF-8 bytes of the text. Masking with 0xff and formatting with %02x gives
			// two lowercase hex digits per byte, so the 16-byte digest becomes 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown as unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 二维码图片保存为png
	 */
	public static void saveQrCodePicture(Context context, Bitmap bitmap, String name) {
		// Writes name.png at the root of external storage and replaces any file that already has
		// that name.
		File file = new File(getSDPath(), name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			showToast(context, "二维码已保存到" + file.getPath());
		} catch (Exception e) {
			// Any failure only shows a toast, and nothing is rethrown to the caller.
			showToast(context, "二维码保存失败");
		}
	}
}
