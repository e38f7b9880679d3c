package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Node that adds two string-keyed maps, one of numbers and one of node lists, both empty at
 * construction; the constructor only passes its three values to Node.
 */
public class MetricStore extends Node {

    public final Map<String, Number> numbersByKey = new HashMap<>();
    public final Map<String, List<Node>> listsByKey = new HashMap<>();

    public MetricStore(Long tag, long userType, Long transactionId) {
        super(tag, userType, transactionId);
    }
}
