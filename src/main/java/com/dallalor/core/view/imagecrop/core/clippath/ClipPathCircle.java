/*
 * A circular crop outline that reports twice the radius as both width and height, while its path
 * is the largest circle centred in whatever frame it is given.
 */
package com.dallalor.core.view.imagecrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

public class ClipPathCircle extends ClipPathShape {

    private final int radius;

    public ClipPathCircle(int radius) {
        this.radius = radius;
    }

    @Override
    public int getWidth() {
        return radius * 2;
    }

    @Override
    public int getHeight() {
        return radius * 2;
    }

    @Override
    public Path getPath(RectF frame) {
        Path path = new Path();
        path.addCircle(frame.centerX(), frame.centerY(), Math.min(frame.width(), frame.height()) / 2f,
                Path.Direction.CW);
        return path;
    }
}
