/*
 * Checks each of ZXing's four QR mask penalty rules on small hand-built matrices, and checks the
 * mask-bit condition, including its range check.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import org.junit.Test;

/** The four QR mask penalty rules and the mask condition. */
public class MaskPenaltyTest {

    /**
     * Builds a matrix whose width is the first row's length; each '0' or '1' character becomes
     * cell value 0 or 1.
     */
    private static ByteMatrix rows(String... rows) {
        ByteMatrix m = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                m.set(x, y, rows[y].charAt(x) - '0');
            }
        }
        return m;
    }

    @Test
    public void penaltiesForRunsBlocksFinderLikePatternsAndBalance() {
        // A run of 7 costs 3 plus 1 for each cell beyond 5. Each column has only one cell, so the
        // columns add nothing.
        assertEquals(5, MaskUtil.applyMaskPenaltyRule1(rows("1111111")));              // one run of 7
        // Each 2x2 same-colour block costs 3, so four blocks give 12.
        assertEquals(12, MaskUtil.applyMaskPenaltyRule2(rows("111", "111", "111")));   // four 2x2 blocks
        // One finder-like pattern costs 40.
        assertEquals(40, MaskUtil.applyMaskPenaltyRule3(rows("10111010000")));         // 1:1:3:1:1, then light
        // Three dark cells out of 4 is 75%, which is 25 points from 50%. That is five 5% steps at
        // 10 each.
        assertEquals(50, MaskUtil.applyMaskPenaltyRule4(rows("11", "10")));            // 75% dark: five 5% steps
    }

    @Test
    public void maskCondition() {
        // Mask 0 sets the bit when x + y is even: 2 + 4 = 6.
        assertTrue(MaskUtil.getDataMaskBit(0, 2, 4));
        // Mask 2 needs x divisible by 3, and x = 1 is not.
        assertFalse(MaskUtil.getDataMaskBit(2, 1, 0));
        try {
            // Only masks 0 through 7 exist, so 8 must throw.
            MaskUtil.getDataMaskBit(8, 0, 0);
            throw new AssertionError("mask 8 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
