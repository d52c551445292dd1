/*
 * Encodes text as a Code 93 module array. Each character is looked up by its position in a fixed
 * 48-character string, and that position selects a 9-bit pattern in Code93Patterns, which expands
 * to nine modules. encodeContents writes a start symbol, the data, two check characters, a stop
 * symbol and a final bar, and the inherited encode scales the result into a BitMatrix.
 */
package app.barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

public class Code93Writer extends OneDimensionalWriter {
    /**
     * Copies the pattern into code from index unitsWinter on and returns 9, the pattern length,
     * which callers add to their running position.
     */
    private static int writeBars(boolean[] code, int unitsWinter, int[] pattern) {
        for (int r : pattern) {
            code[unitsWinter] = r != 0;
            unitsWinter++;
        }
        return 9;
    }

    /**
     * Weights run 1, 2, … up to maix from the rightmost character, then restart at 1. For example,
     * "AB" gives 11*1 + 10*2 = 31, and 31 % 47 = 31.
     */
    private static int checksum(String contents, int maix) {
        int sum = 0;
        String code = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*";
        int weight = 1;
        for (int i = contents.length() - 1; i >= 0; i--) {
            sum += code.indexOf(contents.charAt(i)) * weight;
            if (++weight > maix) {
                weight = 1;
            }
        }
        return sum % 47;
    }

    /**
     * Bit 8 of p becomes target[0] and bit 0 becomes target[8].
     */
    private static void expandPattern(int p, int[] target) {
        for (int i = 0; i < 9; i++) {
            target[i] = ((1 << (8 - i)) & p) == 0 ? 0 : 1;
        }
    }

    @Override
    public BitMatrix encode(String contents,
                               BarcodeFormat format,
                               int width,
                               int height,
                               Map hints) {
        if (format != BarcodeFormat.CODE_93) {
            throw new IllegalArgumentException("Can only encode CODE_93, but got " + format);
        }
        return super.encode(contents, format, width, height, hints);
    }

    @Override
    public boolean[] encodeContents(String contents) {
        int length = contents.length();
        if (length > 80) {
            throw new IllegalArgumentException(
                    "Requested contents should be less than 80 digits long, but got " + length);
        }
        int[] widths = new int[9];
        String code = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*";

        int codeWidth = 1;

        // Nine modules for every character slot, plus four extra slots for start, the two checks
        // and stop, plus one module for the closing bar; "AB" gives 1 + 6*9 = 55.
        codeWidth += (contents.length() + 2 + 2) * 9;
        // Index 47 is the '*' position in the character string, and it serves as both the start
        // and the stop symbol.
        expandPattern(Code93Patterns.PATTERNS[47], widths);
        boolean[] result = new boolean[codeWidth];
        int pos = writeBars(result, 0, widths);

        for (int i = 0; i < length; i++) {
            int indexInString = code.indexOf(contents.charAt(i));
            expandPattern(Code93Patterns.PATTERNS[indexInString], widths);
            pos += writeBars(result, pos, widths);
        }

        int checksum1 = checksum(contents, 20);
        expandPattern(Code93Patterns.PATTERNS[checksum1], widths);
        pos += writeBars(result, pos, widths);
        // The second check character covers the contents followed by the first check character,
        // with weights restarting after 15.
        expandPattern(Code93Patterns.PATTERNS[checksum(contents + code.charAt(checksum1), 15)], widths);
        pos += writeBars(result, pos, widths);
        expandPattern(Code93Patterns.PATTERNS[47], widths);
        pos += writeBars(result, pos, widths);
        // pos is now codeWidth - 1, so this sets the last module as the closing bar.
        result[pos] = true;
        return result;
    }
}
