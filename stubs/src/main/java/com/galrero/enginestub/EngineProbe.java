/*
 * Stand-in for the native speed tests: times a TCP connect to each server of the seed lists
 * (they point at this machine).
 */
package com.galrero.enginestub;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class EngineProbe {

    private EngineProbe() {
    }

    /** Connect time in ms, or -1 when the server does not answer within timeoutMs. */
    public static long connectTime(String address, int port, int timeoutMs) {
        long start = System.nanoTime();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), timeoutMs);
            return (System.nanoTime() - start) / 1000000;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
