/*
 * Generated-style subclass of QuateRelActivity: it creates the prefs field and runs checkAssets
 * inside onCreate, so checkAssets comes before onResume can call start. It reports each content
 * view change to its own notifier and offers an intent builder that launches this class.
 */
package com.quaterel.sensorizer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaterel.sensorizer.android.AssetDownloaderPrefs_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuateRelActivity_ extends QuateRelActivity
    implements HasViews
{

  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this activity's notifier the current one only while onCreate runs; the previous
    // notifier is put back once checkAssets returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
    // prefs must be set before checkAssets reads it. checkAssets runs after the superclass onCreate,
    // which sets up what Cordova's startActivityForResult needs, and before onResume.
    initPrefs(savedInstanceState);
    super.onCreate(savedInstanceState);
    checkAssets();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void initPrefs(Bundle savedInstanceState) {
    // Builds a new prefs wrapper on this activity each time; the saved state bundle is ignored.
    prefs = new AssetDownloaderPrefs_(this);
  }

  /**
   * Each setContentView overload calls the superclass first, then notifies the notifier's
   * listeners that the views changed.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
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

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T fails only where the caller uses the result, with a
        // ClassCastException.
        return ((T) findViewById(id));
    }

  public static QuateRelActivity_.IntentBuilder_ intentBuilder(Context context) {
    return new QuateRelActivity_.IntentBuilder_(context);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<QuateRelActivity_.IntentBuilder_>
  {


    public IntentBuilder_(Context context) {
      super(context, QuateRelActivity_.class);
    }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive the result through onActivityResult; any other
            // context starts the activity plainly and requestCode is dropped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

  }

}
