package standin;

import com.microchip.scf.CommunicationsInterface;

import java.io.InputStream;
import java.io.OutputStream;

import valnoRex.I2CMasterStateCodes;

/*******************************************************************************
 * Stand-in for the USB-to-I2C bridge device and one I2C target behind it: a
 * small EEPROM-like target with 256 bytes of memory and a register pointer.
 *
 * Each 64-byte packet written to the OutputStream is answered with one 64-byte
 * reply, computed from the packet, which the next read of the InputStream
 * copies out. An address that is not the target's own is not answered: the
 * engine state becomes I2CM_SM_WRADDRL_NACK_STOP until a cancel.
 ******************************************************************************/
public class BridgeDevice implements CommunicationsInterface {
    private final int address;
    private final byte[] memory = new byte[256];
    private int pointer;
    private byte engineState;
    private byte[] setAside;
    private int bitrateDivider;

    private final byte[] packet = new byte[64];
    private int packetLength;
    private byte[] reply = new byte[0];
    private int replyPosition;

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) {
            packet[packetLength++] = (byte) b;
            if (packetLength == 64) {
                reply = answer(packet);
                replyPosition = 0;
                packetLength = 0;
            }
        }
    };

    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() {
            return replyPosition < reply.length ? reply[replyPosition++] & 0xFF : -1;
        }
    };

    /**
     * The target answers at the given 7-bit address.
     */
    public BridgeDevice(int address) {
        this.address = address;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * The divider last sent with a set-parameters packet.
     */
    public int getBitrateDivider() {
        return bitrateDivider;
    }

    private byte[] answer(byte[] command) {
        byte[] response = new byte[64];
        response[0] = command[0];
        int length = command[1] & 0xFF;
        switch (command[0] & 0xFF) {
            case 0x90:
            case 0x94:
                // Write: the first payload byte sets the pointer, the rest are stored from there.
                if (addressed(command) && length > 0) {
                    pointer = command[4] & 0xFF;
                    for (int i = 1; i < length; i++) {
                        memory[pointer] = command[4 + i];
                        pointer = (pointer + 1) & 0xFF;
                    }
                }
                response[2] = engineState;
                break;
            case 0x91:
            case 0x93:
                // Read: the bytes from the pointer on are set aside for the next get data.
                if (addressed(command)) {
                    setAside = new byte[length];
                    for (int i = 0; i < length; i++) {
                        setAside[i] = memory[pointer];
                        pointer = (pointer + 1) & 0xFF;
                    }
                }
                response[2] = engineState;
                break;
            case 0x40:
                response[2] = engineState;
                if (setAside == null) {
                    response[3] = 0x7F;
                } else {
                    response[3] = (byte) setAside.length;
                    System.arraycopy(setAside, 0, response, 4, setAside.length);
                    setAside = null;
                }
                break;
            case 0x10:
                // Status / set parameters: byte 2 = 0x10 cancels, byte 3 = 0x20 sets the divider.
                if (command[2] == 0x10) {
                    engineState = 0;
                    setAside = null;
                }
                if (command[3] == 0x20) {
                    bitrateDivider = command[4] & 0xFF;
                }
                response[8] = engineState;
                break;
            default:
                break;
        }
        return response;
    }

    private boolean addressed(byte[] command) {
        if (((command[3] & 0xFF) >> 1) != address) {
            engineState = I2CMasterStateCodes.I2CM_SM_WRADDRL_NACK_STOP;
        }
        return engineState == 0;
    }
}
