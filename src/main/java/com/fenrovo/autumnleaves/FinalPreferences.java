/*
 * Settings screen loaded from R.xml.settings whose theme list is filled at runtime: the entries
 * are the helper's particle names and each stored value is that entry's index as a string, so
 * picking the third name saves "2", which OpenGLSettings.load parses back into the int theme
 * field.
 */
package com.fenrovo.autumnleaves;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class FinalPreferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		String names[] = new FinalHelper(this).getParticleStrings();
		String values[] = new String[names.length];
		for (int i = 0; i < names.length; i++) values[i] = String.valueOf(i);

		ListPreference theme = (ListPreference)findPreference("theme");
		theme.setEntries(names);
		theme.setEntryValues(values);
	}
}
