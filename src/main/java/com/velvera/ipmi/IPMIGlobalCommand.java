package com.velvera.ipmi;

public class IPMIGlobalCommand extends IPMICommand {
    /**
     * The product ID that Get Device ID reports on boards of the OSA kind.
     */
    public static final int OSA_PRODUCT_ID = 0x0A55;

    public IPMIGlobalCommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }

    public boolean isOSA() {
        byte[] data = ipmiInterface.request(IPMI15SessionController.NETFN_APP, 0x01);
        return data != null && ((data[9] & 0xFF) | (data[10] & 0xFF) << 8) == OSA_PRODUCT_ID;
    }
}
