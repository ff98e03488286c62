package com.quanetia.android.device.intfs;

import java.io.IOException;

/**
 * A serial port: open by device name, read and write bytes, close.
 */
public interface SerialPortInterface {
    boolean open(String name, int baudrate, int dataBits) throws IOException;

    void write(byte[] writebuf, int offset, int size) throws IOException;

    void write(byte[] writebuf) throws IOException;

    int read(byte[] readbuf, int offset, int size) throws IOException;

    int read(byte[] readbuf) throws IOException;

    void close() throws IOException;
}
