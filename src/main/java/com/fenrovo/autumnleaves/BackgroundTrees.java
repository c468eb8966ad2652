package com.fenrovo.autumnleaves;

import com.fenrovo.opengl.Sprite;

/** The background's sprite class: this wallpaper loads no background, so it adds nothing. */
public class BackgroundTrees extends Sprite {
}
