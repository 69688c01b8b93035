package com.velvera.ipmi;

public interface ISessionController {
    /**
     * Logs in and returns the session's interface, or null when the login fails.
     */
    IPMIInterface startup(IPMIInterfaceConfig config);

    void closeSession();
}
