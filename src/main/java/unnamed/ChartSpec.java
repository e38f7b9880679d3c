package unnamed;

/**
 * The chart a ChartRenderer draws; prepared before every frame.
 */
public interface ChartSpec {
    void prepare();
}
