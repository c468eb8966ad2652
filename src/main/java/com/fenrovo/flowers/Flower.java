package com.fenrovo.flowers;

import com.fenrovo.opengl.Point3d;
import com.fenrovo.opengl.Sprite;

import javax.microedition.khronos.opengles.GL10;

/** The particle sprite: placed at pos and turned by angle about a tilted axis, so it tumbles. */
public class Flower extends Sprite {
	public Point3d pos = new Point3d(0, 0, 0);
	public float angle;

	@Override
	public void draw(GL10 gl) {
		gl.glLoadIdentity();
		gl.glTranslatef(pos.x, pos.y, pos.z);
		gl.glRotatef(angle, 1, 1, 0.5f);
		plane.draw(gl);
	}
}
