package com.valrolio.fakecall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Broadcast actions, extra keys and request codes shared between the screens, and the helpers
 * that turn the caller's photo into the Base64 text kept in the preferences and back.
 */
public class Constant {
    public static final String FINISH_ACTIVITY_INCOMING_CALL = "com.valrolio.fakecall.FINISH_ACTIVITY_INCOMING_CALL";
    public static final String FINISH_ACTIVITY_LISTEN_TO_CALL = "com.valrolio.fakecall.FINISH_ACTIVITY_LISTEN_TO_CALL";
    public static final String FINISH_ACT = "com.valrolio.fakecall.FINISH_ACT";

    public static final String INCOMING_CALL_BUNDLE = "INCOMING_CALL_BUNDLE";
    public static final String LISTEN_TO_CALL_BUNDLE = "LISTEN_TO_CALL_BUNDLE";
    public static final String FAKE_CALL_FRAGMENT_BUNDLE = "FAKE_CALL_FRAGMENT_BUNDLE";
    public static final String MAIN_ACTIVITY_TV_NAME = "MAIN_ACTIVITY_TV_NAME";
    public static final String MAIN_ACTIVITY_TV_NUMBER = "MAIN_ACTIVITY_TV_NUMBER";

    // Kept apart from the cropper's request code, which comes back to the same fragment.
    public static final int REQUEST_READ_EXTERNAL_STORAGE_IMAGE = 100;
    public static final int PICK_IMAGE = 101;

    public static String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap getBase64Img(String encodedImage) {
        byte[] bytes = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeUri(Context context, Uri uri) throws FileNotFoundException {
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
    }
}
