// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): SharedPreferences holding whole maps, kept by Java
// serialization (Base64) so the values come back with their own types.
package cn.droidlover.xdroidmvp.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SharedPref {
    static final String NAME = "xdroid_pref";
    private final SharedPreferences sp;

    private SharedPref(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPref getInstance(Context context) {
        return new SharedPref(context);
    }

    public void putHashMap(String key, Map<String, ?> map) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new HashMap<>(map));
            out.close();
            sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getHashMap(String key) {
        String s = sp.getString(key, null);
        if (s == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
