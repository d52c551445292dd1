package app.barcode;

import java.util.Map;

import codes.SymbolFormat;
import codes.SymbolWriter;
import matrix.ModuleMatrix;

public final class UpcAWriter implements SymbolWriter {

    private final Ean13BarcodeWriter ean13Writer = new Ean13BarcodeWriter();

    @Override
    public ModuleMatrix encode(String contents,
                               SymbolFormat format,
                               int width,
                               int height,
                               Map hints) {
        if (format != SymbolFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }

        // A UPC-A code is encoded as EAN-13 with a leading '0', so contents gets 13 characters and
        // an EAN_13 format.
        return ean13Writer.encode('0' + contents, SymbolFormat.EAN_13, width, height, hints);
    }

}
