// Replacement for the at.grabner circle progress view (not served): a view that draws the share
// of its value out of 100 as an arc. Called members only.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setColor(0xFF2E7D32);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, -90, 360 * Math.min(value, 100) / 100, false, paint);
    }
}
