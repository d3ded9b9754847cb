/*
 * Stands in for the TMS back end, which can't be had here: an HTTP server on the loopback
 * interface that answers every endpoint of http/rest/Api/*.java under the path prefixes of the
 * Case classes (/api/, /task/, /task/alcntcservice/, /vendor-server/rest/,
 * /connector-server/rest/), computing each reply from the state in data.json and the request.
 */
package com.hd123.tms.zjlh.server;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** Dates travel in this form both ways. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A refusal answered with an HTTP error status and an ActionResult body. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The ActionResult the app reads: success and message. */
    static class Result {
        boolean success;
        String message;

        Result(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    static class Request {
        final List<String> params = new ArrayList<>();
        final Map<String, List<String>> query = new HashMap<>();
        /** The fields of a form body (application/x-www-form-urlencoded). */
        final Map<String, List<String>> form = new HashMap<>();
        String body;
        Map<String, String> claims;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();

        String p(int i) {
            return params.get(i);
        }

        /** The first value of a query parameter, or null. */
        String q(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        /** The first value of a form field, or null. */
        String f(String name) {
            List<String> values = form.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> qs(String name) {
            List<String> values = query.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        int qi(String name, int absent) {
            String value = q(name);
            return empty(value) ? absent : Integer.parseInt(value);
        }

        <T> T body(Type type) {
            return GSON.fromJson(body, type);
        }

        /** The logged-in caller's claims; refused when the request carries no valid token. */
        Map<String, String> who() {
            if (claims == null) throw new Fail(401, "登录信息有误，请重新登录！");
            return claims;
        }
    }

    private static class Route {
        String method;
        String[] segments;
        Handler handler;
    }

    final ServerData data;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private StandInServer(ServerData data, int port) throws IOException {
        this.data = data;
        UserRoutes.register(this);
        TaskRoutes.register(this);
        VendorRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with the state of data.json on 127.0.0.1 (port 0: any free port). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(ServerData.load(), port);
    }

    /** The address to give the app as the system property tms.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler; "{}" in the pattern matches one path segment and is handed on. */
    void route(String method, String pattern, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.segments = split(pattern);
        route.handler = handler;
        routes.add(route);
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        int status = 200;
        Object reply;
        try {
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            pairs(exchange.getRequestURI().getRawQuery(), request.query);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                pairs(request.body, request.form);
            }
            request.claims = claims(exchange.getRequestHeaders().getFirst(JWTUtil.KEY_AUTH));
            Handler handler = match(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), request);
            if (handler == null) throw new Fail(404, "没有这个接口：" + exchange.getRequestURI().getPath());
            synchronized (data) {
                reply = handler.handle(request);
            }
        } catch (Fail fail) {
            status = fail.status;
            reply = new Result(false, fail.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = new Result(false, "服务器错误：" + e);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> header : request.replyHeaders.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Handler match(String method, String rawPath, Request request) {
        String[] segments = split(rawPath);
        for (Route route : routes) {
            if (!route.method.equals(method) || route.segments.length != segments.length) continue;
            List<String> params = new ArrayList<>();
            boolean same = true;
            for (int i = 0; i < segments.length && same; i++) {
                if (route.segments[i].equals("{}")) {
                    params.add(decode(segments[i]));
                } else {
                    same = route.segments[i].equals(segments[i]);
                }
            }
            if (same) {
                request.params.addAll(params);
                return route.handler;
            }
        }
        return null;
    }

    /** Adds the name=value pairs of a query string or form body to the map. */
    private static void pairs(String raw, Map<String, List<String>> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- login token ----

    /** The Authorization header value the app keeps: Bearer and a JWT whose claims are strings. */
    String token(ServerData.User user) {
        // a user of no organisation logs in without one: its org claims are empty
        ServerData.Org org = user.currentOrg == null ? new ServerData.Org() : data.org(user.currentOrg);
        Map<String, String> claims = new LinkedHashMap<>();
        claims.put(JWTUtil.KEY_USER_ID, user.uuid);
        claims.put(JWTUtil.KEY_USER_CODE, user.code);
        claims.put(JWTUtil.KEY_USER_NAME, user.name);
        claims.put(JWTUtil.KEY_USER_TYPE, user.userType);
        claims.put(JWTUtil.KEY_USER_PHONE, user.phone);
        claims.put(JWTUtil.KEY_USER_AVATER, "");
        claims.put(JWTUtil.KEY_LOGIN_ORG_ID, org.uuid);
        claims.put(JWTUtil.KEY_LOGIN_ORG_CODE, org.code);
        claims.put(JWTUtil.KEY_LOGIN_ORG_NAME, org.name);
        claims.put(JWTUtil.KEY_LOGIN_ORG_TYPE, org.type);
        claims.put(JWTUtil.KEY_LOGIN_COMPANY_ID, data.company.uuid);
        claims.put(JWTUtil.KEY_LOGIN_COMPANY_CODE, data.company.code);
        claims.put(JWTUtil.KEY_LOGIN_COMPANY_NAME, data.company.name);
        com.auth0.jwt.JWTCreator.Builder builder = JWT.create();
        for (Map.Entry<String, String> claim : claims.entrySet()) {
            builder.withClaim(claim.getKey(), claim.getValue() == null ? "" : claim.getValue());
        }
        return "Bearer " + builder.sign(Algorithm.HMAC256(JWTUtil.SECRET_KEY));
    }

    private static Map<String, String> claims(String header) {
        if (empty(header)) return null;
        String jwt = header.startsWith("Bearer ") ? header.substring(7) : header;
        try {
            Map<String, String> claims = new HashMap<>();
            for (Map.Entry<String, Claim> claim : JWT.require(Algorithm.HMAC256(JWTUtil.SECRET_KEY))
                    .build().verify(jwt).getClaims().entrySet()) {
                claims.put(claim.getKey(), claim.getValue().asString());
            }
            return claims;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- helpers shared by the routes ----

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static Result ok(String message) {
        return new Result(true, message);
    }

    /** A business refusal: HTTP 200 with success false. */
    static Result refuse(String message) {
        return new Result(false, message);
    }

    static Fail notFound(String message) {
        return new Fail(404, message);
    }

    /** The companyUuid parameter names this server's company, or is left out. */
    boolean ownCompany(Request request) {
        String companyUuid = request.q("companyUuid");
        return empty(companyUuid) || companyUuid.equals(data.company.uuid);
    }

    /** One 0-based page of rows under the given name; page size 0 means all rows. */
    static Map<String, Object> page(List<?> rows, int page, int pageSize, String name) {
        Map<String, Object> reply = new LinkedHashMap<>();
        int size = pageSize <= 0 ? Math.max(rows.size(), 1) : pageSize;
        int from = Math.min(page * size, rows.size());
        reply.put("page", page);
        reply.put("pageCount", (rows.size() + size - 1) / size);
        reply.put(name, new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))));
        return reply;
    }

    /** The customArgs of a notice: a JSON object with one string member. */
    static String args(String name, String value) {
        JsonObject args = new JsonObject();
        args.addProperty(name, value);
        return args.toString();
    }

    /** Parses a date in the given pattern; null for an empty text. */
    static Date date(String text, String pattern) {
        if (empty(text)) return null;
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new Fail(400, "日期格式错误：" + text);
        }
    }
}
