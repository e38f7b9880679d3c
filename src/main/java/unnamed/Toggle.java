/*
 * Single-method interface reporting whether something is enabled.
 */
package unnamed;

public interface Toggle {
    boolean isEnabled();
}
