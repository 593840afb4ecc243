package co.galdafen.galdafen;

import com.galdafen.tappurwear.TriggerIconListAdapter_;

public final class GaldafenSwiperService_ extends GaldafenSwiperService {

    @Override
    public void onCreate() {
        // The adapter bean must be in place before the overlay is built in super.onCreate.
        init_();
        super.onCreate();
    }

    private void init_() {
        iconsAdapter = TriggerIconListAdapter_.getInstance_(this);
    }

}
