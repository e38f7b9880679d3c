package unnamed;

/**
 * The SuppliedValue that DefaultSupplier makes on every call.
 */
public class DefaultSuppliedValue implements SuppliedValue {
}
