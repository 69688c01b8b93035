package com.velvera.ipmi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An IPMI v1.5 LAN channel to one BMC: each request goes over UDP in an RMCP packet with the session
 * header (auth type, sequence number, session ID and, when authenticated, the auth code).
 */
public class IPMIInterface {
    static final int TIMEOUT_MILLIS = 3000;

    private final DatagramSocket socket;
    byte authType;
    int sequence;
    int sessionId;
    byte[] authCode;
    private byte requestSequence;

    public IPMIInterface(IPMIInterfaceConfig config) throws SocketException {
        socket = new DatagramSocket();
        socket.connect(new InetSocketAddress(config.ip, config.port));
        socket.setSoTimeout(TIMEOUT_MILLIS);
    }

    /**
     * Returns the response, or null when none comes within the timeout.
     */
    public IPMIMessage send(IPMIMessage req) {
        requestSequence += 4;
        byte[] message = new byte[7 + req.data.length];
        message[0] = 0x20;
        message[1] = req.netFnLun;
        message[2] = checksum(message, 0, 2);
        message[3] = (byte) 0x81;
        message[4] = requestSequence;
        message[5] = req.command;
        System.arraycopy(req.data, 0, message, 6, req.data.length);
        message[message.length - 1] = checksum(message, 3, message.length - 1);

        ByteBuffer packet = ByteBuffer.allocate(30 + message.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.put(new byte[] {6, 0, (byte) 0xFF, 7, authType}).putInt(sequence).putInt(sessionId);
        if (authType != 0) {
            packet.put(authCode);
        }
        packet.put((byte) message.length).put(message);
        // Requests before the session is active carry sequence number 0.
        if (sequence != 0) {
            sequence++;
        }
        try {
            socket.send(new DatagramPacket(packet.array(), packet.position()));
            byte[] buffer = new byte[1024];
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            int start = buffer[4] == 0 ? 14 : 30;
            IPMIMessage res = new IPMIMessage();
            res.setCommandAndData(buffer[start + 1], buffer[start + 5],
                    Arrays.copyOfRange(buffer, start + 7, response.getLength() - 1));
            res.completionCode = buffer[start + 6];
            return res;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the response data, or null when no answer or a non-zero completion code comes.
     */
    public byte[] request(int netFnLun, int command, byte... data) {
        IPMIMessage req = new IPMIMessage();
        req.setCommandAndData((byte) netFnLun, (byte) command, data);
        IPMIMessage res = send(req);
        return res == null || res.completionCode != 0 ? null : res.data;
    }

    public void close() {
        socket.close();
    }

    static byte checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return (byte) -sum;
    }
}
