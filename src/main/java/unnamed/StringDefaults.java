package unnamed;

public class StringDefaults {
    /**
     * The value, or the default when the value is null.
     */
    public static String orDefault(String value, String dflt) {
        return value != null ? value : dflt;
    }
}
