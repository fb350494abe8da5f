/*
 * Wraps HttpURLConnection for a GET, a form POST and a multipart file upload. Each call gets its
 * connection from open, which escapes the url and sets the timeouts and Accept-Charset. A call
 * then writes any body under a fixed length and reads the whole reply with readBody, and finally
 * disconnects. An IOException is printed and becomes null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The HTTP client the repositories share. Every call returns the response body as a UTF-8 string,
 * or null when the request fails; nothing is thrown to the caller.
 */
public class RequestConfig {

    private static final String CHARSET = "UTF-8";
    /**
     * Punctuation escapeUrl copies through unchanged besides ASCII letters and digits; '%' is
     * among it, so an existing "%2F" is never escaped a second time.
     */
    private static final String LEGAL = "-_.!~*'();/?:@&=+$,[]%#";
    /**
     * Digit table for escapeUrl: index 0 to 15 gives the upper-case hex digit.
     */
    private static final String HEX = "0123456789ABCDEF";
    /**
     * Timeouts in milliseconds: 10 seconds to connect, 20 seconds of waiting on each read.
     */
    private int connectTimeout = 10000;
    private int readTimeout = 20000;
    /**
     * Read once when the instance is created, so a server url changed later reaches only
     * RequestConfig objects made afterwards.
     */
    private String baseUrl = BaseApi.serverUrl();

    /**
     * No separator is added, so the suffix must bring its own leading slash when baseUrl lacks a
     * trailing one.
     */
    public String buildUrl(String suffix) {
        return baseUrl + suffix;
    }

    /**
     * GET the url.
     */
    public String request(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting in finally releases the connection whether the body was read or an
            // IOException was caught.
            if (conn != null) conn.disconnect();
        }
    }

    public String get(String url) {
        return request(url);
    }

    public String doGet(String url) {
        return request(url);
    }

    /**
     * POST the names and values as a form to the url.
     */
    public String request(String url, String[] names, String[] values) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // names and values are paired by index, so values must be at least as long as names;
            // empty arrays post an empty body.
            for (int i = 0; i < names.length; i++) {
                if (i > 0) form.append('&');
                // Both sides are form-encoded as UTF-8, e.g. name "a b" and value "x&y" give
                // "a+b=x%26y", and a null value is sent as "".
                form.append(URLEncoder.encode(names[i], CHARSET)).append('=')
                        .append(URLEncoder.encode(values[i] == null ? "" : values[i], CHARSET));
            }
            byte[] body = form.toString().getBytes(CHARSET);
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            // The body is fully built first so its exact byte count can be declared and sent as
            // Content-Length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * POST the file as multipart/form-data under the given field name.
     */
    public String upload(String url, String name, File file) {
        HttpURLConnection conn = null;
        FileInputStream in = null;
        try {
            // The boundary is "----" plus the current time in milliseconds, e.g. "----123456".
            String boundary = "----" + System.currentTimeMillis();
            // Head and tail are encoded before the connection is set up because their byte lengths
            // enter the declared total; the field and file names go in unescaped.
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET);
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(CHARSET);
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The declared total must equal exactly what is written below: head, then every byte
            // of the file, then tail.
            conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.write(tail);
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // A failure to close the file is ignored so that disconnect below still runs.
                if (in != null) in.close();
            } catch (IOException e) {}
            if (conn != null) conn.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        // Escaping first lets urls holding spaces, quotes or non-ASCII text parse as URL and form
        // a valid request line.
        HttpURLConnection conn = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Accept-Charset", CHARSET);
        return conn;
    }

    /**
     * Percent-encodes the characters a URI may not hold (quotes, braces, spaces, non-ASCII), as
     * Android's HttpURLConnection does; escapes already in the url stay as they are.
     */
    private static String escapeUrl(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Works on UTF-8 bytes, so a non-ASCII character becomes several escapes, e.g. "é" gives
        // "%C3%A9", and a space gives "%20".
        for (byte b : url.getBytes(CHARSET)) {
            // Masking maps signed bytes to 0 to 255, so c >> 4 and c & 0xf each stay within HEX's
            // 16 digits.
            int c = b & 0xff;
            // The c < 0x7f test keeps DEL and every high byte out, so only ASCII letters, digits
            // and LEGAL pass unescaped.
            if (c < 0x7f && (Character.isLetterOrDigit(c) || LEGAL.indexOf(c) >= 0)) {
                sb.append((char) c);
            } else {
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
            }
        }
        return sb.toString();
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        // For an HTTP error status getInputStream throws, which the callers turn into null.
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            // The whole reply is decoded as UTF-8 whatever charset the server names.
            return new String(body.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }
}
