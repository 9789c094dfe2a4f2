/*
 * Loads a property-list file into a map with xmlwise, logs each top-level entry, and exposes the
 * map.
 */
package com.peltania.z2common;

import java.util.Map;

import xmlwise.Plist;

public class Z2Plist {
    Map<String,Object> properties=null;

    public Z2Plist(String filename)
    {
        try {
            properties = Plist.load(filename);
            for(Map.Entry<String, Object> entry : properties.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                Z2Log.info("key: " + key + " value: " + value.toString());
            }
        } catch (Exception e) {
            // If Plist.load throws, properties stays null, and getProperties then returns null.
            Z2Log.stack(e);
        }
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
