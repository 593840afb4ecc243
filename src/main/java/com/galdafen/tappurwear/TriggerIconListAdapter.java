/*
 * Supplies the grid of trigger icons. After injection it loads a starting list from the finder,
 * and once a grid registers an observer it listens on the presets bus and rebuilds the list from
 * each published server. Each sensor input becomes one TriggerIcon with its index as id, its first
 * icon from IconRepo and its name, plus the scene of its first Philips Hue mapping if it has one;
 * at most six are kept. Swapping in a new list calls notifyDataSetChanged so the grid rebinds, and
 * getView recycles item views and forwards button clicks to the GridView as item clicks.
 */
package com.galdafen.tappurwear;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import co.galdafen.hue.models.models.TriggerIcon;

import com.pritato.sensorizer.eventbus.PresetsBus;
import com.pritato.sensorizer.server.SensorInput;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.mappings.OutputMapping;
import com.pritato.sensorizer.server.mappings.home.PhilipsHueMapping;
import com.galdafen.shared.IconRepo;
import com.galdafen.tappurwear.views.TriggerIconItemView;
import com.galdafen.tappurwear.views.TriggerIconItemView_;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@EBean
public class TriggerIconListAdapter extends BaseAdapter {
    private static final String TAG = "TriggerIconListAdapter";
    /**
     * Current items, read by getCount, getItem and getView; setTriggerIcons replaces the whole
     * list.
     */
    List<TriggerIcon> triggerIcons;

    @RootContext
    Context context;

    @Bean(TriggerIconFinder.class)
    TriggerIconFinder triggerIconFinder;

    /**
     * Bus subscription; registering a new observer cancels the previous one first, so one is live
     * at a time.
     */
    private Subscription presetSubscription;
    private Subscription imagesSubscription;

    /**
     * Passed to every item view's bind; true by default so items with a scene show it as their
     * background.
     */
    private boolean enableBackgroundImages = true;

    /**
     * Runs once injection has set triggerIconFinder, so the grid has items to show before any
     * preset arrives.
     */
    @AfterInject
    void initAdapter() {
        triggerIcons = triggerIconFinder.findAll();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);

        // Cancels an earlier subscription so a second registration does not leave two
        // subscriptions each rebuilding the list.
        if (presetSubscription != null) {
            presetSubscription.unsubscribe();
        }

        // Every server published on the bus triggers a full rebuild of the icon list.
        presetSubscription = PresetsBus.getInstance().asObservable().subscribe(
                new Action1<SensorizerServer>() {

                    @Override
                    public void call(final SensorizerServer sensorizerServer) {
        buildTriggerIcons(sensorizerServer);
                    }
                }
        );

        if (imagesSubscription != null) {
            imagesSubscription.unsubscribe();
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

        // Stops rebuilds once the grid detaches its observer.
        presetSubscription.unsubscribe();

        if (imagesSubscription != null) {
            imagesSubscription.unsubscribe();
        }

        super.unregisterDataSetObserver(observer);
    }

    private void buildTriggerIcons(SensorizerServer sensorizerServer) {
        Log.d(TAG, "building trigger icons from preset " + sensorizerServer.getName());


        // One repo per rebuild, shared by every input's icon lookup.
        final IconRepo iconRepo = new IconRepo(context);

        // One icon per input, capped by take(6): a server with 8 inputs yields a six-item list,
        // one with 3 inputs a three-item list.
        Observable.from(sensorizerServer.getSensorInputs())
                .flatMap(new Func1<SensorInput, Observable<TriggerIcon>>() {
                    @Override
                    public Observable<TriggerIcon> call(final SensorInput sensorInput) {
                        // The id is the input's device index as a string, e.g. index 4 gives "4".
                        final TriggerIcon triggerIcon = new TriggerIcon(
                                String.valueOf(sensorInput.getDeviceInputIdx()),
                                iconRepo.getFirstIcon(sensorInput),
                                sensorInput.getName()
                        );

                        // we'll use the first philips hue mapping to set the background scene
                        return SensorizerServer
                                .outputMappingsOf(sensorInput)
                                .filter(new Func1<OutputMapping, Boolean>() {
                                    @Override
                                    public Boolean call(OutputMapping outputMapping) {
                                        return outputMapping instanceof PhilipsHueMapping;
                                    }
                                })
                                .take(1)
                                .cast(PhilipsHueMapping.class)
                                .map(new Func1<PhilipsHueMapping, TriggerIcon>() {
                                    @Override
                                    public TriggerIcon call(PhilipsHueMapping outputMapping) {
                                        // Only the first Hue mapping's scene is applied. An input
                                        // with no Hue mapping still yields the icon unchanged
                                        // through firstOrDefault, so no input is dropped.
                                        triggerIcon.setScene(outputMapping.getScene());
                                        return triggerIcon;
                                    }
                                })
                                .firstOrDefault(triggerIcon);
                    }
                })
                .take(6)
                .toList()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TriggerIcon>>() {
                    @Override
                    public void call(List<TriggerIcon> triggerIcons) {
                        // The capped list replaces the current one and refreshes the grid.
                        setTriggerIcons(triggerIcons);
                    }
                });
    }

    private void setTriggerIcons(List<TriggerIcon> icons) {
        triggerIcons = icons;
        notifyDataSetChanged();
    }

    /**
     * Returns the view for the item at position.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TriggerIconItemView triggerIconItemView;
        if (convertView == null) {
//            Not recycled, so build a new item view.
            triggerIconItemView = TriggerIconItemView_.build(context);
        } else {
            // A recycled view is reused; bind below overwrites its item, icon, label and images.
            triggerIconItemView = (TriggerIconItemView) convertView;
        }
        triggerIconItemView.bind(getItem(position), enableBackgroundImages);
        // The listener is reset on every call because a recycled view may now sit at another
        // position; the parent must be a GridView or the cast throws.
        triggerIconItemView.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position , 0L); //Let the GridView do the onclick
            }
        });
        return triggerIconItemView;
    }

    @Override
    public int getCount() {
        // Relies on triggerIcons being set by initAdapter before the grid asks for a count.
        return triggerIcons.size();
    }

    @Override
    public TriggerIcon getItem(int position) {
        return triggerIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift whenever a rebuild reorders or shortens the list.
        return position;
    }

    public void disableBackgroundImages() {
        // Notifies only on an actual change, sparing a rebind of every visible item.
        if (this.enableBackgroundImages) {
            this.enableBackgroundImages = false;
            notifyDataSetChanged();
        }
    }

    public void enableBackgroundImages() {
        // Same guard as disableBackgroundImages: no rebind unless the flag flips.
        if (!this.enableBackgroundImages) {
            this.enableBackgroundImages = true;
            notifyDataSetChanged();
        }
    }
}
