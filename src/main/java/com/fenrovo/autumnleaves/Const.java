package com.fenrovo.autumnleaves;

public class Const {
	/** The auto colour mode's cycle. */
	public static int colors[] = {0xff7a1f1f, 0xff8a4a10, 0xff6b6a12, 0xff1f5a2a, 0xff14505e, 0xff23306e, 0xff5a1f66};
}
