// BMC stand-in, not a BMC: the board's BMC is a device and is not rebuilt. This plain stand-in answers,
// over UDP on 127.0.0.1, the IPMI v1.5 LAN session commands and the commands the tool sends, from the
// "key hex-bytes" lines of its data file. Any other command gets completion code C1h (invalid command).
// Start: java stubs/BmcStandIn.java <port> <data file>
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class BmcStandIn {
    static final Map<String, byte[]> data = new HashMap<>();
    static final int[] located = new int[256];

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] keyAndHex = line.split(" ", 2);
            if (!line.startsWith("#") && keyAndHex.length == 2) {
                data.put(keyAndHex[0], HexFormat.of().parseHex(keyAndHex[1].replace(" ", "")));
            }
        }
        DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress());
        System.out.println("BMC stand-in listening on 127.0.0.1:" + args[0]);
        byte[] in = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(in, in.length);
            socket.receive(packet);
            int start = in[4] == 0 ? 14 : 30;
            // Straight-password authentication: the auth code is the password padded to 16 bytes.
            boolean authorized = in[4] == 0 || Arrays.equals(in, 13, 29, Arrays.copyOf(data.get("password"), 16), 0, 16);
            byte[] answer = authorized
                    ? answer((in[start + 1] & 0xFF) >> 2, in[start + 5] & 0xFF, Arrays.copyOfRange(in, start + 6, packet.getLength() - 1))
                    : new byte[] {(byte) 0xD4};
            byte[] out = new byte[21 + answer.length];
            System.arraycopy(in, 0, out, 0, 13);
            out[4] = 0;
            out[13] = (byte) (7 + answer.length);
            out[14] = (byte) 0x81;
            out[15] = (byte) (in[start + 1] + 4);
            out[16] = checksum(out, 14, 16);
            out[17] = 0x20;
            out[18] = in[start + 4];
            out[19] = in[start + 5];
            System.arraycopy(answer, 0, out, 20, answer.length);
            out[out.length - 1] = checksum(out, 17, out.length - 1);
            socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
        }
    }

    /** The completion code and the response data of one request. */
    static byte[] answer(int netFn, int command, byte[] req) {
        switch (netFn << 8 | command) {
            case 0x0638: // Get Channel Authentication Capabilities: straight password supported
                return new byte[] {0, 1, 0x10, 0x04, 0, 0, 0, 0, 0};
            case 0x0639: // Get Session Challenge: temporary session ID 1 and an all-zero challenge
                return Arrays.equals(req, 1, 17, Arrays.copyOf(data.get("user"), 16), 0, 16)
                        ? Arrays.copyOf(new byte[] {0, 1}, 21) : new byte[] {(byte) 0x81};
            case 0x063A: // Activate Session: session ID 2, inbound sequence number 1
                return new byte[] {0, 4, 2, 0, 0, 0, 1, 0, 0, 0, req[1]};
            case 0x063B: // Set Session Privilege Level
                return new byte[] {0, req[0]};
            case 0x063C: // Close Session
                return new byte[] {0};
            case 0x0601: // Get Device ID
                return ok(data.get("device"));
            case 0x0A20: { // Get SDR Repository Info
                long count = data.keySet().stream().filter(key -> key.startsWith("sdr")).count();
                return Arrays.copyOf(new byte[] {0, 0x51, (byte) count, (byte) (count >> 8)}, 15);
            }
            case 0x0A22: // Reserve SDR Repository
                return new byte[] {0, 1, 0};
            case 0x0A23: { // Get SDR: reservation, record ID, offset, bytes to read (FFh: all)
                int id = (req[2] & 0xFF) | (req[3] & 0xFF) << 8, offset = req[4] & 0xFF, count = req[5] & 0xFF;
                byte[] record = data.get("sdr" + id);
                if (record == null) {
                    return new byte[] {(byte) 0xCB};
                }
                int next = data.containsKey("sdr" + (id + 1)) ? id + 1 : 0xFFFF;
                int end = count == 0xFF ? record.length : Math.min(record.length, offset + count);
                byte[] answer = new byte[3 + end - offset];
                answer[1] = (byte) next;
                answer[2] = (byte) (next >> 8);
                System.arraycopy(record, offset, answer, 3, end - offset);
                return answer;
            }
            case 0x042D: { // Get Sensor Reading: no reading line means the sensor is not present
                byte[] reading = data.get("reading" + (req[0] & 0xFF));
                return reading == null ? new byte[] {(byte) 0xCB} : ok(reading);
            }
            case 0x3070: { // OEM NVMe AOC: {6Ch, 0 read or 1 write, AOC, slot, option}
                int aoc = req[2] & 0xFF, slot = req[3];
                if (req[0] != 0x6C || !data.containsKey("aoc" + aoc)) {
                    return new byte[] {(byte) 0xC9};
                }
                if (req[1] == 1) {
                    located[aoc] = req[4] != 0 ? located[aoc] | 1 << slot : located[aoc] & ~(1 << slot);
                    return new byte[] {0};
                }
                if (req[4] == 0) {
                    return ok(data.get("aoc" + aoc));
                }
                byte[] record = ok(data.getOrDefault("slot" + aoc + "." + slot, new byte[108]));
                record[2] = (byte) located[aoc];
                return record;
            }
            default:
                return new byte[] {(byte) 0xC1};
        }
    }

    static byte[] ok(byte[] data) {
        byte[] answer = new byte[data.length + 1];
        System.arraycopy(data, 0, answer, 1, data.length);
        return answer;
    }

    static byte checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return (byte) -sum;
    }
}
