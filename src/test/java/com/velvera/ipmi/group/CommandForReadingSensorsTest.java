/*
 * Runs CommandForReadingSensors end to end against the stubbed BMC and checks the printed sensor
 * table, the sensor-type filters, the SDR records cached on Host, the OSA power-supply reading,
 * and the messages for failed record fetch, connection and login. Tests needing changed data or no
 * BMC at all use their own ports above PORT, so the shared process is left as it is.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.TestSupport;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandForReadingSensorsTest {
    /**
     * Expected lines for the shipped stub data; they must match exactly, including tabs, trailing
     * spaces and the '?' value.
     */
    static final String CPU = "CPU Temp \tvalue = 40.00(degrees C) \t Low = 5.00 \t Hi = 80.00\n";
    static final String VOLTAGE = "12V \tvalue = 12.00(Volts) \t Low = 10.80 \t Hi = 13.01\n";
    static final String FAN = "FAN1 \tvalue = ?(RPM) \t Low = 500.00 \t Hi = 20000.00\n";
    static final String DISCRETE = "Chassis OK \nPower Supply OK !\n";

    @BeforeAll
    static void useStandIn() throws Exception {
        TestSupport.useStandIn();
    }

    static String main(String... args) throws Throwable {
        return TestSupport.output(() -> CommandForReadingSensors.main(args));
    }

    /**
     * Starts the stand-in on port with a copy of its data in which from is replaced by to.
     */
    static Process standIn(int port, String from, String to) throws Exception {
        Path data = Files.createTempFile("bmc", ".txt");
        // Each call writes a fresh temp file; a replacement that matches nothing leaves the data
        // unchanged.
        Files.writeString(data, Files.readString(Path.of("stubs/bmc.txt")).replace(from, to));
        return TestSupport.startStandIn(port, data.toString());
    }

    @Test
    void mainPrintsEverySensor() throws Throwable {
        // With no arguments every sensor is printed, framed by one blank line before and one
        // after.
        assertEquals("\n" + CPU + VOLTAGE + FAN + DISCRETE + "\n", main());
    }

    @Test
    void filtersSelectTheirSensorTypes() throws Throwable {
        // A sensor-type argument narrows the output: 0x01 leaves only the CPU line and 0x7F only
        // the two discrete lines.
        assertEquals("\n" + CPU + "\n", main("0x01"));
        assertEquals("\n" + DISCRETE + "\n", main("0x7F"));
    }

    @Test
    void secondExecuteUsesTheCachedRecords() {
        Host host = new Host(TestSupport.config(TestSupport.PORT, "ADMIN"));
        CommandForReadingSensors command = new CommandForReadingSensors();
        Result first = command.execute(host);
        // Captured between runs so that assertSame can show the second execute kept the very same
        // records object on the Host.
        Object records = host.sdrRecords;
        Result second = command.execute(host);
        assertTrue(first.booleanResult && second.booleanResult);
        assertEquals(first.description, second.description);
        assertSame(records, host.sdrRecords);
    }

    @Test
    void osaBoardReadsThePowerSupplyFailureBit() throws Exception {
        // The edited data makes the board count as OSA, so the power supply line must read Failed
        // instead of OK.
        Process osa = standIn(TestSupport.PORT + 1, " 1010 ", " 550A ");
        try {
            Result result = new CommandForReadingSensors().execute(new Host(TestSupport.config(TestSupport.PORT + 1, "ADMIN")));
            assertTrue(result.description.endsWith(FAN + "Chassis OK \nPower Supply Failed !\n"), result.description);
        } finally {
            osa.destroy();
        }
    }

    @Test
    void failedRecordFetchIsNotCached() throws Exception {
        // The edited data makes the record fetch fail, as the expected message shows.
        Process noRecords = standIn(TestSupport.PORT + 2, "sdr0 ", "#sdr0 ");
        try {
            Host host = new Host(TestSupport.config(TestSupport.PORT + 2, "ADMIN"));
            // A second run on the same Host must give the same fetch error, which shows no failed
            // result was stored.
            for (int run = 0; run < 2; run++) {
                Result result = new CommandForReadingSensors().execute(host);
                assertEquals("Cannot execute get SDR Records command", result.description);
            }
        } finally {
            noRecords.destroy();
        }
    }

    @Test
    void failedConnectionOrLoginIsReported() {
        // Nothing is started on PORT + 9, so connecting fails, while the wrong password against
        // the shared process fails at login; both results must be false.
        Result noBmc = new CommandForReadingSensors().execute(new Host(TestSupport.config(TestSupport.PORT + 9, "ADMIN")));
        assertEquals("Cannot connect to the host", noBmc.description);
        Result refused = new CommandForReadingSensors().execute(new Host(TestSupport.config(TestSupport.PORT, "WRONG")));
        assertEquals("Cannot login to 127.0.0.1", refused.description);
        assertTrue(!noBmc.booleanResult && !refused.booleanResult);
    }
}
