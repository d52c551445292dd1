/*
 * Checks the bytes of commands built by NfcRequest and the values given by a PDOL mapper: READ
 * RECORD packing, SELECT by file name with its length and Le, and tag 9F1A at two lengths.
 */
package ru.tinkoff.core.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NfcRequestTest {

    @Test
    public void readRecordPutsTheRecordInP1AndTheSfiInP2() throws Exception {
        // READ RECORD of record 1 in SFI 2: 00 B2 01 (2 << 3 | 4) Le=00
        assertArrayEquals(new byte[]{0x00, (byte) 0xB2, 0x01, 0x14, 0x00},
                NfcRequest.readRecord(1, 2).asBytes());
    }

    @Test
    public void selectByFileNameCarriesTheNameAndItsLength() {
        // 0E is the 14-byte length of the name, and the final 00 is the Le that withLength(0)
        // appends.
        assertEquals("00A404000E325041592E5359532E444446303100",
                NfcRequest.selectByFileName("2PAY.SYS.DDF01").withLength(0).toString());
    }

    @Test
    public void pdolValuesOnlyWhereTheLengthFits() {
        OptionsMapper mapper = new NonCheckedLegacyPdolMapper();
        assertArrayEquals(new byte[]{0x06, 0x43}, mapper.createValue("9F1A", 2));
        // With a length of 3, the mapper gives three zero bytes rather than the two-byte value
        // above.
        assertArrayEquals(new byte[3], mapper.createValue("9F1A", 3));
    }
}
