/*
 * Vertical index strip that draws "#" and the letters A to Z, one per row, centered across the
 * view's width.
 */
package com.galtedex.wewe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RulerView extends View {

    private final int lineColor = Color.parseColor("#2F4F4F");
    /**
     * Text size in pixels; once a draw sees a height under 300 it becomes 9 and stays 9, since
     * nothing sets it back to 18.
     */
    private int textSize = 18;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (height < 300) {
            textSize = 9;
        }
        Paint linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setTextSize(textSize);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setAntiAlias(true);
        for (int i = 0; i < "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); i++) {
            String tip = Character.toString("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
            // The row step uses integer division by 27, so a height of 540 puts baselines at 20,
            // 40, … 540; any remainder leaves a gap at the bottom.
            canvas.drawText(tip, 0, tip.length(), width / 2, height / "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".length() * (i + 1), linePaint);
        }
    }
}
