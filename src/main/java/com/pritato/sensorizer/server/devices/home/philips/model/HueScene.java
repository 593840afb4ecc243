package com.pritato.sensorizer.server.devices.home.philips.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A Hue scene as presets and the web UI see it: its id and name, the colours of its lights that
 * are on, and the picture rendered from them. Scenes are equal when their ids are.
 */
public class HueScene {

    @Expose
    private String sceneId;
    @Expose
    private String name;
    @Expose
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Absolute path of the rendered picture on this device.
     */
    @Expose
    private String imagePath;

    public HueScene(String sceneId, String name, ArrayList<Integer> colors) {
        this.sceneId = sceneId;
        this.name = name;
        this.colors = colors;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    /**
     * A scene without a light that is on.
     */
    public boolean isOff() {
        return colors == null || colors.isEmpty();
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The picture's file name, the same on the phone and the watch, e.g. "huescene_ab12.png".
     */
    public String getSceneImagePath() {
        return "huescene_" + String.valueOf(sceneId).replaceAll("\\W+", "_") + ".png";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HueScene && String.valueOf(sceneId).equals(String.valueOf(((HueScene) o).sceneId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(sceneId).hashCode();
    }
}
