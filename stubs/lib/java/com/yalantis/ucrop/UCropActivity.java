// Stand-in for uCrop (com.yalantis.ucrop): crops the centre of the source image to the requested aspect ratio
// (whole image when none), writes it as JPEG to the destination and returns RESULT_OK with the output Uri.
// No crop-adjusting screen; source and destination are file:// Uris.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        Bitmap src = BitmapFactory.decodeFile(((Uri) in.getParcelableExtra(UCrop.EXTRA_INPUT)).getPath());
        if (src == null) {
            finish();
            return;
        }
        int w = src.getWidth(), h = src.getHeight();
        float ratio = in.getFloatExtra(UCrop.EXTRA_X, w) / in.getFloatExtra(UCrop.EXTRA_Y, h);
        int cw = Math.min(w, Math.round(h * ratio)), ch = Math.min(h, Math.round(w / ratio));
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        finish();
    }
}
