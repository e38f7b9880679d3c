package unnamed;

/**
 * The label style a ChartRenderer is given through setStyle.
 */
public class LabelStyle {
}
