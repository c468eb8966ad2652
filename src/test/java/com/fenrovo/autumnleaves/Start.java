/*
 * Drives the leaves activity under Robolectric on a recording GL and prints what it drew. run
 * copies each public FinalSettings field that has a matching system property into the default
 * shared preferences before building the activity. It then creates and sizes the surface on a
 * recorder that reports GL_OES_framebuffer_object and draws 500 frames. Every 50th frame it
 * reports the active leaves and what that frame's recorder saw.
 */
package com.fenrovo.autumnleaves;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrovo.opengl.Sprite;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the leaves on the stand-in GL: mvn -q test -Dtest=Start [-DsettingName=value ...] */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Stores a setting as the settings screen does. */
	static void set(String key, String value) throws Exception {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Only boolean settings are stored as booleans and every other type as a string, while a
		// key with no public field throws NoSuchFieldException.
		if (FinalSettings.class.getField(key).getType() == boolean.class) editor.putBoolean(key, Boolean.parseBoolean(value));
		else editor.putString(key, value);
		editor.commit();
	}

	/** GLActivity set up, its surface created and sized 1080x1920 on the stand-in GL. */
	static GLActivity start(String extensions) {
		GLActivity activity = Robolectric.buildActivity(GLActivity.class).setup().get();
		surface(activity.engine, new RecordingGL(extensions));
		return activity;
	}

	static void surface(FinalEngine engine, RecordingGL stub) {
		engine.onSurfaceCreated(stub.gl, null);
		engine.onSurfaceChanged(stub.gl, 1080, 1920);
	}

	/** Draws a frame and gives what it called. */
	static RecordingGL frame(GLActivity activity) {
		// Each frame gets a fresh recorder, so its counts cover only that frame's calls.
		RecordingGL stub = new RecordingGL("");
		activity.engine.onDrawFrame(stub.gl);
		return stub;
	}

	static List<Leaf> active(GLActivity activity) {
		List<Leaf> leaves = new ArrayList<>();
		// Every active sprite is cast to Leaf, so an active sprite of another type throws
		// ClassCastException.
		for (Sprite sprite: activity.engine.sprites) if (sprite.active) leaves.add((Leaf)sprite);
		return leaves;
	}

	static <T> T last(List<T> list) {
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}

	@Test
	public void run() throws Exception {
		for (Field field: FinalSettings.class.getFields()) {
			String value = System.getProperty(field.getName());
			if (value != null) set(field.getName(), value);
		}
		GLActivity activity = start("GL_OES_framebuffer_object");

		for (int i = 1; i <= 500; i++) {
			RecordingGL stub = frame(activity);
			// Reports only frames 50, 100, up to 500, which gives ten lines.
			if (i % 50 > 0) continue;
			// The report fails if that frame made no glClearColor call or no leaf is active.
			System.out.printf("frame %d: %d leaves active, %d planes drawn, clear colour %s, last leaf at y %.2f%n", i,
					active(activity).size(),
					stub.calls("glDrawArrays").size(), Arrays.toString(stub.calls("glClearColor").get(0)), last(active(activity)).pos.y);
		}
	}
}
