/*
 * Uploads a bitmap as a texture and draws it as a unit quad scaled to width by height under the
 * current modelview, tinted by a premultiplied colour. Callers translate and rotate first; draw
 * only adds the scale.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** A textured quad centred on the origin. */
public class Plane {
	/**
	 * Unit square in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
	 */
	public static final FloatBuffer QUAD = buffer(-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f);
	public float width, height, origWidth, origHeight, alpha = 1;
	public Texture texture;
	private float r = 1, g = 1, b = 1;
	private FloatBuffer texCoords;

	public Plane(GL10 gl, Bitmap bitmap, float width, float height, boolean smooth) {
		this(gl, bitmap, width, height, 1, 1, smooth);
	}

	public Plane(GL10 gl, Bitmap bitmap, float width, float height, int tilesX, int tilesY, boolean smooth) {
		texture = new Texture(gl, bitmap, smooth);
		// t runs opposite to the quad's y because bitmap row 0 is at t 0, so the picture stands
		// upright; tile counts above 1 repeat it under GL's default wrap mode.
		texCoords = buffer(0, tilesY, tilesX, tilesY, 0, 0, tilesX, 0);
		// Kept apart from width and height so a resize can always scale from the original size.
		origWidth = width;
		origHeight = height;
		setSize(width, height);
	}

	public static FloatBuffer buffer(float... values) {
		// GL pointers need a direct buffer in native byte order; each float takes 4 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setColor(int argb) {
		setColor(Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f, Color.alpha(argb) / 255f);
	}

	public void setColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		alpha = a;
	}

	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		// Premultiplied for the GL_ONE blend: white at alpha 0.5 becomes 0.5, 0.5, 0.5, 0.5.
		gl.glColor4f(r * alpha, g * alpha, b * alpha, alpha);
		gl.glScalef(width, height, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, QUAD);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
