/*
 * Runs two eva programs and checks their exact output: the BlowFish cipher text and decrypted
 * line, and a host name lookup in a separate JVM.
 */
package com.velvera.ipmi.eva;

import com.velvera.ipmi.TestSupport;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EvaProgramsTest {
    @Test
    void blowFishPrintsTheCipherTextThenTheDecryptedBlocks() throws Throwable {
        String[] lines = TestSupport.output(() -> BlowFishTest.main(new String[0])).split("\n");
        // With the all-zero key, each all-zero block enciphers to the known 4E F9 97 45 61 98 DD 78.
        assertEquals("size = 32, CC 9F 34 73 01 6E C2 21 " + "4E F9 97 45 61 98 DD 78 ".repeat(3), lines[0]);
        assertEquals(2, lines.length);
        // The second line holds the decrypted blocks, whose zero bytes must survive.
        assertTrue(lines[1].contains("\0"), "zero bytes are kept");
    }

    @Test
    void domainNameResolvesThroughTheHostsFile() throws IOException {
        // A new JVM lets jdk.net.hosts.file be set at launch, so the lookup goes through
        // stubs/hosts instead of DNS.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=stubs/hosts",
                "-cp", "target/classes", DomainNameTest.class.getName()).start();
        assertEquals("servicexxx=127.0.0.1\n", new String(program.getInputStream().readAllBytes()));
    }
}
