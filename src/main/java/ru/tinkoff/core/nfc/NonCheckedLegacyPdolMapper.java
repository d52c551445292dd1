/*
 * Answers createValue with a fixed byte array for each known string key, falling back to zeros of
 * the requested length.
 */
package ru.tinkoff.core.nfc;

public class NonCheckedLegacyPdolMapper implements OptionsMapper {

    private byte[] legacyMapping(String key) {
        if ("9F66".equals(key)) {
            return new byte[]{(byte) 0xb6, 0x20, (byte) 0xc0, 0x00};
        }
        if ("9F02".equals(key)) {
            return new byte[]{0, 0, 0, 0, 0, 0x01};
        }
        if ("9F03".equals(key)) {
            return new byte[]{0, 0, 0, 0, 0, 0};
        }
        if ("9F1A".equals(key)) {
            return new byte[]{0x06, 0x43};
        }
        if ("95".equals(key)) {
            return new byte[]{0, 0, 0, 0, 0};
        }
        if ("5F2A".equals(key)) {
            return new byte[]{0x06, 0x43};
        }
        if ("9A".equals(key)) {
            return new byte[]{0, 0, 0};
        }
        if ("9C".equals(key)) {
            return new byte[]{0};
        }
        if ("9F37".equals(key)) {
            return new byte[]{(byte) 0xe4, (byte) 0xec, (byte) 0x9e, 0x52};
        }
        // Unknown keys get an empty array, so createValue falls back to zeros for them.
        return new byte[]{};
    }

    @Override
    public byte[] createValue(String key, int len) {
        byte[] v = legacyMapping(key);
        // The stored value is used only when its size equals len; e.g. "9C" with len 1 returns
        // {0}, but with len 2 returns two zero bytes.
        if (v.length == len) {
            return v;
        }
        return new byte[len];
    }

}
