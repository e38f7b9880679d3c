package unnamed;

/**
 * A value that DefaultSupplier supplies.
 */
public interface SuppliedValue {
}
