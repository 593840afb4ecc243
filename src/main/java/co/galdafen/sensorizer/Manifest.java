package co.galdafen.sensorizer;

/**
 * Wrapper class for the AndroidManifest.xml
 */
public final class Manifest {
    /**
     * Declares no permission names.
     */
    public static final class permission {
    }
}
