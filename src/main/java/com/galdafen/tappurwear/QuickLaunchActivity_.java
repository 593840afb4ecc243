/*
 * Wires QuickLaunchActivity to its icon adapter and its grid's clicks through AndroidAnnotations.
 * onCreate sets the adapter before the parent's onCreate runs, each setContentView overload calls
 * afterInject, and onViewChanged attaches the listener that hands a grid position to
 * iconGridItemPositionClicked. The static intent builder starts the activity, for a result when
 * the starting context is an activity.
 */
package com.galdafen.tappurwear;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import co.galdafen.galdafen.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuickLaunchActivity_ extends QuickLaunchActivity
    implements HasViews
{

  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is current while the parent creates, so view callbacks registered
    // then go to it; the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
    // init_ runs first so iconsAdapter is already set when the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    iconsAdapter = TriggerIconListAdapter_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The grid lives in the WatchViewStub, so views are bound once the stub has inflated.
    afterInject();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    afterInject();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    afterInject();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // When the layout has no view with this id the lookup gives null and no listener is attached.
    AdapterView<?> view = hasViews.internalFindViewById(R.id.icon_grid);
    if (view != null) {
      view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          QuickLaunchActivity_.this.iconGridItemPositionClicked(position);
        }
      });
    }
  }

  public static QuickLaunchActivity_.IntentBuilder_ intent(Context context) {
    return new QuickLaunchActivity_.IntentBuilder_(context);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<QuickLaunchActivity_.IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, QuickLaunchActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Only an activity can receive a result, so any other context starts the intent plainly and
      // the request code is dropped.
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
      } else {
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }

  }

}
