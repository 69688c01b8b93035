package com.velvera.ipmi;

import java.util.ArrayList;
import java.util.Arrays;

public class IPMISDRCommand extends IPMICommand {
    static final int NETFN_STORAGE = 0x0A << 2;
    static final int NETFN_SENSOR = 0x04 << 2;

    public IPMISDRCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

    public SDRInfo getSDRRepositoryInfoModal() {
        byte[] data = ipmiInterface.request(NETFN_STORAGE, 0x20);
        return data == null ? null : new SDRInfo(data);
    }

    /**
     * Follows the next record IDs from 0000h up to FFFFh, reading at most count records, and keeps
     * the full and compact sensor records.
     */
    public ArrayList<SDRRecord> getSDRs(int count) {
        byte[] reservation = ipmiInterface.request(NETFN_STORAGE, 0x22);
        if (reservation == null) {
            return null;
        }
        ArrayList<SDRRecord> records = new ArrayList<>();
        int id = 0;
        for (int i = 0; i < count && id != 0xFFFF; i++) {
            byte[] data = ipmiInterface.request(NETFN_STORAGE, 0x23,
                    reservation[0], reservation[1], (byte) id, (byte) (id >> 8), (byte) 0, (byte) 0xFF);
            if (data == null) {
                return null;
            }
            id = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
            if (data[5] == 1 || data[5] == 2) {
                records.add(new SDRRecord(Arrays.copyOfRange(data, 2, data.length)));
            }
        }
        return records;
    }

    /**
     * The reading byte, or 0xFF when no reading comes.
     */
    public byte getSensorReading(byte number) {
        byte[] data = getFullSensorValue(number);
        return data == null ? (byte) 0xFF : data[0];
    }

    /**
     * Get Sensor Reading's response data: reading, flags and state bytes; null on failure.
     */
    public byte[] getFullSensorValue(byte number) {
        return ipmiInterface.request(NETFN_SENSOR, 0x2D, number);
    }
}
