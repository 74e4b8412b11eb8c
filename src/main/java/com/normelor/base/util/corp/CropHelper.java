package com.normelor.base.util.corp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the gallery and camera intents and turns their results into CropHandler calls. Request
 * codes 125 and 129 are gallery picks: the cropped file at CropParams.uri when the picker wrote
 * one, else the picked image. Codes 126 and 130 are camera shots written to CropParams.uri.
 * Results with other request codes are ignored.
 */
public class CropHelper {

    public static final int REQUEST_GALLERY = 125;
    public static final int REQUEST_CAMERA = 126;
    public static final int REQUEST_GALLERY_2 = 129;
    public static final int REQUEST_CAMERA_2 = 130;

    /** Picks an image; pickers that can crop write the crop to params.uri. */
    public static Intent buildFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }

    /** Takes a photo into the given file uri. */
    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        boolean gallery = requestCode == REQUEST_GALLERY || requestCode == REQUEST_GALLERY_2;
        boolean camera = requestCode == REQUEST_CAMERA || requestCode == REQUEST_CAMERA_2;
        if (handler == null || (!gallery && !camera)) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("result code " + resultCode);
            return;
        }
        Uri output = handler.getCropParams().uri;
        if (hasContent(output)) {
            handler.onPhotoCropped(output);
        } else if (gallery && data != null && data.getData() != null) {
            handler.onPhotoCropped(data.getData());
        } else {
            handler.onCropFailed("no photo returned");
        }
    }

    private static boolean hasContent(Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) && new File(uri.getPath()).length() > 0;
    }

    /** Deletes the cached photo behind a file uri; true when it is gone. */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        File file = new File(uri.getPath());
        return !file.exists() || file.delete();
    }

    /** Decodes the image behind a file or content uri; null when it cannot be read. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
