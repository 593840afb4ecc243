/*
 * Subclass of TriggerIconFinder that holds a Context. getInstance_ returns a new object on every
 * call, rebind replaces the context, and init_ does nothing.
 */
package com.galdafen.tappurwear;

import android.content.Context;

public final class TriggerIconFinder_
    extends TriggerIconFinder
{

    private Context context_;

    private TriggerIconFinder_(Context context) {
        context_ = context;
        init_();
    }

    public static TriggerIconFinder_ getInstance_(Context context) {
        return new TriggerIconFinder_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
