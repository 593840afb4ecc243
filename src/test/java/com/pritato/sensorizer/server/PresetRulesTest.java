/*
 * Checks the preset engine by building objects from lenient JSON and reading their outputs.
 * SensorOutput cutoffs and OneHitDetector are driven value by value. A SensorInput is written and
 * read back through GsonCreator, and an unknown mapping type must be refused. A presets directory
 * is filled with files to check the list's order and filtering. An OSC mapping sends to a loopback
 * UDP socket.
 */
package com.pritato.sensorizer.server;

import com.google.gson.JsonParseException;
import com.pritato.sensorizer.server.filters.OneHitDetector;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.mappings.OscMapping;
import com.pritato.sensorizer.server.OutputDeviceFactory;
import com.quaterel.sensorizer.android.devices.AndroidFileManager;
import com.quaterel.sensorizer.android.devices.WearDeviceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The preset engine's rules: cutoffs and filters, saved presets keeping their mappings, the
 * presets list's order and platforms, and OSC messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetRulesTest {

    /**
     * Builds a SensorOutput with range 0.2 to 0.8 from single-quoted JSON, which the Gson from
     * GsonCreator.createGson(true) is expected to read. It runs init() before feeding one value
     * and returns the resulting output value.
     */
    private static double processed(String cutoffType, double value) {
        SensorOutput output = GsonCreator.createGson(true).fromJson(
                "{'cutoffType':'" + cutoffType + "','cutoffRange':{'low':0.2,'high':0.8}}", SensorOutput.class);
        output.init();
        output.process(value);
        return output.getOutputValue();
    }

    @Test
    public void cutoffsPinClipOrDropValuesOutsideTheRange() {
        // Hard Cutoff maps values above the range to 1 and values below it to 0.
        assertEquals(1, processed("Hard Cutoff", 0.9), 0);
        assertEquals(0, processed("Hard Cutoff", 0.1), 0);
        // Clip pins 0.9 to the range's top, 0.8.
        assertEquals(0.8, processed("Clip", 0.9), 1e-6);
        // Nullable drops values outside the range by reporting negative infinity.
        assertEquals(Double.NEGATIVE_INFINITY, processed("Nullable", 0.9), 0);
        // Nullable Low drops only values under the range: 0.9 passes unchanged, while 0.1 becomes
        // negative infinity.
        assertEquals(0.9, processed("Nullable Low", 0.9), 1e-6);
        assertEquals(Double.NEGATIVE_INFINITY, processed("Nullable Low", 0.1), 0);
        // A cutoff type the engine does not know passes the value through unchanged.
        assertEquals(0.9, processed("Something else", 0.9), 1e-6);
    }

    @Test
    public void aHitFiresOnceUntilTheValueFallsUnderTheRetriggerThreshold() {
        // Trace: 0.4 is under the 0.5 sensitivity, so no hit. 0.9 hits. A second 0.9 is blocked
        // because the value never fell under 0.1. 0.05 re-arms the detector, so 0.7 hits again.
        OneHitDetector detector = new OneHitDetector();
        detector.setSensitivityThreshold(0.5);
        detector.setRetriggerThreshold(0.1);
        detector.process(0.4);
        assertEquals(Double.NEGATIVE_INFINITY, detector.getOutputValue(), 0);
        detector.process(0.9);
        assertEquals(0.9, detector.getOutputValue(), 0);
        detector.process(0.9);
        assertEquals(Double.NEGATIVE_INFINITY, detector.getOutputValue(), 0);
        detector.process(0.05);
        detector.process(0.7);
        assertEquals(0.7, detector.getOutputValue(), 0);
    }

    @Test
    public void aSavedPresetLoadsBackWithItsMappingsAndFilters() {
        SensorInput input = GsonCreator.createGson(true).fromJson("{'name':'Pad','sensorOutputs':[{"
                + "'outputMappings':[{'type':'OscMapping','message':'/pad ${0}','castType':'INT'}],"
                + "'outputFilters':[{'type':'OneHitDetector','sensitivityThreshold':0.3}]}]}", SensorInput.class);
        // The formatted writer must keep each mapping's and filter's "type" field so the reader
        // can rebuild OscMapping and OneHitDetector instances.
        String saved = GsonCreator.createFormattedGson(true, true).toJson(input);
        SensorInput loaded = GsonCreator.createGson(true).fromJson(saved, SensorInput.class);
        OscMapping mapping = (OscMapping) loaded.sensorOutputs[0].outputMappings[0];
        assertEquals("/pad ${0}", mapping.message);
        assertEquals(OscMapping.CAST_TYPE.INT, mapping.castType);
        assertEquals(0.3, ((OneHitDetector) loaded.sensorOutputs[0].outputFilters[0]).getSensitivityThreshold(), 0);
        try {
            // A mapping type with no known class must throw JsonParseException, not load as an
            // empty mapping.
            GsonCreator.createGson(true).fromJson("{'sensorOutputs':[{'outputMappings':[{'type':'Nothing'}]}]}", SensorInput.class);
            fail("unknown mapping type");
        } catch (JsonParseException expected) {
            // refused
        }
    }

    private static void savePreset(File dir, String file, String json) throws Exception {
        try (FileWriter writer = new FileWriter(new File(dir, file))) {
            writer.write(json);
        }
    }

    @Test
    public void thePresetsListPutsDrumkitsFirstAndLeavesOutOtherPlatformsAndUnnamedPresets() throws Exception {
        new SensorizerServer().init(new WearDeviceFactory(RuntimeEnvironment.getApplication()), null);
        AndroidFileManager files = new AndroidFileManager(RuntimeEnvironment.getApplication());
        // Presets are written under the app's cache directory, in QuateRel/presets/presets.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "QuateRel/presets/presets");
        dir.mkdirs();
        savePreset(dir, "bass.js", "{'name':'Bass','categories':['bass']}");
        savePreset(dir, "drums.js", "{'name':'Drums','categories':['drumkits']}");
        savePreset(dir, "phone.js", "{'name':'iPhone','platforms':['iOS']}");
        savePreset(dir, "blank.js", "{'categories':['drumkits']}");
        savePreset(dir, "notes.txt", "{'name':'Notes'}");
        // Written in reverse alphabetical order, so passing requires the list to sort them, not
        // keep the order they were saved in.
        String[] uncategorized = {"Echo", "Delta", "Charlie", "Bravo", "Alpha"};
        for (String name : uncategorized) {
            savePreset(dir, name + ".js", "{'name':'" + name + "'}");
        }
        String list = files.getPresetsJson();
        // The test never writes "Default", so it must come from the app's factory presets and
        // appear before the drumkits.
        int factory = list.indexOf("\"Default\"");
        int drums = list.indexOf("\"Drums\"");
        int bass = list.indexOf("\"Bass\"");
        assertTrue(list, factory >= 0 && factory < drums && drums < bass);
        // presets without categories come last, by name
        int previous = list.length();
        // previous starts at the list's length, and each later name in the array must appear
        // earlier than the one before. So Alpha comes first and Echo last, after Bass.
        for (String name : uncategorized) {
            int at = list.indexOf("\"" + name + "\"");
            assertTrue(list, bass < at && at < previous);
            previous = at;
        }
        // Left out: the iOS-only preset, the file without a .js name, and the preset that has no
        // name.
        assertFalse(list, list.contains("iPhone") || list.contains("Notes") || list.contains("blank.js"));
    }

    @Test
    public void anOscMappingSendsItsMessageWhenTheOutputsAreFlushed() throws Exception {
        // Port 0 lets the system choose a free port on loopback, and the 3-second timeout makes
        // receive fail instead of hanging.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(3000);
            OscMapping mapping = GsonCreator.createGson(true).fromJson("{'type':'OscMapping','message':'/pad/hit ${0}',"
                    + "'castType':'FLOAT','oscAddress':'127.0.0.1','oscPort':" + receiver.getLocalPort() + "}", OscMapping.class);
            mapping.init();
            mapping.send(new double[]{0.5});
            // The test name says sending happens when outputs are flushed, so sendAll() comes
            // before reading the socket.
            OutputDeviceFactory.sendAll();
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            receiver.receive(packet);
            // ISO-8859-1 maps each byte to one character, so the binary parts of the packet decode
            // without errors.
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
            // Checks the OSC address prefix and the ",f" type tag, which marks a single float
            // argument.
            assertTrue(text, text.startsWith("/pad/hit") && text.contains(",f"));
        }
    }
}
