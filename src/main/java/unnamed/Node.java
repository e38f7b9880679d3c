package unnamed;

/**
 * An entry with its tag, user type and transaction id (MetricStore extends it).
 */
public class Node {
    public final Long tag;
    public final long userType;
    public final Long transactionId;

    public Node(Long tag, long userType, Long transactionId) {
        this.tag = tag;
        this.userType = userType;
        this.transactionId = transactionId;
    }
}
