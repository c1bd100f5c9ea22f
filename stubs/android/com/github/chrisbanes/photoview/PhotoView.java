/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView, which is not served here: an ImageView
 * whose tap reaches its OnClickListener, the one part of it the app uses.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
