/*
 * Shows a QR code for the download address read from UrlConfig. createQrcode encodes the text with
 * ZXing into a square of 240 dp converted to pixels, then paints one ARGB pixel per matrix cell.
 */
package com.valrato.customs.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrato.customs.R;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UrlConfig;

/**
 * 分享：显示应用下载地址的二维码
 */
public class QrcodeShow extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		addActivity(this);
		Button btnBack = (Button) findViewById(R.id.go_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView ivQrcode = (ImageView) findViewById(R.id.qrcodeimageview);
		try {
			// If encoding throws WriterException, the error is only logged and the image view
			// keeps whatever the layout gave it.
			ivQrcode.setImageBitmap(createQrcode(UrlConfig.getString("app_download"), PublicFunction.dip2px(240)));
		} catch (WriterException e) {
			LogUtil.e("QrcodeShow", e.toString());
		}
	}

	private Bitmap createQrcode(String text, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Row-major index: with size 480, the cell at x=3, y=2 lands at 2*480+3 = 963. Set
				// cells become black and the rest white.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
