package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * State of the ID-card capture: which side is being taken (1 portrait side, 2 emblem side) and
 * the UUID the licence request identifies this install with, created once and kept.
 */
public class IdCardPrefs {

    private static final String FILE_NAME = "idcard_prefs";
    private static final String KEY_CARD_SIDE = "card_side";
    private static final String KEY_UUID = "uuid";

    public static void saveCardSide(Context context, int side) {
        prefs(context).edit().putInt(KEY_CARD_SIDE, side).apply();
    }

    public static int getCardSide(Context context) {
        return prefs(context).getInt(KEY_CARD_SIDE, 1);
    }

    public static String getOrCreateUuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
