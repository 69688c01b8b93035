package com.velvera.ipmi;

public class ByteUtility {
    /**
     * Each byte as two hex digits followed by a space.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b));
        }
        return hex.toString();
    }
}
