package app.picker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Locale;

import com.squareup.picasso.Transformation;

/**
 * Factory-style utility class that produces an [Transformation] image transformation
 * producing bitmaps with rounded corners, an optional solid border, and a configurable
 * corner radius.
 */
public abstract class RoundedCorners {
    /**
     * Creates an [Transformation] that renders the image with rounded corners.
     *
     * @param radius  corner radius in pixels
     * @param color   border color
     * @param border  border width in pixels (0 for no border)
     * @return a configured [Transformation]
     */
    public static Transformation create(int radius, int color, int border) {
        return new RoundedTransformation(radius, color, border);
    }

    /**
     * Internal [Transformation] implementation that performs the actual bitmap transformation.
     */
    private static class RoundedTransformation implements Transformation {
        private final int radius;
        private final int color;
        private final int border;

        RoundedTransformation(int radius, int color, int border) {
            this.radius = radius;
            this.color = color;
            this.border = border;
        }

        /**
         * Creates a [RectF] that is inset by [inset] pixels from each edge of the bitmap.
         *
         * @param w     full bitmap width in pixels
         * @param h     full bitmap height in pixels
         * @param inset number of pixels to inset from each side
         * @return the inset rectangle
         */
        private RectF insetRect(int w, int h, int inset) {
            return new RectF(inset, inset, w - inset, h - inset);
        }

        /**
         * Creates a [Paint] that draws the [bitmap] as a clamped shader,
         * with anti-aliasing enabled.
         *
         * @param bitmap the source bitmap to use as the paint's texture
         * @return an anti-aliased paint using the bitmap as a [BitmapShader]
         */
        private Paint createShaderPaint(Bitmap bitmap) {
            final Paint p = new Paint();
            p.setAntiAlias(true);
            p.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            return p;
        }

        /**
         * Creates a [Paint] with the border [color] and anti-aliasing.
         *
         * @return a fill-style paint configured for drawing the border ring
         */
        private Paint createBorderPaint() {
            final Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            p.setColor(color);
            return p;
        }

        /**
         * {@inheritDoc}
         *
         * @return a stable string key encoding the radius, color, and border parameters
         */
        @Override
        public String key() {
            // Every parameter is part of the key, so transformations with different settings never
            // share one, and Locale.US keeps the digits ASCII. Radius 8, opaque white (-1) and
            // border 2 give "rounded-8--1-2".
            return String.format(Locale.US, "rounded-%s-%s-%s", radius, color, border);
        }

        /**
         * Transforms the source bitmap by clipping it to a rounded rectangle.
         *
         * <p>When {@link #border} is greater than zero, the area outside a rounded rectangle
         * inset by the border width is first filled with {@link #color} in the source bitmap,
         * using an inverse-even-odd path. A second pass applies the shader paint to draw the
         * image inside a rounded rect with no additional inset.</p>
         *
         * <p>The source bitmap is recycled if it differs from the result.</p>
         *
         * @param source the original bitmap
         * @return a new bitmap with rounded corners and optional border
         */
        @Override
        public Bitmap transform(Bitmap source) {
            // The border is painted into the source bitmap itself, so source must be mutable,
            // because Canvas rejects an immutable bitmap.
            if (border > 0) {
                final Canvas canvas = new Canvas(source);
                final Paint paint = createBorderPaint();
                final Path path = new Path();
                // Inverse fill colors everything outside the rounded rect, leaving just the ring
                // between the bitmap edge and the inset rect.
                path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                // For a 100x80 bitmap with border 4 the rect is (4, 4, 96, 76).
                final RectF borderRect = insetRect(source.getWidth(), source.getHeight(), border);
                path.addRoundRect(borderRect, radius, radius, Path.Direction.CW);
                canvas.drawPath(path, paint);
            }
            // A new ARGB_8888 bitmap starts fully transparent, so the corners cut off by the round
            // rect stay transparent.
            final Bitmap b = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(b);
            final Paint p = createShaderPaint(source);
            final RectF rect = insetRect(source.getWidth(), source.getHeight(), 0);
            c.drawRoundRect(rect, radius, radius, p);
            // b is always freshly created, so the source is always recycled, and callers must not
            // touch it after transform returns.
            if (source != b) {
                // recycle the source bitmap to free memory
                source.recycle();
            }

            return b;
        }
    }
}
