/*
 * Turns an IPMI completion code byte into text: C0h to D5h index a fixed table, FFh has its own
 * text, and any other code comes back as two hex digits plus h.
 */
package com.velvera.ipmi;

public class GlobalDefine {
    // The IPMI generic completion codes C0h to D5h, in order.
    private static final String[] COMPLETION_CODES = {
            "Node busy",
            "Invalid command",
            "Command invalid for given LUN",
            "Timeout while processing command",
            "Out of space",
            "Reservation canceled or invalid reservation ID",
            "Request data truncated",
            "Request data length invalid",
            "Request data field length limit exceeded",
            "Parameter out of range",
            "Cannot return number of requested data bytes",
            "Requested sensor, data, or record not present",
            "Invalid data field in request",
            "Command illegal for specified sensor or record type",
            "Command response could not be provided",
            "Cannot execute duplicated request",
            "SDR repository in update mode",
            "Device in firmware update mode",
            "BMC initialization in progress",
            "Destination unavailable",
            "Insufficient privilege level",
            "Command not supported in present state"
    };

    public static String getCompletionCodeString(byte code) {
        // Masking makes the byte unsigned, so C9h gives 201 - 192 = 9, "Parameter out of range",
        // and a code under C0h gives a negative index.
        int index = (code & 0xFF) - 0xC0;
        if (index >= 0 && index < COMPLETION_CODES.length) {
            return COMPLETION_CODES[index];
        }
        // %02X prints a negative byte as unsigned, so 81h becomes "81h".
        return code == (byte) 0xFF ? "Unspecified error" : String.format("%02Xh", code);
    }
}
