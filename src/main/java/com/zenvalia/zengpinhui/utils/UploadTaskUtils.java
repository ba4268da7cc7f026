/*
 * Uploads a new avatar on a background thread in two steps. First, doInBackground posts the bitmap
 * as PNG in a multipart form, with a base64 policy, to the image store. It builds the stored
 * picture's URL from the returned path, then posts the access token and that URL to the avatar
 * endpoint. A URL is returned only when that endpoint replies with status 10000; any exception or
 * other status gives null. onPostExecute then either shows a failure toast or saves the URL and
 * shows the bitmap.
 */
package com.zenvalia.zengpinhui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvalia.zengpinhui.entity.ResultEntity;
import com.zenvalia.zengpinhui.entity.UpyunArgsEntity;
import com.zenvalia.zengpinhui.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 头像上传：先传到又拍云，再把地址提交给服务器
 */
public class UploadTaskUtils extends AsyncTask<Void, Void, String> {
	private static final String UPYUN_URL = "http://v0.api.upyun.com/zpimg";
	private static final String AVATAR_URL = "http://203.0.113.10:8080/custom/v1/user/modifyAvatar";
	private Context context;
	private String picName;
	private String token;
	private Bitmap photo;
	private CircleImageView iv;

	public UploadTaskUtils(Context context, String picName, String filePath, String token, Bitmap photo, CircleImageView iv) {
		this.context = context;
		this.picName = picName;
		this.token = token;
		this.photo = photo;
		this.iv = iv;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, png);
			JsonObject policy = new JsonObject();
			policy.addProperty("bucket", "zpimg");
			policy.addProperty("save-key", picName);
			// The policy expires 600 seconds after now, in Unix seconds. For example, a current
			// time of 1000000 gives 1000600.
			policy.addProperty("expiration", System.currentTimeMillis() / 1000 + 600);
			// The boundary includes the current time so that it is unlikely to appear inside the
			// PNG bytes.
			String boundary = "----zpimg" + System.currentTimeMillis();
			HttpURLConnection conn = (HttpURLConnection) new URL(UPYUN_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// The body goes in this order: the policy part, then the file part header, then the
			// PNG bytes, then the closing boundary. The filename is whatever follows the last
			// slash of picName, so "avatar/u1.png" is sent as "u1.png".
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"policy\"\r\n\r\n"
					+ Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP) + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + picName.substring(picName.lastIndexOf('/') + 1)
					+ "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			png.writeTo(out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			Gson gson = new Gson();
			UpyunArgsEntity args = gson.fromJson(read(conn), UpyunArgsEntity.class);
			// The returned path is appended to the upload base URL to form the avatar's address.
			String url = UPYUN_URL + args.getPath();

			conn = (HttpURLConnection) new URL(AVATAR_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			out = conn.getOutputStream();
			// Both values are URL-encoded because the avatar URL contains characters such as ':'
			// and '/'.
			out.write(("access_token=" + URLEncoder.encode(token, "UTF-8") + "&avatar=" + URLEncoder.encode(url, "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (gson.fromJson(read(conn), ResultEntity.class).getStatus() == 10000) {
				return url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String url) {
		if (url == null) {
			Utils.showToast(context, "头像上传失败");
			return;
		}
		// The avatar is stored under its own key and also merged into the cached userinfo JSON, so
		// that Utils.getUser sees the new picture.
		Utils.writeSharedPre(context, "avatar", url);
		JsonObject info = new Gson().fromJson(Utils.readSharedPre(context, "userinfo"), JsonObject.class);
		info.addProperty("avatar", url);
		Utils.writeSharedPre(context, "userinfo", info.toString());
		// Shows the local bitmap directly, without downloading the uploaded copy.
		iv.setImageBitmap(photo);
	}

	/**
	 * Reads the whole response as UTF-8 in 4 KB chunks, then closes the stream and disconnects. On
	 * an HTTP error status, getInputStream throws, and the exception reaches the catch block in
	 * doInBackground.
	 */
	private static String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return bytes.toString("UTF-8");
	}
}
