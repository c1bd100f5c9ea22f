package com.dallalor.core.view.imagecrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The outline of a crop area of a fixed size.
 */
public abstract class ClipPathShape {

    public abstract int getWidth();

    public abstract int getHeight();

    /** the outline filling the given frame */
    public abstract Path getPath(RectF frame);
}
