/*
 * Turns byte arrays into lowercase hex and computes MD5 digests as 32-character hex strings using
 * MessageDigest.
 */
package qunar.platform.app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    public static String toHex(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHex(b[i]));
        }

        return resultSb.toString();
    }

    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0) {
            // Maps the signed byte into 0..255 before splitting it into two nibbles: byte -1
            // becomes 255, giving 15 and 15, so "ff"; byte 10 gives 0 and 10, so "0a".
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Hashes the string's bytes in the platform default charset; any exception is caught, and the
     * last value assigned is returned.
     */
    public String md5(String src) {
        String value = null;

        try {
            value = new String(src);
            MessageDigest md = MessageDigest.getInstance("MD5");
            value = toHex(md.digest((value).getBytes()));
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Returns null when the MD5 algorithm is unavailable.
     */
    public static String md5Hex(byte[] bytes) {
        String hex = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            hex = toHex(md.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hex;
    }
}
