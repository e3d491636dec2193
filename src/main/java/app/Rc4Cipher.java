/*
 * Implements the RC4 stream cipher on strings. encryptHex XORs the text's bytes with the key
 * stream and writes them as hex, and decrypt reads that hex back and XORs again, since the same
 * key gives the same stream. Text becomes bytes in the platform default charset, and a null text
 * or key gives null.
 */
package app;

import decoder.StringDecoder;

public abstract class Rc4Cipher {
    public static String bytesToString(byte[] bytes) {
        StringBuffer result = new StringBuffer(bytes.length);
        for (byte b : bytes) {
            result.append((char) b);
        }
        return result.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // An odd-length string ignores its last character.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        byte[] textBytes = hex.getBytes();
        for (int i = 0; i < len; i++) {
            bytes[i] = combineNibbles(textBytes[i * 2], textBytes[(i * 2) + 1]);
        }
        return bytes;
    }

    public static byte combineNibbles(byte msb, byte lsb) {
        // Each character is parsed by Byte.decode after a decoded prefix. The high value is
        // shifted left by 4 and XORed with the low one, which acts as OR because their bits do not
        // overlap.
        char result = (char) (((char) Byte.decode(StringDecoder.decode("", "") + new String(new byte[]{msb})).byteValue()) << 4);
        return (byte) (((char) Byte.decode(StringDecoder.decode("", "") + new String(new byte[]{lsb})).byteValue()) ^ result);
    }

    public static String decrypt(String textData, String pass) {
        if (textData == null || pass == null) {
            return null;
        }
        byte[] message = hexToBytes(textData);
        return new String(rc4Crypt(message, pass));
    }

    public static byte[] rc4Crypt(byte[] message, String pass) {
        byte[] key = initKeyState(pass);
        if (key == null) return message; // an empty key has no key state: the bytes stay as they are
        byte[] result = new byte[message.length];
        int i = 0;
        int j = 0;
        // Each step advances i by one, adds S[i] to j, swaps the two entries and XORs the message
        // byte with S[(S[i] + S[j]) mod 256].
        for (int n = 0; n < message.length; n++) {
            i = (i + 1) & 255;
            byte value = key[i];
            j = (j + (value & 255)) & 255;
            key[i] = key[j];
            key[j] = value;
            int t = (key[i] & 255) + (value & 255);
            t &= 255;
            result[n] = (byte) (message[n] ^ key[t]);
        }
        return result;
    }

    /**
     * Builds a fresh 256-entry permutation on every call, starting from the identity and cycling
     * through the key bytes, so a 3-byte key repeats every 3 positions. rc4Crypt can therefore
     * swap entries freely without affecting later calls.
     */
    public static byte[] initKeyState(String pass) {
        byte[] keynum = pass.getBytes();
        if (keynum == null || keynum.length == 0) {
            return null;
        }
        byte[] key = new byte[256];
        for (int i = 0; i < 256; i++) {
            key[i] = (byte) i;
        }
        int k = 0;
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (((keynum[k] & 255) + (key[i] & 255)) + j) & 255;
            byte swap = key[i];
            key[i] = key[j];
            key[j] = swap;
            k++;
            k %= keynum.length;
        }
        return key;
    }

    public static String toHex(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            // Masking with 255 keeps only the low byte of each char, which undoes the sign
            // extension, and a one-digit value such as a is padded to 0a.
            String c = Integer.toHexString(str.charAt(i) & 255);
            if (c.length() == 1) {
                c = "0" + c;
            }
            result = result + c;
        }
        return result;
    }

    public static String encryptHex(String text, String pass) {
        if (text == null || pass == null) {
            return null;
        }
        byte[] content = encryptBytes(text, pass);
        return toHex(bytesToString(content));
    }

    public static byte[] encryptBytes(String text, String pass) {
        if (text == null || pass == null) {
            return null;
        }
        return rc4Crypt(text.getBytes(), pass);
    }
}
