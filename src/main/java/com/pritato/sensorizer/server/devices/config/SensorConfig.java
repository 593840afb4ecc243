/*
 * Keeps the server's copy of a device's sensor settings and metadata in step with the device,
 * using three-byte commands in both directions. Outgoing changes all go through sendUpdate, which
 * writes a status byte (0xB0 with a channel in the low nibble), a field index and a value scaled
 * to 0–127; syncInput, the reverb setters and sendInitCommands use it. Incoming replies reach
 * onSysexMessage, which splits them into triples for parseCommand. There, channels below the
 * inputs array length address sensors, channel 12 carries reverb and channel 15 carries firmware
 * and board status. The inputs array is seeded from built-in JSON and shared across threads under
 * lock, and the change listener is called only after a batch changes something and a board version
 * is known.
 */
package com.pritato.sensorizer.server.devices.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.SensorInput;
import com.pritato.sensorizer.server.SensorOutput;
import com.pritato.sensorizer.server.SensorizerException;
import com.pritato.sensorizer.server.SerialOutputDevice;
import com.pritato.sensorizer.server.SysexMessageListener;
import com.pritato.sensorizer.server.devices.InputOutputDevice;
import com.pritato.sensorizer.server.filters.OneHitDetector;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.utils.Utils;

import lombok.NonNull;

public class SensorConfig implements SysexMessageListener {

    /**
     * Starts as the twelve built-in inputs (device indices 0 to 11) from createDefaultInputs, or
     * as an empty array if that JSON fails to parse. parseCommand treats any channel below this
     * array's length as a sensor, so the length decides which channels reach the reverb and status
     * branches.
     */
    private SensorInput[] sensorInputs = createDefaultInputs();
    /**
     * Guards sensorInputs, which setSensorInputs replaces, so every thread locks the same object.
     */
    private final Object lock = new Object[0];

    /**
     * Starts with every numeric field at -1, meaning not yet reported. onSysexMessage withholds
     * change notifications while boardVersion is still negative, and setMetadata ignores negative
     * reverb values.
     */
    private DeviceMetadataConfig metadata = new DeviceMetadataConfig();

    /**
     * onSysexMessage resets this to 0 after an accepted message, and its failure log reports 3
     * minus this value.
     */
    private int retriesLeft = 0;

    /**
     * Every outgoing command goes through this device's write call in sendUpdate.
     */
    private SerialOutputDevice outputDevice;

    /**
     * Returns the live array without taking the lock, so callers see later in-place edits made by
     * parseCommand and syncInput.
     */
    public SensorInput[] getSensorInputs() {
        return sensorInputs;
    }

    /**
     * Receives the inputs array from onSysexMessage once a reply batch has been applied and
     * accepted.
     */
    @NonNull
    private SensorConfigChangeListener changeListener;

    /**
     * Both fields are assigned before the object registers itself as a listener, so a reply
     * delivered right after registration finds them set. The constructor then sends the metadata
     * request itself, so callers need not call sendInitCommands.
     */
    public SensorConfig(InputOutputDevice outputDevice, SensorConfigChangeListener changeListener) {
        this.outputDevice = outputDevice;
        this.changeListener = changeListener;
        outputDevice.addSysexListener(this);
        sendInitCommands(); // requests device metadata to be sent
    }



    /**
     * A null argument is ignored and the current inputs are kept.
     */
    public void setSensorInputs(SensorInput[] sensorInputs) {
        // Only the reference is swapped under the lock; the caller's array becomes the shared one,
        // so the caller's later edits to it show through.
        if (sensorInputs != null) {
            synchronized (lock) {
                this.sensorInputs = sensorInputs;
            }
        }
    }


    /**
     * Called from onSysexMessage with the live inputs array, not a copy, while the inputs lock is
     * held.
     */
    public interface SensorConfigChangeListener {

        void onSensorInputsChanged(SensorInput[] sensorInputs);

    }


    /**
     * Serializes the device metadata to JSON.
     */
    public String metadataToJson() throws SensorizerException {
        // Serializes whichever metadata object is current, which may be the one last passed to
        // setMetadata or loadMetadataJson; a JsonSyntaxException is rewrapped as
        // SensorizerException.
        Gson gson = GsonCreator.createGson(true);
        try {
            return gson.toJson(metadata, DeviceMetadataConfig.class);
        } catch (JsonSyntaxException e) {
            throw new SensorizerException("Failed to parse metadata JSON", e);
        }
    }


    /**
     * Returns the Basic v Pro SKU option
     * @return true if the config metadata says this is a Basic SKU
     */
    public boolean isBasicSku() {
        return metadata.isBasicSKU;
    }





    /**
     * Parses into a fresh DeviceMetadataConfig and passes it through setMetadata, so reverb values
     * that differ from the current ones are also sent to the device. JSON that yields no object
     * hands setMetadata a null argument, which it dereferences.
     */
    public void loadMetadataJson(String json) throws SensorizerException {
        Gson gson = GsonCreator.createGson(true);
        try {
            setMetadata(gson.fromJson(json, DeviceMetadataConfig.class));
        } catch (JsonSyntaxException e) {
            throw new SensorizerException("Failed to parse metadata JSON", e);
        }
    }


    /**
     * Metadata reported by the connected device.
     */
    public static class DeviceMetadataConfig {

        /**
         * Filled from the lower bits of the channel 15, field 125 reply via setFirmwareStatus; -1
         * until then.
         */
        @Expose
        private int firmwareVersion = -1;
        /**
         * Raw byte from the channel 15, field 126 reply; while it is still -1, onSysexMessage
         * reports no changes.
         */
        @Expose
        private int boardVersion = -1;
        /**
         * Level in the 0–1 range that parseCommand produces from channel 12, field 3; -1 means
         * unknown, and setMetadata does not send it.
         */
        @Expose
        private float reverbLevel = -1.0f;
        /**
         * Decay in the 0–1 range that parseCommand produces from channel 12, field 2; -1 means
         * unknown, and setMetadata does not send it.
         */
        @Expose
        private float reverbDecay = -1.0f;
        @Expose
        public boolean isBasicSKU = false;


        // Bit 6 flags the Basic SKU, the remaining bits hold the firmware version.
        public void setFirmwareStatus(int value)
        {
            // Clears only the 0x40 bit and keeps every other bit, including any above it. For
            // example 0b01000101 (69) gives firmware version 5 and a Basic SKU, while 5 gives
            // version 5 and Pro.
            firmwareVersion = value & ~0b01000000;
            isBasicSKU = (value & 0b01000000) != 0;
        }

    }

    /**
     * Sends each reverb value that is non-negative and differs from the current one before
     * replacing the metadata object, because the comparison reads the old object. Firmware, board
     * and SKU are taken over without sending anything. For example, a current reverbLevel of -1
     * and an incoming 0.5 sends channel 12, field 3 with byte 63. The argument must not be null.
     */
    public void setMetadata(DeviceMetadataConfig metadata) {
        if (metadata.reverbDecay >= 0 && metadata.reverbDecay != this.metadata.reverbDecay)
        {
            setReverbDecay(metadata.reverbDecay);
        }
        if (metadata.reverbLevel >= 0 && metadata.reverbLevel != this.metadata.reverbLevel) {
            setReverbLevel(metadata.reverbLevel);
        }
        // The setters above wrote into the old object, which is dropped here; the new object
        // already carries the same reverb values.
        this.metadata = metadata;
    }

    /**
     * Reads a signed byte as 0–255, e.g. (byte)-1 gives 255.
     */
    public static int toUnsigned(byte b)
    {
        return b & 0xFF;
    }

    /**
     * Keeps the low 8 bits of an int, e.g. 0xB0 (176) becomes byte -80 and 300 becomes 44.
     */
    public static byte toByte(int i) {
        return (byte)(i & 0xFF);
    }


    /**
     * Called when the device sends a config back to the server!
     */
    @Override
    public boolean onSysexMessage(int[] data, int length) {
        Debug.logInfo("Received config sysex message: parsing");

        boolean result = false;

        // Fewer than three values cannot hold a single command, so nothing is parsed and false is
        // returned.
        if (length < 3) {
            Debug.error("SysexMessageListener didn't get enough data!");
        } else {
            // Parsing edits the shared inputs in place and may hand them to the listener, so both
            // happen under the same lock that setSensorInputs and syncInput take.
            synchronized (lock) {
                boolean neededChange = false;

                // Each command is three bytes: status, field index, value.
                for (int i = 2; i < length; i += 3) {
                    // i points at the third byte of each triple, so only complete triples are
                    // read. With length 7 the loop parses indices 0–2 and 3–5 and ignores index 6.
                    if (parseCommand(data[i - 2], data[i - 1], data[i + 0])) {
                        neededChange = true;
                    }
                }

                // A batch counts only if at least one command was accepted and a board version has
                // been received. Accepted commands still change inputs and metadata when this is
                // false, but the listener is not told. For example, a first reply carrying only
                // sensor fields before field 126 arrives returns false.
                result = neededChange && metadata.boardVersion >= 0;

                if (result) {
                    retriesLeft = 0;
                    changeListener.onSensorInputsChanged(sensorInputs);
                }
            }
        }

        if (!result) {
            // Also logged in the too-short case, since result stays false there.
            Debug.error("SysexMessageListener got invalid data! Retries left: " + (3 - retriesLeft));
        }


        return result;
    }



    /**
     * Stores the input in the shared array at its deviceInputIdx, which must lie within the
     * array's bounds, then pushes its first output's values to the device outside the lock. The
     * field numbers match the cases parseCommand reads, so a value sent here comes back into the
     * same field: 0.15 goes out as 19 and returns as 19/127, about 0.1496.
     */
    public void syncInput(SensorInput input) {
        // Only the first output is synchronised, and the input must have at least one.
        final SensorOutput output = input.sensorOutputs[0];
        synchronized (lock) {
            sensorInputs[input.deviceInputIdx] = input;
        }

        // Each value is its own write, in the order 1, 2, 6, 3, 4, then thresholds 12 and 11, then
        // 9, 13 and 14.
        sendUpdate(input.deviceInputIdx, 1, output.inRange.high);
        sendUpdate(input.deviceInputIdx, 2, output.inRange.low);
        sendUpdate(input.deviceInputIdx, 6, output.cutoffRange.low);
        sendUpdate(input.deviceInputIdx, 3, output.outRange.high);
        sendUpdate(input.deviceInputIdx, 4, output.outRange.low);

        // The first output filter must be a OneHitDetector or null. Another filter type makes this
        // cast throw, and the thresholds are sent only when a detector is present.
        final OneHitDetector detector = (OneHitDetector)output.outputFilters[0];
        if (detector != null) {
            // The thresholds are narrowed to float and then scaled by 127 in sendUpdate, like
            // every other value.
            sendUpdate(input.deviceInputIdx, 12, (float)detector.getSensitivityThreshold());
            sendUpdate(input.deviceInputIdx, 11, (float)detector.getRetriggerThreshold());
        }

        sendUpdate(input.deviceInputIdx, 9, output.cutoffRange.high);

        sendUpdate(input.deviceInputIdx, 13, output.lowPassFilterConstant);
        sendUpdate(input.deviceInputIdx, 14, output.highPassFilterConstant);
    }

    public void setReverbLevel(float value)
    {
        metadata.reverbLevel = value;
        // Channel 12, field 3 is the pair parseCommand reads back as reverbLevel. The metadata is
        // written here without taking the inputs lock.
        sendUpdate(12, 3, value);
    }
    public void setReverbDecay(float value)
    {
        metadata.reverbDecay = value;
        // Channel 12, field 2 is the pair parseCommand reads back as reverbDecay.
        sendUpdate(12, 2, value);
    }

    /**
     * Channel 15, field 123 with value 1.0 goes out as byte 127. On channel 15, parseCommand
     * accepts only fields 125 and 126.
     */
    public void sendInitCommands() {

        // Ask for metadata.
        sendUpdate(15, 123, 1.0f);
    }

    /**
     * Applies one three-byte command and returns true only if it set a field; writing a value
     * equal to the current one also counts. It reads sensorInputs without locking, so callers
     * other than onSysexMessage must hold the lock themselves.
     */
    public boolean parseCommand(int status, int byte1, int byte2) {
        final byte statusByte = toByte(status);
        // The low nibble of the status byte is the channel, always 0–15 after masking, so it is
        // never negative.
        final byte channelByte = (byte)(statusByte & 0x0F);
        final boolean result;

        // Any status whose high nibble is not 0xB0 is rejected without logging. The sensor branch
        // is tested before the reverb and status channels, so channel 12 or 15 would address a
        // sensor if the inputs array were that long.
        if ((byte)(statusByte & 0xF0) == toByte(0xB0))
        {
            if (channelByte < sensorInputs.length)
            {
                // If channel byte is less than the array size, then it must be talking about a sensor.
                final SensorOutput output = sensorInputs[channelByte].sensorOutputs[0];
                // Value bytes map linearly to 0–1: 0 gives 0.0, 127 gives 1.0 and 64 about 0.504.
                // Values above 127 yield more than 1.0 and are not rejected.
                final float fValue = byte2 / 127.0f;

                // Only a negative byte2 can make this true, and the whole command is then
                // rejected.
                if (fValue < 0) {
                    Debug.logInfo("parseCommandMessage invalid value (negative). Skipping! " + fValue);
                    return false;
                }

                switch (byte1) {

                    case 1:
                        output.inRange.high = fValue;
                        return true;
                    case 2:
                        output.inRange.low = fValue;
                        return true;
                    case 3:
                        output.outRange.high = fValue;
                        return true;
                    case 4:
                        output.outRange.low = fValue;
                        return true;
                    case 6:
                        output.cutoffRange.low = fValue;
                        return true;
                    case 9:
                        output.cutoffRange.high = fValue;
                        return true;
                    case 11:
                        // Both threshold fields put a new OneHitDetector in the first filter slot
                        // if none is there, so either field can arrive first. The slot must exist
                        // and must not hold a different filter type.
                        OneHitDetector detector = (OneHitDetector) output.outputFilters[0];
                        if (detector == null) {
                            detector = new OneHitDetector();
                            output.outputFilters[0] = detector;
                        }

                        detector.setRetriggerThreshold(fValue);
                        return true;
                    case 12:
                        detector = (OneHitDetector) output.outputFilters[0];
                        if (detector == null) {
                            detector = new OneHitDetector();
                            output.outputFilters[0] = detector;
                        }

                        detector.setSensitivityThreshold(fValue);
                        return true;

                    case 13:    // lowpass filter
                        output.lowPassFilterConstant = fValue;
                        return true;
                    case 14:    // highpass filter
                        output.highPassFilterConstant = fValue;
                        return true;
                    default:
                        // Falls out of the switch and returns false through result.
                        Debug.logInfo("parseCommandMessage invalid fieldidx " + byte1);
                        result = false;
                        break;
                }
            }
            else if (channelByte == 12)
            {
                // Reverb settings
                final float fValue = byte2 / 127.0f;

                if (fValue < 0) {
                    Debug.logInfo("parseCommandMessage invalid value (negative). Skipping! " + fValue);
                    return false;
                }

                // Reverb values are written straight into metadata rather than through
                // setReverbLevel or setReverbDecay, so a value received from the device is not
                // sent back to it.
                switch (byte1) {
                    case 2:
                        result = true;
                        metadata.reverbDecay = fValue;
                        Debug.logInfo("reverbDecay: " + metadata.reverbDecay);
                        break;
                    case 3:
                        result = true;
                        metadata.reverbLevel = fValue;
                        Debug.logInfo("reverbLevel: " + metadata.reverbLevel);
                        break;
                    default:
                        Debug.logInfo("parseCommandMessage invalid metadata fieldIdx " + byte1);
                        result = false;
                        break;
                }
            }
            else if (channelByte == 0b1111) {
                // Device status messages
                switch (byte1) {
                    // Status fields take byte2 unscaled: field 125 is split by setFirmwareStatus,
                    // and field 126 is stored as the board version that onSysexMessage waits for.
                    case 125:
                        metadata.setFirmwareStatus(byte2);
                        Debug.logInfo("Firmware version: " + metadata.firmwareVersion);
                        Debug.logInfo("SKU: " + (isBasicSku() ? "Basic" : "Pro"));
                        return true;
                    case 126:
                        metadata.boardVersion = byte2;

                        Debug.logInfo("Board version: " + metadata.boardVersion);

                        return true;
                    default:
                        Debug.logInfo("parseCommandMessage invalid status command " + byte1);
                        result = false;
                        break;
                }
            }
            else
            {
                // Reached for channels from the inputs array length up to 14, other than 12; with
                // twelve inputs that means 13 and 14.
                Debug.logInfo("parseCommandMessage invalid sensor idx " + channelByte);
                result = false;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }


    /**
     * Builds the status byte (0xB0 with sensorIdx in the low nibble), the field index and the
     * scaled value, then writes all three to the device; only indices 0–15 fit in the nibble. The
     * cast truncates 127 * fValue toward zero, so 0.2 sends 25 and 1.0 sends 127. Values above
     * about 1.008 wrap past 127 to negative bytes, and negative values give negative bytes.
     */
    private void sendUpdate(int sensorIdx, int fieldIdx, float fValue) {
        byte[] command = new byte[] {
                (byte)(toByte(0xB0) | toByte(sensorIdx)),
                toByte(fieldIdx),
                (byte)(127 * fValue)};

        outputDevice.write(command);
        Debug.logInfo("Sent update command to device: " + Utils.bytesToString(command));
    }


    /**
     * Parses a built-in JSON array of twelve inputs with device indices 0 to 11, each having one
     * output and a OneHitDetector filter with retrigger 0 and sensitivity 0.2. Indices 8 to 11 are
     * inverted. The cutoff low is 0.15 for most inputs, higher for index 8 and lower for 10 and
     * 11. It runs from a field initializer, so it must not rely on fields the constructor sets.
     */
    private SensorInput[] createDefaultInputs() {
        // Default configuration for the device's inputs.
        final String json = "[" +
                "  {" +
                "      'name': 'A2 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 0," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': [" +
                "          ]," +
                "          'dropdownMidiMappings': [" +
                "          ]," +
                "          'outputMappings': [" +
                "          ]," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'B2 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 1," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'C2 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 2," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'D2 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 3," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'A1 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 4," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'B1 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 5," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'C1 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 6," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'D1 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 7," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': false," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'A3 - Foot Pedal'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 8," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.30714285" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': true," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': [" +
                "          ]," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'B3 - Foot Pedal'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 9," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.15" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': true," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': 'C3 - Foot Pedal'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 10," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.01" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': true," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }," +
                "    {" +
                "      'name': '11 - DrumPad'," +
                "      'deviceName': 'QuateRel'," +
                "      'deviceInputIdx': 11," +
                "      'sensorOutputs': [" +
                "        {" +
                "          'inRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'outRange': {" +
                "            'high': 1.0," +
                "            'low': 0.0" +
                "          }," +
                "          'cutoffRange': {" +
                "            'high': 1.0," +
                "            'low': 0.01" +
                "          }," +
                "          'multiplyVal': 1.0," +
                "          'addVal': 0.0," +
                "          'isInvert': true," +
                "          'cutoffType': 'Nullable'," +
                "          'dropdownMappings': []," +
                "          'dropdownMidiMappings': []," +
                "          'outputMappings': []," +
                "          'outputFilters': [" +
                "            {" +
                "              'type': 'OneHitDetector'," +
                "              'retriggerThreshold': 0," +
                "              'sensitivityThreshold': 0.2" +
                "            }" +
                "          ]" +
                "        }" +
                "      ]" +
                "    }" +
                "  ]";
        final SensorInput[] sensorInputs;
        try {
            // This local shadows the field; the field initializer assigns the returned array.
            sensorInputs = GsonCreator.createGson(true).fromJson(json, SensorInput[].class);
        } catch (JsonParseException e) {
            Debug.errorWithCause("failed to create default sensor config inputs", e);
            // An empty array keeps the object usable: parseCommand then never takes the sensor
            // branch, while reverb and status commands still parse.
            return new SensorInput[0];
        }

        return sensorInputs;
    }

}
