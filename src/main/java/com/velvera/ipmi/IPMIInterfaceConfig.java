/*
 * Connection and login settings for one BMC; the session code reads the fields directly, and the
 * port defaults to 623, the RMCP port.
 */
package com.velvera.ipmi;

public class IPMIInterfaceConfig {
    String ip;
    int port = 623;
    String userName;
    String password;
    /**
     * The privilege level asked for at login.
     */
    byte privilege;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrivilege(byte privilege) {
        this.privilege = privilege;
    }
}
