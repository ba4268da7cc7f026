/*
 * Shows a 200 by 200 QR code built from the code passed in the launching intent, in one of two
 * modes chosen by the type extra. With type fetch only the code and its title are shown; any other
 * type also shows a shop name and an avatar loaded through BitmapUtils. onCreate reads the extras
 * before calling createQRImage, since that method encodes the fetchCode field that getIntentValue
 * fills. createQRImage keeps the result in qrBitmap, which the save button later writes out under
 * a timestamp name.
 */
package com.zenvalia.zengpinhui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class QRCodeActivity extends BaseActivity {
	@ViewInject(R.id.iv_qrcode)
	private ImageView iv_qrcode;
	@ViewInject(R.id.iv_qr_user)
	private CircleImageView iv_qr_user;
	@ViewInject(R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(R.id.tv_shop_hint)
	private TextView tv_shop_hint;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	private Context ctx = this;
	private BitmapUtils bitmapUtils;
	private String type;
	private String fetchCode;
	private String name;
	private String avatar;
	private Bitmap qrBitmap;
	/**
	 * Width and height in pixels of both the encoded matrix and the bitmap; the pixel buffer holds
	 * QR_WIDTH times QR_HEIGHT entries.
	 */
	private final int QR_WIDTH = 200;
	private final int QR_HEIGHT = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(ctx);
		getIntentValue();
		createQRImage(fetchCode);
	}
	
	public void getIntentValue() {
		fetchCode = getIntent().getStringExtra("code");
		type = getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		avatar = getIntent().getStringExtra("avatar");
		// The launching intent must carry a type extra; the literal fetch selects the compact
		// layout and hides the shop views.
		if(type.equals("fetch")) {
			tv_shop_name.setVisibility(View.GONE);
			tv_shop_hint.setVisibility(View.GONE);
			iv_qr_user.setVisibility(View.GONE);
			tv_title.setText("商品领取码二维码");
		}else {
			tv_shop_name.setText(name);
			bitmapUtils.display(iv_qr_user, avatar);
			tv_title.setText("店铺名片");
		}
	}
	
	@OnClick(R.id.iv_back)
	public void clickBack(View view) {
		finish();
	}
	
	@OnClick(R.id.tv_save)
	public void clickSave(View view) {
		// Formats the current time as month-day_hour:minute:second and passes it, with qrBitmap,
		// to Utils.saveQrCodePicture as the name part of the saved picture.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd_HH:mm:ss", Locale.CHINA);
		String date = sdf.format(new Date(System.currentTimeMillis()));
		Utils.saveQrCodePicture(ctx, qrBitmap, date);
	}
	
    public void createQRImage(String url)  
    {  
        try  
        {  
            //判断URL合法性  
            if (url == null || "".equals(url) || url.length() < 1)  
            {  
                return;  
            }  
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
            // The hint makes the encoder treat the text as UTF-8, so non-ASCII codes are encoded
            // as intended.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,  
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);  
            // Row-major pixel buffer: pixel (x, y) sits at y * QR_WIDTH + x, so (5, 2) lands at
            // index 2 * 200 + 5 = 405.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
          
            for (int y = 0; y < QR_HEIGHT; y++)  
            {  
                for (int x = 0; x < QR_WIDTH; x++)  
                {  
                    // Set modules become opaque black and clear ones opaque white, both with full
                    // alpha for the ARGB_8888 bitmap.
                    if (bitMatrix.get(x, y))  
                    {  
                        pixels[y * QR_WIDTH + x] = 0xff000000;  
                    } else  
                    {  
                        pixels[y * QR_WIDTH + x] = 0xffffffff;  
                    }  
                }  
            }  
          
            qrBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,  
                    Bitmap.Config.ARGB_8888);  
            qrBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
          
            iv_qrcode.setImageBitmap(qrBitmap);  
          
        } catch (WriterException e)  
        {  
            e.printStackTrace();  
        }  
    }
	
}
