// Stand-in for the Walle channel reader (com.meituan.android.walle.WalleChannelReader), a library
// no registry serves. Written from the app's call. It reads the channel that the Walle packer
// writes into the installed APK's signing block (ID 0x71777777, a JSON object with "channel").
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /** The channel written into the APK, or null when the APK carries none or can't be read. */
    public static ChannelInfo getChannelInfo(Context context) {
        if (context.getApplicationInfo() == null || context.getApplicationInfo().sourceDir == null) {
            return null;
        }
        File apk = new File(context.getApplicationInfo().sourceDir);
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            byte[] value = readSigningBlockValue(file, CHANNEL_BLOCK_ID);
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
            return new ChannelInfo(json.optString("channel", null));
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readSigningBlockValue(RandomAccessFile file, int id) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) {
            return null;
        }
        // End of central directory: at the end of the file, before a comment of up to 65535 bytes.
        int searchSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(file, length - searchSize, searchSize);
        int eocd = -1;
        for (int i = searchSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xffff) == searchSize - EOCD_MIN_SIZE - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
        if (centralDirOffset < 32) {
            return null;
        }
        // Signing block footer: its size (8 bytes) and magic (16 bytes) just before the central directory.
        ByteBuffer footer = read(file, centralDirOffset - 24, 24);
        for (int i = 0; i < 16; i++) {
            if (footer.get(8 + i) != SIGNING_BLOCK_MAGIC[i]) {
                return null;
            }
        }
        long blockSize = footer.getLong(0);
        long blockStart = centralDirOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        // ID-value pairs: 8-byte length, 4-byte ID, value.
        ByteBuffer pairs = read(file, blockStart + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            if (pairLength < 4 || pairLength > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            byte[] value = new byte[(int) pairLength - 4];
            pairs.get(value);
            if (pairId == id) {
                return value;
            }
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
