/*
 * Checks the adapter over two kinds of link: the simulated bridge device, for real register writes
 * and reads, and CountingLink, whose scripted replies give busy, short, empty and not-ready
 * answers. Each test builds its adapter through adapterOn, then checks return values, exact
 * IOException messages and how many packets reached the link, which shows when the adapter
 * retries, gives up or refuses before sending.
 */
package calvaRo;

import com.microchip.scf.CommunicationsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.UnaryOperator;

import org.junit.Test;

import standin.BridgeDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class MCPUSBI2CBridgeAdapterTest {
    private static final int TARGET = 0x50;

    private static MCPUSBI2CBridgeAdapter adapterOn(CommunicationsInterface link) {
        MCPUSBI2CBridgeAdapter adapter = new MCPUSBI2CBridgeAdapter();
        adapter.setLowerLevelCommunicationsInterface(link);
        adapter.setI2CAddress((byte) TARGET);
        return adapter;
    }

    /**
     * A link written for these tests: counts the packets sent and answers each through replies.
     */
    private static class CountingLink implements CommunicationsInterface {
        /**
         * replies turns each outgoing packet into the reply that the next read returns; pending
         * starts empty, so a read before any write returns 0 bytes.
         */
        final UnaryOperator<byte[]> replies;
        int packets;
        byte[] pending = new byte[0];

        CountingLink(UnaryOperator<byte[]> replies) {
            this.replies = replies;
        }

        @Override
        public OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    // Single-byte writes throw, so these tests pass only if the adapter sends each
                    // packet with one array write, which is also what packets counts.
                    throw new UnsupportedOperationException();
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    packets++;
                    pending = replies.apply(b);
                }
            };
        }

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read(byte[] b, int off, int len) {
                    // The whole pending reply is copied and its length returned, so an empty reply
                    // reads as 0 bytes rather than as end of stream.
                    System.arraycopy(pending, 0, b, off, pending.length);
                    return pending.length;
                }
            };
        }
    }

    /** A full reply that echoes the command, with the given byte 1. */
    private static byte[] echo(byte[] packet, int status) {
        byte[] reply = new byte[64];
        reply[0] = packet[0];
        reply[1] = (byte) status;
        return reply;
    }

    private static void assertFailsWith(String message, ThrowingCall call) {
        try {
            call.run();
            // fail throws AssertionError, not IOException, so the catch below does not swallow a
            // call that succeeds.
            fail("expected IOException: " + message);
        } catch (IOException ex) {
            assertEquals(message, ex.getMessage());
        }
    }

    private interface ThrowingCall {
        void run() throws IOException;
    }

    @Test
    public void writeThenReadBack() throws IOException {
        MCPUSBI2CBridgeAdapter adapter = adapterOn(new BridgeDevice(TARGET));
        // The first byte 0x10 sets the device's pointer, and 1 to 5 are stored at 0x10 to 0x14.
        assertEquals(0, adapter.WriteI2cData(new byte[] {0x10, 1, 2, 3, 4, 5}, 100));

        // This rewinds the pointer to 0x10, so three bytes read 1, 2, 3 and leave it at 0x13,
        // where the plain read below picks up 4 and 5.
        assertEquals(0, adapter.WriteI2cDataNoStop(new byte[] {0x10}, 100));
        byte[] readBack = new byte[3];
        assertEquals(3, adapter.RepeatReadI2cData(readBack, 100));
        assertArrayEquals(new byte[] {1, 2, 3}, readBack);

        byte[] readOn = new byte[2];
        assertEquals(2, adapter.ReadI2cData(readOn, 100));
        assertArrayEquals(new byte[] {4, 5}, readOn);
    }

    @Test
    public void setBitrateSetsTheDivider() throws IOException {
        BridgeDevice device = new BridgeDevice(TARGET);
        assertEquals(0, adapterOn(device).setBitrate(100000));
        assertEquals(117, device.getBitrateDivider());
    }

    @Test
    public void stopSendsTheCancelAndEndsInIOException() {
        MCPUSBI2CBridgeAdapter adapter = adapterOn(new BridgeDevice(TARGET));
        assertFailsWith("StopXfer Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.",
                () -> adapter.StopI2cDataTransfer(100));
    }

    @Test
    public void overLongBufferIsRefusedBeforeAnyPacket() {
        CountingLink link = new CountingLink(packet -> echo(packet, 0));
        MCPUSBI2CBridgeAdapter adapter = adapterOn(link);
        // 61 bytes is one more than the 60 allowed per transaction in either direction.
        assertFailsWith("Data buffer overflow detected. Maximum 60 bytes of data writes in one transaction",
                () -> adapter.WriteI2cData(new byte[61], 100));
        assertFailsWith("Data buffer overflow. Maximum 60 bytes of data reads in one transaction",
                () -> adapter.ReadI2cData(new byte[61], 100));
        // No packet reached the link, so both limits are checked before anything is sent.
        assertEquals(0, link.packets);
    }

    @Test
    public void unansweredAddressIsCancelledAndTheNextTransferWorks() throws IOException {
        MCPUSBI2CBridgeAdapter adapter = adapterOn(new BridgeDevice(TARGET));
        // The device does not answer TARGET + 1 and sets its engine state to
        // I2CM_SM_WRADDRL_NACK_STOP.
        adapter.setI2CAddress((byte) (TARGET + 1));
        assertFailsWith("StopXfer Transaction Succeeded. Device state reset. Read/Write transaction failed. Please retry.",
                () -> adapter.WriteI2cData(new byte[] {0x00, 7}, 100));

        adapter.setI2CAddress((byte) TARGET);
        // The device clears that state only on a status packet whose byte 2 is 0x10, so this write
        // succeeds only because the failed one sent that cancel.
        assertEquals(0, adapter.WriteI2cData(new byte[] {0x00, 7}, 100));
    }

    @Test
    public void busyOrShortRepliesAreRetriedAndDisconnectIsNot() {
        CountingLink busy = new CountingLink(packet -> echo(packet, 1));
        assertFailsWith("WriteI2CData Transaction Failed", () -> adapterOn(busy).WriteI2cData(new byte[] {0}, 100));
        // Status 1 in byte 1 leads to five packets in all before the write fails; a ten-byte reply
        // below is handled the same way.
        assertEquals(5, busy.packets);

        CountingLink shortReply = new CountingLink(packet -> Arrays.copyOf(echo(packet, 0), 10));
        assertFailsWith("WriteI2CData Transaction Failed", () -> adapterOn(shortReply).WriteI2cData(new byte[] {0}, 100));
        assertEquals(5, shortReply.packets);

        CountingLink disconnected = new CountingLink(packet -> new byte[0]);
        assertFailsWith("Device Disconnected", () -> adapterOn(disconnected).WriteI2cData(new byte[] {0}, 100));
        // An empty reply ends the write after the first packet, with no retry.
        assertEquals(1, disconnected.packets);
    }

    @Test
    public void fetchWithNothingToGiveIsRetried() throws IOException {
        // A one-element array lets the lambda count fetches, since captured locals must be
        // effectively final.
        int[] fetches = {0};
        CountingLink link = new CountingLink(packet -> {
            byte[] reply = echo(packet, 0);
            if (packet[0] == 0x40) {
                // The first get-data reply carries 0x7F in byte 3, the device's mark for nothing
                // set aside; the second reports one byte, 9, in byte 4.
                reply[3] = (byte) (fetches[0]++ == 0 ? 0x7F : 1);
                reply[4] = 9;
            }
            return reply;
        });
        byte[] data = new byte[1];
        assertEquals(1, adapterOn(link).ReadI2cData(data, 100));
        assertArrayEquals(new byte[] {9}, data);
        // Three packets: the read command and two get-data requests, the first of which had
        // nothing to give.
        assertEquals(3, link.packets);
    }
}
