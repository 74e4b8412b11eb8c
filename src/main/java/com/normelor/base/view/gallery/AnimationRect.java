/*
 * Captures an ImageView's screen bounds as a Rect and carries it through a Parcel, so an intent
 * extra can tell the gallery where a picture starts.
 */
package com.normelor.base.view.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/** The on-screen bounds of a thumbnail, from which the gallery zooms its picture in. */
public class AnimationRect implements Parcelable {

    public Rect imageViewRect;

    public AnimationRect() {
    }

    /**
     * Uses getLocationOnScreen, so the rect is in screen coordinates: a 120x90 view at (40, 300)
     * gives Rect(40, 300, 160, 390). Before layout the size is 0 and the rect is empty.
     */
    public static AnimationRect buildFromImageView(Context context, ImageView imageView) {
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        AnimationRect rect = new AnimationRect();
        rect.imageViewRect = new Rect(location[0], location[1],
                location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
        return rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageViewRect, flags);
    }

    public static final Creator<AnimationRect> CREATOR = new Creator<AnimationRect>() {
        @Override
        public AnimationRect createFromParcel(Parcel source) {
            AnimationRect rect = new AnimationRect();
            // Reads with Rect's class loader, matching writeToParcel; a null rect written there
            // comes back as null.
            rect.imageViewRect = source.readParcelable(Rect.class.getClassLoader());
            return rect;
        }

        @Override
        public AnimationRect[] newArray(int size) {
            return new AnimationRect[size];
        }
    };
}
