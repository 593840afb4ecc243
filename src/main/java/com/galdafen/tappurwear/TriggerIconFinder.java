/*
 * Supplies a fixed list of four placeholder trigger icons, each with the same "Loading" label and
 * lights drawable, as an AndroidAnnotations bean.
 */
package com.galdafen.tappurwear;

import co.galdafen.hue.R;
import co.galdafen.hue.models.models.TriggerIcon;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class TriggerIconFinder {

    private static final TriggerIcon[] icons = {
            new TriggerIcon("Loading", R.drawable.lights, "Loading"),
            new TriggerIcon("Loading", R.drawable.lights, "Loading"),
            new TriggerIcon("Loading", R.drawable.lights, "Loading"),
            new TriggerIcon("Loading", R.drawable.lights, "Loading")
    };

    public List<TriggerIcon> findAll() {
        // The returned list is backed by the shared static array, so its size is fixed and a set()
        // on it changes what every later caller gets.
        return Arrays.asList(icons);
    }
}
