/*
 * Stand-in for the feedback server, which can't be had here. It listens on 127.0.0.1:8888 (the
 * port of the app's fixed feedback address; stubs/hosts points that host name at this machine),
 * accepts POST /retroaction with a JSON body holding "content" and "email", keeps what it
 * received, and answers {"success":"true"}; a body without both fields gets 400, and
 * failNext() makes the next request get 500.
 */
package com.obnetra.tpms.host;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackServer {
    private final HttpServer server;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private volatile boolean failNext;

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
        server.createContext("/retroaction", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        JSONObject body = null;
        try (InputStream in = exchange.getRequestBody()) {
            body = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // not JSON: answered below as a bad request
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "{\"error\":\"method\"}";
        } else if (failNext) {
            failNext = false;
            status = 500;
            reply = "{\"error\":\"server\"}";
        } else if (body == null || isBlank(body.getString("content")) || isBlank(body.getString("email"))) {
            status = 400;
            reply = "{\"error\":\"content and email are required\"}";
        } else {
            received.add(body);
            status = 200;
            reply = "{\"success\":\"true\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The bodies accepted so far, oldest first. */
    public List<JSONObject> received() {
        return received;
    }

    public void failNext() {
        failNext = true;
    }

    public void stop() {
        server.stop(0);
    }
}
