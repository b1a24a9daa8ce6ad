/*
 * Stand-in for the native engines' connections to their configured servers (the seed's
 * "hqServers" and "tradeNodes"). A server marked "local" is the stand-in's own, answered in
 * process, and is always up. Any other server is reached by a TCP connect to its address:port:
 * where nothing listens the connect is refused, and the link then held open reports a drop when
 * that server closes it.
 */
package com.galrero.enginestub;

import net.minidev.json.JSONObject;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class EngineLink {

    private static final int CONNECT_TIMEOUT_MS = 1000;

    private final Socket socket;
    private volatile boolean closed;

    private EngineLink(Socket socket) {
        this.socket = socket;
    }

    /** Connects to the server; null when it can't be reached. onDrop runs when the server closes the link. */
    public static EngineLink open(JSONObject server, final Runnable onDrop) {
        if (Boolean.TRUE.equals(server.get("local"))) {
            return new EngineLink(null);
        }
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(server.getAsString("address"),
                    EngineSeed.num(server, "port").intValue()), CONNECT_TIMEOUT_MS);
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            return null;
        }
        final EngineLink link = new EngineLink(socket);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = socket.getInputStream();
                    while (in.read() >= 0) {
                        // the server sends nothing the stand-in needs; only the end of the link counts
                    }
                } catch (Exception ignored) {
                }
                if (!link.closed) {
                    link.close();
                    EngineCore.post(onDrop);
                }
            }
        }, "pbengine-link");
        reader.setDaemon(true);
        reader.start();
        return link;
    }

    /** Closes the link from this side (logout, disconnect); no drop is reported. */
    public void close() {
        closed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
