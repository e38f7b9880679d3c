package unnamed;

/**
 * Null checks used while the object graph is built, so that a missing module or a provide method
 * that returns null fails where it happens instead of at the first use of the field.
 */
public final class InjectionChecks {
    private InjectionChecks() {
    }

    public static <T> T require(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * For builders: the message names the type whose instance was never set.
     */
    public static <T> void requireSet(T value, Class<T> type) {
        if (value == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }
}
