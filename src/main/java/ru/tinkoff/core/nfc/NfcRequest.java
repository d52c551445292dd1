/*
 * Builds smart-card command bytes: a four-byte header packed into one int, an optional
 * length-prefixed data block and an optional trailing expected-length byte. Factories or the
 * constructor set the fields, withLength sets the trailing byte, and asBytes writes them in that
 * order.
 */
package ru.tinkoff.core.nfc;

import java.io.IOException;

public class NfcRequest {

    /**
     * Header bytes are packed from bits 24-31 down to bits 0-7; factories that assign a three-byte
     * value leave the top byte zero.
     */
    int request;
    byte[] data;
    /**
     * -1 means no trailing length byte is written.
     */
    int length = -1;

    protected NfcRequest() {
        this.request = 0;
    }

    public static NfcRequest selectByFileName(String fileName) {
        return selectByFileName(fileName.getBytes());
    }

    public NfcRequest(byte spec, byte method, byte p0,
                      byte p1) {
        request = (spec & 0xff) << 24 | 0x00 |
                (method & 0xff) << 16 |
                (p0 & 0xff) << 8 |
                (p1 & 0xff);
    }

    public static NfcRequest selectByFileName(byte[] data) {
        NfcRequest request = new NfcRequest();
        request.request = 0xA40400;
        request.data = data;
        return request;
    }

    public static NfcRequest getProcessingOptions(byte[] data) {
        NfcRequest request = new NfcRequest();
        request.request = 0x80A80000;
        request.data = data;
        return request;
    }

    public static NfcRequest readRecord(int recNumber, int sfi) {
        NfcRequest request = new NfcRequest();
        // E.g. recNumber 1, sfi 2 gives 0xB20104, then 2<<3 = 0x10 ORed in gives 0xB20114; sfi
        // must stay below 32 for its shift to stay within the low byte.
        request.request = 0xB2 << 16 | (recNumber & 0xff) << 8 | 4;
        request.request = ((sfi & 0xff) << 3) | request.request;
        request.length = 0;
        return request;
    }

    public byte[] asBytes() throws IOException {
        int header = 4;
        // Sized on the assumption that the int header takes four bytes, plus a prefix byte and the
        // data, plus one byte when length is set.
        int size = (data == null ? 0 : data.length + 1) + header + ((length >= 0) ? 1 : 0);
        EasyStream out = new EasyStream(size);
        try {
            out.write(request);
            if (data != null) {
                // The prefix is a single byte, so data is limited to 255 bytes.
                out.write((byte) data.length);
                out.write(data);
            }
            if (length != -1) {
                out.write((byte) (length & 0xff));
            }
        } finally {
            out.close();
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        try {
            return Bytes.printHexBinary(asBytes());
        } catch (IOException e) {
            /* ignore */
        }
        return "NfcRequest malformed, req code: " + request
                + ", data: " + Bytes.printHexBinary(data)
                + ", length=" + length;
    }

    public NfcRequest withLength(int len) {
        this.length = len;
        return this;
    }

}
