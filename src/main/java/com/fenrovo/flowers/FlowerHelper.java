/*
 * Supplies the theme names and, for a theme index, the particle images; loadParticles passes
 * settings.theme to getParticleImages.
 */
package com.fenrovo.flowers;

import android.content.Context;

import com.fenrovo.opengl.Image;

public abstract class FlowerHelper {
	public Context context;

	public FlowerHelper(Context context) {
		this.context = context;
	}

	public abstract String[] getParticleStrings();

	public abstract String[] getBackgroundStrings();

	public abstract Image[] getParticleImages(int theme);
}
