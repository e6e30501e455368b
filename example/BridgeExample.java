/*
 * Drives the adapter against the simulated bridge device as a host would: it sets the target
 * address and bit rate, writes four bytes from register 0, rewinds to register 0 with a no-stop
 * write and reads the bytes back, printing each return value.
 */
import calvaRo.MCPUSBI2CBridgeAdapter;

import java.util.Arrays;

import standin.BridgeDevice;

/**
 * Plays the host's part: links the adapter to the stand-in bridge device, writes a few bytes to
 * the target and reads them back.
 */
public class BridgeExample {
    public static void main(String[] args) throws Exception {
        MCPUSBI2CBridgeAdapter adapter = new MCPUSBI2CBridgeAdapter();
        adapter.setLowerLevelCommunicationsInterface(new BridgeDevice(0x50));
        adapter.setI2CAddress((byte) 0x50);
        System.out.println("setBitrate(100000): " + adapter.setBitrate(100000));

        byte[] written = {0x11, 0x22, 0x33, 0x44};
        byte[] packet = new byte[written.length + 1];
        packet[0] = 0x00; // register
        System.arraycopy(written, 0, packet, 1, written.length);
        System.out.println("WriteI2cData: " + adapter.WriteI2cData(packet, 1000) + ", wrote " + Arrays.toString(written));

        // The device takes the first payload byte as its register pointer, so this one-byte write
        // only moves the pointer back to 0.
        System.out.println("WriteI2cDataNoStop: " + adapter.WriteI2cDataNoStop(new byte[] {0x00}, 1000));
        byte[] readBack = new byte[written.length];
        System.out.println("RepeatReadI2cData: " + adapter.RepeatReadI2cData(readBack, 1000) + ", read " + Arrays.toString(readBack));

        // The pointer now stands after the four bytes read back, so this read continues at
        // registers 4 and 5, which were never written and print as zeros.
        byte[] readOn = new byte[2];
        System.out.println("ReadI2cData: " + adapter.ReadI2cData(readOn, 1000) + ", read " + Arrays.toString(readOn));
        System.out.println("read back equals written: " + Arrays.equals(written, readBack));
    }
}
