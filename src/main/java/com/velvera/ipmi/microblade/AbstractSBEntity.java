/*
 * Base for microblade sensor entities. fromRaw keeps the given byte array in the package-visible
 * raw field, and subclasses render it with toFormatedString and report getSensorDisplayNumber.
 * toFormatedHeader gives them a shared two-line table header.
 */
package com.velvera.ipmi.microblade;

public abstract class AbstractSBEntity {

    public static final int SB_B1SA4F_LENGTH = 96;
    public static final int SB_B1DRI_LENGTH = 272;

    public static final int ID_SB_B1SA4F = 0x661;
    public static final int ID_SB_B1DRI = 0x846;

    byte[] raw;

    public void fromRaw(byte[] raw) {
        this.raw = raw;
    }

    public String toFormatedHeader() {
        // The second header line repeats this template with dashes of the same widths, underlining
        // each of the five columns.
        String formatTemplate = " %-15s | %-15s | %-12s | %-7s | %-7s \n";
        StringBuffer header = new StringBuffer();

        header.append(String.format(formatTemplate, "Status", "Name           ", "Reading", "Low CT", "High CT"));
        header.append(String.format(formatTemplate, "---------------", "---------------", "------------", "-------", "-------"));

        return header.toString();
    }

    public abstract String toFormatedString();
    public abstract int getSensorDisplayNumber();
}
