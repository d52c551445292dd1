/*
 * Abstract UPCEANReader subclass that exposes one ten-entry int table to its package.
 */
package app.barcode;

import com.google.zxing.oned.UPCEANReader;

public abstract class UpcEParityBase extends UPCEANReader {
    static final int[] upceParity = {
            7, 11, 13, 14, 19, 25, 28, 21, 22, 26};
}
