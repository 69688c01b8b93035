/*
 * Tests the NVMe card commands against the local BMC process: main's printed report, locating a
 * drive slot, the error for a card that isn't there, and logins that are refused or get no answer.
 */
package com.velvera.ipmi;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IPMINVMECommandTest {
    @BeforeAll
    static void useStandIn() throws Exception {
        TestSupport.useStandIn();
    }

    /**
     * One report row: item left-aligned in 30 columns, value right-aligned in 25.
     */
    static String row(String item, String value) {
        return String.format(" %-30s | %25s \n", item, value);
    }

    @Test
    void mainPrintsThePresentCardAndItsDrives() throws Throwable {
        String out = TestSupport.output(() -> IPMINVMECommand.main(new String[0]));
        assertTrue(out.startsWith("[AOC Number:0] [Firmware Info:AOC FW 1.2]\n"), out);
        assertTrue(out.contains(row("Slot", "0") + row("Located", "No") + row("Temperature", "38 C")
                + row("Class Code", "01 08 02") + row("ID", "AB 12") + row("Serial Number", "NV0A000000001")
                + row("Model Number", "NVMe SSD 960GB") + row("Port0 Max Link Speed", "8.0 GT/s")
                + row("Port0 Max Link Width", "x4") + row("Port1 Max Link Speed", "8.0 GT/s")
                + row("Port1 Max Link Width", "x2") + row("Init power requirement", "9 Watts")
                + row("Max  power requirement", "25 Watts")), out);
        assertTrue(out.contains(row("Slot", "1") + row("Located", "No") + row("Temperature", "45 C")), out);
        assertTrue(out.contains(row("Model Number", "NVMe SSD 1.92TB") + row("Port0 Max Link Speed", "5.0 GT/s")
                + row("Port0 Max Link Width", "x8") + row("Port1 Max Link Speed", "2.5 GT/s")), out);
        // Expects "Item" to appear exactly twice in the report.
        assertEquals(2, out.split("Item").length - 1, out);
    }

    @Test
    void setLocateMarksTheDriveAndRefusesAMissingCard() throws Exception {
        IPMINVMECommand command = new IPMINVMECommand(null);
        ISessionController session = SessionControllerFactory.createSessionController(TestSupport.config(TestSupport.PORT, "ADMIN"), command);
        assertNotNull(session);
        try {
            // Turning on slot 1 of card 0 must show in the card read back, while slot 0 stays
            // unlocated.
            command.setLocate((byte) 0, (byte) 1, (byte) 1);
            String card = command.getAll().get(0).toString();
            assertTrue(card.contains(row("Slot", "0") + row("Located", "No")), card);
            assertTrue(card.contains(row("Slot", "1") + row("Located", "Yes")), card);
            // Turning it off again matters because the BMC process keeps its located bits for its
            // whole life and other tests expect No.
            command.setLocate((byte) 0, (byte) 1, (byte) 0);
            // The BMC answers C9h for a card with no data, so the message is that code's text.
            IPMIException missing = assertThrows(IPMIException.class, () -> command.setLocate((byte) 5, (byte) 0, (byte) 1));
            assertEquals("Parameter out of range", missing.getMessage());
        } finally {
            session.closeSession();
        }
    }

    @Test
    void loginIsRefusedWithAWrongPasswordOrNoBmc() {
        long start = System.nanoTime();
        // The challenge goes out without authentication and succeeds, but Activate Session carries
        // the wrong password and gets D4h.
        assertNull(SessionControllerFactory.createSessionController(TestSupport.config(TestSupport.PORT, "WRONG"), new IPMINVMECommand(null)));
        // Nothing listens on PORT + 9, so the capability request times out.
        assertNull(IPMIVersion.getSessionController(TestSupport.config(TestSupport.PORT + 9, "ADMIN")));
        // The unanswered request waits out the 3-second socket timeout, well within this
        // ten-second bound.
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
    }
}
