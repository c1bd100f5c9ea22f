/*
 * A square crop outline whose width and height are both the given side. Its path is simply the
 * whole frame rectangle it is handed.
 */
package com.dallalor.core.view.imagecrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

public class ClipPathSquare extends ClipPathShape {

    private final int width;

    public ClipPathSquare(int width) {
        this.width = width;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return width;
    }

    @Override
    public Path getPath(RectF frame) {
        Path path = new Path();
        path.addRect(frame, Path.Direction.CW);
        return path;
    }
}
