package com.garmenia.caifuquan.views.combineimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

/** Combines up to nine bitmaps into one grid picture (e.g. a group avatar from member avatars). */
public class JoinBitmaps {
    private static final int MAX = 9;

    /**
     * 1 picture fills the square, 2-4 make a 2x2 grid, 5-9 a 3x3 grid; the rows used are centred
     * vertically. Cells are square, with a small gap.
     */
    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int count = Math.min(bitmaps.size(), MAX);
        if (count == 0) {
            return result;
        }
        int cols = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + cols - 1) / cols;
        int gap = count == 1 ? 0 : Math.max(1, Math.min(width, height) / 40);
        int cell = (Math.min(width, height) - gap * (cols + 1)) / cols;
        int left0 = (width - cell * cols - gap * (cols - 1)) / 2;
        int top0 = (height - cell * rows - gap * (rows - 1)) / 2;
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < count; i++) {
            Bitmap b = bitmaps.get(i);
            if (b == null || b.isRecycled()) {
                continue;
            }
            int left = left0 + (i % cols) * (cell + gap);
            int top = top0 + (i / cols) * (cell + gap);
            // centre square crop of the source
            int side = Math.min(b.getWidth(), b.getHeight());
            int sx = (b.getWidth() - side) / 2;
            int sy = (b.getHeight() - side) / 2;
            canvas.drawBitmap(b, new Rect(sx, sy, sx + side, sy + side), new Rect(left, top, left + cell, top + cell), paint);
        }
        return result;
    }
}
