/*
 * An Image with a mirror flag and padding; they are only stored here, and
 * FlowerEngine.loadParticles reads just the Image fields.
 */
package com.fenrovo.flowers;

import android.graphics.Bitmap;

import com.fenrovo.opengl.Image;

public class FlowerImage extends Image {
	public boolean mirrored;
	public float paddingLeft;
	public int paddingTop, paddingBottom;

	public FlowerImage(int resId, int count, float width, float height, Bitmap.Config config,
			boolean mirrored, float paddingLeft, int paddingTop, int paddingBottom) {
		super(resId, count, width, height, config);
		this.mirrored = mirrored;
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
	}
}
