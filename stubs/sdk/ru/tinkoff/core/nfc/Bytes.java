// Stand-in: a type of the payment SDK's NFC package that the first commit's copy of that package
// (src/main/java/ru/tinkoff/core/nfc) uses but does not hold; written from its callers.
package ru.tinkoff.core.nfc;

public class Bytes {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two uppercase hex digits per byte, with no separators: {0x00, 0xB2} gives "00B2".
     */
    public static String printHexBinary(byte[] data) {
        StringBuilder out = new StringBuilder(data.length * 2);
        for (byte b : data) {
            out.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return out.toString();
    }
}
