/*
 * Stand-in for the Parse SDK's ParseQuery: filters the rows of the in-memory store of Parse.java.
 */
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class ParseQuery<T extends ParseObject>
{
    private final String className;
    private final List<Object[]> conditions = new ArrayList<Object[]>();


    private ParseQuery(String className)
    {
        this.className = className;
    }


    public static <T extends ParseObject> ParseQuery<T> getQuery(String className)
    {
        return new ParseQuery<T>(className);
    }


    public ParseQuery<T> whereEqualTo(String key, Object value)
    {
        conditions.add(new Object[] {key, value, Boolean.TRUE});
        return this;
    }


    public ParseQuery<T> whereNotEqualTo(String key, Object value)
    {
        conditions.add(new Object[] {key, value, Boolean.FALSE});
        return this;
    }


    public void clearCachedResult()
    {
        // the store keeps no cached results
    }


    @SuppressWarnings("unchecked")
    public List<T> find() throws ParseException
    {
        List<ParseObject> rows = Parse.getRows(className);
        if (rows == null)
        {
            throw new ParseException("Parse is not initialized");
        }
        // Gives every matching row, unlike Parse, whose queries return at most 100 results unless
        // a limit is set.
        List<T> res = new ArrayList<T>();
        synchronized (Parse.class)
        {
            for (ParseObject row : rows)
            {
                boolean matches = true;
                for (Object[] condition : conditions)
                {
                    matches = matches && (same(row.get((String) condition[0]), condition[1]) == (Boolean) condition[2]);
                }
                if (matches)
                {
                    res.add((T) row);
                }
            }
        }
        return res;
    }


    /**
     * Numbers compare by value, as JSON gives doubles where the code asks with ints.
     */
    private static boolean same(Object a, Object b)
    {
        if ((a instanceof Number) && (b instanceof Number))
        {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return ((a == null) ? (b == null) : a.equals(b));
    }
}
