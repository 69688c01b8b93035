package com.velvera.ipmi;

public class SessionControllerFactory {
    /**
     * Logs in and hands the session's interface to the command; null when the BMC does not answer
     * or refuses the login.
     */
    public static ISessionController createSessionController(IPMIInterfaceConfig config, IPMICommand command) {
        ISessionController sessionController = IPMIVersion.getSessionController(config);
        IPMIInterface ipmiInterface = sessionController == null ? null : sessionController.startup(config);
        if (ipmiInterface == null) {
            return null;
        }
        command.setIPMIInterface(ipmiInterface);
        return sessionController;
    }
}
