package com.pritato.sensorizer.server;

import com.google.gson.annotations.Expose;

/**
 * Who made a preset, as the preset file names it.
 */
public class Author {
    @Expose
    public String name;
    @Expose
    public String url;
}
