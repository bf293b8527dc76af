// Stand-in for the audio host that Default.wordProjectUrl names, which can't be reached here: an
// HTTP server on 127.0.0.1 that answers GET <any path>/<bookId>/<chapter>.mp3 with the file
// stubs/audio-host/<bookId>/<chapter>.mp3, and 404 for a chapter it lacks.
package com.syvefen.audio_bible_en_ng.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AudioHostStub {

    private final File folder;
    private HttpServer server;

    public AudioHostStub(File folder) {
        this.folder = folder;
    }

    /** Starts on a free port and returns the base URL to put in Default.wordProjectUrl. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bibles/app/audio/1/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File chapter = null;
        if (parts.length >= 2 && parts[parts.length - 1].matches("\\d+\\.mp3") && parts[parts.length - 2].matches("\\d+")) {
            chapter = new File(folder, parts[parts.length - 2] + "/" + parts[parts.length - 1]);
        }
        if (chapter == null || !chapter.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(chapter.toPath());
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
