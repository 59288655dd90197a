package com.sylato.fleksy.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * After a successful sync, networkTimeMillis is the time computed at elapsedAtSync on the
 * elapsedRealtime clock.
 */
public final class NtpClock
{
    public long networkTimeMillis;
    long elapsedAtSync;
    private long roundTripDelay;

    public final boolean syncWithServer(final String host, final int port)
    {
        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket();

            // Sets timeout
            socket.setSoTimeout(5000);

            InetAddress address = InetAddress.getByName(host);

            byte[] buf = new byte[48];
            // Always sent to the standard NTP port
            DatagramPacket request = new DatagramPacket(buf, buf.length, address, 123);

            // Creates an NTP message packet.
            buf[0] = 0x1b;

            // Records localSystemTime at request sent
            long requestTicks = System.currentTimeMillis();
            // elapsedRealtime is monotonic, so wall-clock changes during the request do not skew
            // the timings.
            long requestElapsed = SystemClock.elapsedRealtime();
            long secs = requestTicks / 1000;
            long fractions = requestTicks - secs * 1000;

            // Unix seconds become NTP seconds with the same epoch offset readNtpTime subtracts.
            long timeSeconds = secs + 0x83AA7E80L;
            buf[40] = (byte) (timeSeconds >> 24);
            buf[41] = (byte) (timeSeconds >> 16);
            buf[42] = (byte) (timeSeconds >> 8);
            buf[43] = (byte) (timeSeconds >> 0);

            // Milliseconds scaled to a 2^32 fraction: 500 ms gives 0x80000000. Only the top three
            // bytes are written.
            long timeFraction = fractions * 0x100000000L / 1000;
            buf[44] = (byte) (timeFraction >> 24);
            buf[45] = (byte) (timeFraction >> 16);
            buf[46] = (byte) (timeFraction >> 8);

            // Low-order byte of the transmit timestamp is filled with random data
            buf[47] = (byte) (Math.random() * 255.0);

            socket.send(request);

            // Receives response
            DatagramPacket response = new DatagramPacket(buf, buf.length);
            socket.receive(response);

            // Records time response was received
            long responseElapsed = SystemClock.elapsedRealtime();
            // Local wall time at the response, taken as request wall time plus monotonic elapsed
            // time.
            long currentTick = requestTicks + (responseElapsed - requestElapsed);

            // Extracting transmit timestamp
            long originTime = readNtpTime(buf, 24);
            long receiveTime = readNtpTime(buf, 32);
            long transmitTime = readNtpTime(buf, 40);

            // Gets received timestamps
            // Sets the on return params
            networkTimeMillis = currentTick + ((receiveTime - originTime + (transmitTime - currentTick)) / 2);
            elapsedAtSync = responseElapsed;
            // Server processing time (transmit minus receive) is taken out of the locally measured
            // interval.
            roundTripDelay = responseElapsed - requestElapsed - (transmitTime - receiveTime);

            return true;
        } catch (Exception e)
        {
            new StringBuilder("request time failed: ").append(e);
        } finally
        {
            if (socket != null)
            {
                socket.close();
            }
        }

        // Any failure, including the 5000 ms timeout or an unknown host, returns false and leaves
        // the fields unchanged.
        return false;
    }

    /**
     * Reads four bytes at the given offset as an unsigned big-endian 32-bit value.
     *
     * @param buffer
     * @param padding
     * @return
     */
    private static long readUnsignedInt(final byte[] buffer, final int padding)
    {
        int b1 = buffer[padding];
        int b2 = buffer[padding + 1];
        int b3 = buffer[padding + 2];
        int b4 = buffer[padding + 3];

        // Java bytes are signed; this maps e.g. (byte) 0xF0, which is -16, to 240.
        if ((b1 & 0x80) == 0x80) b1 = (b1 & 0x7f) + 128;
        if ((b2 & 0x80) == 0x80) b2 = (b2 & 0x7f) + 128;
        if ((b3 & 0x80) == 0x80) b3 = (b3 & 0x7f) + 128;
        if ((b4 & 0x80) == 0x80) b4 = (b4 & 0x7f) + 128;

        return ((long) b1) << 24L | ((long) b2) << 16L | ((long) b3) << 8L | ((long) b4);
    }

    /**
     * Reads an NTP timestamp at the given offset and converts it to Unix time in milliseconds.
     *
     * @param buffer
     * @param padding
     * @return
     */
    private long readNtpTime(final byte[] buffer, final int padding)
    {
        // A fraction of 0x80000000 adds 500 ms.
        long seconds = readUnsignedInt(buffer, padding);
        long fraction = readUnsignedInt(buffer, padding + 4);

        // difference between 1-Jan-1970 and 1-Jan-1900
        return 1000L * (seconds - 0x83AA7E80L) + 1000L * fraction / 0x100000000L;
    }
}
