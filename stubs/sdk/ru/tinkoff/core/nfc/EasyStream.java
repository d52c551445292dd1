// Stand-in: a type of the payment SDK's NFC package that the first commit's copy of that package
// (src/main/java/ru/tinkoff/core/nfc) uses but does not hold; written from its callers.
package ru.tinkoff.core.nfc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Byte buffer for a command: an int is written as four bytes, highest first, a byte as one.
 */
public class EasyStream {

    private final ByteArrayOutputStream bytes;
    private final DataOutputStream out;

    public EasyStream(int size) {
        bytes = new ByteArrayOutputStream(size);
        out = new DataOutputStream(bytes);
    }

    public void write(int value) throws IOException {
        out.writeInt(value);
    }

    public void write(byte value) throws IOException {
        out.writeByte(value);
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    public void close() throws IOException {
        out.close();
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
