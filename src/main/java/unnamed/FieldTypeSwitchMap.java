/*
 * Gives each constant of the measurement library's zziu enum, whose constants name protobuf field
 * types, a fixed case number from 1 to 17 for switch statements. The numbers follow the
 * alphabetical order of the constant names, from BOOL = 1 to UINT64 = 17. The table is indexed by
 * ordinal, so the case numbers stay the same if the enum's declaration order changes. Each store
 * sits in its own try block: a constant missing at run time leaves its slot at 0 and does not
 * break class initialization.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zziu;

public final class FieldTypeSwitchMap {

    /**
     * The array has one slot per enum value, and every slot starts at 0; a slot left at 0 matches
     * none of the case numbers 1 to 17.
     */
    public static final int[] $SwitchMap$com$google$android$gms$internal$measurement$zziu = new int[zziu.values().length];

    static {
        try {
            // Example: if BOOL had ordinal 0, slot 0 would hold 1, and a switch on
            // table[value.ordinal()] would take case 1 for BOOL.
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.BOOL.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.BYTES.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.DOUBLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.ENUM.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.FIXED32.ordinal()] = 5;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.FIXED64.ordinal()] = 6;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.FLOAT.ordinal()] = 7;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.INT32.ordinal()] = 8;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.INT64.ordinal()] = 9;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.MESSAGE.ordinal()] = 10;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.SFIXED32.ordinal()] = 11;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.SFIXED64.ordinal()] = 12;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.SINT32.ordinal()] = 13;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.SINT64.ordinal()] = 14;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.STRING.ordinal()] = 15;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.UINT32.ordinal()] = 16;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$google$android$gms$internal$measurement$zziu[zziu.UINT64.ordinal()] = 17;
        } catch (NoSuchFieldError e) { }
    }
}
