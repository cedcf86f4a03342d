/*
 * Stand-in for the image cropper's screen (see CropImage). It has no screen: it cuts the largest
 * centred part with the asked ratio out of the image, writes it to the cache folder and returns
 * that file's Uri, or the error when the image cannot be read.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            if (image == null) {
                throw new IOException("Cannot read an image at " + source);
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] ratio = getIntent().getIntArrayExtra(CropImage.EXTRA_RATIO);
            if (ratio != null) {
                // Keep the full width or the full height, whichever the ratio allows.
                if ((long) width * ratio[1] > (long) height * ratio[0]) {
                    width = height * ratio[0] / ratio[1];
                } else {
                    height = width * ratio[1] / ratio[0];
                }
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                    (image.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped.jpg");
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
