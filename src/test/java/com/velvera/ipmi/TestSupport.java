package com.velvera.ipmi;

import org.junit.jupiter.api.function.Executable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class TestSupport {
    public static final int PORT = 16230;
    private static Process bmc;

    /**
     * Starts the BMC stand-in with its shipped data once for all tests, and points ipmi.ip and
     * ipmi.port at it.
     */
    public static synchronized void useStandIn() throws Exception {
        if (bmc == null) {
            bmc = startStandIn(PORT, "stubs/bmc.txt");
            // No test stops the shared process, so the shutdown hook kills it when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(bmc::destroy));
            System.setProperty("ipmi.ip", "127.0.0.1");
            System.setProperty("ipmi.port", String.valueOf(PORT));
        }
    }

    /**
     * Starts the BMC stand-in on 127.0.0.1 and waits until it listens.
     */
    public static Process startStandIn(int port, String dataFile) throws Exception {
        Process bmc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BmcStandIn.java",
                String.valueOf(port), dataFile).redirectErrorStream(true).start();
        // Blocks until the child prints its first line (stderr is merged in), which is taken as
        // the sign that it listens; if the child exits silently, readLine returns null and the
        // method returns anyway.
        new BufferedReader(new InputStreamReader(bmc.getInputStream())).readLine();
        return bmc;
    }

    public static IPMIInterfaceConfig config(int port, String password) {
        IPMIInterfaceConfig config = IPMIInterfaceConfig.defaultConfig();
        config.setIp("127.0.0.1");
        config.setPort(port);
        config.setPassword(password);
        return config;
    }

    public static String output(Executable program) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Only the program's own prints land in the buffer.
        System.setOut(new PrintStream(buffer));
        try {
            program.execute();
        } finally {
            // Restoring in finally keeps later output on the console even when the program throws,
            // in which case nothing is returned.
            System.setOut(out);
        }
        return buffer.toString();
    }
}
