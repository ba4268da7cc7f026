/*
 * Scans QR codes from the live camera preview. The camera is opened in onResume and released in
 * onPause, and surfaceCreated attaches the preview to the SurfaceView. Each preview frame is
 * decoded. A code that starts with the shop card prefix opens BusinessActivity with the number
 * after the prefix, then closes the scanner. Any other text is shown as a toast, but the same text
 * is not shown twice in a row.
 */
package com.zenvalia.zengpinhui.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.utils.Utils;

import java.io.IOException;

/**
 * 扫描二维码：店铺名片打开商家详情，其他内容以提示显示
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	// 商家名片的二维码内容（见BusinessActivity）
	private static final String SHOP_CARD = "http://scan.example:8080/activity/scan?type=1&content=";
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.sv_capture)
	private SurfaceView sv_capture;
	/**
	 * Holds a camera only between onResume and onPause. It is null at other times.
	 */
	private Camera camera;
	/**
	 * Keeps the last text shown that was not a shop card, so holding the camera on one code does
	 * not repeat the toast on every frame.
	 */
	private String lastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		ViewUtils.inject(this);
		tv_title.setText("扫一扫");
		sv_capture.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.startPreview();
		// From this call on, every preview frame is passed to onPreviewFrame.
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The frame callback is cleared before stopPreview and release, so no frame arrives for a
		// camera that has been released.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop rectangle covers the whole preview frame, and the false argument means no
		// horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return; // 没有识别到，继续扫描
		}
		if (text.startsWith(SHOP_CARD)) {
			// Stopping further frames here means the detail screen is opened only once for this
			// scan.
			camera.setPreviewCallback(null);
			// The rest of the text after the prefix must be a plain integer. For example, the
			// prefix followed by "42" opens the shop with id 42.
			Utils.intentActivity(this, BusinessActivity.class, "id",
					Integer.parseInt(text.substring(SHOP_CARD.length())));
			finish();
		} else if (!text.equals(lastText)) {
			lastText = text;
			Utils.showToast(this, text);
		}
	}

	@OnClick(R.id.tv_menu_back)
	public void clickBack(View view) {
		finish();
	}
}
