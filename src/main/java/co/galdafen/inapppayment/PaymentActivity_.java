/*
 * Subclass of PaymentActivity that fills in its annotated members. It reads the
 * featureToBuyOrdinal extra, looks up the view fields once the layout is set, wires the upgrade
 * and cancel buttons to their click methods, then calls setupViews. onCreate drives the order: the
 * view-change listener is registered before super.onCreate, and the setContentView call inside it
 * notifies the listener, so setupViews runs within super.onCreate once the views exist.
 * IntentBuilder_ builds the intent that launches this class with the extra.
 */
package co.galdafen.inapppayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentActivity_ extends PaymentActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registerOnViewChangedListener call in
        // restoreState register on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        // Runs before super.onCreate, so the extra is read and the listener registered before
        // PaymentActivity.onCreate sets the layout.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so replacing the layout rebinds the view fields
        // and runs setupViews again.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static PaymentActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new PaymentActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not route the back key to onBackPressed, so a first,
        // non-repeated back press calls it here. The key is still passed on to super.
        if ((Build.VERSION.SDK_INT
                < 5)
                && (keyCode
                        == KeyEvent.KEYCODE_BACK)
                && (event
                        .getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view with that id.
        return ((T) findViewById(id));
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before setupViews, which reads them. A view missing from the
        // layout leaves its field null and its click unwired.
        checkboxContainer = (LinearLayout ) hasViews.internalFindViewById(R.id.purchaseCheckboxes);
        upgradeButton = (Button ) hasViews.internalFindViewById(R.id.button_upgrade);
        subscriptionCheckBox = (CheckBox ) hasViews.internalFindViewById(R.id.checkBoxSub);
        descriptionView = (TextView ) hasViews.internalFindViewById(R.id.buyDescription);
        if (upgradeButton != null) {
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaymentActivity_.this.onUpgradeClicked();
                }

            });
        }
        {
            View view = hasViews.internalFindViewById(R.id.button_cancel);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentActivity_.this.onCancelClicked();
                    }
                });
            }
        }
        setupViews();
    }

    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // When the extra is absent, the field keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey("featureToBuyOrdinal")) {
                // The builder stores an Integer, which is Serializable, so it is read back with
                // getSerializable.
                featureToBuyOrdinal = ((Integer) extras_.getSerializable("featureToBuyOrdinal"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent also replaces featureToBuyOrdinal when it carries the extra.
        readExtras();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PaymentActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, PaymentActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive a result. Any other context starts the activity
            // plainly, and requestCode is ignored.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public PaymentActivity_.IntentBuilder_ featureToBuyOrdinal(Integer featureToBuyOrdinal) {
            return super.extra("featureToBuyOrdinal", featureToBuyOrdinal);
        }
    }

}
