/*
 * Wear activity that shows the onboarding layout and, while visible, keeps the swiper service's
 * pull tab on screen. It inherits the DeviceClient connection from GaldafenClientActivity. As the
 * rhythm listener, it opens the quick-launch grid for a single tap and sends larger tap counts to
 * the connected nodes.
 */
package com.galdafen.tappurwear;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.galdafen.galdafen.R;
import co.galdafen.galdafen.GaldafenSwiperService;
import co.galdafen.galdafen.GaldafenSwiperService_;

/**
 * An activity for Galdafen on Wear devices.
 *
 */
public class GaldafenActivity extends GaldafenClientActivity implements View.OnClickListener, RhythmDetector.RhythmListener {

    public static final boolean ENABLE_RHYTHM_DETECTION = false;

    private static final String TAG = "GaldafenActivity";

    private TextView mTextView;

    /**
     * The detector reports finished gestures back to this activity through onRhythmDetected.
     */
    private RhythmDetector rhythmDetector = new RhythmDetector(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galdafen_onboarding);


        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // The views are looked up only after the stub inflates, because the stub picks a
                // round or square layout at runtime, and a lookup before inflation would find
                // nothing.
                mTextView = (TextView) stub.findViewById(co.galdafen.hue.R.id.text);

                stub.setOnClickListener(GaldafenActivity.this);
            }
        });

    }

    @Override
    protected void onStart() {
        // super.onStart() runs first so the client is connected before the pull tab is requested.
        super.onStart();
        // start the pull tab for this activity
        Intent toSwiperService = new Intent(getApplicationContext(), GaldafenSwiperService_.class)
                .setAction(GaldafenSwiperService.ACTION_SHOW_PULL_TAB_INDEFINITELY);
        startService(toSwiperService);
    }

    @Override
    protected void onStop() {
        // The pull tab is hidden before super.onStop() disconnects the client and clears it.
        Intent toSwiperService = new Intent(getApplicationContext(), GaldafenSwiperService_.class)
                .setAction(GaldafenSwiperService.ACTION_HIDE_PULL_TAB);
        startService(toSwiperService);

        super.onStop();
    }
    @Override
    public void onClick(View v) {
        Log.d(TAG, "Tapped!");
    }

    @Override
    public void onRhythmDetected(int numTaps) {
        // One tap opens the quick-launch grid instead of sending anything. Two or more taps are
        // sent, but only while client is set, since the parent onStop clears it.
        if (numTaps == 1) {
            QuickLaunchActivity_.intent(this).start();
        } else if (client != null) {
            client.sendTapEvent(numTaps);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
