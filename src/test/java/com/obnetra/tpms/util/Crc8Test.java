/*
 * Checks Crc8 against the usual CRC-8 check value, 0xF4 for the ASCII digits 123456789, and
 * against a 12-byte hex frame whose CRC is 0x21.
 */
package com.obnetra.tpms.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Crc8Test {

    @Test
    public void computesCrc8WithPolynomial07() {
        Crc8 crc = new Crc8();
        crc.update("123456789".getBytes());
        assertEquals(0xF4, crc.getCrc());

        Crc8 frame = new Crc8();
        frame.update(HexUtils.hexToBytes("550000061A2B007800487802"));
        assertEquals(0x21, frame.getCrc());
    }
}
