/*
 * Supplies the names of the leaf themes and, for each theme index, the leaf images the engine
 * loads as particles. Indices 0, 1 and 2 select bright maple, red maple and birch sets. Any other
 * index falls through to a combined set that holds every image the other themes use. Every image
 * is decoded as ARGB_4444, half the bytes per pixel of ARGB_8888.
 */
package com.fenrovo.autumnleaves;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrovo.flowers.FlowerHelper;
import com.fenrovo.flowers.FlowerImage;
import com.fenrovo.opengl.Image;

public class FinalHelper extends FlowerHelper {

	public FinalHelper(Context context) {
		super(context);
	}

	@Override
	public String[] getParticleStrings() {
		// The position of each name is the theme index passed to getParticleImages, so the two
		// must stay in the same order.
		return new String[] {"Maple Leaves - Bright", "Maple Leaves - Red", "Birch Leaves", "All Leaves"};
	}

	@Override
	public String[] getBackgroundStrings() {
		return new String[] {"Snowy Forest", "Mountains"};
	}
	
	@Override
	public Image[] getParticleImages(int theme) {
		Image images[];
		float maplePaddingLeft = 0f;
		// Maple leaves are square at 0.35 with no left padding, and these values are shared by
		// both maple sets.
		float mapleSize = 0.35f;
		
		// Nine bright maple images. maple4 and maple8 pass 1 instead of 10 as their second
		// argument.
		if (theme == 0) { // maple leaves bright
			images = new Image[] {
	        		new FlowerImage(R.drawable.maple1, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple2, 10, mapleSize * 0.6f, mapleSize * 0.6f, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple3, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple4, 1, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple5, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple6, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple7, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple8, 1, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple9, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0)
	    	};
		}
		else if (theme == 1) { // maple leaves red
			// Four red maple images, all at the full maple size.
			images = new Image[] {
	        		new FlowerImage(R.drawable.maple10, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple11, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple12, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple13, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0)
	    	};
		}
		else if (theme == 2) { // birch
			// Birch leaves are 0.2 wide and 0.34 tall, a 1.7 height-to-width ratio.
			float birchSize = 0.2f;
	        images = new Image[] {
	        		new FlowerImage(R.drawable.birch1, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch2, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch3, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch4, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch5, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0)        		
	    	};
		}
		else { // all leaves
			float birchSize = 0.2f;
	        // Eighteen images: the five birch leaves first, then all thirteen maples from both
	        // maple themes with the same sizes and arguments as there.
	        images = new Image[] {
	        		new FlowerImage(R.drawable.birch1, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch2, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch3, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch4, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		new FlowerImage(R.drawable.birch5, 10, birchSize, birchSize * 1.7f, Bitmap.Config.ARGB_4444, false, 0, 0, 0),
	        		
	        		new FlowerImage(R.drawable.maple1, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple2, 10, mapleSize * 0.6f, mapleSize * 0.6f, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple3, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple10, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple11, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple12, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple13, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple4, 1, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple5, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple6, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple7, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple8, 1, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0),
	        		new FlowerImage(R.drawable.maple9, 10, mapleSize, mapleSize, Bitmap.Config.ARGB_4444, false, maplePaddingLeft, 0, 0)
	    	};
		}

		return images;
	}
}
