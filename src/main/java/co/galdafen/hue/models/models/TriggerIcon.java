/*
 * Holds a trigger's id, icon resource and title, with getters, equals, hashCode and toString
 * generated by Lombok. An optional scene is attached later through setScene. getBackground loads
 * that scene's saved image from the app's files directory.
 */
package co.galdafen.hue.models.models;

import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class TriggerIcon {

    @NonNull
    private String id;

    @NonNull
    private int icon;

    @NonNull
    private String title;

    private HueScene scene;

    public TriggerIcon(@NonNull String id, @NonNull int icon, @NonNull String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }


    public void setScene(HueScene scene) {
        this.scene = scene;
    }

    /**
     * The scene's picture as the phone sent it to this device's files, or null when there is
     * none.
     */
    public Bitmap getBackground(Context context) {
        // setScene must have been called first. The path matches where openFileOutput stores
        // files, and decodeFile returns null when the file is absent or unreadable.
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), scene.getSceneImagePath()).getPath());
    }
}
