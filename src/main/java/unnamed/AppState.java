package unnamed;

/**
 * State the screens share while the app runs: the selected tool, the laser distance meter in use
 * and the save times of the photo-markup editor (milliseconds).
 */
public class AppState {
    public static final String METRIC_UNIT = "metric";

    public static String selectedMac;
    public static String currentMacAddress;
    public static String deviceAddress;
    public static String deviceName;
    public static long lastSaveTime;
    public static long lastSaveDialogTime;
    public static long lastModified;
}
