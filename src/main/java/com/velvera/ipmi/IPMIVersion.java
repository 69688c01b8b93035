package com.velvera.ipmi;

import java.net.SocketException;

public class IPMIVersion {
    /**
     * Asks the BMC for its channel authentication capabilities outside a session; null when
     * nothing answers.
     */
    public static ISessionController getSessionController(IPMIInterfaceConfig config) {
        try {
            IPMIInterface ipmiInterface = new IPMIInterface(config);
            if (ipmiInterface.request(IPMI15SessionController.NETFN_APP, 0x38, (byte) 0x0E, config.privilege) != null) {
                return new IPMI15SessionController(ipmiInterface);
            }
            ipmiInterface.close();
        } catch (SocketException e) {
            // An address that cannot be reached counts as no answer.
        }
        return null;
    }
}
