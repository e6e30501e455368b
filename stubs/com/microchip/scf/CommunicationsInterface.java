package com.microchip.scf;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the host framework's USB link type: 64-byte command packets go out on the
 * OutputStream and 64-byte replies come back on the InputStream.
 */
public interface CommunicationsInterface {
    public OutputStream getOutputStream();
    public InputStream getInputStream();
}
