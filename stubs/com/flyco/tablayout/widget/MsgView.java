// Stand-in for FlycoTabLayout's message badge (com.flyco.tablayout.widget.MsgView), which no
// registry serves for the support library. Written from the app's calls, including
// useDrawableBackground(boolean, Drawable), which the app's copy of the library added.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A text badge on a round shape (a dot when it has no text); its colour is the shape's colour. */
public class MsgView extends TextView {

    private final GradientDrawable shape = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A plain colour background (from the layout) becomes the colour of the round shape.
        Drawable background = getBackground();
        if (background == null || background instanceof ColorDrawable) {
            shape.setColor(background == null ? Color.parseColor("#F6404F") : ((ColorDrawable) background).getColor());
            setBackground(shape);
        }
    }

    /** Colours the round shape (and shows it again if a drawable was in use). */
    @Override
    public void setBackgroundColor(int color) {
        shape.setColor(color);
        setBackground(shape);
    }

    /** With true, shows drawable as the background; with false, goes back to the round shape. */
    public void useDrawableBackground(boolean use, Drawable drawable) {
        setBackground(use ? drawable : shape);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shape.setCornerRadius(Math.min(w, h) / 2f);
    }
}
