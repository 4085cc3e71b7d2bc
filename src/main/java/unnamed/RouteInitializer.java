package unnamed;

import java.util.Map;

public interface RouteInitializer {

    /**
     * Implementations put their route entries into the given map, keyed by string.
     */
    void loadInto(Map<String, Class<? extends n>> routes);
}
