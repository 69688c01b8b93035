/*
 * Logs in to a BMC with a straight password and later ends the session, keeping the session state
 * on the shared IPMIInterface for all later requests. In startup, if any of its three requests
 * goes unanswered or is refused, the socket is closed and the result is null.
 */
package com.velvera.ipmi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An IPMI v1.5 LAN session with straight-password authentication (auth type 4).
 */
public class IPMI15SessionController implements ISessionController {
    static final byte AUTH_TYPE_PASSWORD = 4;
    static final int NETFN_APP = 0x06 << 2;

    private final IPMIInterface ipmiInterface;

    IPMI15SessionController(IPMIInterface ipmiInterface) {
        this.ipmiInterface = ipmiInterface;
    }

    public IPMIInterface startup(IPMIInterfaceConfig config) {
        // Padded with zeros or cut to the 16 bytes that the request carries after the auth type.
        byte[] user = Arrays.copyOf(config.userName.getBytes(), 16);
        byte[] challenge = ipmiInterface.request(NETFN_APP, 0x39, ByteBuffer.allocate(17).put(AUTH_TYPE_PASSWORD).put(user).array());
        if (challenge == null) {
            return fail();
        }
        ipmiInterface.authType = AUTH_TYPE_PASSWORD;
        ipmiInterface.authCode = Arrays.copyOf(config.password.getBytes(), 16);
        // Set before Activate Session so that request goes out under the temporary ID, with the
        // password as auth code.
        ipmiInterface.sessionId = littleEndian(challenge, 0);
        ByteBuffer activate = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        // The challenge sits after the 4-byte ID; the int is the first outbound sequence number,
        // 1.
        activate.put(AUTH_TYPE_PASSWORD).put(config.privilege).put(challenge, 4, 16).putInt(1);
        byte[] session = ipmiInterface.request(NETFN_APP, 0x3A, activate.array());
        if (session == null) {
            return fail();
        }
        ipmiInterface.sessionId = littleEndian(session, 1);
        // Once this is non-zero, send() counts it up on every request.
        ipmiInterface.sequence = littleEndian(session, 5);
        if (ipmiInterface.request(NETFN_APP, 0x3B, config.privilege) == null) {
            return fail();
        }
        return ipmiInterface;
    }

    public void closeSession() {
        byte[] id = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ipmiInterface.sessionId).array();
        ipmiInterface.request(NETFN_APP, 0x3C, id);
        ipmiInterface.close();
    }

    private IPMIInterface fail() {
        ipmiInterface.close();
        return null;
    }

    private static int littleEndian(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
