/*
 * Builds JSON listings of presets and samples from files found through the subclass's listFiles.
 * For presets, every ".js" file in the presets path is parsed into a SensorizerServer. Presets
 * without a name, or for other platforms, are dropped. The rest have their inputs and config
 * emptied and are disposed, then sorted and serialized. For samples, the raw text of each ".js"
 * file is joined into one array. Unreadable or unparsable files are logged and skipped, so one bad
 * file never fails the whole listing.
 */
package com.pritato.sensorizer.devices;

import com.google.common.collect.Ordering;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pritato.sensorizer.server.SensorInput;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.devices.DeviceFactory;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SensorizerFileLister implements SensorizerFileManager {


    public List<File> listPresetFiles() {
        return listFiles(this.getPresetsPath());
    }
    
    protected abstract File resolveFile(String relPath);

    public abstract List<File> listFiles(String relPath);

    /**
     * A preset that lists no platforms, either null or empty, runs on any platform. Otherwise one
     * name that matches the current platform is enough.
     */
    protected boolean supportsPlatform(SensorizerServer preset, DeviceFactory.Platform platform) {

        String[] presetPlatforms = preset.getPlatforms();
        if (presetPlatforms == null || presetPlatforms.length == 0) {
            return true;
        }

        for (String presetPlatform : presetPlatforms) {
            if (platform.matchesName(presetPlatform)) {
                return true;
            }
        }

        return false;
    }

    /**
     *
     * @param files presets files on disk to load
     * @param outPresets will append loaded presets here
     */
    private void loadPresets(List<File> files, ArrayList<SensorizerServer> outPresets) {
        // A null listing adds nothing, and outPresets keeps whatever it already held.
        if (files == null)
            return;

        DeviceFactory.Platform platform = SensorizerServer.getDeviceFactory().getPlatform();

        // Only ".js" files are parsed. A file that fails to read or parse is logged and skipped,
        // and the remaining files still load.
        for (File file : files) {
            if (file.getName().endsWith(".js")) {
                try {
                    SensorizerServer preset = GsonCreator.fromJsonFile(file, SensorizerServer.class, true);

                    if (!Utils.isEmpty(preset.getName()) && supportsPlatform(preset, platform)) {
                        // Only the bare file name is stored as the URL, not its directory.
                        preset.setUrl(file.getName());

                        outPresets.add(preset);
                    }
                } catch (IOException e) {
                    Debug.errorWithCause("Failed to load presets file. Skipping: " + file.getName(), e);
                } catch (JsonParseException e) {
                    Debug.errorWithCause("Failed to parse preset file in list: " + file.getName(), e);
                }
            }
        }
    }

    /**
     * Sort presets by category, drumkits first, then by name.
     *
     * @param presets
     */
    private List<SensorizerServer> sortPresets(List<SensorizerServer> presets) {
        // Compares only the first category of each preset. For example, ["drumkits"] before
        // ["bass"] gives -1, ["bass"] against ["keys"] follows String order, and a preset with no
        // categories sorts after any preset that has one.
        Ordering<SensorizerServer> categoryOrdering = new Ordering<SensorizerServer>() {
            @Override
            public int compare(SensorizerServer leftPreset, SensorizerServer rightPreset) {

                int categorySort = 0;

                String[] leftCategories = leftPreset.getCategories();
                String[] rightCategories = rightPreset.getCategories();

                if (leftCategories == null || leftCategories.length <= 0) {
                    // Two presets without categories tie, so their names decide.
                    return rightCategories == null || rightCategories.length <= 0 ? 0 : 1;
                }

                String leftCategory = leftCategories[0];

                if (rightCategories == null || rightCategories.length <= 0) {
                    return -1;
                }

                String rightCategory = rightCategories[0];

                // Two drumkits presets leave categorySort at 0, so the name ordering decides
                // between them.
                if ("drumkits".equals(leftCategory)) {
                    if (!"drumkits".equals(rightCategory)) {
                        //drumkits are the first category
                        categorySort = -1;
                    }
                }
                else if ("drumkits".equals(rightCategory)) {
                    categorySort = 1;
                }
                else {
                    categorySort = leftCategory.compareTo(rightCategory);
                }

                return categorySort;
            }
        };

        Ordering<SensorizerServer> nameOrdering = new Ordering<SensorizerServer>() {
            @Override
            public int compare(SensorizerServer leftPreset, SensorizerServer rightPreset) {

                //Nulls last
                String leftName = leftPreset.getName();
                // A preset without a name sorts after named ones, and two unnamed presets tie.
                if (leftName == null) {
                    return rightPreset.getName() == null ? 0 : 1;
                }

                String rightName = rightPreset.getName();
                if (rightName == null) {
                    return -1;
                }

                return leftName.compareTo(rightName);
            }
        };

        // nullsLast puts null list entries at the end before any compare method sees them.
        // compound consults nameOrdering only when the category comparison returns 0, for example
        // same first category, both drumkits, or both uncategorized.
        Ordering<SensorizerServer> sort = categoryOrdering.nullsLast().compound(nameOrdering);

        // sortedCopy returns a new list and leaves the presets argument in its loaded order.
        return sort.sortedCopy(presets);
    }

    /**
     *
     * @return A json array of presets.
     */
    @Override
    public String getPresetsJson() {
        // Presets are read fresh from disk on every call, with no caching between calls.
        List<File> files = this.listPresetFiles();
        ArrayList<SensorizerServer> presets = new ArrayList<SensorizerServer>();

        loadPresets(files, presets);

        try {
            for (SensorizerServer p : presets) {
                // These presets were loaded from disk in this call, so emptying their inputs and
                // config changes no preset in use elsewhere. They are throwaway copies: they stop
                // listening for Hue scene images, which would post them as the current preset.
                p.setInputs(new SensorInput[0], null);
                p.loadConfigJson("[]");
                p.dispose();
            }

            List<SensorizerServer> sortedPresets = sortPresets(presets);

            // The TypeToken gives Gson the generic list type to serialize each element as a
            // SensorizerServer.
            return GsonCreator.createGson(true, false).toJson(sortedPresets, new TypeToken<ArrayList<SensorizerServer>>() {
            }.getType());
        } catch (JsonParseException e) {
            Debug.errorWithCause("Failed to parse preset list", e);
            // A JsonParseException raised while emptying or serializing the presets gives an empty
            // array instead of a partial list.
            return "[]";
        }
    }

    /**
     * Load all samples from the samples dir
     * @return A json array of samples.
     */
    @Override
    public String getSamplesJson() {
        // Sample files are not parsed. Their text is copied as it is, so each file must already
        // hold one valid JSON value.
        List<File> files = this.listFiles("samples");
        StringBuilder builder = new StringBuilder(6000);

        builder.append('[');

        for (File file : files) {
            if (file.getName().endsWith(".js")) {

                BufferedReader buffer = null;
                // A file that fails to read leaves nothing behind, not even its separator.
                int start = builder.length();
                try {
                    buffer = new BufferedReader(new FileReader(file));

                    try {

                        // A length over 1 means something follows the opening '['. For example,
                        // with files "{a}" and "{b}" the result is "[{a},{b}]", and an empty
                        // directory gives "[]".
                        if (builder.length() > 1) {
                            builder.append(",");
                        }

                        String line;
                        while (true) {
                            line = buffer.readLine();
                            if (line == null) {
                                break;
                            }

                            // Lines are appended without newlines, so a value that spans several
                            // lines is joined into one line.
                            builder.append(line);
                        }

                    } finally {
                        if (buffer != null) {
                            buffer.close();
                        }
                    }
                } catch (IOException e) {
                    Debug.errorWithCause("Failed to load presets file.", e);
                    builder.setLength(start);
                }
            }
        }

        builder.append(']');

        return builder.toString();
    }
}
