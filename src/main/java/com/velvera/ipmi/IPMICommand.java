/*
 * Base for commands sharing one IPMIInterface, which setIPMIInterface replaces after login.
 */
package com.velvera.ipmi;

public class IPMICommand {
    protected IPMIInterface ipmiInterface;

    public IPMICommand(IPMIInterface interface1) {
        ipmiInterface = interface1;
    }

    public void setIPMIInterface(IPMIInterface interface1) {
        ipmiInterface = interface1;
    }
}
