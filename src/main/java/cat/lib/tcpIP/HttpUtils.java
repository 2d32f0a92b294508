/*
 * Opens HTTP connections and reads their answers, reporting failures through a shared ErrorEx
 * instead of exceptions. A caller gets a connection from requestUrlConnection, which sends the
 * cookie and, for POST, the body. It then reads the answer through getInputStream, may keep the
 * server's cookie from getSessionId for the next request, and ends with disconnect. Every step
 * accepts a null connection, so after a failed open the rest of the chain returns null or does
 * nothing. encodeParams builds the body that a POST sends by default.
 */
package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Peticions HTTP: obrir la connexió, enviar els paràmetres i la sessió, llegir la resposta.
 */

public class HttpUtils
{
    public static final int GET = 0;
    public static final int POST = 1;


    /**
     * Opens the connection, sends sessionId as a cookie and a POST's params; contentType null
     * sends them url-encoded. On any failure the error is set and null returned.
     */
    public static HttpURLConnection requestUrlConnection(String url, int method, String params, String contentType, String sessionId, int timeout, ErrorEx error)
    {
        // Starts as null so the catch block can call disconnect even when the failure came before
        // any connection existed.
        HttpURLConnection con = null;

        try
        {
            // A text without a protocol, such as "apis", fails here and takes the error path.
            con = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds; 0 would mean no limit.
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            if (sessionId != null)
            {
                // Meant to carry the "name=value" pair that getSessionId returns.
                con.setRequestProperty("Cookie", sessionId);
            }
            if (method == POST)
            {
                con.setRequestMethod("POST");
                // Method, output flag and Content-Type must be set before getOutputStream, which
                // connects; a GET opens no stream here and connects only when its answer is read.
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", ((contentType == null) ? "application/x-www-form-urlencoded" : contentType));
                OutputStream out = con.getOutputStream();
                // A null params sends an empty body.
                out.write(((params == null) ? "" : params).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
        }
        catch (Exception e)
        {
            String[] s = {"DESCRIPTION: No s'ha pogut connectar", "URL: " + url, "EXCEPTION: " + e.getMessage()};
            error.setError("CONNECTION_ERROR", s);
            disconnect(con, error);
            con = null;
        }
        return con;
    }


    /**
     * The session id that the server set, else null.
     */
    public static String getSessionId(HttpURLConnection con)
    {
        String res = null;

        if (con != null)
        {
            // Only one Set-Cookie value comes back here, even if the server sent several.
            String cookie = con.getHeaderField("Set-Cookie");
            if (cookie != null)
            {
                // Keeps the text before the first ";", so "SID=ab12; Path=/" gives "SID=ab12".
                res = cookie.split(";")[0];
            }
        }
        return res;
    }


    public static InputStream getInputStream(HttpURLConnection con, String url, ErrorEx error)
    {
        InputStream res = null;

        if (con != null)
        {
            try
            {
                // An HTTP error status such as 404 throws here, so it is reported as IO_ERROR.
                res = con.getInputStream();
            }
            catch (Exception e)
            {
                String[] s = {"DESCRIPTION: No s'ha pogut llegir la resposta", "URL: " + url, "EXCEPTION: " + e.getMessage()};
                error.setError("IO_ERROR", s);
                res = null;
            }
        }
        return res;
    }


    public static void disconnect(HttpURLConnection con, ErrorEx error)
    {
        if (con != null)
        {
            con.disconnect();
        }
    }


    /**
     * Url-encoded key=value pairs joined by &.
     */
    public static String encodeParams(Map<String, ?> params)
    {
        StringBuilder res = new StringBuilder();
        // params must not be null; pairs follow the map's own iteration order.
        Iterator<? extends Map.Entry<String, ?>> it = params.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry<String, ?> e = it.next();
            if (res.length() > 0)
            {
                res.append('&');
            }
            // Keys and values are UTF-8 url-encoded and a null value becomes "null", so {"a b":
            // "1&2"} gives "a+b=1%262".
            res.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return res.toString();
    }

}
