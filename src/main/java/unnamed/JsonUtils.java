package unnamed;

public class JsonUtils {

    /**
     * 对象转换成json
     */
    public static <T> String toJson(T object) {
        JsonSerializer gson = new JsonSerializer();
        return gson.toJson(object);
    }
}
