package unnamed;

/**
 * Prepares a collected value for the collectors' map: a missing value becomes "".
 */
public class ValueProcessor {

    public static String process(String value) {
        return value == null ? "" : value;
    }
}
