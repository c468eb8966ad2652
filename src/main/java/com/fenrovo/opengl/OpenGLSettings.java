package com.fenrovo.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.Map;

/** Settings kept in the default preferences, each in the public field of the same name. */
public class OpenGLSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
	public int theme;
	public boolean changed;
	private SharedPreferences preferences;

	public OpenGLSettings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	public void load() {
		Map<String, ?> values = preferences.getAll();

		for (Field field: getClass().getFields()) {
			Object value = values.get(field.getName());

			try {
				if (field.getType() == boolean.class) {
					field.setBoolean(this, (Boolean)value);
				}
				else if (field.getType() == int.class) {
					String text = value.toString();
					field.setInt(this, text.startsWith("#") ? Color.parseColor(text) : Integer.parseInt(text));
				}
			}
			catch (RuntimeException | IllegalAccessException e) {
				// not stored, or not a value: the field keeps what it had
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		load();
		changed = true;
	}
}
