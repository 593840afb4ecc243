/*
 * Builds the quick-launch view from the activity_quick_launch layout and binds its fields only
 * after the WatchViewStub inside it has inflated its own layout. init_ registers this view with a
 * notifier of its own; onFinishInflate inflates the outer layout once and has the stub fire that
 * notifier when its layout is ready. onViewChanged then looks up the grid and pull tab and calls
 * afterViews, which hands the view to any listener.
 */
package com.galdafen.tappurwear.views;

import android.content.Context;
import android.view.View;
import android.support.wearable.view.WatchViewStub;
import android.widget.GridView;
import android.widget.ImageView;

import co.galdafen.galdafen.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuickLaunchView_WatchStub
        extends QuickLaunchView
        implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuickLaunchView_WatchStub(Context context) {
        super(context);
        init_();
    }

    public static QuickLaunchView build(Context context) {
        QuickLaunchView_WatchStub instance = new QuickLaunchView_WatchStub(context);
        // The view is not created from XML, so build calls onFinishInflate itself to inflate the
        // layout.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating a second copy of the layout into this view.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_quick_launch, this);
            WatchViewStub stub = (WatchViewStub) findViewById(R.id.quicklaunchStub);
            stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    // The grid and pull tab exist only after the stub inflates, so binding waits
                    // for this callback.
                    onViewChangedNotifier_.notifyViewChanged(QuickLaunchView_WatchStub.this);
                }
            });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just while registering, then restores the previous one, so
        // the listener attaches only to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid id comes from a different R class than the pull tab id.
        this.iconGrid = ((GridView) hasViews.internalFindViewById(co.galdafen.hue.R.id.icon_grid));
        this.pullTab = ((ImageView) hasViews.internalFindViewById(R.id.pullTab));

        afterViews();
    }
}
