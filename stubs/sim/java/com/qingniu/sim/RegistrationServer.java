// Registration server stand-in: the vendor's server that registerWiFiBleDevice posts to can't be
// had here. A JDK HttpServer on this machine's loopback records each device it is sent and
// answers code 0 for a device that names its app, 1 for one that doesn't.
package com.qingniu.sim;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationServer implements AutoCloseable {
    public final List<JSONObject> devices = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public RegistrationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/devices", exchange -> {
            int code = 1;
            try {
                JSONObject device = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!device.optString("appId").isEmpty()) {
                    devices.add(device);
                    code = 0;
                }
            } catch (JSONException ignored) {
                // Answered with code 1.
            }
            byte[] answer = ("{\"code\":" + code + ",\"count\":" + devices.size() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/devices";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
