/*
 * Mutable 3D point, used as Flower.pos and moved in place by each tick.
 */
package com.fenrovo.opengl;

public class Point3d {
	public float x, y, z;

	public Point3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
