package net.caltalor.util;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads an enum setting stored as a string. Each constant has a value string resource; the default
 * is given as one of those value strings.
 */
public class EnumPreference<E extends Enum<E>> {

    private final Resources resources;
    private final Map<String, E> values = new HashMap<>();
    private String defaultValue;

    public EnumPreference(Class<E> type, Resources resources) {
        this.resources = resources;
    }

    public EnumPreference<E> addValue(int valueResId, E constant) {
        values.put(resources.getString(valueResId), constant);
        return this;
    }

    public EnumPreference<E> setDefault(int defaultResId) {
        defaultValue = resources.getString(defaultResId);
        return this;
    }

    /**
     * Nothing stored, or a value with no constant, gives the default's constant.
     */
    public E read(SharedPreferences prefs, int keyResId) {
        E value = values.get(prefs.getString(resources.getString(keyResId), defaultValue));
        return value != null ? value : values.get(defaultValue);
    }
}
