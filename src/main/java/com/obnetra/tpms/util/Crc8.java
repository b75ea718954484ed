/*
 * Accumulates a CRC-8 across successive update calls, starting from zero with no final XOR; getCrc
 * reads the running value.
 */
package com.obnetra.tpms.util;

/**
 * @Description CRC-8校验（多项式0x107）
 */
public class Crc8 {
    private int crc = 0;

    public Crc8() {
    }

    public long getCrc() {
        return crc & 0xFF;
    }

    public void update(byte[] buffer) {
        for (int j = 0; j < buffer.length; j++) {
            // Sign-extended bytes and bits shifted past bit 7 only touch the upper bits. Those
            // never reach the low eight and are masked off below.
            this.crc ^= buffer[j];
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x80) != 0) {
                    crc = (((this.crc << 1) ^ 0x107));
                } else {
                    crc <<= 1;
                }
            }
        }
        this.crc &= 0xFF;
    }
}
