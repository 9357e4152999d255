/*
 * Renders the text from extra "qrcode" as a QR code in the image view. ZXing encodes it into a 400
 * by 400 BitMatrix, and each cell is copied to one pixel of an RGB_565 bitmap: black when set,
 * white otherwise. An encode failure is only logged and leaves the image empty.
 */
package com.alvalix.connect.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.alvalix.connect.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the QR code of the text in extra "qrcode" large, for the seller to scan.
 */
public class QRCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        ImageView imgQrCode = findViewById(R.id.img_qr_code);
        Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Encodes the text as UTF-8 instead of the encoder's default character set.
        hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Uses a one-module quiet zone, narrower than the library default, so the code fills more
        // of the image.
        hintMap.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix bitMatrix = new QRCodeWriter().encode(getIntent().getStringExtra("qrcode"), BarcodeFormat.QR_CODE, 400, 400, hintMap);
            // RGB_565 is enough for two colors and uses half the memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imgQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
