package com.normelor.base.util.corp;

import android.app.Activity;
import android.net.Uri;

/** Receives the photo that CropHelper.handleResult gets back from the gallery or the camera. */
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    CropParams getCropParams();

    Activity getContext();
}
