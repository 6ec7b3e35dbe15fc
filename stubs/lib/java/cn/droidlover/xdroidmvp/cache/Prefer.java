// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): a Kotlin property delegate (`by Prefer(ctx, key, default)`)
// keeping a String, Int or Boolean in SharedPreferences.
package cn.droidlover.xdroidmvp.cache;

import android.content.Context;
import android.content.SharedPreferences;
import kotlin.reflect.KProperty;

public class Prefer<T> {
    private final SharedPreferences sp;
    private final String key;
    private final T def;

    public Prefer(Context context, String key, T def) {
        this.sp = context.getSharedPreferences(SharedPref.NAME, Context.MODE_PRIVATE);
        this.key = key;
        this.def = def;
    }

    @SuppressWarnings("unchecked")
    public T getValue(Object thisRef, KProperty<?> property) {
        if (def instanceof Integer) return (T) (Integer) sp.getInt(key, (Integer) def);
        if (def instanceof Boolean) return (T) (Boolean) sp.getBoolean(key, (Boolean) def);
        return (T) sp.getString(key, (String) def);
    }

    public void setValue(Object thisRef, KProperty<?> property, T value) {
        SharedPreferences.Editor e = sp.edit();
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, (String) value);
        e.apply();
    }
}
