package com.kaleghis.game;

public class Util {
	/** Blends each of a, r, g, b: 0 gives color1, 1 gives color2; beyond them it stays at the end. */
	public static int colorTransition(int color1, int color2, float percent) {
		percent = Math.max(0, Math.min(1, percent));
		int color = 0;

		for (int shift = 0; shift < 32; shift += 8) {
			int from = (color1 >>> shift) & 0xff, to = (color2 >>> shift) & 0xff;
			color |= Math.round(from + (to - from) * percent) << shift;
		}
		return color;
	}

	public static float rangePercent(float value, float min, float max) {
		return (value - min) / (max - min);
	}
}
