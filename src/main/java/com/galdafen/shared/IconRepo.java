package com.galdafen.shared;

import android.content.Context;

import co.galdafen.hue.R;

import com.pritato.sensorizer.server.SensorInput;

/**
 * The drawable for an input's icon: the first icon path's file name without its extension, e.g.
 * "images/galdafen/icons/lights.png" gives R.drawable.lights; the lights icon when there is none.
 */
public class IconRepo {

    private final Context context;

    public IconRepo(Context context) {
        this.context = context;
    }

    public int getFirstIcon(SensorInput input) {
        String[] iconPaths = input.getIconPaths();
        if (iconPaths != null && iconPaths.length > 0 && iconPaths[0] != null) {
            String name = iconPaths[0].replaceAll(".*/", "").replaceAll("\\..*", "");
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.lights;
    }

    public int getIconResId(SensorInput input) {
        return getFirstIcon(input);
    }
}
