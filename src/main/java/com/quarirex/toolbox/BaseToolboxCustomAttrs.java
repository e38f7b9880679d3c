/*
 * Empty base type that bounds the custom attribute parameter of the toolbox manager and database
 * drivers.
 */
package com.quarirex.toolbox;

public class BaseToolboxCustomAttrs {
}
