/*
 * Base drawable with a plane, its engine and a position; init and tick do nothing here, and draw
 * places the plane at the position shifted by the engine's realOffsetX.
 */
package com.fenrovo.opengl;

import com.fenrovo.flowers.FlowerEngine;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	public FlowerEngine engine;
	public float x, y, z;
	public Plane plane;
	public boolean active = true;

	public void registerEngine(FlowerEngine engine) {
		this.engine = engine;
	}

	public void init() {
	}

	public void tick() {
	}

	public void draw(GL10 gl) {
		gl.glLoadIdentity();
		gl.glTranslatef(x - engine.realOffsetX, y, z);
		plane.draw(gl);
	}
}
