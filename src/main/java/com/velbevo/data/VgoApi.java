package com.velbevo.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * @说明: SDK服务器接口
 */
public class VgoApi {
    /**
     * The SDK server's address, read by VGoSdk.init from the string resource vgo_base_url.
     */
    public static String baseUrl;

    /**
     * Sends the client id and the given name, value pairs (a null value is left out) to baseUrl +
     * path, in the query for GET and form-encoded for POST. Returns the reply; a status of 400 or
     * more throws an IOException whose message is the server's reply.
     */
    public static String request(String method, String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder("client_id=" + URLEncoder.encode(VgoData.clientId, "UTF-8"));
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        boolean post = "POST".equals(method);
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path + (post ? "" : "?" + form)).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (post) {
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
        }
        int status = conn.getResponseCode();
        InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            reply.write(buffer, 0, length);
        }
        is.close();
        if (status >= 400) {
            throw new IOException(reply.toString("UTF-8"));
        }
        return reply.toString("UTF-8");
    }
}
