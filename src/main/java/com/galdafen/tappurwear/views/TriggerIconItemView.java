/*
 * Shows one trigger: bind stores the TriggerIcon and renders its icon and title, and when
 * background images are enabled and the item has a scene, a rounded copy of the item's background
 * bitmap. Otherwise it shows a plain rounded or circular background drawable. The static
 * enableRoundButtons flag picks circular or rounded styling for all items.
 */
package com.galdafen.tappurwear.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.galdafen.hue.R;
import co.galdafen.hue.models.models.TriggerIcon;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;

@EViewGroup(R.layout.trigger_icon_item)
public class TriggerIconItemView extends RelativeLayout {
    private static final int TOP_PADDING = 22;
    private static final String TAG = "TriggerIconItemView";

    @ViewById
    protected ImageView backgroundImg;

    /**
     * Public so the adapter can attach the click listener that forwards taps to the grid.
     */
    @ViewById
    public ImageView button;

    @ViewById
    protected TextView triggerLabel;

    @ViewById
    protected ImageView icon;

    /**
     * Corner radius for the background bitmap, filled from the trigger_icon_radius dimension.
     */
    @DimensionRes
    protected Float triggerIconRadius;

    private TriggerIcon item;
    private int minHeight = 100;

    public TriggerIcon getItem() {
        return item;
    }

    /**
     * Static, so a change applies to every item, each time it is next rendered.
     */
    public static boolean enableRoundButtons = false;

    public TriggerIconItemView(Context context) {
        super(context);
    }

    public TriggerIconItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriggerIconItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(TriggerIcon triggerItem, boolean enableBackgroundImages) {

        this.item = triggerItem;
        // The item must be stored before rendering, since renderItem reads it.
        renderItem(enableBackgroundImages);
    }

    public void renderItem(boolean enableBackgroundImage) {

        // Needs item set through bind and the views bound, or these calls fail on null.
        icon.setImageResource(item.getIcon());
        triggerLabel.setText(item.getTitle());

        // A scene is required for a background bitmap; without one, or with images disabled, the
        // plain drawable branch runs.
        if (enableBackgroundImage && item.getScene() != null) {
            final Resources resources = getResources();
            final Bitmap background = this.item.getBackground(getContext());
            RoundedBitmapDrawable roundedBG = RoundedBitmapDrawableFactory.create(resources, background);
            roundedBG.setCornerRadius(triggerIconRadius);
            backgroundImg.setImageDrawable(roundedBG);

            if (enableRoundButtons) {
                // Rounds the bitmap into a circle, whatever the view's size at bind time.
                roundedBG.setCircular(true);
                button.setImageDrawable(null);
            } else {
                roundedBG.setCornerRadius(triggerIconRadius);
                // Square styling overlays the shim drawable on the background.
                button.setImageResource(R.drawable.trigger_icon_shim);
            }
        } else {
            if (enableRoundButtons) {
                backgroundImg.setImageResource(R.drawable.trigger_background_circle);
            } else {
                backgroundImg.setImageResource(R.drawable.trigger_background_rounded);
            }
            // Clears any shim left on a recycled view, since the plain background has none.
            button.setImageDrawable(null);
        }
    }
}
