package unnamed;

/**
 * Values used when a country gives none.
 */
public class Defaults {
    public static final String CURRENCY_SYMBOL = "$";
    public static final String CURRENCY_CODE = "USD";
}
