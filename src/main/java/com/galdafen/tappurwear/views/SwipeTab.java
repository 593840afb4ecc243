/*
 * Image view that shows the pull_tab drawable as soon as it is constructed.
 */
package com.galdafen.tappurwear.views;

import android.content.Context;
import android.widget.ImageView;

import co.galdafen.galdafen.R;

public class SwipeTab extends ImageView {
    public SwipeTab(Context context) {
        super(context);
        initImage();
    }

    private void initImage() {
        setImageResource(R.drawable.pull_tab);
    }
}
