/*
 * Scores a module matrix, read as 1 for dark and 0 for light, against four penalty rules, and
 * decides the mask bit of a cell for mask patterns 0 to 7. Each rule method makes its own pass
 * over the array from getArray() and returns a score independent of the others; rule 1 runs its
 * helper once over rows and once over columns. The two light-window scans serve only rule 3, and
 * getDataMaskBit stands apart from the penalty methods.
 */
package app.barcode;

import com.google.zxing.qrcode.encoder.ByteMatrix;

abstract class MaskUtil {
    // Penalty for runs of five or more same-colored modules, by rows and by columns
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        // Rows and columns are scored separately and summed, so a module inside both a long
        // horizontal and a long vertical run adds to both totals.
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    /**
     * byRow selects rows (outer loop over getHeight()) or columns (outer loop over getWidth()).
     * A run of length n >= 5 scores 3 + (n - 5), so a run of 7 scores 5.
     */
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean byRow) {
        int firstIdx = (byRow ? matrix.getHeight() : matrix.getWidth());
        int secondIdx = (byRow ? matrix.getWidth() : matrix.getHeight());
        byte[][] array = matrix.getArray();
        int firstPenalty = 0;
        for (int i = 0; i < firstIdx; i++) {
            // -1 equals no 0 or 1 cell, so the first cell of every line opens a new run instead of
            // extending the previous line's run.
            byte lastCellValue = -1;
            int runLength = 0;
            for (int j = 0; j < secondIdx; j++) {
                byte currCellValue = byRow ? array[i][j] : array[j][i];
                if (currCellValue == lastCellValue) {
                    runLength++;
                } else {
                    // A run is scored when the colour changes; the run that reaches the end of the
                    // line has no change after it and is scored after the loop.
                    if (runLength >= 5) {
                        firstPenalty += runLength - 5 + 3;
                    }
                    runLength = 1;
                    lastCellValue = currCellValue;
                }
            }

            if (runLength >= 5) {
                firstPenalty += runLength - 5 + 3;
            }
        }

        return firstPenalty;
    }

    // Penalty for each 2x2 block of same-colored modules
    static int applyMaskPenaltyRule2(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Stopping one short of height and width keeps i + 1 and j + 1 inside the array, so a
        // matrix with one row or column scores 0. Blocks overlap: a uniform 3x3 area holds four
        // blocks and adds 12.
        for (int i = 0; i < height - 1; i++) {
            byte[] arrayI = array[i];
            for (int j = 0; j < width - 1; j++) {
                byte value = arrayI[j];
                if (value == arrayI[j + 1]
                        && value == array[i + 1][j]
                        && value == array[i + 1][j + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    // Penalty for 1:1:3:1:1 finder-like patterns with four light modules on either side
    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        byte arrayI[];
        int penalty = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                arrayI = array[i];
                // j + 6 < width keeps the seven-cell dark-light-dark-dark-dark-light-dark pattern
                // inside the row. The four-cell light windows before and after are clipped by
                // isWhiteHorizontal, so cells past the edge count as light.
                if (j + 6 < width
                        && arrayI[j] == 1
                        && arrayI[j + 1] == 0
                        && arrayI[j + 2] == 1
                        && arrayI[j + 3] == 1
                        && arrayI[j + 4] == 1
                        && arrayI[j + 5] == 0
                        && arrayI[j + 6] == 1
                        && (isWhiteHorizontal(arrayI, j - 4, j)
                            || isWhiteHorizontal(arrayI, j + 7, j + 11))) {
                    // A pattern starting at j = 0 has an empty window before it (clipped to 0..0),
                    // which counts as light, so it is penalised whatever follows it.
                    penalty++;
                }
                if (i + 6 < height
                        && array[i][j] == 1
                        && array[i + 1][j] == 0
                        && array[i + 2][j] == 1
                        && array[i + 3][j] == 1
                        && array[i + 4][j] == 1
                        && array[i + 5][j] == 0
                        && array[i + 6][j] == 1
                        && (isWhiteVertical(array, j, i - 4, i)
                            || isWhiteVertical(array, j, i + 7, i + 11))) {
                        penalty++;
                }
            }
        }
        // Horizontal and vertical matches are counted separately, so a cell starting both adds 80.
        return penalty * 40;
    }

    // Penalty for the deviation of the dark module share from 50%, in steps of 5%
    static int applyMaskPenaltyRule4(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int numDarkCells = 0;
        for (int i = 0; i < height; i++) {
            byte[] arrayI = array[i];
            for (int j = 0; j < width; j++) {
                if (arrayI[j] == 1) {
                    numDarkCells++;
                }
            }
        }
        // The matrix needs at least one cell, since numTotalCells is the divisor below and zero
        // would make the integer division throw ArithmeticException.
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Integer division floors the deviation to whole 5% steps: with 441 cells and 260 dark,
        // |520 - 441| * 10 / 441 = 790 / 441 = 1, giving a penalty of 10.
        int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * 10;
    }

    /**
     * Returns true when the chosen pattern's formula in x and y gives 0; a pattern outside 0 to 7
     * throws IllegalArgumentException.
     */
    static boolean getDataMaskBit(int maskPattern, int x, int y) {
        int intermediate, temp;
        switch (maskPattern) {
        case 0:
            intermediate = (x + y) & 0x1;
            break;
        case 1:
            intermediate = y & 0x1;
            break;
        case 2:
            intermediate = x % 3;
            break;
        case 3:
            intermediate = (x + y) % 3;
            break;
        case 4:
            intermediate = (y / 2 + x / 3) & 0x01;
            break;
        case 5:
            temp = x * y;
            // The sum of two non-negative terms is 0 only when x * y is divisible by both 2 and 3:
            // x = 2, y = 3 gives 6, so the bit is true.
            intermediate = (temp & 0x01) + (temp % 3);
            break;
        case 6:
            temp = x * y;
            // Unlike pattern 5, only the parity of the sum is kept, so x * y = 1 gives (1 + 1) & 1
            // = 0 and a true bit.
            intermediate = ((temp & 0x01) + (temp % 3)) & 0x1;
            break;
        case 7:
            temp = x * y;
            intermediate = ((temp % 3) + ((x + y) & 0x1)) & 0x1;
            break;
        default:
            throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }

    private static boolean isWhiteHorizontal(byte[] base, int from, int to) {
        // from is inclusive and to exclusive, both clipped to the row, so a window wholly past an
        // edge is empty and reports light; only a cell equal to 1 makes the window dark.
        from = Math.max(from, 0);
        to = Math.min(to, base.length);
        for (int i = from; i < to; i++) {
            if (base[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as isWhiteHorizontal, but walks rows from..to in one column, clipped to the row count.
     */
    private static boolean isWhiteVertical(byte[][] base, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, base.length);
        for (int i = from; i < to; i++) {
            if (base[i][column] == 1) {
                return false;
            }
        }
        return true;
    }
}
