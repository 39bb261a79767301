/*
 * Turns maps of loosely typed, JavaScript-style values into string query parameters and URLs,
 * parses a URL's query back into a map, and trims slashes. In the core path, getCleanDbParams
 * filters the input and jsDataToStringSafe then converts each key and value to a string.
 * mapToQueryParams joins that result by hand, while buildQueryParams appends parameters through
 * UrlBuilder.
 */
package com.prirero.android.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableMap;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class UrlUtils {
    protected static final String TAG = UrlUtils.class.getSimpleName();

    /**
     * A null or empty map returns url untouched without parsing it, so a malformed url throws only
     * when there are parameters to add.
     */
    public static String buildQueryParams(String url, Map<String, String> queryParams) throws MalformedURLException, CharacterCodingException {
        if (queryParams != null && !queryParams.isEmpty()) {
            UrlBuilder urlBuilder = UrlBuilder.fromUrl(new URL(url));
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                urlBuilder.queryParam(entry.getKey(), entry.getValue());
            }

            return urlBuilder.toUrlString();
        }
        return url;
    }

    /**
     * Pairs are joined as key=value with '&' and no percent-encoding, in HashMap order rather than
     * input order. A null converted value appears as "null", and an empty map gives "". For
     * example, {a: 1.0, b: "x"} yields "a=1&b=x" or "b=x&a=1".
     */
    public static String mapToQueryParams(Map<String, Object> params) {
        Map<String, String> stringParams = fromJsToStringQueryParams(params);

        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = stringParams.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> pair = it.next();
            sb.append(pair.getKey()).append("=").append(pair.getValue());
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    public static Map<String, String> fromJsToStringQueryParams(Map<String, ?> jsQueryParams) {
        Map<String, String> queryParams;

        // Null input yields an empty immutable map; any other input yields a new mutable HashMap.
        if (jsQueryParams == null) {
            queryParams = ImmutableMap.of();
        } else {

            Map<String, ?> cleanedDbParams = getCleanDbParams(jsQueryParams);

            Map<String, String> stringParams = new HashMap<>(cleanedDbParams.size());
            for (Map.Entry<String, ?> paramPair : cleanedDbParams.entrySet()) {
                stringParams.put(jsDataToStringSafe(paramPair.getKey()),
                        jsDataToStringSafe(paramPair.getValue()));
            }
            queryParams = stringParams;
        }
        return queryParams;
    }

    public static Map<String, ?> getCleanDbParams(Map<String, ?> jsQueryParams) {

        // True only while an active event exists and its initial load has not completed.
        boolean instantActivation = PrireRoApplication.getInstance().getActiveEvent() != null && !PrireRoApplication.getInstance().getActiveEvent().isInitialLoadCompleted();

        // Outside that window the map is copied unchanged. Inside it, the "avoid_stringify" key,
        // null values and the string "undefined" are dropped.
        Map<String, ?> cleanedDbParams =!instantActivation ?
                new HashMap<>(jsQueryParams)
                :
                StreamSupport.stream(jsQueryParams.entrySet())
                .filter(e -> !"avoid_stringify".equals(e.getKey()))
                .filter(e -> e.getValue() != null)
                .filter(e -> !"undefined".equals(e.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        return cleanedDbParams;
    }

    public static String jsDataToStringSafe(Object rawValue) {
        String value;
        // Whole-number doubles lose their fraction by comparison with their int cast: 3.0 gives
        // "3" and 2.5 gives "2.5". The cast saturates, so 1e10 becomes 2147483647, fails the
        // comparison and prints "1.0E10". NaN casts to 0 and prints "NaN".
        if (rawValue instanceof Double) {
            double doubleValue = (double) rawValue;
            int intValues = (int) doubleValue;

            final boolean isInteger = doubleValue == intValues;
            if (isInteger) {
                value = String.valueOf(intValues);
            } else {
                value = String.valueOf(doubleValue);
            }
        } else if (rawValue instanceof CharSequence
                || rawValue instanceof Number
                || rawValue instanceof Boolean
                || rawValue == null
                ) {
            // Other numbers keep their own formatting, so a Float 3.0f stays "3.0". Null becomes
            // the string "null".
            value = String.valueOf(rawValue);
        } else if (rawValue instanceof Map || rawValue instanceof List) { //Supporting only json
            try {
                // Maps and lists become JSON text. If serialization fails, the value is null and
                // the error is logged.
                value = ObjectMapperFactory.getObjectMapper().writeValueAsString(rawValue);
            } catch (JsonProcessingException e) {
                value = null;
                PrireRoLog.e(TAG, "Unable to convert to json: " + rawValue, e);
            }
        } else {
            // Any other type yields null and logs a warning.
            value = null;
            PrireRoLog.w(TAG, "Only strings, number, boolean and null are supported. But got: " + rawValue);
        }
        return value;
    }

    public static Map<String, Object> getQueryParams(URL url) throws URISyntaxException {
        Map<String, Object> queryPairs;

        if (url == null) {
            queryPairs = new HashMap<>();
        } else {

            // Names and values are decoded as UTF-8. toURI throws URISyntaxException for URLs that
            // are not valid URIs.
            List<NameValuePair> params = URLEncodedUtils.parse(url.toURI(), "UTF-8");

            // The map keeps query order. A repeated name keeps its first position but takes the
            // last value.
            queryPairs = new LinkedHashMap<>(params.size());
            for (NameValuePair paramPair : params) {
                queryPairs.put(paramPair.getName(), paramPair.getValue());
            }
        }
        return queryPairs;
    }

    public static String removeTrailingSlash(String url) {
        // Null becomes an empty string, and only one trailing slash is removed: "a//" gives "a/".
        if (url == null) {
            url = "";
        } else if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    public static String removeLeadingSlash(String urlEndPart) {
        // The same rule applies at the front: null gives "", and "//x" gives "/x".
        if (urlEndPart == null) {
            urlEndPart = "";
        } else if (urlEndPart.startsWith("/")) {
            urlEndPart = urlEndPart.substring(1, urlEndPart.length());
        }
        return urlEndPart;
    }
}
