/*
 * Base for IPMI command groups, holding the interface that their requests go through.
 */
package com.velvera.ipmi;

public class IPMICommand {
    protected IPMIInterface ipmiInterface;

    public IPMICommand(IPMIInterface ipmiInterface) {
        this.ipmiInterface = ipmiInterface;
    }

    public void setIPMIInterface(IPMIInterface ipmiInterface) {
        this.ipmiInterface = ipmiInterface;
    }
}
