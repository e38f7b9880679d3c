package unnamed;

/**
 * Produces the FlagValues behind ConfigFlags: all flags off.
 */
public class FlagValuesProvider implements Producer<FlagValues> {
    @Override
    public FlagValues get() {
        return new FlagValues();
    }
}
