/*
 * Stand-in for the SDK's own server (config, ads, stats, tracking and media), for runs and tests
 * here. It serves what a folder holds, and nothing else:
 *   GET  /sdk/config?key=K   config/K.json
 *   POST /sdk/ad             ad/T.json, T being the request's "type" (banner, splash, ...)
 *   GET  /any/other/path     that file of the folder (images, videos, APKs), else an empty 200
 *                            (stats and tracking hits)
 * A missing config or ad file answers 404. It prints one line per request, and keeps them.
 * The SDK's placeholder hosts reach it through the JVM's http.proxyHost/http.proxyPort.
 */
package com.seldeno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {

    private static final Pattern KEY = Pattern.compile("(?:^|&)key=([^&]*)");
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"(\\w+)\"");

    private final File folder;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public SdkServer(File folder) {
        this.folder = folder;
    }

    /**
     * Starts on a free port of the loopback address and returns it.
     */
    public int start() throws IOException {
        return start(0);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Each request as "METHOD uri", POSTs followed by their body.
     */
    public List<String> requests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        System.out.println("server: " + line);
        requests.add(line);

        File file;
        if (path.equals("/sdk/config")) {
            Matcher key = KEY.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            file = key.find() ? new File(folder, "config/" + key.group(1) + ".json") : null;
        } else if (path.equals("/sdk/ad")) {
            Matcher type = TYPE.matcher(body);
            file = type.find() ? new File(folder, "ad/" + type.group(1) + ".json") : null;
        } else {
            file = new File(folder, path);
            if (!file.isFile()) {
                send(exchange, 200, new byte[0]);
                return;
            }
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            bytes.write(buf, 0, len);
        }
        return bytes.toByteArray();
    }

    /**
     * java SdkServer FOLDER [PORT]
     */
    public static void main(String[] args) throws IOException {
        int port = new SdkServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("server: serving " + args[0] + " on 127.0.0.1:" + port);
    }
}
