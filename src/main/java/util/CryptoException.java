package util;

/**
 * A failed encryption step of the server protocol.
 */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
