package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Funcions per llegir streams.
 */

public class StreamUtils
{
    /**
     * Reads the whole stream as text and closes it; on failure the error is set and null returned.
     */
    public static String inputStreamToString(InputStream in, String charset, ErrorEx error)
    {
        String res = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;

        try
        {
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            in.close();
            res = out.toString(charset);
        }
        catch (Exception e)
        {
            String[] s = {"DESCRIPTION: No s'ha pogut llegir el stream", "EXCEPTION: " + e.getMessage()};
            error.setError("IO_ERROR", s);
            res = null;
        }
        return res;
    }

}
