package com.jalvono.delphi.obu.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cloud stand-in (test code, not part of the app): one registered route: an HTTP method, the
 * resource path template of a delphi.properties key and its handler. A template such as
 * "/users/{userId}/vehicles/{vehicleId}" matches a request path and yields its placeholders as
 * path parameters; an absolute template (a third-party URL) is matched on its path, and the
 * placeholders of its query ("?location={latitude},{longitude}") come from the request's query.
 */
final class Route {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

    final String method;
    final String key;
    final String template;
    final Handler handler;
    final boolean signedIn;
    private final Pattern pathPattern;
    private final List<String> pathNames = new ArrayList<String>();
    private final Map<String, Pattern> queryPatterns = new LinkedHashMap<String, Pattern>();
    private final Map<String, List<String>> queryNames = new LinkedHashMap<String, List<String>>();
    private final int literalLength;

    Route(String method, String key, String template, Handler handler, boolean signedIn) {
        this.method = method;
        this.key = key;
        this.template = template;
        this.handler = handler;
        this.signedIn = signedIn;

        String pathAndQuery = template;
        int scheme = pathAndQuery.indexOf("://");
        if (scheme >= 0) {
            int slash = pathAndQuery.indexOf('/', scheme + 3);
            pathAndQuery = slash < 0 ? "/" : pathAndQuery.substring(slash);
        }
        String path = pathAndQuery;
        String query = null;
        int question = pathAndQuery.indexOf('?');
        if (question >= 0) {
            path = pathAndQuery.substring(0, question);
            query = pathAndQuery.substring(question + 1);
        }
        pathPattern = compile(path, "[^/]+", pathNames);
        literalLength = PLACEHOLDER.matcher(path).replaceAll("").length();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String valueTemplate = equals < 0 ? "" : pair.substring(equals + 1);
                List<String> names = new ArrayList<String>();
                queryPatterns.put(name, compile(valueTemplate, ".*?", names));
                queryNames.put(name, names);
            }
        }
    }

    /**
     * The parameters when this route matches the method, path and query, else null. Only the
     * query parameters that hold placeholders must be present; fixed ones may differ.
     */
    Map<String, String> match(String requestMethod, String path, Map<String, String> query) {
        if (!method.equalsIgnoreCase(requestMethod)) {
            return null;
        }
        Matcher matcher = pathPattern.matcher(path);
        if (!matcher.matches()) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < pathNames.size(); i++) {
            params.put(pathNames.get(i), Http.decode(matcher.group(i + 1)));
        }
        for (Map.Entry<String, Pattern> entry : queryPatterns.entrySet()) {
            List<String> names = queryNames.get(entry.getKey());
            if (names.isEmpty()) {
                continue;
            }
            String value = query.get(entry.getKey());
            if (value == null) {
                return null;
            }
            Matcher valueMatcher = entry.getValue().matcher(value);
            if (!valueMatcher.matches()) {
                return null;
            }
            for (int i = 0; i < names.size(); i++) {
                params.put(names.get(i), valueMatcher.group(i + 1));
            }
        }
        return params;
    }

    /** Larger for templates with more fixed text, so "/vehicles/locations" wins over "/vehicles/{id}". */
    int specificity() {
        return literalLength * 100 + queryPatterns.size();
    }

    private static Pattern compile(String template, String placeholderRegex, List<String> names) {
        StringBuilder regex = new StringBuilder();
        Matcher matcher = PLACEHOLDER.matcher(template);
        int last = 0;
        while (matcher.find()) {
            regex.append(Pattern.quote(template.substring(last, matcher.start())));
            regex.append('(').append(placeholderRegex).append(')');
            names.add(matcher.group(1));
            last = matcher.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        return Pattern.compile(regex.toString());
    }
}
