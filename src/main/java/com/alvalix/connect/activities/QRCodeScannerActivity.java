package com.alvalix.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import camera.CameraStandIn;

/**
 * Scans a QR code with the camera and returns its text as extra "data" (a winner's gift code is
 * the JSON ContestListActivity reads). Nothing scanned returns RESULT_CANCELED.
 */
public class QRCodeScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = CameraStandIn.scan();
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("data", text));
        }
        finish();
    }
}
