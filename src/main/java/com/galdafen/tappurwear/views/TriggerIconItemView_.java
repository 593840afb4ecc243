/*
 * Inflates the trigger_icon_item layout into itself and binds the four view fields from it. Each
 * constructor runs init_, which registers this view with a notifier of its own and reads the
 * corner radius. The build factories then call onFinishInflate, which inflates once and fires the
 * notifier so onViewChanged looks up the views. The views must be bound this way before
 * TriggerIconItemView.bind uses them.
 */
package com.galdafen.tappurwear.views;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import co.galdafen.hue.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TriggerIconItemView_
    extends TriggerIconItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = (false);
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TriggerIconItemView_(Context context) {
        super(context);
        init_();
    }

    public TriggerIconItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TriggerIconItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creates the view in code, so onFinishInflate is called here to inflate and bind.
     */
    public static TriggerIconItemView build(Context context) {
        TriggerIconItemView_ instance = new TriggerIconItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Prevents a second inflation, e.g. when the framework also calls onFinishInflate after
        // build did.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.trigger_icon_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just while registering, then restores the previous one, so
        // only onViewChangedNotifier_ calls back here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read during construction so the radius is ready before the first bind.
        triggerIconRadius = getContext().getResources().getDimension(R.dimen.trigger_icon_radius);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TriggerIconItemView build(Context context, AttributeSet attrs) {
        TriggerIconItemView_ instance = new TriggerIconItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TriggerIconItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        TriggerIconItemView_ instance = new TriggerIconItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup reads from the layout inflated just before the notifier fired.
        backgroundImg = ((ImageView) hasViews.internalFindViewById(R.id.backgroundImg));
        button = ((ImageView) hasViews.internalFindViewById(R.id.button));
        triggerLabel = ((TextView) hasViews.internalFindViewById(R.id.triggerLabel));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
    }

}
