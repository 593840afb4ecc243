/*
 * Wear activity that shows a grid of trigger icons from an injected adapter and sends the chosen
 * icon as a tap count through the inherited DeviceClient. The grid sits inside a WatchViewStub, so
 * it is bound to the adapter only after the stub inflates its round or square layout.
 */
package com.galdafen.tappurwear;

import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import co.galdafen.galdafen.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.api.view.HasViews;

@EActivity
public class QuickLaunchActivity extends GaldafenClientActivity {


    private static final String TAG = "QuickLaunchActivity";

    private GridView grid;

    @Bean
    TriggerIconListAdapter iconsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_launch);
    }

    @AfterViews
    protected void afterInject() {
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(final WatchViewStub watchViewStub) {
                grid = (GridView) watchViewStub.findViewById(co.galdafen.hue.R.id.icon_grid);
                // Passes lookups through to the inflated stub. onViewChanged is empty here, so
                // this call has no effect.
                QuickLaunchActivity.this.onViewChanged(new HasViews() {
                    @Override
                    public <T extends View> T internalFindViewById(int id) {
                        return watchViewStub.findViewById(id);
                    }
                });
                afterStubsInjected();
            }
        });
    }

    private void afterStubsInjected() {
        // This runs inside the inflation callback, so grid is non-null when the adapter is set.
        grid.setAdapter(iconsAdapter);
    }

    public void onViewChanged(HasViews hasViews) {}

    @ItemClick(R.id.icon_grid)
    void iconGridItemPositionClicked(int itemPosition) {
        Log.d(TAG, "Clicked " + itemPosition);

        // Worked example: position 0 becomes 1 tap, which sends MIDI key 0; position 2 becomes 3
        // taps, which sends key 2.
        int numTaps = itemPosition + 1;
        client.sendTapEvent(numTaps);
    }

}
