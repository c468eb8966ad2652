/*
 * Runs the GL render loop for a particle scene. onSurfaceCreated sets blending and texture state,
 * builds the sun texture and calls the subclass's background and planting hooks; onSurfaceChanged
 * sets a 45-degree perspective; each frame, draw, which subclasses extend, reloads particles when
 * needed and ticks every sprite. Particles come from the helper's images as planes kept under
 * Flower.class in drawables, with one particleClass sprite per plane entry. start, registerHelper
 * and registerSettings must all run before the first frame, since touches, loading and the
 * settings check read what they set.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenrovo.opengl.Drawables;
import com.fenrovo.opengl.Fader;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Looks down -z at 45 degrees: at depth z the view reaches |z| * 0.415 up and |z| * aspect * 0.415
 * across from its centre. getX and getY take fractions of the view from the left and the bottom.
 */
public abstract class FlowerEngine implements GLSurfaceView.Renderer {
	public Context context;
	public FlowerHelper helper;
	public OpenGLSettings settings;
	public List<Sprite> sprites = new ArrayList<>();
	public Drawables drawables = new Drawables();
	public Random rand = new Random();
	/**
	 * Must have an accessible no-argument constructor; emitParticles creates each sprite through
	 * it.
	 */
	public Class<? extends Sprite> particleClass = Flower.class, backgroundClass;
	public boolean initialized, particlesInitialized, enableFlowerDraw, frameBufferOES;
	public IntBuffer myFBO;
	public int width, height, flowerColor;
	public long counter, millis;
	public float aspect, offsetX, realOffsetX, startZ = 10, plantMaxDistance, grassXDistance, maxHorizonLevel;
	public Fader skyFaderHigh = new Fader(0xff2a6fc9, 0xff2b1850), skyFaderLow = new Fader(0xff9fd0f5, 0xfff08a3c);
	private GestureDetector gestures;
	private Plane sun;
	/**
	 * Four vertices of RGBA, refilled by drawSky every frame.
	 */
	private FloatBuffer skyColors = Plane.buffer(new float[16]);
	/**
	 * Theme whose planes are loaded now; a settings theme that differs from it triggers a reload.
	 */
	private int loadedTheme;

	public void start(Context context) {
		this.context = context;
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				// Tap position as fractions of the view, measured from the top-left corner as
				// MotionEvent reports it.
				doubleTap(event.getX() / width, event.getY() / height);
				return true;
			}
		});
	}

	public void registerHelper(FlowerHelper helper) {
		this.helper = helper;
	}

	public void registerSettings(OpenGLSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// a new GL context holds none of the old textures
		initialized = false;
		particlesInitialized = false;
		init(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		setSize(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		draw(gl);
	}

	public void init(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		// Source factor GL_ONE expects premultiplied colour, which Plane.draw supplies by
		// multiplying rgb by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		// Depth test is off, so whatever draws later covers what drew earlier.
		gl.glDisable(GL10.GL_DEPTH_TEST);

		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffffff);
		new Canvas(bitmap).drawCircle(32, 32, 32, paint);
		// The 64-pixel white disc becomes a 20 × 20 unit sun; the bitmap is recycled because its
		// pixels are already uploaded to the texture.
		sun = new Plane(gl, bitmap, 20, 20, true);
		bitmap.recycle();

		loadBackground(gl);
		plantFlowers();
		plantGrass();
		initFlowerDraw();
		initialized = true;
	}

	public void initFlowerDraw() {
		flowerColor = 0xff000000;
	}

	public void setSize(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		aspect = (float)width / height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Near plane 1 and far plane 500, so the sky at -400 and the sun at -200 lie inside the
		// view.
		GLU.gluPerspective(gl, 45, aspect, 1, 500);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/** Updates only: the subclass draws after it. */
	public void draw(GL10 gl) {
		// counter moves the sun along its arc in drawSun.
		counter++;
		millis = SystemClock.uptimeMillis();
		checkChangedSettings(gl);

		// Particles load here on the GL thread rather than in init because textures need the
		// current context; the flag is cleared by a new surface or a theme change.
		if (particlesInitialized == false) {
			loadParticles(gl);
			emitParticles();
			particlesInitialized = true;
		}

		for (Sprite sprite: sprites) {
			sprite.tick();
		}
	}

	public void checkChangedSettings(GL10 gl) {
		// Checked before the reload step in draw, so a new theme loads in the same frame it is
		// seen.
		if (settings.theme != loadedTheme) {
			particlesInitialized = false;
		}

		if (settings.changed) {
			settings.changed = false;
			setFlowerSize();
		}
	}

	public void loadParticles(GL10 gl) {
		List<Plane> planes = drawables.getPlanes(Flower.class);
		// getPlanes returns the stored list itself, so clearing and refilling it replaces the
		// planes for every later reader.
		planes.clear();

		for (Image image: helper.getParticleImages(settings.theme)) {
			Bitmap bitmap = loadBitmap(image.resId, 1, image.config);
			Plane plane = new Plane(gl, bitmap, image.width, image.height, true);
			bitmap.recycle();

			// Every copy is the same Plane object, so an image with count 5 yields five sprites
			// sharing one texture and one size.
			for (int i = 0; i < image.count; i++) {
				planes.add(plane);
			}
		}
		loadedTheme = settings.theme;
		// Sizes the new planes by the current setting before sprites are made from them.
		setFlowerSize();
	}

	public synchronized void emitParticles() {
		for (Plane plane: drawables.getPlanes(Flower.class)) {
			try {
				// Any reflective failure becomes an IllegalStateException, so a particle class
				// without a usable constructor stops the frame instead of drawing nothing.
				Sprite sprite = particleClass.getDeclaredConstructor().newInstance();
				sprite.registerEngine(this);
				sprite.plane = plane;
				sprite.init();
				sprites.add(sprite);
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public synchronized void removeSprites(Class<?> type) {
		sprites.removeIf(type::isInstance);
	}

	public synchronized void rearrangeFlowers() {
		for (Sprite sprite: sprites) {
			// Inactive sprites are skipped and stay out of the scene.
			if (sprite.active) sprite.init();
		}
	}

	public Bitmap loadBitmap(int resId, int sampleSize, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		// With no density scaling and sample size 1, the bitmap keeps the resource's own pixel
		// size.
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public float getX(float fx, float z, float offset) {
		// 0.415 is close to tan 22.5°, half of the 45-degree field of view. For fx 0.25, z -10 and
		// aspect 0.5625: -0.5 × 10 × 0.5625 × 0.415 ≈ -1.17.
		return (fx * 2 - 1) * Math.abs(z) * aspect * 0.415f + offset;
	}

	public float getY(float fy, float z, float offset) {
		// For fy 1 and z -20 this gives 20 × 0.415 = 8.3, the top edge at that depth.
		return (fy * 2 - 1) * Math.abs(z) * 0.415f + offset;
	}

	public boolean isVisible(float x, float y, float z, float w, float h) {
		float halfHeight = Math.abs(z) * 0.415f;
		// A sprite counts as visible until it is fully outside: at z -10, aspect 1 and width 1 the
		// horizontal limit is 4.15 + 0.5 = 4.65.
		return Math.abs(x - realOffsetX) < halfHeight * aspect + w / 2 && Math.abs(y) < halfHeight + h / 2;
	}

	public boolean isVisible(Sprite sprite) {
		// Reads Sprite's own x, y and z; Leaf calls the other overload with its pos instead.
		return isVisible(sprite.x, sprite.y, sprite.z, sprite.plane.width, sprite.plane.height);
	}

	public float getPlantY(Sprite sprite) {
		// Puts the sprite's bottom edge on the bottom of the view: at z -10 with height 2 this
		// gives 1 - 4.15 = -3.15.
		return sprite.plane.height / 2 - Math.abs(sprite.z) * 0.415f;
	}

	public void drawInit(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
	}

	public void drawSky(GL10 gl) {
		Fader low = skyFaderLow, high = skyFaderHigh;
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -400);
		// The unit quad scaled by 800 × 0.415 = 332 spans ±166 units, exactly the view's height at
		// depth 400.
		gl.glScalef(800 * aspect * 0.415f, 800 * 0.415f, 1);
		// Texturing is off so the vertex colours show, and it is turned back on for the sprites
		// drawn after.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, Plane.QUAD);
		// The first two QUAD vertices are the bottom corners and take the low colour; the last two
		// are the top and take the high one. position(0) rewinds the buffer after the put.
		skyColors.put(new float[] {low.r(), low.g(), low.b(), 1, low.r(), low.g(), low.b(), 1,
				high.r(), high.g(), high.b(), 1, high.r(), high.g(), high.b(), 1}).position(0);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, skyColors);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/** The sun rises and sets on a slow arc; the sky fades toward dusk as it sinks. */
	public void drawSun(GL10 gl) {
		double angle = Math.PI / 2 + counter * 0.0005;
		// Starting at π/2 the sun is at the top and low is 0; at the bottom low reaches 1. A full
		// circuit takes 2π / 0.0005 ≈ 12566 frames.
		float low = (1 - (float)Math.sin(angle)) / 2;
		skyFaderHigh.fade(low);
		skyFaderLow.fade(low);

		gl.glLoadIdentity();
		gl.glTranslatef((float)Math.cos(angle) * 60 * aspect, (float)Math.sin(angle) * 60, -200);
		sun.draw(gl);
	}

	public void drawSprites(GL10 gl) {
		for (Sprite sprite: sprites) {
			sprite.draw(gl);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		// Only down and up go on to the hooks; every event, moves included, feeds the gesture
		// detector first.
		float x = event.getX() / width, y = event.getY() / height;

		if (event.getAction() == MotionEvent.ACTION_DOWN) down(x, y);
		else if (event.getAction() == MotionEvent.ACTION_UP) up(x, y);
		return true;
	}

	public void down(float x, float y) {
	}

	public void up(float x, float y) {
	}

	public abstract void doubleTap(float x, float y);

	public abstract void setFlowerSize();

	public abstract void drawClouds(GL10 gl);

	public abstract void drawGround(GL10 gl);

	public abstract void loadBackground(GL10 gl);

	public abstract void setOffset(float x, float y);

	public abstract void plantFlowers();

	public abstract void plantGrass();
}
