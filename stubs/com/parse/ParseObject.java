/*
 * Stand-in for the Parse SDK's ParseObject: a row of the in-memory store of Parse.java.
 */
package com.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseObject
{
    private final String className;
    private final Map<String, Object> values = new HashMap<String, Object>();


    public ParseObject(String className)
    {
        this.className = className;
    }


    public void put(String key, Object value)
    {
        values.put(key, value);
    }


    Object get(String key)
    {
        return values.get(key);
    }


    public boolean getBoolean(String key)
    {
        return Boolean.TRUE.equals(values.get(key));
    }


    public String getString(String key)
    {
        Object value = values.get(key);
        return ((value instanceof String) ? (String) value : null);
    }


    public int getInt(String key)
    {
        Object value = values.get(key);
        return ((value instanceof Number) ? ((Number) value).intValue() : 0);
    }


    /**
     * Adds the object to its class's rows.
     */
    public void saveInBackground()
    {
        // This stub adds the row at once and returns void, unlike Parse, whose saveInBackground
        // saves later and returns a Task.
        List<ParseObject> rows = Parse.getRows(className);
        if (rows != null)
        {
            synchronized (Parse.class)
            {
                rows.add(this);
            }
        }
    }
}
