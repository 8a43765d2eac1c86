/*
 * An ImageView drawn round: its content and background are clipped to the largest circle that
 * fits the view, used for avatars.
 */
package com.netease.npsdk.sh.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NeCircleImageView extends ImageView {

    private final Path mClip = new Path();

    public NeCircleImageView(Context context) {
        super(context);
    }

    public NeCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mClip.reset();
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.draw(canvas);
        canvas.restore();
    }
}
