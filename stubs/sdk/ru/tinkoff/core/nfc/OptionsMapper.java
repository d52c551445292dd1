// Stand-in: a type of the payment SDK's NFC package that the first commit's copy of that package
// (src/main/java/ru/tinkoff/core/nfc) uses but does not hold; written from its callers.
package ru.tinkoff.core.nfc;

/**
 * Gives the value of a data field asked for by tag, len bytes long.
 */
public interface OptionsMapper {
    byte[] createValue(String key, int len);
}
