package unnamed;

/**
 * Supplies a new {@link DefaultSuppliedValue} on every call.
 */
public final class DefaultSupplier implements Producer<SuppliedValue> {
    @Override
    public SuppliedValue get() {
        // Returns a fresh instance on every call, so callers never share one.
        return new DefaultSuppliedValue();
    }
}
