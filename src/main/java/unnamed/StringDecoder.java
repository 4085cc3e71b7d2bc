package unnamed;

/**
 * The collectors pass their hidden strings through decode. No decoding is done here: the
 * argument is returned unchanged.
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
