/*
 * Serializes any object to JSON with a new default Gson on each call.
 */
package unnamed;

import com.google.gson.Gson;

public class JsonUtils {

    /**
     * 对象转换成json
     */
    public static <T> String toJson(T object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
