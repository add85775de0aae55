/*
 * Spinner dialog: the constructor builds a plain window holding one image, and show starts a
 * rotation on that image.
 */
package com.symevel.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A dialog with a transparent background that shows the given image turning while it is open.
 */
public class TransparentProgressDialog extends Dialog {

    private ImageView imageView;

    public TransparentProgressDialog(Context context, int image) {
        super(context);
        // Requested before setContentView, which it must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back and outside touches do not close it; only code can dismiss it.
        setCancelable(false);
        imageView = new ImageView(context);
        imageView.setImageResource(image);
        setContentView(imageView);
    }

    @Override
    public void show() {
        super.show();
        // The pivot is at half width and half height, so the image turns about its center.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        // Linear and repeated without end: one full turn per second at an even speed.
        anim.setDuration(1000);
        imageView.startAnimation(anim);
    }
}
