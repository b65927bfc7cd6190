/*
 * Stand-in for the app's web hosts (stream servers, podcast files, images, news pages): the JDK's
 * com.sun.net.httpserver.HttpServer on 127.0.0.1:8089 serving stubs/www/, and endless live radio
 * streams under /live/.
 */
package com.telvatro.radiolite.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The local web server. Static files of stubs/www/ (relative to the working directory) are served
 * with Content-Length and a Content-Type by extension, anything else is a 404. Every path under
 * /live/ is a live stream: chunked, without Content-Length, about 16 KB/s (128 kbit/s) of silent
 * MPEG audio frames, for at most ten minutes per request or until the client closes.
 */
public final class LocalWebServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8089;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    private static final File ROOT = new File("stubs/www");
    private static final long LIVE_MAX_MS = 10 * 60 * 1000L;
    /** One MPEG frame of 128 kbit/s at 44.1 kHz; ten of them last about 261 ms. */
    private static final int FRAME_BYTES = 417;
    private static final int LIVE_CHUNK_FRAMES = 10;
    private static final long LIVE_CHUNK_MS = 261L;

    private static HttpServer sServer;

    private LocalWebServer() {}

    /**
     * Starts the server once per JVM; later calls do nothing. Its threads are daemons.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException e) {
            // Another Robolectric sandbox of this JVM loaded its own copy of this class and serves
            // the port already.
            return;
        }
        server.createContext("/", new StaticHandler());
        server.createContext("/live/", new LiveHandler());
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "LocalWebServer");
                thread.setDaemon(true);
                return thread;
            }
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts the server.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sServer = server;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static final class StaticHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                File file = new File(ROOT, path);
                if (!file.isFile()) {
                    byte[] body = ("Not found: " + path).getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(404, body.length);
                    exchange.getResponseBody().write(body);
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } finally {
                exchange.close();
            }
        }
    }

    private static final class LiveHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] chunk = silentFrames(LIVE_CHUNK_FRAMES);
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // 0: chunked, no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            long start = System.currentTimeMillis();
            try {
                while (System.currentTimeMillis() - start < LIVE_MAX_MS) {
                    out.write(chunk);
                    out.flush();
                    Thread.sleep(LIVE_CHUNK_MS);
                }
            } catch (IOException | InterruptedException e) {
                // The client closed the stream.
            } finally {
                exchange.close();
            }
        }

        /**
         * MPEG-1 layer III frames of 128 kbit/s at 44.1 kHz carrying silence.
         */
        private static byte[] silentFrames(int count) {
            byte[] bytes = new byte[count * FRAME_BYTES];
            for (int i = 0; i < bytes.length; i += FRAME_BYTES) {
                bytes[i] = (byte) 0xFF;
                bytes[i + 1] = (byte) 0xFB;
                bytes[i + 2] = (byte) 0x90;
                bytes[i + 3] = (byte) 0x64;
            }
            return bytes;
        }
    }
}
