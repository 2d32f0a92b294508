/*
 * Stand-in for the Parse SDK, which can't be had here: a small in-memory store of rows by class
 * name, for the application that initialized it.
 */
package com.parse;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parse
{
    private static Context application = null;
    private static Map<String, List<ParseObject>> rows = null;


    /**
     * The first call of an application starts its store, with the rows of the JSON file that the
     * system property parse.data names, when set: {"ClassName": [{"key": value, ...}], ...}.
     */
    public static synchronized void initialize(Context context, String applicationId, String clientKey)
    {
        if (context.getApplicationContext() != application)
        {
            application = context.getApplicationContext();
            rows = new HashMap<String, List<ParseObject>>();
            String data = System.getProperty("parse.data");
            if (data != null)
            {
                try (Reader reader = new FileReader(data))
                {
                    Map<String, List<Map<String, Object>>> classes = new Gson().fromJson(reader, new TypeToken<Map<String, List<Map<String, Object>>>>(){}.getType());
                    for (Map.Entry<String, List<Map<String, Object>>> entry : classes.entrySet())
                    {
                        for (Map<String, Object> values : entry.getValue())
                        {
                            ParseObject object = new ParseObject(entry.getKey());
                            for (Map.Entry<String, Object> value : values.entrySet())
                            {
                                object.put(value.getKey(), value.getValue());
                            }
                            object.saveInBackground();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The rows of a class, null before initialize.
     */
    static synchronized List<ParseObject> getRows(String className)
    {
        List<ParseObject> res = null;

        if (rows != null)
        {
            res = rows.get(className);
            if (res == null)
            {
                res = new ArrayList<ParseObject>();
                rows.put(className, res);
            }
        }
        return res;
    }
}
