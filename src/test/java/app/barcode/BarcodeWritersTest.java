/*
 * Compares the app's copies of the one-dimensional barcode writers with ZXing's writers on the
 * same input, and checks the UPC-E to UPC-A expansion.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;
import org.junit.Test;

/** The copied one-dimensional writers draw the same symbols as ZXing's own writers. */
public class BarcodeWritersTest {

    @Test
    public void code93WithItsTwoCheckSymbols() throws Exception {
        // Width 0 lets each writer use its minimum width, so the two bit matrices can only match
        // if the symbols match.
        assertEquals(new com.google.zxing.oned.Code93Writer().encode("TAXI-93", BarcodeFormat.CODE_93, 0, 20),
                new Code93Writer().encode("TAXI-93", BarcodeFormat.CODE_93, 0, 20));
    }

    @Test
    public void upcAIsEan13WithALeadingZero() throws Exception {
        // An 11-digit UPC-A input must encode exactly as EAN-13 does with a 0 put in front.
        assertEquals(new EAN13Writer().encode("003600029145", BarcodeFormat.EAN_13, 120, 30),
                new UpcAWriter().encode("03600029145", BarcodeFormat.UPC_A, 120, 30));
    }

    @Test
    public void upcEExpandsToUpcA() {
        // In 0 123450 5, the last of the six digits is 0, so the manufacturer is 12 followed by
        // 000 and the product is 00345.
        assertEquals("012000003455", UpcEExpander.expandUpcE("01234505"));
        // In 123455 the final 5 (5 to 9) keeps 12345 as the manufacturer and gives 0000 followed
        // by 5 as the product.
        assertEquals("012345000058", UpcEExpander.expandUpcE("01234558"));
    }
}
