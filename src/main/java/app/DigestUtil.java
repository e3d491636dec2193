/*
 * Hashes a string with a MessageDigest whose algorithm is named by a decoded constant and returns
 * the digest as hex text. A null input is replaced by a decoded default before hashing, and a
 * missing algorithm prints its trace and yields an empty string.
 */
package app;

import decoder.StringDecoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestUtil {
    public static String hexDigest(String input) {
        try {
            if (input == null || StringDecoder.decode("", "").equals(input)) {
                input = StringDecoder.decode("", "");
            }
            byte[] bytes = MessageDigest.getInstance(StringDecoder.decode("", "")).digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 255 maps negative bytes to 0 through 255, so toHexString gives one
                // or two digits.
                String hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() == 1) {
                    sb.append(StringDecoder.decode("", ""));
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
