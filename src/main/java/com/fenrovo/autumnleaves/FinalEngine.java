/*
 * Renders an OpenGL ES 1.x live scene of falling leaves on top of the flower engine. It registers
 * its own helper and settings and turns off the base planting of flowers, grass, clouds and
 * ground. Behind the sprites it draws either the daytime sky and sun or two drifting colored
 * lights. A touch places free leaves at the touched point and, with the magnetic setting, records
 * that point in tap. When trails are on, sprites are rendered into one of two offscreen textures
 * that swap each frame, so the previous frame fades under the new one before the result reaches
 * the screen. Sprite iteration and reuse happen inside blocks synchronized on the engine, so touch
 * handling and the render loop never walk the sprite list at the same time.
 */
package com.fenrovo.autumnleaves;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenrovo.flowers.Flower;
import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Point3d;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class FinalEngine extends FlowerEngine {
	/**
	 * bufferSize is the side length in pixels of the square trail textures, chosen in setSize.
	 */
	public int bufferSize, treeModel = -1;
	public Plane light, buff1, buff2;
	public FinalSettings s;
	public Point3d tap;
	public Tree tree;
	/**
	 * Selects which of buff1 and buff2 receives this frame's render in drawTrails; it flips once
	 * per trail frame.
	 */
	public boolean second;
	/**
	 * Last applied count of leaves held back for taps; draw compares it with the settings every
	 * frame and reapplies it on change.
	 */
	public int snowFlakeTapCount;
	/**
	 * Cached copy of the settings direction; a mismatch in checkChangedSettings re-aims every
	 * leaf.
	 */
	public int particleDirection = -1;
	
	/**
	 * Swaying sprite that wraps to the opposite side of the view once it leaves the screen.
	 */
	public class Tree extends Sprite {
		public Tree(FinalEngine engine) {
			registerEngine(engine);
		}
		
		@Override
		public void tick() {
			super.tick();
			
			// Off screen, the tree jumps half a plane width beyond the edge on the side picked by
			// comparing realOffsetX with offsetX, so it comes back into view from that side.
			if (isVisible(this) == false) {
				if (realOffsetX < offsetX) {
					x = realOffsetX + Math.abs(z) * aspect * 0.415f + plane.width * 0.5f;
				}
				else {
					x = realOffsetX - Math.abs(z) * aspect * 0.415f - plane.width * 0.5f;				
				}
			}			
		}

		@Override
		public void draw(GL10 gl) {
			y = getPlantY(this);

			gl.glLoadIdentity();
			// Rotating between the two translations pivots the plane about a point half its height
			// below y, so it swings about its base by at most one degree, following the sine of
			// elapsed seconds.
			gl.glTranslatef(x - realOffsetX, y - plane.height * 0.5f, z);
			gl.glRotatef((float)Math.sin(millis * 0.001), 0, 0, 1);
			gl.glTranslatef(0, plane.height * 0.5f, 0);
			plane.setColor(flowerColor);
			plane.draw(gl);
		}
	}

	@Override
	public void start(Context context) {		
		// Helper and settings must be registered before super.start so the base engine starts with
		// these subclasses.
		registerHelper(new FinalHelper(context));
		registerSettings(new FinalSettings(context));
		super.start(context);
	}

	@Override
	public void registerSettings(OpenGLSettings s) {
		this.s = (FinalSettings)s;
		super.registerSettings(s);
	}
	
	@Override
	public void initFlowerDraw() {
		this.particleDirection = s.particleDirection;
		super.initFlowerDraw();

		// Without silhouette mode the flower tint is blended halfway toward white.
		if (s.silhouette == false) {
			flowerColor = Util.colorTransition(flowerColor, 0xffffffff, 0.5f);
		}
	}
	
	@Override
	public void init(final GL10 gl) {
		// Runs only once per initialization; the base init sets initialized.
		if (initialized == false) {
			super.init(gl);

			tap = new Point3d(-1000, -1000, 0);
			// the buffers went with the old context
			buff1 = null;

			// trees
			this.plantMaxDistance = 100;
			this.s.swayLevel = 8;
			this.grassXDistance = 0.7f;
			this.maxHorizonLevel = 0.5f;
			this.backgroundClass = BackgroundTrees.class;
			
			// sun light
			Bitmap bitmap = loadBitmap(R.drawable.sunshine, -2, Bitmap.Config.ARGB_8888);
			light = new Plane(gl, bitmap, 2, 2, true);
			bitmap.recycle();

			// Trails need GL_OES_framebuffer_object. If generating the framebuffer throws, for
			// example because gl is not a GL11ExtensionPack, trails are marked unsupported.
			frameBufferOES = gl.glGetString(GL10.GL_EXTENSIONS).contains("GL_OES_framebuffer_object");

			if (frameBufferOES) {
				try {
					myFBO = IntBuffer.allocate(1);
					
					GL11ExtensionPack gl11ep = (GL11ExtensionPack)gl;
					gl11ep.glGenFramebuffersOES(1, myFBO);
				}
				catch(Exception e) {
					frameBufferOES = false;
				}
			}

			if (frameBufferOES == false) {
				if (context instanceof GLActivity) {
					((GLActivity)context).handler.post(new Runnable() {
						@Override
						public void run() {							
						}
					});
				}
			}
		}
	}
	
	@Override
	public void doubleTap(float x, float y) {
		// A double tap reshuffles the flowers.
		rearrangeFlowers();
	}

	@Override
	public void down(float x, float y) {
		super.down(x, y);

		// The magnetic tap point sits at depth -15. The y value is flipped with 1 - y because
		// screen y grows downward.
		if (s.magnetic == true) {
			tap.z = -15; 
			tap.x = getX(x, tap.z, 0);
			tap.y = getY(1 - y, tap.z, 0);
		}		

		if (s.snowFlakeTapEmitCount > 0) {
			// Example: an emit count of 50 gives max = (int)(0.5 * 17) = 8 and count = 1..8. At
			// 100, max is 17 and count is 3..19. Small settings clamp max to 2, which gives count
			// 0..1.
			int max = (int)((s.snowFlakeTapEmitCount / 100.0f) * 17);
			if (max < 2) max = 2;

			synchronized (this) {
				int count = rand.nextInt(max) + Math.min(max / 5, 3);
				
				for (int i = 0; i < count; i++) {
					Leaf particle = findFree();
	
					if (particle != null) {
						particle.init();
						// Leaves start between depth -15 and -20 at the screen point that was
						// touched.
						particle.pos.z = -15 - rand.nextFloat() * 5;
						particle.pos.x = getX(x, particle.pos.z, 0);
						particle.pos.y = getY(1 - y, particle.pos.z, 0);
					}
				}
			}
		}
	}

	@Override
	public void up(float x, float y) {
		super.up(x, y);
		// Moving the tap far off screen stops it affecting particles once the finger lifts.
		tap.x = -1000;
		tap.y = -1000;
	}

	@Override
	public void draw(GL10 gl) {
		// Clearing these counts and the flower flag before super.draw keeps the base engine from
		// drawing flowers or grass.
		s.flowerCount = 0;
		s.grassRowCount = 0;
		enableFlowerDraw = false;

		super.draw(gl);

		// The reservation is reapplied only once particles exist and the user has changed the
		// count.
		if (particlesInitialized == true && snowFlakeTapCount != s.snowFlakeTapCount) {
			setSnowFlakeTapCount();
		}

		if (s.colorMode != 0) {
			gl.glClearColor(Color.red(s.bgColor1) / 255.0f,
					Color.green(s.bgColor1) / 255.0f,
					Color.blue(s.bgColor1) / 255.0f, 1);
		}
		else {
			gl.glClearColor(0, 0, 0, 1);
		}

		drawInit(gl);

		// Color mode 0 draws the day sky and sun. Other modes clear to bgColor1 and draw the two
		// colored lights.
		if (s.colorMode == 0) { // day			
			drawSky(gl);
			drawSun(gl);
			drawClouds(gl);
		}
		else {
			drawBg(gl);
		}

		// Trail lengths of 6 and up render through the offscreen textures. Shorter ones draw
		// sprites directly.
		if (s.trailLength > 5) {
			drawTrails(gl);	
		}
		else {
			synchronized (this) {
				drawSprites(gl);
			}
		}
	}
	
	/**
	 * Draws the same light plane twice at depth -200 with fog off so neither light is fogged. Each
	 * light's color swings between bgColor2 and bgColor3, and its size, alpha and position follow
	 * sines of the frame counter. In auto mode the three background colors come from getColor at
	 * different speeds and offsets, so they drift apart.
	 */
	public void drawBg(final GL10 gl) {
		gl.glDisable(GL10.GL_FOG);

		if (s.colorMode == 1) { // auto
			s.bgColor1 = getColor(counter);
			s.bgColor2 = getColor((int)(counter * 0.9f) + 1234567);
			s.bgColor3 = getColor((int)(counter * 1.1f) + 9876543);

			s.fogColor = s.bgColor1;
			s.snowFlakeColor = 0xffffffff;
		}

		int color = Util.colorTransition(s.bgColor2, s.bgColor3, (float)Math.abs(Math.sin(counter * 0.01)));
		// The first light spans 170..380 units. The second spans 210..460 units, on a counter
		// shifted so the two move out of step.
		float size = 170 + 210 * (float)Math.abs(Math.sin(counter * 0.005));

		gl.glLoadIdentity();
		gl.glTranslatef((float)Math.sin(counter * 0.001) * 200 * aspect * 0.415f * 2,
				-(float)Math.cos(counter * 0.005) * 200 * 0.415f * 2, -200);
		light.setSize(size, size);
		light.setColor(color);
		light.alpha = (float)Math.abs(Math.sin(counter * 0.007));
		light.draw(gl);

		// second light runs on a shifted time base
		long time = counter + 12345678L;

		color = Util.colorTransition(s.bgColor3, s.bgColor2, (float)Math.abs(Math.sin(time * 0.004)));
		size = 210 + 250 * (float)Math.abs(Math.sin(time * 0.0009));

		gl.glLoadIdentity();
		gl.glTranslatef((float)Math.sin(time * 0.0015) * 200 * aspect * 0.415f * 2,
				(float)Math.cos(time * 0.0026) * 200 * 0.415f * 2, -200);
		light.setSize(size, size);
		light.setColor(color);
		light.alpha = (float)Math.abs(Math.sin(time * 0.0015));
		light.draw(gl);
	}
	
	@Override
	public void checkChangedSettings(GL10 gl) {
		super.checkChangedSettings(gl);

		// A direction change in settings re-aims the leaves already flying.
		if (particleDirection != s.particleDirection) {
			initParticleDir();
		}
	}
	
	public void initParticleDir() {
		particleDirection = s.particleDirection;

		for (Sprite sprite: sprites) {
			if (sprite instanceof Leaf) ((Leaf)sprite).initDir();
		}
	}
	
	/**
	 * The first N leaves in sprite order are reserved and made inactive for tap emission, and all
	 * others stay active. For example, 5 with 40 leaves gives 5 reserved and 35 falling. A count
	 * above the number of leaves reserves every leaf.
	 */
	public void setSnowFlakeTapCount() {
		snowFlakeTapCount = s.snowFlakeTapCount;

		synchronized (this) {
			int i = 0;

			for (Sprite sprite: sprites) {
				if (sprite instanceof Leaf) {
					Leaf leaf = (Leaf)sprite;

					if (i < snowFlakeTapCount) {
						leaf.reservedForTap = true;
						leaf.active = false;
					}
					else {
						leaf.reservedForTap = false;
						leaf.active = true;
					}
					i++;
				}
			}
		}
	}
	
	@Override
	public void setSize(GL10 gl, int width, int height) {
		super.setSize(gl, width, height);

		if (frameBufferOES == true) {
			int  maxRes = 512;

			if (Math.max(width, height) > maxRes) {
				// For example, a 1080x1920 surface gets 1024x1024 buffers and a 320x480 surface
				// gets 512x512.
				bufferSize = maxRes * 2;
			}
			else {
				bufferSize = maxRes;
			}

			// On resize the old textures are deleted before new ones of the new size are made.
			if (buff1 != null) gl.glDeleteTextures(2, new int[] {buff1.texture.textureId, buff2.texture.textureId}, 0);

			// buffer 1
			final Bitmap bitmap1 = Bitmap.createBitmap(bufferSize, bufferSize, Bitmap.Config.ARGB_8888);
			// The width is scaled by aspect so the quad matches the shape of the view.
			buff1 = new Plane(gl, bitmap1, 8.3f * aspect, 8.3f, 1, 1, false);
			bitmap1.recycle();

			// buffer 2
			final Bitmap bitmap2 = Bitmap.createBitmap(bufferSize, bufferSize, Bitmap.Config.ARGB_8888);
			buff2 = new Plane(gl, bitmap2, 8.3f * aspect, 8.3f, 1, 1, false);
			bitmap2.recycle();
		}
	}

	/**
	 * Ping-pong trail rendering: bind the FBO to one texture, clear it, draw the other texture
	 * (last frame) faded, draw the sprites on top, then unbind and show the texture just rendered.
	 * Does nothing unless the FBO and both buffers exist.
	 */
	public void drawTrails(GL10 gl) {
		if (frameBufferOES == true && buff1 != null && buff2 != null) {
			GL11ExtensionPack gl11ep = (GL11ExtensionPack)gl;

			// render to texture
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, myFBO.get(0));

			// attach buffer
			if (second) {
				gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
						GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
						GL10.GL_TEXTURE_2D, buff2.texture.textureId, 0);
			}
			else {
				gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
						GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
						GL10.GL_TEXTURE_2D, buff1.texture.textureId, 0);
			}

			gl.glViewport(0, 0, bufferSize, bufferSize);
			gl.glClearColor(0, 0, 0, 0);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, -10.02f);

			// Example: a trail length of 50 gives 0.6 + 0.5 * 0.4 = 0.8. The cap at 93 keeps alpha
			// at or below 0.972, so old frames always fade out.
			float alpha = 0.6f + (Math.min(s.trailLength, 93) / 100.0f) * 0.4f;

			// Texels with alpha of 0.1 or less are discarded, so faint remnants vanish instead of
			// lingering.
			gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);

			if (second) {
				buff1.setColor(1, 1, 1, alpha);
				buff1.draw(gl);
				second = false;
			}
			else {
				buff2.setColor(1, 1, 1, alpha);
				buff2.draw(gl);
				second = true;
			}

			gl.glAlphaFunc(GL10.GL_ALWAYS, 0);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			synchronized (this) {
				drawSprites(gl);
			}

			// detach buffer
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
			// The screen viewport is restored after rendering at buffer resolution.
			gl.glViewport(0, 0, width, height);
			
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glLoadIdentity();	
			gl.glTranslatef(0, 0, -10);

			// After the flip, second names the texture that was just rendered into, so that one is
			// shown.
			if (second) buff1.draw(gl);
			else buff2.draw(gl);
		}
	}

	@Override
	public void drawSprites(GL10 gl) {
		if (s.fogThickness > 0) {
			gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);			
			setFogThickness(gl);
			
			if (s.colorMode != 0) {
				gl.glFogfv(GL10.GL_FOG_COLOR, new float[] {Color.red(s.fogColor) / 255.0f, 
						Color.green(s.fogColor) / 255.0f, Color.blue(s.fogColor) / 255.0f, 1}, 0);
			}
			else {
				// In day mode the fog takes the sky's low color so distant leaves blend into the
				// horizon.
				gl.glFogfv(GL10.GL_FOG_COLOR, new float[] {skyFaderLow.r(),
						skyFaderLow.g(), skyFaderLow.b(), 1}, 0);
			}		
			gl.glEnable(GL10.GL_FOG);   
		}
		else {
			gl.glDisable(GL10.GL_FOG);
		}

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		super.drawSprites(gl);

		gl.glDisable(GL10.GL_FOG);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}	

	public void setFogThickness(GL10 gl) {
		// The fog end moves from startZ + 90 at thickness 0 to startZ + 45 at 50 and to startZ at
		// 100.
		float p = 1 - s.fogThickness / 100f;
		gl.glFogf(GL10.GL_FOG_START, startZ);
		gl.glFogf(GL10.GL_FOG_END, startZ + p * 90);  
	}
	
	@Override
	public void loadParticles(GL10 gl) {
		// Old particle sprites are removed before the base loader creates new ones.
		removeSprites(particleClass);

		if (s.particleModels == 2) {
			particleClass = Leaf.class;
		}
		else {
			particleClass = Leaf.class;
		}

		super.loadParticles(gl);
	}

	@Override
	public void emitParticles() {
		super.emitParticles();
		// Newly emitted leaves are split again into tap-reserved and falling.
		setSnowFlakeTapCount();
	}
	
	@Override
	public void setFlowerSize() {
		for (Plane plane: drawables.getPlanes(Flower.class)) {
			float baseFlowerSize = 0.5f;
			float dynamicSizeRange = 1f;

			// A flowerSize of 0 gives half the original size, and 100 gives 1.5 times.
			float size = baseFlowerSize + dynamicSizeRange * (s.flowerSize / 100f);
			plane.setSize(plane.origWidth * size, plane.origHeight * size);
		}
	}
	
	/**
	 * Runs through Const.colors over a 3000-tick cycle. Each entry owns an equal stage and blends
	 * from the previous entry, wrapping to the last, into its own. Example with 6 colors: step
	 * 500, and counter 1250 gives stage 2, blending colors[1] to colors[2] at position 1250 within
	 * 1000..1500.
	 */
	public int getColor(long counter) {
		int colors[] = Const.colors;
		int cycleLength = 3000;
		int cycle = (int)(counter % cycleLength);
		int stage = cycle / (cycleLength / colors.length);
		// When 3000 does not divide evenly, the tail of the cycle would overflow. With 7 colors
		// the step is 428 and cycle 2999 gives stage 7, which is clamped to 6.
		if (stage >= colors.length) stage = colors.length - 1;

		int color2 = colors[stage];
		int color1;
		if (stage == 0) color1 = colors[colors.length - 1];
		else color1 = colors[stage - 1];

		int step = cycleLength / colors.length;
		float percent = Util.rangePercent(cycle, step * stage, step * stage + step);
		return Util.colorTransition(color1, color2, percent);
	}
	
	/**
	 * Returns the first leaf that is inactive or off screen. Otherwise it returns the visible leaf
	 * with the greatest life, keeping the earliest on ties, and null when there are no leaves.
	 */
	public Leaf findFree() {
		Leaf candidate = null;

		for (Sprite sprite: sprites) {
			if (sprite instanceof Leaf) {						
				Leaf particle = (Leaf)sprite;
				if (particle.active == false) return particle;
				else if (isVisible(particle.pos.x + realOffsetX, particle.pos.y, particle.pos.z, particle.plane.width, particle.plane.height) == false) {
					return particle;
				}
				else {
					if (candidate == null) {
						candidate = particle;
					}

					if (particle.life > candidate.life) {
						candidate = particle;
					}
				}
			}
		}

		return candidate;
	}
	
	/**
	 * Clouds, ground and background loading are empty, so only the sky, sun, lights and sprites
	 * appear.
	 */
	@Override
	public void drawClouds(GL10 gl) {
		
	}
	
	@Override
	public void drawGround(GL10 gl) {
		
	}	

	@Override
	public void loadBackground(GL10 gl) {
	}
	
	// does nothing
	@Override
	public void setOffset(float x, float y) {
	}	
	
	@Override
	public void plantFlowers() {
		// do nothing
	}

	@Override
	public void plantGrass() {
		// do nothing
	}	
}
