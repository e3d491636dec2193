/*
 * Builds random strings over the 62 ASCII digits and letters, drawing from one shared
 * SecureRandom.
 */
package random;

import java.security.SecureRandom;

public class RandomUtils {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 指定长度的随机字母数字串. */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62; length 0 gives an empty string, and a
            // negative length throws NegativeArraySizeException from the StringBuilder
            // constructor.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
