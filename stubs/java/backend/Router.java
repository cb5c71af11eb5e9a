// Stand-in for the app's REST backend (part of BackendServer): a small router on method + path
// pattern, the request a handler reads and the failure it throws.
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Router {

    interface Handler {
        /** Returns the envelope's data; throws Fail for a code "0" answer. */
        Object handle(Request request) throws Fail;
    }

    /** A refused request: the message goes to the app as msg. */
    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    static class Request {
        final Map<String, String> path;
        final Map<String, String> query;
        final Map<String, Object> body;

        Request(Map<String, String> path, Map<String, String> query, Map<String, Object> body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String path(String name) {
            return path.get(name);
        }

        long pathNum(String name) throws Fail {
            return toLong(path.get(name), name);
        }

        long queryNum(String name) throws Fail {
            return toLong(query.get(name), name);
        }

        /** A body value as text; null when absent. */
        String str(String key) {
            Object value = body.get(key);
            return value == null ? null : String.valueOf(value);
        }

        long num(String key) throws Fail {
            return toLong(body.get(key), key);
        }

        static long toLong(Object value, String name) throws Fail {
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            try {
                return Long.parseLong(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }
    }

    static class Match {
        final Handler handler;
        final Map<String, String> path;

        Match(Handler handler, Map<String, String> path) {
            this.handler = handler;
            this.path = path;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** pattern like "/v1/api/family/user/{userId}"; a trailing slash does not count. */
    void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, split(pattern), handler));
    }

    /** The first route whose method and path fit, with its {names} decoded; null if none. */
    Match match(String method, String rawPath) {
        String[] parts = split(rawPath);
        for (Route route : routes) {
            if (!route.method.equals(method) || route.segments.length != parts.length) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            boolean fits = true;
            for (int i = 0; i < parts.length && fits; i++) {
                String segment = route.segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), decode(parts[i].replace("+", "%2B")));
                } else {
                    fits = segment.equals(parts[i]);
                }
            }
            if (fits) {
                return new Match(route.handler, params);
            }
        }
        return null;
    }

    /** Query text "a=1&b=2" into a map, values decoded. */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                query.put(decode(pair), "");
            } else {
                query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] split(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
