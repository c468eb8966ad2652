/*
 * Falling leaf particle: init puts it at a random point inside the view between startZ and startZ
 * + 20 away, and each tick drops it by its speed, drifts and sways it sideways, spins it and, when
 * magnetic is on, pulls it toward the finger. A leaf that leaves the view wraps back to the top,
 * unless it is reserved for taps, in which case it goes inactive.
 */
package com.fenrovo.autumnleaves;

import com.fenrovo.flowers.Flower;

import javax.microedition.khronos.opengles.GL10;

public class Leaf extends Flower {
	public boolean reservedForTap;
	/** frames since init */
	public int life;
	private float speed, drift, spin;

	/** Places the leaf anew inside the view, from startZ to startZ + 20 away. */
	@Override
	public void init() {
		FinalEngine e = (FinalEngine)engine;
		active = true;
		life = 0;
		pos.z = -e.startZ - e.rand.nextFloat() * 20;
		pos.x = e.getX(e.rand.nextFloat(), pos.z, 0);
		pos.y = e.getY(e.rand.nextFloat(), pos.z, 0);
		angle = e.rand.nextFloat() * 360;
		spin = e.rand.nextFloat() * 4 - 2;
		// Falls 0.02 to 0.05 units each frame.
		speed = 0.02f + e.rand.nextFloat() * 0.03f;
		initDir();
	}

	public void initDir() {
		int direction = ((FinalEngine)engine).s.particleDirection;
		// Drift equals speed, so in wind a leaf moves sideways as fast as it falls, at 45 degrees.
		drift = direction == 1 ? -speed : direction == 2 ? speed : 0;
	}

	@Override
	public void tick() {
		if (active == false) return;
		FinalEngine e = (FinalEngine)engine;
		life++;
		pos.y -= speed;
		// Sway swings by at most swayLevel × 0.002 per frame, 0.016 at the default 8, so it never
		// outweighs the smallest drift of 0.02.
		pos.x += drift + (float)Math.sin(life * 0.03f + spin) * e.s.swayLevel * 0.002f;
		angle += spin;

		if (e.s.magnetic && e.tap.x > -1000) {
			// pulled toward the finger's point at the leaf's own depth
			float scale = pos.z / e.tap.z;
			pos.x += (e.tap.x * scale - pos.x) * 0.05f;
			pos.y += (e.tap.y * scale - pos.y) * 0.05f;
		}

		if (e.isVisible(pos.x + e.realOffsetX, pos.y, pos.z, plane.width, plane.height) == false) {
			if (reservedForTap) {
				active = false;
			}
			else {
				// back in just inside the top edge
				pos.x = e.getX(e.rand.nextFloat(), pos.z, 0);
				// With its centre half a height plus 0.01 above the top edge, the leaf still
				// passes isVisible, which allows half the sprite's height.
				pos.y = e.getY(1, pos.z, plane.height / 2 - 0.01f);
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (active) {
			plane.setColor(((FinalEngine)engine).s.snowFlakeColor);
			super.draw(gl);
		}
	}
}
