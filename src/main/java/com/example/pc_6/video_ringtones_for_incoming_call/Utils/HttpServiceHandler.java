/*
 * Opens an HttpURLConnection with the given method, writes the JSON object's entries as a
 * form-encoded body when params is given, and reads the response as UTF-8 text. Any exception,
 * including the IOException that getInputStream throws on an error status, ends in null.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Sends a form-encoded request and returns the response body.
 */
public class HttpServiceHandler {

    /**
     * Returns the body, or null when the request fails or the server answers with an error.
     */
    public String makeServiceCall(String url, String method, JSONObject params) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            con.setDoInput(true);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Separators go only between pairs: {a: 1, b: "x y"} becomes "a=1&b=x+y", in
                    // the object's key order.
                    if (body.length() > 0) {
                        body.append("&");
                    }
                    body.append(URLEncoder.encode(key, "UTF-8")).append("=")
                            .append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
                }
                // Output is enabled only when there is a body; with params null no body is sent.
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                os.write(body.toString().getBytes("UTF-8"));
                os.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line body comes back joined on one line.
                result.append(line);
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
