package unnamed;

/**
 * Holds one ServiceClient fixed at construction. The field is final and cannot be reassigned.
 */
public final class ClientHolder {
    public final ServiceClient client;

    public ClientHolder(ServiceClient wrapper) {
        // The wrapper is checked with InjectionChecks.require before it is stored.
        InjectionChecks.require(wrapper);
        this.client = wrapper;
    }

    public final ServiceClient getClient() {
        return this.client;
    }
}
