package com.selnedor.shared.firebase.messaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a message's "data" entry, a JSON object, into a map of its entries as strings.
 */
public class SHSFCMParser
{
    /**
     * Answers the object's entries, each value as its string; null for null input or input that
     * is not a JSON object.
     */
    public static Map<String, String> parse(String s_json)
    {
        if (s_json == null)
            return null;
        try
        {
            // Text that is not a JSON object, such as an array or a bare value, throws and answers
            // null.
            JSONObject json = new JSONObject(s_json);
            // An empty object gives an empty map, not null.
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                map.put(key, json.getString(key));
            } // end while
            return map;
        }
        catch (JSONException e)
        {
            // A failure on any one entry drops the whole map.
            return null;
        }
    }
}
