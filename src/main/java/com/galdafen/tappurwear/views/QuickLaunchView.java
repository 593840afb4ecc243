/*
 * Holds the quick-launch pull tab and icon grid and runs an optional callback once they are bound.
 * Subclasses assign pullTab and iconGrid and then call afterViews, which clears the background and
 * its tint mode before notifying the listener.
 */
package com.galdafen.tappurwear.views;

import android.content.Context;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import rx.functions.Action1;

public class QuickLaunchView extends LinearLayout {

    protected ImageView pullTab;
    protected GridView iconGrid;
    private Action1<QuickLaunchView> afterInflatedListener;

    public GridView getIconGrid() {
        return this.iconGrid;
    }

    /**
     * Must be set before afterViews runs, or the callback is not made for that inflation.
     */
    public void setAfterInflatedListener(Action1<QuickLaunchView> handler) {
        this.afterInflatedListener = handler;
    }

    public QuickLaunchView(Context context) {
        super(context);

    }

    protected void afterViews() {
        setBackground(null);
        setBackgroundTintMode(null);

        if (this.afterInflatedListener != null) {
            this.afterInflatedListener.call(this);
        }
    }
}
