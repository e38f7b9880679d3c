package unnamed;

/**
 * A request handed to a service, with its payload (UpdateTask, DefaultParamsTask).
 */
public class ServiceRequest {
    public String payload;
}
