/*
 * Draws a circular progress indicator: a grey ring, a blue arc from the top sized by progress over
 * max, and the whole-number percentage in the centre. setMax and setProgress store a value and
 * call postInvalidate, so they may be called off the UI thread. They and onDraw are synchronized
 * on the view, so a draw does not run while a value is being changed.
 */
package com.caldetra.xqsAscan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with the progress arc drawn over it and the percentage in the middle. Colours and sizes
 * are fixed here; setMax and setProgress redraw it.
 */
public class RoundProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int roundColor = Color.parseColor("#DDDDDD");
    private int roundProgressColor = Color.parseColor("#2EA7E0");
    private int textColor = Color.parseColor("#2EA7E0");
    private float roundWidth;
    private float textSize;
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and text size are given in dp and turned into pixels by the screen density;
        // for example, 8 dp at density 2 is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        roundWidth = 8 * density;
        textSize = 24 * density;
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        // Half the stroke is taken off the radius so the ring's outer edge stays inside the view.
        float radius = Math.min(centreX, centreY) - roundWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centreX, centreY, radius, paint);

        // The percentage uses integer maths capped at 100: progress 3 of max 7 gives 300/7 = 42,
        // an arc of 151.2 degrees. A max of 0 or below draws no arc.
        int percent = max > 0 ? Math.min(100, progress * 100 / max) : 0;
        paint.setColor(roundProgressColor);
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        String text = percent + "%";
        float textWidth = paint.measureText(text);
        canvas.drawText(text, centreX - textWidth / 2, centreY + textSize / 2, paint);
    }
}
