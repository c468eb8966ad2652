/*
 * Wallpaper settings kept as public fields: the initializers are the defaults, and any field whose
 * same-named preference holds a parsable value is overwritten by load.
 */
package com.fenrovo.autumnleaves;

import android.content.Context;

import com.fenrovo.opengl.OpenGLSettings;

public class FinalSettings extends OpenGLSettings {
	// colorMode: 0 day, 1 auto, 2 custom; particleDirection: 0 straight down, 1 blown left, 2 blown right
	public int particleDirection, particleModels, swayLevel = 8, snowFlakeTapEmitCount = 50, snowFlakeTapCount = 10,
			flowerCount, grassRowCount, colorMode, bgColor1 = 0xff101830, bgColor2 = 0xffff8000, bgColor3 = 0xff8000ff,
			fogColor = 0xff101830, snowFlakeColor = 0xffffffff, trailLength, fogThickness = 25, flowerSize = 50;
	public boolean silhouette, magnetic;

	public FinalSettings(Context context) {
		// load runs here and not in the superclass constructor because these field initializers
		// run only after super returns, and would overwrite anything loaded earlier.
		super(context);
		load();
	}
}
