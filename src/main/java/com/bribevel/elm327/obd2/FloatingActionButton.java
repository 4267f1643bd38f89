package com.bribevel.elm327.obd2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The terminals' round connect button: the clans floating action button, with its progress ring.
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
