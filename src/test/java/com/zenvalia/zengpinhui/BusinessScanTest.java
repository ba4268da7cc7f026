package com.zenvalia.zengpinhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvalia.zengpinhui.activity.BusinessActivity;
import com.zenvalia.zengpinhui.activity.MainActivity;
import com.zenvalia.zengpinhui.activity.MipcaActivityCapture;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;
import com.zenvalia.zengpinhui.activity.QRCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class BusinessScanTest extends AppTestBase {

	private static final String CARD = "http://scan.example:8080/activity/scan?type=1&content=";

	static String decode(int[] argb, int w, int h) throws Exception {
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, argb)))).getText();
	}

	static String shownCode(QRCodeActivity qr) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return decode(px, b.getWidth(), b.getHeight());
	}

	// Job 8: shop data and products, which open their pages; the card opens the QR screen with the shop's code, which saves a PNG of it.
	@Test
	public void businessShowsShopProductsAndSavesItsCard() throws Exception {
		BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class,
				new Intent(context(), BusinessActivity.class).putExtra("id", 1)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_business);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals("蜀香火锅(外滩店)", text(a, R.id.tv_shop_name));
		assertEquals("上海市黄浦区中山东一路18号", text(a, R.id.tv_shop_address));
		assertEquals("正宗川味火锅，牛油锅底现炒，毛肚鸭肠每日新鲜到店。", text(a, R.id.tv_shop_desc));
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("至尊海鲜火锅宴", text(list.getAdapter().getView(4, null, list), R.id.tv_car_item_name));
		assertEquals("888元", text(list.getAdapter().getView(4, null, list), R.id.tv_car_item_price));
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		Intent product = next(a);
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(208, product.getIntExtra("id", 0));
		a.findViewById(R.id.iv_shop_createqr).performClick();
		Intent i = next(a);
		assertEquals(CARD + 1, i.getStringExtra("code"));
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, i).setup().get();
		assertEquals("店铺名片", text(qr, R.id.tv_title));
		assertEquals("蜀香火锅", text(qr, R.id.tv_shop_name));
		assertEquals(CARD + 1, shownCode(qr));
		qr.findViewById(R.id.tv_save).performClick();
		String prefix = "二维码已保存到";
		assertTrue(toast(), toast().startsWith(prefix));
		File f = new File(toast().substring(prefix.length()));
		assertTrue(f.getPath().endsWith(".png"));
		BufferedImage png = ImageIO.read(f);
		int w = png.getWidth(), h = png.getHeight();
		assertEquals(CARD + 1, decode(png.getRGB(0, 0, w, h, null, 0, w), w, h));
	}

	private static void frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	// Job 9: a scanned shop card opens that shop; other text toasts.
	@Test
	public void scanOpensShopCardAndToastsOtherText() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_home_scan).performClick();
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class, next(main)).setup().get();
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		frame(camera, "hello world");
		assertEquals("hello world", toast());
		frame(camera, CARD + 3);
		Intent i = next(scan);
		assertEquals(BusinessActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("id", -1));
		assertTrue(scan.isFinishing());
	}
}
