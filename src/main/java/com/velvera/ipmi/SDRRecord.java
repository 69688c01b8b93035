package com.velvera.ipmi;

/**
 * A full (01h) or compact (02h) sensor data record, with the sensor's latest reading.
 */
public class SDRRecord {
    public static final byte SENSOR_TYPE_TEMPERATURE = 0x01;
    public static final byte SENSOR_TYPE_INTRUSION = 0x05;
    public static final byte SENSOR_TYPE_POWER_SUPPLY = 0x08;
    public static final byte SENSOR_TYPE_TEXT_TEMPERATURE = (byte) 0xC0;
    /**
     * No sensor type: as a filter it selects both the power supply and the intrusion sensors.
     */
    public static final byte SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION = 0x7F;

    private final byte[] raw;
    private byte currentValue;
    private boolean isValueAvailable;

    SDRRecord(byte[] raw) {
        this.raw = raw;
    }

    public byte getSensorNumber() {
        return raw[7];
    }

    public byte getSensorType() {
        return raw[12];
    }

    public String getSensorName() {
        int typeLength = raw[3] == 1 ? 47 : 31;
        return new String(raw, typeLength + 1, raw[typeLength] & 0x1F);
    }

    public String getUnit() {
        switch (raw[21]) {
            case 1: return "degrees C";
            case 4: return "Volts";
            case 5: return "Amps";
            case 6: return "Watts";
            case 18: return "RPM";
            default: return "";
        }
    }

    /**
     * y = (M * x + B * 10^Bexp) * 10^Rexp, with M and B signed 10-bit and the exponents signed 4-bit.
     */
    public double calSensorReading(int x) {
        int m = ((raw[24] & 0xFF) | (raw[25] & 0xC0) << 2) << 22 >> 22;
        int b = ((raw[26] & 0xFF) | (raw[27] & 0xC0) << 2) << 22 >> 22;
        return (m * x + b * Math.pow(10, raw[29] << 28 >> 28)) * Math.pow(10, raw[29] >> 4);
    }

    public double getHiLimit() {
        return calSensorReading(raw[37] & 0xFF);
    }

    public double getLowLimit() {
        return calSensorReading(raw[40] & 0xFF);
    }

    public String doubleToString(double value) {
        return String.format("%.2f", value);
    }

    public void setCurrentValue(byte currentValue) {
        this.currentValue = currentValue;
    }

    public void setIsValueAvailable(boolean isValueAvailable) {
        this.isValueAvailable = isValueAvailable;
    }
}
