/*
 * Hashes text with SHA-1 over its UTF-8 bytes and renders byte arrays as uppercase hex, two chars
 * per byte, by looking each half-byte up in a fixed char table.
 */
package com.brirelin.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // getInstance throws NoSuchAlgorithmException if no provider offers SHA-1; the 20-byte
        // digest always comes back as 40 uppercase hex chars.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] textBytes = text.getBytes("UTF-8");
        md.update(textBytes, 0, textBytes.length);
        return (bytesToHex(md.digest()));
    }
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0..255, so the byte -1 becomes 255 and
            // maps to "FF" instead of indexing the table with a negative number.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * Indexes 10 to 15 give the uppercase letters, which is why bytesToHex output is uppercase.
     */
    public static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    @SuppressWarnings("unused")
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}
