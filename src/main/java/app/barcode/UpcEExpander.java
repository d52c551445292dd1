/*
 * Converts a UPC-E string into its 12-digit UPC-A form by expanding the six middle digits
 * according to the last of them.
 */
package app.barcode;

import com.google.zxing.oned.UPCEANReader;

public abstract class UpcEExpander extends UPCEANReader {
    private static final int[] unitPattern = {1, 1, 1, 1, 1, 1};

    static final int[][] upceParityTables = {
            {56, 52, 50, 49, 44, 38, 35, 42, 41, 37},
            {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}
    };

    /**
     * accessKey needs at least 7 characters, or getChars throws; a check digit at index 7 is
     * copied when present. For example, "01234565" has digits 123456 ending in 6, so the default
     * branch builds 0 + 12345 + 0000 + 6 + 5 = 012345000065.
     */
    public static String expandUpcE(String accessKey) {
        char[] components = new char[6];
        accessKey.getChars(1, 7, components, 0); // 数字部分
        StringBuilder result = new StringBuilder(12);
        result.append(accessKey.charAt(0)); // 首个数字

        // A last digit of 0-2 is placed after the first two digits, ahead of four zeros. A 3 keeps
        // three leading digits and a 4 keeps four. A 5-9 keeps five digits and is placed last.
        switch (components[5]) {
            case '0':
            case '1':
            case '2':
                result.append(components, 0, 2);
                result.append(components[5]);
                result.append("0000");
                result.append(components, 2, 3);
                break;
            case '3':
                result.append(components, 0, 3);
                result.append("00000");
                result.append(components, 3, 2);
                break;
            case '4':
                result.append(components, 0, 4);
                result.append("00000");
                result.append(components[4]);
                break;
            default:
                result.append(components, 0, 5);
                result.append("0000");
                result.append(components[5]);
                break;
        }

        if (accessKey.length() >= 8) {
            result.append(accessKey.charAt(7));
        }

        return result.toString();
    }
}
