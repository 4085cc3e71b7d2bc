/*
 * Builds and opens an encrypted, HMAC-signed message envelope. The message is encrypted with AES
 * in CTR mode under a counter block built from the nonce, then signed with HMAC-SHA256 over the
 * Base64 nonce joined to the ciphertext. encryptAndSign also RSA-encrypts both symmetric keys
 * under a Base64 X.509 public key and puts them in front, giving hmacKey$aesKey$nonce$cipher$sign,
 * with every field Base64 without line wraps. decryptAndVerify takes a cipher$sign reply, rebuilds
 * the signature with the caller's nonce and keys, and decrypts only when the two signatures match;
 * both entry points replace any failure with a new generic exception.
 */
package unnamed;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * 加签并加密
     */
    public static String encryptAndSign(String reqStr, String pubKey, String hmacKey, String aesKey, String nonce) throws Exception {
        try {
            Logger.d("LoanEncryptUtils", String.format("请求加密的参数reqStr[%s],public_key[%s],nonce[%s]", reqStr,
                    pubKey, nonce));
            // fullMode true puts the Base64 nonce in front of the payload, so the receiver gets
            // the counter block; decryptAndVerify expects the two-field form without it.
            String doEncryptSign = encryptPayload(reqStr, hmacKey, aesKey, nonce, true);
            Logger.d("LoanEncryptUtils", String.format("doEncryptAndSign:[%s]", doEncryptSign));
            // Both keys are encrypted from the UTF-8 bytes of the key strings, so those bytes, not
            // a decoded form, are the key material on both sides.
            String b64hmack_key = encodeToString(rsaEncrypt(hmacKey.getBytes("UTF-8"), pubKey));
            Logger.d("LoanEncryptUtils", String.format("b64hmack_key:[%s]", b64hmack_key));
            String b64aes_key = encodeToString(rsaEncrypt(aesKey.getBytes("UTF-8"), pubKey));
            Logger.d("LoanEncryptUtils", String.format("b64aes_key:[%s]", b64aes_key));
            StringBuilder sb = new StringBuilder();
            // Field order is fixed: RSA-encrypted HMAC key, RSA-encrypted AES key, then the three
            // payload fields, joined by '$', a character that never occurs in Base64 output.
            sb.append(b64hmack_key).append("$").append(b64aes_key).append("$").append(doEncryptSign);
            Logger.d("LoanEncryptUtils", String.format("组装后的参数encrpt_str:[%s]", sb.toString()));
            return sb.toString();
        } catch (Exception e) {
            // The caught exception is not attached, so callers see only this message.
            throw new Exception("加签或者加密异常");
        }
    }

    /**
     * Encrypts, then signs: the HMAC covers the Base64 nonce and the ciphertext joined by '$', the
     * same string verifyAndDecrypt rebuilds, so both must format it identically.
     */
    private static String encryptPayload(String message,
                                         String hmacKey, String aesKey, String nonce, boolean fullMode) throws Exception {

        // aesKey's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes long; the nonce
        // must be 8 bytes so that buildIv yields the 16-byte counter block CTR requires.
        String encry = encodeToString(aesCtrEncrypt(message.getBytes("UTF-8"), aesKey.getBytes("UTF-8"),
                nonce.getBytes("UTF-8")));
        Logger.d("LoanEncryptUtils", String.format("得到的加密串encry:{%s}", encry));

        String b64nonce = encodeToString(nonce.getBytes("UTF-8"));

        message = b64nonce + "$" + encry;
        Logger.d("LoanEncryptUtils", String.format("doEncryptAndSign b64nonce:{%s}, message:{%s}",
                b64nonce, message));
        String b64sign = encodeToString(hmacSha256(message.getBytes("UTF-8"),
                hmacKey.getBytes("UTF-8")));
        Logger.d("LoanEncryptUtils", String.format("得到的加签串b64sign:{%s}", b64sign));
        if (fullMode) {
            // 带上b64nonce
            return b64nonce + "$" + encry + "$" + b64sign;
        }
        return encry + "$" + b64sign;
    }

    /**
     * 验签并解密
     */
    public static String decryptAndVerify(String respStr, String hmacKey, String aesKey, String nonce) throws Exception {
        try {
            Logger.d("LoanEncryptUtils", String.format("请求解密的原串reqStr[%s]", respStr));
            // Only the first two '$' fields are read, index 0 as ciphertext and index 1 as
            // signature; fewer than two fields raises an index error that becomes the generic
            // exception below.
            String[] reqArray = respStr.split("\\$");
            // The nonce is not read from the reply; the one passed in is re-encoded, so a reply
            // verifies only under that nonce.
            String b64nonce = encodeToString(nonce.getBytes("UTF-8"));
            return verifyAndDecrypt(reqArray[0], reqArray[1], hmacKey, aesKey, b64nonce);
        } catch (Exception e) {
            throw new Exception("验签或者解密异常");
        }
    }

    /**
     * 验签 & 解密
     */
    private static String verifyAndDecrypt(String encry, String b64sign,
                                           String hmacKey, String cry_key, String b64nonce) throws Exception {
        /**
         * 验签
         */
        String message = b64nonce + "$" + encry;
        // Recomputes the signature over b64nonce$encry and compares the two Base64 strings byte
        // for byte with MessageDigest.isEqual.
        String entry = encodeToString(hmacSha256(message.getBytes("UTF-8"), hmacKey.getBytes("UTF-8")));
        if (!MessageDigest.isEqual(entry.getBytes("UTF-8"), b64sign.getBytes("UTF-8"))) {
            // A mismatch throws before any decryption, and decryptAndVerify turns it into its
            // generic exception.
            throw new RuntimeException();
        } else {
            /**
             * 解密
             */
            String str = aesCtrDecrypt(decode(encry),
                    cry_key.getBytes("UTF-8"), decode(b64nonce));
            Logger.d("LoanEncryptUtils", String.format("解密后的原串:[%s]", str));
            return str;
        }
    }

    /**
     * AES-CTR加密
     */
    public static byte[] aesCtrEncrypt(byte[] data, byte[] key, byte[] nonce) throws Exception {
        // CTR with NoPadding keeps the output the same length as the input, e.g. 5 bytes in give 5
        // bytes out.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, buildIv(nonce));
        return cipher.doFinal(data);
    }

    /**
     * AES-CTR解密
     */
    public static String aesCtrDecrypt(byte[] data, byte[] key, byte[] nonce) throws Exception {
        // Uses the same counter block as aesCtrEncrypt, then reads the plaintext as UTF-8.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, buildIv(nonce));
        byte[] raw = cipher.doFinal(data);
        return new String(raw, "UTF-8");
    }

    /**
     * The counter block is the nonce bytes followed by 0,0,0,0,0,0,0,1; an 8-byte nonce such as
     * "abcdefgh" gives 16 bytes, one AES block, with the counter starting at 1 in the last byte.
     */
    private static IvParameterSpec buildIv(byte[] n) {
        byte[] iv = {0, 0, 0, 0, 0, 0, 0, 1};
        byte[] nounce_iv = new byte[n.length + iv.length];
        System.arraycopy(n, 0, nounce_iv, 0, n.length);
        System.arraycopy(iv, 0, nounce_iv, n.length, iv.length);
        return new IvParameterSpec(nounce_iv);
    }

    /**
     * RSA公钥加密
     */
    public static byte[] rsaEncrypt(byte[] srcBytes, String pubKeyString) throws Exception {
        // pubKeyString is Base64 of an X.509 public key; OAEP padding is randomized, so the same
        // input encrypts to different bytes on each call.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(decode(pubKeyString));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(publicKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(srcBytes);
    }


    /**
     * Returns the raw 32-byte MAC, which callers Base64 encode; the log line reads data with the
     * platform default charset.
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) throws Exception {
        SecretKey secretKey = new SecretKeySpec(key, "HmacSHA256");
        Logger.d("LoanEncryptUtils", String.format("encodeHmacSHA256 secretKey:{%s}, data{%s}",
                secretKey.getAlgorithm(), new String(data)));
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        mac.init(secretKey);
        return mac.doFinal(data);
    }

    /**
     * Yields 32 lowercase hex characters: a random UUID with its four hyphens removed.
     */
    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String encodeToString(byte[] input) {
        // NO_WRAP keeps the output on one line, so the '$'-joined strings and the HMAC input
        // contain no newlines.
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    private static byte[] decode(String base64) {
        // Decodes with the same NO_WRAP flag used for encoding.
        return Base64.decode(base64, Base64.NO_WRAP);
    }
}
