/*
 * Holds a colour set by fade between two ends and hands out its channels as 0 to 1 floats for GL;
 * before any fade it is the from colour.
 */
package com.fenrovo.opengl;

import android.graphics.Color;

import com.kaleghis.game.Util;

/** A colour between two colours. */
public class Fader {
	private int from, to, color;

	public Fader(int from, int to) {
		this.from = from;
		this.to = to;
		color = from;
	}

	public void fade(float percent) {
		// colorTransition clamps percent, so values outside 0 to 1 hold an end colour.
		color = Util.colorTransition(from, to, percent);
	}

	public float r() {
		return Color.red(color) / 255f;
	}

	public float g() {
		return Color.green(color) / 255f;
	}

	public float b() {
		return Color.blue(color) / 255f;
	}
}
