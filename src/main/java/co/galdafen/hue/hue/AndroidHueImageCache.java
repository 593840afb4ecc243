/*
 * Finds, builds and writes the small images that stand for Hue scenes in the app's private file
 * storage. saveSceneImage has renderScene draw the scene's colors with HueSceneRenderer and stores
 * the result as a PNG under the scene's image path. resolveSceneImage looks that path up again
 * and, if the exact file is missing, falls back to the newest file sharing its stem. getSceneFile
 * instead maps the scene id or name to a named entry in FileDataStore, with a default background
 * when that entry has no path.
 */
package co.galdafen.hue.hue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.devices.home.philips.images.ImageCache;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;
import com.pritato.sensorizer.server.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.cordova.plugin.FileDataStore;

public class AndroidHueImageCache implements ImageCache {

    public static final PorterDuff.Mode addMode = PorterDuff.Mode.ADD;

    public final Context context;

    public AndroidHueImageCache(Context context) {
        this.context = context;
    }

    @Override
    public File resolveSceneImage(HueScene scene) {
        String sceneImage = scene.getSceneImagePath();
        File sceneFile = context.getFileStreamPath(sceneImage);
        // The fallback search runs only when the exact file is absent, the path has no "~" and is
        // longer than four characters, so the substring below never goes negative.
        if (!sceneFile.exists() && !sceneImage.contains("~") && sceneImage.length() > 4) {
            // Drops the last four characters, e.g. "sunset.png" gives the prefix "sunset", so any
            // file in the files directory whose name starts with "sunset" can match.
            String sceneName = sceneImage.substring(0, sceneImage.length() - 4);
            FilenameFilter prefixFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(sceneName);
                }
            };
            File filesDir = context.getFilesDir();
            File[] files = filesDir.listFiles(prefixFilter);
            if (files.length > 0) {
                // Keeps the file with the greatest lastModified; on equal times the one listed
                // first wins. If nothing matches, the missing sceneFile is returned unchanged.
                File latest = files[0];
                /**
                 * iterate through other files and replace latest
                 * if other file is newer than old
                 */
                for (File file : files) {
                    if (file.lastModified() > latest.lastModified()) {
                        latest = file;
                    }
                }
                return latest;
            } else {
                return sceneFile;
            }
        } else {
            return sceneFile;
        }
    }

    /**
     * Get the image file for this scene
     */
    @Override
    public File getSceneFile(HueScene scene) {
        final FileDataStore fileDataStore = new FileDataStore(context);
        final String sceneId = scene.getSceneId();
        final String sceneName = scene.getName();
        String fileName;
        // Worked example: a scene named "Living Room!" becomes "huescene_living_room_", because
        // each run of non-word characters turns into one underscore before lowercasing.
        if ("GALDAFEN_SCENE_ID_ALL_OFF".equals(sceneId)) {
            fileName = "huescene_all_off";
        } else if(!Utils.isEmpty(sceneName)) {
            fileName = "huescene_" + sceneName.replaceAll("\\W+","_").toLowerCase();
        } else {
            fileName = "bg_scene_default";
        }
        String defaultFile = "bg_scene_default";
        String sceneFileName = fileDataStore.getFilePath(fileName, null, "");
        // When the store gives an empty path for the chosen name, the default background entry is
        // looked up instead.
        if(Utils.isEmpty(sceneFileName)) {
            sceneFileName = fileDataStore.getFilePath(defaultFile, null, "");
        }
        return new File(sceneFileName);
    }

    @Override
    public File saveSceneImage(HueScene scene) throws IOException {
        Debug.logTaggedInfo("ImageCache", "Saving scene image file " + scene.getSceneId());

        Bitmap bitmap = renderScene(scene);
        String fileName = scene.getSceneImagePath();

        // The file is opened before the try, so a failure in openFileOutput throws without
        // anything needing to be closed.
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

        try {
            // PNG is lossless, so the quality of 100 has no effect. A false return from compress
            // is turned into an IOException, and the finally block still closes the stream.
            if (!bitmap.compress(BitmapDiskCache.compressFormat, 100, fos)) {
                throw new IOException("Error compressing bitmap");
            }

            // Returns the same name in the same storage that resolveSceneImage and
            // context.getFileStreamPath read.
            File file = context.getFileStreamPath(fileName);

            Debug.logTaggedInfo("ImageCache", "Saved scene image file to " + file.getAbsolutePath());

            return file;

        } finally {
            if (fos != null) {
                fos.close();
            }

        }
    }

    /**
     * Builds a 100 by 100 image on black. A gradient size of 140 is larger than half the width, so
     * each color spreads across most of the image, and ADD blending makes overlapping colors
     * brighter.
     */
    private Bitmap renderScene(HueScene scene) {
        HueSceneRenderer renderer = new HueSceneRenderer(100, 100);
        ArrayList<Integer> colors = scene.getColors();
        renderer.size = (float) 140;
        renderer.setBackgroundColor(Color.BLACK);
        renderer.setTransferMode(addMode);
        renderer.setColors(colors);
        renderer.drawGradients();
        return renderer.getBitmap();
    }

}
