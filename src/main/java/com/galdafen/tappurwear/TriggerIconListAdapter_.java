/*
 * Wires the adapter by hand: the constructor stores the context, then init_ sets the context and
 * finder fields and calls initAdapter, so the starting list loads at construction and again on
 * rebind.
 */
package com.galdafen.tappurwear;

import android.content.Context;

public final class TriggerIconListAdapter_
    extends TriggerIconListAdapter
{

    private Context context_;

    private TriggerIconListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TriggerIconListAdapter_ getInstance_(Context context) {
        return new TriggerIconListAdapter_(context);
    }

    private void init_() {
        context = context_;
        triggerIconFinder = TriggerIconFinder_.getInstance_(context_);
        initAdapter();
    }

    /**
     * Swaps the context and reloads the list from a fresh finder, without calling
     * notifyDataSetChanged.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
