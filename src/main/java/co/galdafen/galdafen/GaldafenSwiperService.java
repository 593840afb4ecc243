/*
 * Keeps a quick-launch panel in a system-alert window that slides sideways over the screen, plus a
 * narrow strip window at the right edge that catches swipes. onCreate adds the panel just off the
 * right edge and requests insets. The first inset dispatch records whether the screen is round,
 * then addWindows adds the strip, the shared drag handling and the screen on/off receiver. Each
 * slide goes through swipeOverlayTo, which replaces the animation held in currentAnimation and,
 * when it ends, switches the panel's touchability and connects or disconnects the DeviceClient.
 * Start intents switch between a permanent peek and automatic peeking; a grid tap sends the tapped
 * position to the client.
 */
package co.galdafen.galdafen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;

import co.galdafen.boot.OnBootReceiver;

import com.pritato.sensorizer.devices.Debug;
import com.galdafen.tappurwear.DeviceClient;
import com.galdafen.tappurwear.TriggerIconListAdapter;
import com.galdafen.tappurwear.views.QuickLaunchView;
import com.galdafen.tappurwear.views.QuickLaunchView_WatchStub;
import com.galdafen.tappurwear.views.TriggerIconItemView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@EService
public class GaldafenSwiperService extends Service {

    private static final String TAG = "GaldafenSwiperService";
    /**
     * Start-intent action: slides the panel out of sight and turns screen-on peeking back on.
     */
    public static final String ACTION_HIDE_PULL_TAB = "co.galdafen.ACTION_HIDE_PULL_TAB";
    /**
     * Start-intent action: turns screen-on peeking off and leaves the tab peeking with no retreat.
     */
    public static final String ACTION_SHOW_PULL_TAB_INDEFINITELY = "co.galdafen.ACTION_SHOW_PULL_TAB_INDEFINITELY";

    private static final boolean DISABLE_QUICKLAUNCH_FOR_ROUND = false;

    @Bean
    TriggerIconListAdapter iconsAdapter;

    private View swiperStrip;

    private QuickLaunchView overlay;
    private WindowManager windowManager;
    /**
     * Filled in onCreate from the default display; widthPixels is the x at which the panel counts
     * as hidden and the base of every target position.
     */
    DisplayMetrics dims = new DisplayMetrics();

    /**
     * The width of the pull tab.
     */
    private static int PULL_TAB_WIDTH;
    /**
     * Static and set in onCreate from dimension resources, so they hold no value before the first
     * onCreate.
     */
    private static int PULL_TAB_HEIGHT;
    /** The distance to swipe before the pull tab swipes out. */
    private static float SWIPE_THRESHOLD;

    /** When the user is still draggin finger. */
    private boolean isDragging = false;
    /**
     * Set when a swipe-in starts and cleared only when a hiding slide finishes; while it is true,
     * peek requests do nothing.
     */
    private boolean swipedIn = false;
    /**
     * Updated on every inset dispatch; getWindowParams reads it for the strip's gravity, so the
     * strip is built only after the first dispatch.
     */
    private boolean isRoundScreen = false;

    /**
     * The slide now running, if any; cancelled before a new slide or a drag starts, so only one
     * animation moves the panel at a time.
     */
    private AnimatorSet currentAnimation;
    protected DeviceClient client;

    /**
     * Held in a field so onDestroy can unregister the same instance that addWindows registered.
     */
    private final ScreenReceiver screenReceiver = new ScreenReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The steps run in order: dims must be filled before the panel's params are built, and the
     * panel must be attached before insets are requested, because the inset listener adds the
     * remaining windows.
     */
    @Override public void onCreate() {
        super.onCreate();
        PULL_TAB_WIDTH = (int) getResources().getDimension(R.dimen.pull_tab_width);
        PULL_TAB_HEIGHT = (int) getResources().getDimension(R.dimen.pull_tab_height);
        // For example, a 50 px tab gives a threshold of 50 / 2.5 = 20.0 px of horizontal finger
        // travel.
        SWIPE_THRESHOLD = (float) (PULL_TAB_WIDTH / 2.5);

        Log.d(TAG, "Creating Galdafen Quicklaunch view");
        client = DeviceClient.getInstance(GaldafenSwiperService.this);
        client.connect();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dims);

        overlay = QuickLaunchView_WatchStub.build(this);
        // Grid wiring waits for the panel's content to be inflated, since the grid does not exist
        // before then.
        overlay.setAfterInflatedListener(new Action1<QuickLaunchView>() {
            @Override public void call(QuickLaunchView overlay) {
                GridView grid = overlay.getIconGrid();
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                                                      long id) {
                        // The adapter position goes through unchanged; iconGridItemPositionClicked
                        // adds one.
                        iconGridItemPositionClicked(position);
                    }
                });
                grid.setAdapter(iconsAdapter);
            }
        });

        // Panel is screen width plus tab width wide and starts at x = screen width, fully off
        // screen; e.g. 320 px and 50 px give a 370 px window at x 320. Passing true starts it
        // untouchable. The touch listener later changes x on this same object.
        final WindowManager.LayoutParams params =
                getWindowParams(overlay, dims.widthPixels + PULL_TAB_WIDTH,
                        dims.heightPixels,
                        dims.widthPixels, 0, true);

        overlay.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (insets.isRound()) {
                    Debug.logTaggedInfo(TAG, "Round");
                    isRoundScreen = true;
                } else {
                    Debug.logTaggedInfo(TAG, "Square");
                    isRoundScreen = false;
                }
                // enableRoundButtons is static on TriggerIconItemView; the adapter is redrawn only
                // when the flag was false before this dispatch.
                final boolean wasAlreadyRound = TriggerIconItemView.enableRoundButtons;
                TriggerIconItemView.enableRoundButtons = isRoundScreen;
                if (!wasAlreadyRound) {
                    iconsAdapter.notifyDataSetChanged();
                }

                // The strip and the screen receiver are added once, on the first dispatch.
                if (swiperStrip == null) {
                    // Done here, not in onCreate, so that isRoundScreen is already known when the
                    // strip's gravity is chosen.
                    addWindows(params);
                }

                return insets;
            }
        });

        windowManager.addView(overlay, params);

        // Without this request the listener may never run, and the strip and screen receiver would
        // never be added.
        overlay.requestApplyInsets();
    }

    /**
     * The strip is tab-sized and placed at x = screen width minus tab width, e.g. 320 - 50 = 270,
     * so its right edge meets the screen edge; passing false leaves it touchable.
     */
    private void addWindows(final LayoutParams params) {

        swiperStrip = new View(this);
        final WindowManager.LayoutParams swiperParams = getWindowParams(swiperStrip, PULL_TAB_WIDTH,
                PULL_TAB_HEIGHT,
                dims.widthPixels - PULL_TAB_WIDTH, 0, false);

        windowManager.addView(swiperStrip, swiperParams);

        try {

            // drags the overlay left or right with the finger
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                // Anchors of the current drag: the panel's x and the finger's raw x when the drag
                // started or was re-anchored.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private WindowManager.LayoutParams overlayParams = params;

                // 0 until the finger passes SWIPE_THRESHOLD, then +1 for a leftward drag (panel
                // coming in) or -1 for a rightward one (panel going out).
                private int direction = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A running slide is cancelled so it cannot fight the finger, and the
                            // panel's real x becomes the drag origin, since a slide moves the view
                            // with setX and not through the window params.
                            isDragging = true;

                            if (currentAnimation != null) {
                                currentAnimation.cancel();
                                currentAnimation = null;
                            }

                            overlayParams.x = (int) overlay.getX();
                            overlay.setAlpha(1);
                            overlay.setVisibility(View.VISIBLE);

                            //remember the initial position.
                            direction = 0;
                            initialX = overlayParams.x;
                            initialY = overlayParams.y;

                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return false;
                        case MotionEvent.ACTION_UP:
                            // The direction is taken from the whole drag; travel within the
                            // threshold either way triggers no slide and the panel stays where it
                            // was left.
                            isDragging = false;

                            direction = getDirection(event);
                            if (direction > 0) {
                                swipeInOverlay();
                            } else if (direction < 0) {
                                swipeOutOverlay();
                            }

                            // -1 tells the next MOVE to re-anchor on the finger's position instead
                            // of using a stale start point.
                            initialTouchX = -1;
                            direction = 0;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            if (initialTouchX < 0) {
                                initialTouchX = event.getRawX();
                                overlayParams.x = (int) overlay.getX();
                                initialX = overlayParams.x;

                            }

                            // Once a direction is found it is kept for the rest of the drag, so
                            // the panel follows the finger only after it has crossed the
                            // threshold.
                            if (direction == 0) {
                                direction = getDirection(event);
                            }
                            if (direction != 0) {

                                // Clamped so the panel never goes left of -PULL_TAB_WIDTH, the
                                // fully-in position; e.g. a start x of 320 with the finger 100 px
                                // further left gives 220.
                                overlayParams.x = Math.max(-PULL_TAB_WIDTH, initialX + (int) (event.getRawX() - initialTouchX));
                                overlay.setX(overlayParams.x);
                            }

                            return false;
                    }
                    return false;
                }

                // deltaX is positive when the finger moved left; with a 20 px threshold and a
                // start at 300, a current x of 270 gives delta 30 and 1, while 290 gives delta 10
                // and 0.
                private int getDirection(MotionEvent event) {
                    float curX = event.getRawX();
                    float deltaX = initialTouchX - curX;

                    if (initialTouchX > curX && deltaX > SWIPE_THRESHOLD) {
                        return 1;
                    } else if (initialTouchX < curX && deltaX < -SWIPE_THRESHOLD) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };

            // One listener instance serves both windows, so a drag begun on the strip and
            // continued on the panel shares one set of anchors.
            swiperStrip.setOnTouchListener(onTouchListener);
            overlay.setOnTouchListener(onTouchListener);

            initScreenReceiver();

            // Auto-peek is on by default, so the first setup slides the panel out, which leaves it
            // invisible and untouchable.
            if (screenReceiver.isAutoPeekEnabled) {
                swipeOutOverlay();
            }
        } catch (Exception e) {
            // Any failure after the strip was added is only logged; the strip stays in place
            // without a listener or receiver.
            Log.e(TAG, "Failed to set swiper");
        }
    }

    /**
     * The subscription is not kept, so a delayed peek cannot be cancelled. It is ignored if the
     * overlay is swiped in or removed by then.
     */
    private void peekOutOverlay(int delayInMilliseconds) {
        Log.d(TAG, "pull tab peeking out in " + delayInMilliseconds);
        // The value is emitted after the delay on RxJava's default timer scheduler and moved to
        // the main thread, because the peek touches views.
        Observable.just(true)
                .delay(delayInMilliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean aBoolean) {
                        // A peek due after the service is destroyed finds no overlay.
                        if (overlay != null) {
                            peekOutOverlay();
                        }
                    }
                });
    }

    /**
     * Init the intents that let us know when the screen turns on/off.
     */
    private void initScreenReceiver() {
        // listen to the screen on and off events
        // so that we know when to keep the pull-tab hidden or not
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered on the first inset dispatch and unregistered in onDestroy.
        registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * START_STICKY lets the system restart the service after it is killed, and then the intent is
     * null, so the null check skips action handling and wake-lock release.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_SHOW_PULL_TAB_INDEFINITELY.equals(action)) {
                // Auto-peek is switched off before peeking, so later screen-off events do not hide
                // the tab.
                screenReceiver.isAutoPeekEnabled = false;
                peekOutOverlay(false);
            } else if (ACTION_HIDE_PULL_TAB.equals(action)) {
                screenReceiver.isAutoPeekEnabled = true;
                swipeOutOverlay();
            }

            try {
                Log.i("SimpleWakefulReceiver", "Completed galdafen wake lock @ " +
                        SystemClock.elapsedRealtime());
                // For an intent not started through startWakefulService there is no wake lock to
                // release, so the call has no effect.
                OnBootReceiver.completeWakefulIntent(intent);
            } catch (Exception e) {
                Debug.logTaggedError(TAG, "Failed to completeWakefulIntent");
            }
        }

        return START_STICKY;
    }

    private void swipeOutOverlay() {
        // A target of screen width makes the three-argument overload choose to hide the panel once
        // it arrives.
        swipeOverlayTo(dims.widthPixels);
    }

    private void swipeInOverlay() {
        swipedIn = true;
        // The panel is screen width plus tab width wide, so at x = -50 with a 320 px screen it
        // spans -50 to 320 and covers the whole screen.
        swipeOverlayTo(-PULL_TAB_WIDTH);
    }

    protected void peekOutOverlay() {
        peekOutOverlay(true);
    }

    /**
     * Peeks out the pull tab for a few seconds.
     */
    protected void peekOutOverlay(boolean shouldRetreatAfterAWhile) {
        // Does nothing while the panel is swiped in. With a retreat, the tab waits 1900 ms after
        // arriving, then slides back to screen width in 500 ms and is hidden at the end.
        if (!swipedIn) {

            if (isRoundScreen) {
            }

            Log.d(TAG, "pull tab peeking out NOW");
            final ObjectAnimator retreat;

            if (shouldRetreatAfterAWhile) {
                retreat = ObjectAnimator.ofFloat(overlay, "x", dims.widthPixels);
                retreat.setStartDelay(1900);
                retreat.setDuration(500);
                retreat.setInterpolator(new AnticipateInterpolator());
            } else {
                retreat = null;
            }

            // With a 50 px tab the target is 320 - 45 = 275 on a 320 px screen, so 45 px of the
            // panel show.
            int peekDistance = (int) (PULL_TAB_WIDTH - 5.0);
            swipeOverlayTo(dims.widthPixels - peekDistance, 500, retreat, shouldRetreatAfterAWhile);
        }
    }

    /**
     * Runs at the end of a slide not cut short by a drag: a hiding slide clears swipedIn and
     * disconnects the client; any other slide connects it and turns background images back on
     * after onTrimMemory turned them off.
     */
    private void onSwipeFinished(boolean wasSwipeOut) {
        if (wasSwipeOut) {
            swipedIn = false;
            client.disconnect();

        } else {
            client.connect();

            //Trigger a redraw of background images, just in case.
            iconsAdapter.enableBackgroundImages();
        }
    }

    private void swipeOverlayTo(int x) {
        // Plain slides take 300 ms and have no follow-up animation.
        swipeOverlayTo(x, 300, null);
    }

    private AnimatorSet swipeOverlayTo(int x, int duration, final ObjectAnimator afterAnimation) {
        // Hiding is chosen by the target alone: any x at or beyond the screen width hides.
        return swipeOverlayTo(x, duration, afterAnimation, x >= dims.widthPixels);
    }

    private AnimatorSet swipeOverlayTo(final int x, int duration, final ObjectAnimator afterAnimation, final boolean shouldHideAfter) {

        if (isRoundScreen) {
        }

        // Animator.cancel also delivers onAnimationEnd, so the previous slide's end handling runs
        // before this one begins.
        if (currentAnimation != null) {
            currentAnimation.cancel();
            currentAnimation = null;
        }

        Debug.logTaggedInfo(TAG, "swipeOverlayTo " + x + " (hiding after: " + shouldHideAfter);

        // Made visible first so a hidden panel can be seen sliding in.
        overlay.setVisibility(View.VISIBLE);

        ObjectAnimator anim = ObjectAnimator.ofFloat(overlay, "x", x);
        anim.setDuration(duration);
        anim.setInterpolator(new OvershootInterpolator());


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim);

        if (afterAnimation != null) {
            // The follow-up, such as a peek's retreat, starts only after the main slide ends; its
            // own start delay counts from there.
            animatorSet.play(afterAnimation).after(anim);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Debug.logTaggedInfo(TAG, "animation ended: (hiding: " + shouldHideAfter + ", isDragging: " + isDragging);

                //Don't do this if the user is currently still dragging the overlay.
                if (!isDragging) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
                    if (shouldHideAfter) {
                        overlay.setVisibility(View.INVISIBLE);
                        overlay.setX(dims.widthPixels);

                        //Set to ignore touch events so the user can touch apps behind the
                        //invisible Quicklaunch view.
                        params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
                    } else if (x <= 0) {
                        //Prevent touch events from going to apps behind the Quicklaunch view on screen.
                        params.flags &= ~(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    overlay.setLayoutParams(params);
                    // The flag change has no effect on the window until it is passed to the window
                    // manager.
                    windowManager.updateViewLayout(overlay, params);

                    onSwipeFinished(shouldHideAfter);

                }
            }
        });

        animatorSet.start();

        // Stored after start, so a cancel from the drag handler or the next slide can reach it.
        currentAnimation = animatorSet;

        return animatorSet;
    }

    /**
     * Builds a translucent system-alert window that does not dim what is behind it; passing true
     * for focusable adds NOT_FOCUSABLE and NOT_TOUCHABLE, and NOT_TOUCH_MODAL lets touches outside
     * the window reach windows behind.
     */
    private LayoutParams getWindowParams(View view, int w, int h, int x, int y, boolean
            focusable) {
        if (view == overlay) {
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                w,
                h,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                (focusable ? LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE : 0)
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
                PixelFormat.TRANSLUCENT);

        // Only the strip on a round screen is centred vertically, with y = 0 meaning the centre;
        // every other window is placed from the top.
        params.gravity = (isRoundScreen && view == swiperStrip) ? Gravity.CENTER_VERTICAL : Gravity.TOP;
        params.x = x;
        params.y = y;
        // This makes the dim go away.
        params.dimAmount = 0.0f;
        return params;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Stopping Galdafen quicklaunch service ");

        // The receiver is unregistered first, so no screen event can start a slide on views that
        // are being removed.
        unregisterReceiver(screenReceiver);
        // A running animation ends now, while the overlay and the client are still there.
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        if(swiperStrip != null) {
            // The strip may be null when no inset dispatch ever happened.
            windowManager.removeView(swiperStrip);
        }
        removeOverlay();
        client.disconnect();
        client = null;
        super.onDestroy();
    }

    private void removeOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    protected void iconGridItemPositionClicked(int position) {
        Debug.logTaggedInfo(TAG, "Clicked " + position);
        // Positions are sent counting from one, so the first grid item is sent as 1.
        client.sendTapEvent(position + 1);
    }

    /**
     * Hides the panel when the screen turns off and peeks the tab 600 ms after it turns on; with
     * isAutoPeekEnabled false, both events are ignored.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private boolean screenOff;

        /** True if the pull tab should peek out periodically. */
        protected boolean isAutoPeekEnabled = true;

        @Override public void onReceive(Context context, Intent intent) {
            if (isAutoPeekEnabled) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    screenOff = true;
                    swipeOutOverlay();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    screenOff = false;
                    peekOutOverlay(600);
                }
            }
        }
    }



    @Override
    public void onTrimMemory(int level) {
        Debug.logTaggedInfo(TAG, "onTrimMemory : " + level);

        // Release the background images when memory is running low.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clearOverlay();
        }

        super.onTrimMemory(level);
    }

    private void clearOverlay() {
        iconsAdapter.disableBackgroundImages();
    }

    /**
     * Gesture detector that can be attached directly as a touch listener.
     */
    private static class GestureDetectorListener
            extends GestureDetector
            implements View.OnTouchListener {

        /**
         * Start-up listener against the context
         *
         * @param context  Application context
         * @param listener Gesture listener implementation
         */
        public GestureDetectorListener(Context context, GestureDetector.OnGestureListener listener) {
            super(context, listener);

        }

        /**
         * Start-up listener against the context using a custom event handler
         *
         * @param context  Application context
         * @param listener Gesture listener implementation
         * @param handler  Custom event handler
         */
        public GestureDetectorListener(Context context, GestureDetector.OnGestureListener listener,
                                       Handler handler) {
            super(context, listener, handler);

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Every event is passed to the detector, and false is returned so the view's own touch
            // handling still runs.
            onTouchEvent(motionEvent);
            return false;

        }
    }


}
