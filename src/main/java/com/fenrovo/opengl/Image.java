/*
 * Describes one particle image: its resource, how many sprites share it, its width and height in
 * scene units, and the config to decode it with.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;

public class Image {
	public int resId, count;
	public float width, height;
	public Bitmap.Config config;

	public Image(int resId, int count, float width, float height, Bitmap.Config config) {
		this.resId = resId;
		this.count = count;
		this.width = width;
		this.height = height;
		this.config = config;
	}
}
