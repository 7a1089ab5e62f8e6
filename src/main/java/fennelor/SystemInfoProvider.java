package fennelor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Finds an id of this machine, once: the Windows MachineGuid (REG), else the hardware address of
 * the first network interface that has one (MAC), else an empty id (BIOS).
 */
public final class SystemInfoProvider {

    private static HardwareId hardwareId;

    private SystemInfoProvider() {
    }

    public static synchronized HardwareId getHardwareId() {
        if (hardwareId == null) {
            String value = OperatingSystem.isWindows() ? readMachineGuid() : null;
            if (value != null) {
                hardwareId = new HardwareId(value, HardwareId.Source.REG);
            } else {
                value = readMacAddress();
                hardwareId = (value != null) ? new HardwareId(value, HardwareId.Source.MAC) : new HardwareId("", HardwareId.Source.BIOS);
            }
        }
        return hardwareId;
    }

    private static String readMachineGuid() {
        try {
            final Process process = new ProcessBuilder("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid")
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final String[] parts = line.trim().split("\\s+");
                    if (parts.length == 3 && "MachineGuid".equals(parts[0])) {
                        return parts[2];
                    }
                }
            }
        } catch (final IOException e) {
            // no registry tool: the next source is tried
        }
        return null;
    }

    /**
     * The interface with the lowest index that is not a loopback and has a 6-byte address.
     */
    private static String readMacAddress() {
        NetworkInterface first = null;
        try {
            for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] mac = ni.getHardwareAddress();
                if (!ni.isLoopback() && mac != null && mac.length == 6 && (first == null || ni.getIndex() < first.getIndex())) {
                    first = ni;
                }
            }
            if (first != null) {
                final StringBuilder sb = new StringBuilder();
                for (final byte b : first.getHardwareAddress()) {
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (final SocketException e) {
            // no interfaces to read
        }
        return null;
    }
}
