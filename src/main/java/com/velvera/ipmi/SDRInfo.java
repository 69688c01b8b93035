package com.velvera.ipmi;

/**
 * The answer to Get SDR Repository Info.
 */
public class SDRInfo {
    private final int recordCount;

    SDRInfo(byte[] data) {
        recordCount = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
    }

    public int getRecordCount() {
        return recordCount;
    }
}
