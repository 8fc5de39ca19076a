/*
 * Joins the builder's parameters into a form body, posts it on a new thread, parses the answer as
 * a JSON array or object, and hands onResponse or onError to the main looper.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Fast Android Networking's request: a form-encoded POST (UTF-8) sent with
 * HttpURLConnection on a background thread; the parsed answer, or the ANError that ended it, is
 * handed to the listener on the main thread.
 */
public class ANRequest {

    private final String url;
    private final Map<String, String> bodyParameters;

    private ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        bodyParameters = builder.bodyParameters;
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        execute(body -> {
            JSONArray array = new JSONArray(body);
            return () -> listener.onResponse(array);
        }, listener::onError);
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(body -> {
            JSONObject object = new JSONObject(body);
            return () -> listener.onResponse(object);
        }, listener::onError);
    }

    private interface Parser {
        Runnable parse(String body) throws JSONException;
    }

    private void execute(Parser parser, Consumer<ANError> onError) {
        new Thread(() -> {
            Runnable callback;
            try {
                callback = parser.parse(post());
            } catch (Exception e) {
                ANError error = new ANError(e);
                callback = () -> onError.accept(error);
            }
            new Handler(Looper.getMainLooper()).post(callback);
        }).start();
    }

    private String post() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> parameter : bodyParameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        /**
         * The priority is ignored here, whereas the library uses it to order queued requests; this
         * stub starts each request at once on its own thread.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
