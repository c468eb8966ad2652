/*
 * Creates one GL texture from a bitmap and leaves it bound, with linear or nearest filtering for
 * both shrinking and enlarging.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
	public int textureId;

	public Texture(GL10 gl, Bitmap bitmap, boolean smooth) {
		int ids[] = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// No mipmaps are made, so the minifying filter has to be a non-mipmap one or the texture
		// would be incomplete.
		int filter = smooth ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
}
