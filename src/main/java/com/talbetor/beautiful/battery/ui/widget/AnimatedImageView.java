package com.talbetor.beautiful.battery.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that starts an animated drawable when it is given one and stops it when it is
 * replaced or the view leaves the window.
 */
public class AnimatedImageView extends ImageView {

    public AnimatedImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Stops the old drawable first, while getDrawable still returns it.
        stopAnimation();
        super.setImageDrawable(drawable);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before detaching, so no animation keeps running for a view that is no longer
        // shown.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void stopAnimation() {
        Drawable current = getDrawable();
        if (current instanceof Animatable) {
            ((Animatable) current).stop();
        }
    }
}
