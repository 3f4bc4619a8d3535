/*
 * Builds fixed-size bitmaps from photos in two ways: a centre crop that fills the frame, and a
 * composite that lays an unscaled photo over a blurred copy of a background. Both draw with bitmap
 * filtering onto a new ARGB_8888 bitmap and leave the inputs unchanged.
 */
package com.lorsatro.lorsatro.utilImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class SCOTT_ScalingUtilities {

    // Fills width x height, keeping the aspect ratio and cropping the overflow around the centre.
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        // The larger ratio wins so both sides are covered: 400x200 into 720x720 gives max(1.8,
        // 3.6) = 3.6. That is a 1440x720 image at left -360, so 360 px fall off each side.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth(), scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2, top = (height - scaledHeight) / 2;

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    // A new width x height frame: the background blurred (halved four times, which averages each
    // 16 x 16 block, then scaled back up), with the photo centred over it.
    public static Bitmap ConvetrSameSizeNew(Context context, Bitmap photo, Bitmap background, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);

        Bitmap small = background;
        for (int i = 0; i < 4; i++) {
            // Halving is integer division, so a 720 px side becomes 360, 180, 90 and then 45. Each
            // background side needs at least 16 px, because a side that halves to 0 makes
            // createScaledBitmap throw.
            small = Bitmap.createScaledBitmap(small, small.getWidth() / 2, small.getHeight() / 2, true);
        }
        // Stretching the tiny result over the whole frame with filtering smooths it into the
        // blurred backdrop.
        canvas.drawBitmap(small, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));

        // The photo keeps its own size: a 720x360 photo in a 720x720 frame sits at (0, 180), with
        // blurred bands above and below. Any part larger than the frame is clipped.
        canvas.drawBitmap(photo, (width - photo.getWidth()) / 2f, (height - photo.getHeight()) / 2f, null);
        return frame;
    }
}
