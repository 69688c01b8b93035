package com.velvera.ipmi;

/**
 * One IPMI request or response. netFnLun is the network function shifted left by two with the LUN;
 * on a response, data holds the bytes after the completion code.
 */
public class IPMIMessage {
    public byte netFnLun;
    public byte command;
    public byte completionCode;
    public byte[] data;

    public void setCommandAndData(byte netFnLun, byte command, byte[] data) {
        this.netFnLun = netFnLun;
        this.command = command;
        this.data = data;
    }
}
