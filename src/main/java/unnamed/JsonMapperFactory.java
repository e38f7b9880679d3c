package unnamed;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Jackson mappers for the shadow documents. Keys a class does not name are skipped (the value
 * objects carry Jackson 1 ignore annotations, which Jackson 2 does not read), and a block without
 * keys, such as Alerts, is written as {}.
 */
public class JsonMapperFactory {
    private static ObjectMapper shared;

    /**
     * A new mapper, for callers that change its settings.
     */
    public static ObjectMapper create() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        return mapper;
    }

    /**
     * The mapper shared by all readers of shadows.
     */
    public static synchronized ObjectMapper getObjectMapper() {
        if (shared == null) {
            shared = create();
        }
        return shared;
    }
}
