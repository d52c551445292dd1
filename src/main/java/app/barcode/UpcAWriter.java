package app.barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

/**
 * Writes UPC-A by putting '0' in front of the contents and handing the result to ZXing's
 * EAN13Writer, since a UPC-A symbol is an EAN-13 symbol with a leading zero.
 */
public final class UpcAWriter implements Writer {

    private final EAN13Writer ean13Writer = new EAN13Writer();

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                               BarcodeFormat format,
                               int width,
                               int height,
                               Map hints) throws WriterException {
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }

        // No length or digit check happens here; the prefixed string and the hints go to
        // EAN13Writer unchanged.
        return ean13Writer.encode('0' + contents, BarcodeFormat.EAN_13, width, height, hints);
    }

}
