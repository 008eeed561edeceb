/*
 * Stores objects under a key in the private "config" preferences as Base64 text of their Java
 * serialization, and reads them back the same way.
 */
package com.brisara.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brisara.basic.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in SharedPreferences (Java serialization, Base64), so they survive a
 * restart of the app.
 */
public class SharePrefUtil {
    private static SharedPreferences prefs() {
        return BaseApplication.application.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void putObj(String key, Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            // commit writes synchronously, so the value is on disk before the call returns.
            prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            // A failure, such as an object that is not Serializable, is only printed; nothing is
            // stored and any earlier value stays.
            e.printStackTrace();
        }
    }

    public static Object getObj(String key) {
        String value = prefs().getString(key, null);
        if (value == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clear() {
        // Removes every key in "config", not only the ones written here.
        prefs().edit().clear().commit();
    }
}
