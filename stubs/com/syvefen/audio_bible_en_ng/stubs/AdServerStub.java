// Stand-in for the house-ad server that Default.adUrl names (an ad service is not rebuilt): an
// HTTP server on 127.0.0.1 that answers GET /ads/ng_full.php with the {"ads":[...]} document in
// its data file, where "{base}" becomes its own address. Every other path, the ads' images among
// them, gets 404.
package com.syvefen.audio_bible_en_ng.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServerStub {

    private final File data;
    private HttpServer server;
    private String base;

    public AdServerStub(File data) {
        this.data = data;
    }

    /** Starts on a free port and returns the URL to put in Default.adUrl. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads/ng_full.php", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base + "ads/ng_full.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        byte[] body = json.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
