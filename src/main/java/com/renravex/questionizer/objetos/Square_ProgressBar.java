/*
 * A ProgressBar that always measures as a square whose side is the width it is offered, so its
 * height follows its width.
 */
package com.renravex.questionizer.objetos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class Square_ProgressBar extends ProgressBar {

    public Square_ProgressBar(Context context) {
        super(context);
    }

    public Square_ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Square_ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes so the bar lays itself out square. The size part
        // of that spec then sets both measured sides, so an exact 200 px width gives 200 by 200.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, w);
    }
}
