/*
 * Base for one-dimensional barcode writers. encode validates the input, picks a side margin, asks
 * the subclass for a boolean module array through encodeContents, and scales that array into a
 * BitMatrix. Subclasses must implement encodeContents and may override getDefaultMargin.
 */
package app.barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public abstract class OneDimensionalWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                               BarcodeFormat format,
                               int width, int height, Map hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: "
                    + width + 'x' + height);
        }

        // A MARGIN hint overrides the default. Its value is read through toString and parsed, so a
        // non-numeric value throws NumberFormatException.
        int sidesMargin = getDefaultMargin();
        if (hints != null) {
            EncodeHintType sidesMarginInt = EncodeHintType.MARGIN;
            if (hints.containsKey(sidesMarginInt)) {
                sidesMargin = Integer.parseInt(hints.get(sidesMarginInt).toString());
            }
        }
        boolean[] code = encodeContents(contents);
        return renderMatrix(code, width, height, sidesMargin);
    }

    public abstract boolean[] encodeContents(String contents);

    public int getDefaultMargin() {
        return 10;
    }

    /**
     * Writes runs of alternating colour, starting with color and advancing pos, and returns the
     * total module count. For example, lengths {2,1} starting with true write true, true, false
     * and return 3.
     */
    protected static int fillModules(boolean[] matrix, int pos, int[] lengths, boolean color) {
        int width = 0;

        for (int length : lengths) {
            for (int j = 0; j < length; j++) {
                matrix[pos++] = color;
            }
            width += length;
            color = !color; // flip
        }

        return width;
    }

    private static BitMatrix renderMatrix(
            boolean[] code,
            int width,
            int height,
            int sidesMargin) {
        int inputWidth = code.length;
        int fullWidth = inputWidth + sidesMargin;
        // The margin is counted once in fullWidth, and a width below fullWidth is raised to it.
        // multiple is the largest whole scale that fits, and leftPadding centres the scaled code.
        // Example: 55 modules, margin 10, width 200 give fullWidth 65, multiple 3 and padding
        // (200-165)/2 = 17.
        int outputWidth = Math.max(width, fullWidth);
        // A height of zero or less becomes 1.
        int outputHeight = Math.max(1, height);

        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
            if (code[inputX]) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }
        return output;
    }
}
