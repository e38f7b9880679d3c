/*
 * Maps an integer product index to a catalog string and a description string, and holds fixed
 * string keys for the light screens. The catalog and description fields are not final, and both
 * lookup methods read them at call time, so reassigning a field changes what later lookups return.
 */
package com.telsatix.ble.support;

public class LightConstants {
    // Light Constants
    public static String PRODUCT_TYPE_LIGHT_DCL070_CATALOG = "DCL070";
    public static String PRODUCT_TYPE_LIGHT_DCL070_DESCRIPTION = "Corded/Cordless LED Large Area Light with built-in battery charger";
    public static String PRODUCT_TYPE_LIGHT_DCL073_CATALOG = "DCL073";
    public static String PRODUCT_TYPE_LIGHT_DCL074_CATALOG = "DCL074";
    public static String PRODUCT_TYPE_LIGHT_DCL074_EU_SUFFIX = "XJ";

    /**
     * Each key string equals its own field name.
     */
    public static final String AREA_LIGHT_ACTIONS_FRAGMENT = "AREA_LIGHT_ACTIONS_FRAGMENT";
    public static final String AREA_LIGHT_CONTROL_FRAGMENT = "AREA_LIGHT_CONTROL_FRAGMENT";
    public static final String AREA_LIGHT_HOME_FRAGMENT = "AREA_LIGHT_HOME_FRAGMENT";
    public static final String AREA_LIGHT_INFO_FRAGMENT = "AREA_LIGHT_INFO_FRAGMENT";
    public static final String AREA_LIGHT_SCHEDULE_FRAGMENT = "AREA_LIGHT_SCHEDULE_FRAGMENT";
    public static final String AREA_LIGHT_UNPAIR_FRAGMENT = "AREA_LIGHT_UNPAIR_FRAGMENT";

    /**
     * Returns the catalog string for a known index. Index 16648211 joins the DCL074 catalog and
     * the suffix with a hyphen, giving "DCL074-XJ". Any other unlisted index returns an empty
     * string rather than null.
     */
    public static String getCatalogFromIndex(int index) {

        String catalog;

        switch(index) {
            case 65537:
                catalog = LightConstants.PRODUCT_TYPE_LIGHT_DCL070_CATALOG;
                break;

            case 65538:
                catalog = LightConstants.PRODUCT_TYPE_LIGHT_DCL073_CATALOG;
                break;

            case 16648195:
                catalog = LightConstants.PRODUCT_TYPE_LIGHT_DCL074_CATALOG;
                break;

            case 16648211:
                catalog = LightConstants.PRODUCT_TYPE_LIGHT_DCL074_CATALOG + "-" + LightConstants.PRODUCT_TYPE_LIGHT_DCL074_EU_SUFFIX;
                break;

            default:
                catalog = "";

        }

        return catalog;
    }

    /**
     * Only index 65537 has a description. Every other index returns an empty string, including the
     * ones getCatalogFromIndex recognises.
     */
    public static String getDescriptionFromIndex(int index) {

        String description;

        switch(index) {
            case 65537:
                description = LightConstants.PRODUCT_TYPE_LIGHT_DCL070_DESCRIPTION;
                break;

            default:
                description = "";

        }

        return description;
    }

}
