package com.velvera.ipmi;

public class IPMIInterfaceConfig {
    String ip;
    int port = 623;
    String userName;
    String password;
    byte privilege;

    /**
     * The config that the programs' main methods use: the BMC at the system properties ipmi.ip and
     * ipmi.port, logged in to as ADMIN/ADMIN with administrator privilege.
     */
    public static IPMIInterfaceConfig defaultConfig() {
        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(System.getProperty("ipmi.ip", "10.133.176.18"));
        config.setPort(Integer.getInteger("ipmi.port", 623));
        config.setUserName("ADMIN");
        config.setPassword("ADMIN");
        config.setPrivilege((byte) 0x4);
        return config;
    }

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
