/*
 * Robolectric tests that run GLActivity, FinalWallpaper and FinalPreferences against a recording
 * GL and judge leaf counts, falling and drift, tap throwing, magnetic pull, double taps, colour
 * modes, trails and fog by the GL calls each frame makes. Settings are changed with set by key and
 * string value, and frame draws one frame and returns the recorded calls.
 */
package com.fenrovo.autumnleaves;

import static android.view.MotionEvent.*;
import static com.fenrovo.autumnleaves.Start.*;
import static javax.microedition.khronos.opengles.GL10.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;

import com.fenrovo.opengl.*;

import java.nio.FloatBuffer;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LeavesTest {
	/**
	 * Sends the event through the activity's view, so it reaches the engine by GLActivity's touch
	 * listener; the event time matters for double-tap detection.
	 */
	static void touch(GLActivity a, int action, long time, float x, float y) {
		a.view.dispatchTouchEvent(obtain(0, time, action, x, y, 0));
	}

	/** The share of active leaves that one frame brings nearer the view's centre. */
	static float nearer(GLActivity a) {
		List<Leaf> leaves = active(a);
		float before[] = new float[leaves.size()], count = 0;
		// The distance is |x| + |y| from the view's centre line, and the same Leaf objects are
		// measured again after the frame.
		for (int i = 0; i < before.length; i++) before[i] = Math.abs(leaves.get(i).pos.x) + Math.abs(leaves.get(i).pos.y);
		frame(a);
		for (int i = 0; i < before.length; i++) if (Math.abs(leaves.get(i).pos.x) + Math.abs(leaves.get(i).pos.y) < before[i]) count++;
		return count / before.length;
	}

	// start, themes, size, and the rules they rest on

	@Test
	public void startDrawsFallingLeavesAndKeepsSomeForTaps() throws Exception {
		GLActivity a = start("");
		RecordingGL gl = frame(a);
		List<Leaf> leaves = active(a);
		// At start every sprite except snowFlakeTapCount of them is active; the inactive ones are
		// the leaves kept for taps.
		assertEquals(a.engine.sprites.size() - a.engine.s.snowFlakeTapCount, leaves.size());
		// One strip per active leaf, since Leaf.draw skips inactive ones, plus the two that the
		// day mode's sky and sun account for.
		assertEquals(leaves.size() + 2, gl.calls("glDrawArrays").size());
		float y = leaves.get(0).pos.y;
		frame(a);
		// Leaf.tick lowers y by at least 0.02 per frame, so only a wrap to the top could break
		// this.
		assertTrue(leaves.get(0).pos.y < y);
	}

	@Test
	public void eachThemeMakesCountLeavesOfEachImage() throws Exception {
		GLActivity a = start("");
		// Counting down from 3 makes every step a real change from the loaded theme, which starts
		// at 0.
		for (int theme = 3; theme >= 0; theme--) {
			set("theme", "" + theme);
			frame(a);
			Image images[] = new FinalHelper(a).getParticleImages(theme);
			int count = 0;
			for (Image image: images) count += image.count;
			// Matching the sum of counts shows the old theme's sprites were removed; one distinct
			// plane per image shows the count copies share one plane.
			assertEquals(count, a.engine.sprites.size());
			assertEquals(images.length, a.engine.sprites.stream().map(sprite -> sprite.plane).distinct().count());
		}
	}

	@Test
	public void flowerSizeScalesLeavesAtStartAndWhileRunning() throws Exception {
		set("flowerSize", "0");
		GLActivity a = start("");
		frame(a);
		Plane plane = a.engine.sprites.get(0).plane;
		// The same plane object is checked at both sizes: 0 should give half the original size and
		// 100 one and a half times it.
		assertEquals(plane.origWidth * 0.5f, plane.width, 1e-6);
		set("flowerSize", "100");
		frame(a);
		assertEquals(plane.origHeight * 1.5f, plane.height, 1e-6);
	}

	@Test
	public void getColorWrapsFromTheLastColourAndClampsTheLastTicks() {
		FinalEngine engine = new FinalEngine();
		int colors[] = Const.colors;
		// Pins getColor at three tick values: 428 gives the first colour of Const.colors, 2999 the
		// last, and 3214 a colour not in the list.
		assertEquals(0xff6a1f43, engine.getColor(3214));
		assertEquals(colors[0], engine.getColor(428));
		assertEquals(colors[6], engine.getColor(2999));
	}

	@Test
	public void findFreeTakesInactiveThenOffScreenThenOldest() throws Exception {
		GLActivity a = start("");
		frame(a);
		List<Sprite> sprites = a.engine.sprites;
		assertSame(sprites.get(0), a.engine.findFree());
		for (Sprite sprite: sprites) sprite.active = true;
		Leaf leaf = (Leaf)sprites.get(5);
		leaf.pos.x = 100;
		// Once every sprite is active, one far off to the side is taken; back on screen, the one
		// with the greatest life is.
		assertSame(leaf, a.engine.findFree());
		leaf.pos.x = 0;
		leaf.life = 1000;
		assertSame(leaf, a.engine.findFree());
	}

	// wallpaper, settings screen, changes while running

	@Test
	public void wallpaperDrawsLeavesAndTakesTouches() {
		WallpaperService.Engine wallpaper = Robolectric.buildService(FinalWallpaper.class).create().get().onCreateEngine();
		// Creates the engine on the wallpaper's own surface holder, the same way the system starts
		// the service.
		wallpaper.onCreate(wallpaper.getSurfaceHolder());
		FinalEngine engine = ((FinalWallpaper.WallpaperEngine)wallpaper).engine;
		RecordingGL gl = new RecordingGL("");
		surface(engine, gl);
		engine.onDrawFrame(gl.gl);
		assertTrue(gl.calls("glDrawArrays").size() > 50);
		wallpaper.onTouchEvent(obtain(0, 0, ACTION_DOWN, 540, 960, 0));
		// A tap at the centre throws the first kept leaf.
		assertTrue(engine.sprites.get(0).active);
	}

	@Test
	public void settingsScreenListsThemesAndChoosingOneLoadsIt() {
		FinalPreferences screen = Robolectric.buildActivity(FinalPreferences.class).setup().get();
		ListPreference theme = (ListPreference)screen.findPreference("theme");
		assertArrayEquals(new FinalHelper(screen).getParticleStrings(), theme.getEntries());
		// Stored values are the entry indices, so the helper lists four themes.
		assertArrayEquals(new String[] {"0", "1", "2", "3"}, theme.getEntryValues());
		GLActivity a = start("");
		frame(a);
		theme.setValue("1");
		frame(a);
		// setValue writes the shared preferences, whose listener reloads the running settings;
		// theme 1 holds 40 sprites.
		assertEquals(40, a.engine.sprites.size());
	}

	@Test
	public void windChangesDriftWhileRunning() throws Exception {
		GLActivity a = start("");
		for (int direction = 1; direction <= 2; direction++) {
			set("particleDirection", "" + direction);
			frame(a);
			List<Leaf> leaves = active(a);
			float x[] = new float[leaves.size()], right = 0;
			for (int i = 0; i < x.length; i++) x[i] = leaves.get(i).pos.x;
			frame(a);
			for (int i = 0; i < x.length; i++) if (leaves.get(i).pos.x > x[i]) right++;
			// The share moving right should be 0 for left wind and 1 for right: drift is at least
			// 0.02 against sway of at most 0.016 at the default swayLevel, and the 0.1 margin
			// allows for leaves wrapped to a random x.
			assertEquals(direction - 1, right / x.length, 0.1);
		}
	}

	@Test
	public void unparsableValueKeepsTheSetting() throws Exception {
		GLActivity a = start("");
		set("flowerSize", "");
		set("fogThickness", "abc");
		// Integer.parseInt throws on both "" and "abc", so OpenGLSettings.load's catch leaves the
		// defaults of 50 and 25 in place.
		assertEquals(50, a.engine.s.flowerSize);
		assertEquals(25, a.engine.s.fogThickness);
		assertTrue(frame(a).calls("glDrawArrays").size() > 50);
	}

	// touch

	@Test
	public void tapThrowsKeptLeavesAtTheTap() throws Exception {
		GLActivity a = start("");
		frame(a);
		touch(a, ACTION_DOWN, 0, 270, 480);
		// Without taps 62 leaves are active, so this counts the leaves one tap throws.
		int thrown = active(a).size() - 62;
		assertTrue(thrown >= 1 && thrown <= 8);
		Leaf leaf = (Leaf)a.engine.sprites.get(0);
		assertTrue(leaf.active && leaf.pos.z <= -15 && leaf.pos.z >= -20);
		// The tap at 270, 480 should land at 0.25 of the width from the left and 0.75 of the
		// height from the bottom.
		assertEquals(a.engine.getX(0.25f, leaf.pos.z, 0), leaf.pos.x, 1e-4);
		assertEquals(a.engine.getY(0.75f, leaf.pos.z, 0), leaf.pos.y, 1e-4);
		// Thrown leaves fall out of view and, being reserved for taps, go inactive instead of
		// wrapping, so the count returns to 62.
		for (int i = 0; i < 1000; i++) frame(a);
		assertEquals(62, active(a).size());
		set("snowFlakeTapEmitCount", "0");
		touch(a, ACTION_DOWN, 0, 270, 480);
		// With snowFlakeTapEmitCount at 0 a tap throws nothing.
		assertEquals(62, active(a).size());
	}

	@Test
	public void magneticFingerPullsLeavesOnlyWhileDown() throws Exception {
		set("magnetic", "true");
		set("snowFlakeTapEmitCount", "0");
		GLActivity a = start("");
		frame(a);
		touch(a, ACTION_DOWN, 0, 540, 960);
		// While the finger is down each frame moves leaves 5% toward it, so most get nearer; after
		// the finger lifts, or with magnetic off, fewer than 80% do.
		assertTrue(nearer(a) > 0.8);
		touch(a, ACTION_UP, 10, 540, 960);
		assertTrue(nearer(a) < 0.8);
		set("magnetic", "false");
		touch(a, ACTION_DOWN, 20, 540, 960);
		assertTrue(nearer(a) < 0.8);
	}

	@Test
	public void doubleTapPlacesActiveLeavesAnew() throws Exception {
		set("snowFlakeTapEmitCount", "0");
		GLActivity a = start("");
		frame(a);
		frame(a);
		touch(a, ACTION_DOWN, 0, 540, 960);
		touch(a, ACTION_UP, 50, 540, 960);
		// Down, up and down again 150 ms after the first press counts as a double tap, which runs
		// init on every active leaf.
		touch(a, ACTION_DOWN, 150, 540, 960);
		for (Leaf leaf: active(a)) assertEquals(0, leaf.life);
		// Kept leaves stay inactive because rearrangeFlowers skips them.
		assertEquals(62, active(a).size());
	}

	// colour modes, trails, fog

	static void assertColor(int color, Object args[]) {
		// Compares the four float arguments of a GL colour call with the colour's RGB over 255 and
		// an alpha of 1.
		assertArrayEquals(new Object[] {Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f}, args);
	}

	@Test
	public void dayDrawsSkyAndSunWithSkyFog() {
		GLActivity a = start("");
		RecordingGL gl = frame(a);
		assertColor(0xff000000, last(gl.calls("glClearColor")));
		// The fourth argument of glColorPointer is the sky buffer: float 0 is the bottom-left red
		// from the low fader and float 10 the top-left blue from the high fader.
		FloatBuffer sky = (FloatBuffer)gl.calls("glColorPointer").get(0)[3];
		assertEquals(a.engine.skyFaderLow.r(), sky.get(0), 0);
		assertEquals(a.engine.skyFaderHigh.b(), sky.get(10), 0);
		// -200 is the depth drawSun places the sun at.
		assertTrue(gl.calls("glTranslatef").stream().anyMatch(args -> args[2].equals(-200f)));
		float fog[] = (float[])gl.calls("glFogfv").get(0)[1];
		assertEquals(a.engine.skyFaderLow.g(), fog[1], 0);
	}

	@Test
	public void autoCyclesTheClearColourWithTwoLightsAndWhiteLeaves() throws Exception {
		set("colorMode", "1");
		set("snowFlakeColor", "#ff0000");
		GLActivity a = start("");
		frame(a);
		RecordingGL gl = frame(a);
		assertColor(a.engine.getColor(a.engine.counter - 1), last(gl.calls("glClearColor")));
		// Auto mode binds the light texture twice per frame and draws leaves white, ignoring the
		// red snowFlakeColor.
		assertEquals(2, gl.calls("glBindTexture").stream().filter(args -> args[1].equals(a.engine.light.texture.textureId)).count());
		assertArrayEquals(new Object[] {1f, 1f, 1f, 1f}, last(gl.calls("glColor4f")));
	}

	@Test
	public void customUsesTheChosenColours() throws Exception {
		set("colorMode", "2");
		set("bgColor1", "#102030");
		set("bgColor2", "#ff0000");
		set("bgColor3", "#0000ff");
		set("fogColor", "#00ff00");
		RecordingGL gl = frame(start(""));
		assertColor(0xff102030, last(gl.calls("glClearColor")));
		// The first two colour calls have green 0, which fits bgColor2 and bgColor3; the fog
		// colour is the chosen green.
		assertEquals(0f, gl.calls("glColor4f").get(0)[1]);
		assertEquals(0f, gl.calls("glColor4f").get(1)[1]);
		assertArrayEquals(new float[] {0, 1, 0, 1}, (float[])gl.calls("glFogfv").get(0)[1], 0);
	}

	@Test
	public void trailsRenderIntoTwoBuffersInTurnOrNothingWithoutThem() throws Exception {
		set("trailLength", "50");
		GLActivity a = start("GL_OES_framebuffer_object");
		// With the framebuffer extension the buffers are 1024 in size, the frames render into
		// buff1 and buff2 in turn, and a trail colour with alpha 0.8 is drawn.
		assertEquals(1024, a.engine.bufferSize);
		RecordingGL first = frame(a), second = frame(a);
		assertEquals(a.engine.buff1.texture.textureId, first.calls("glFramebufferTexture2DOES").get(0)[3]);
		assertEquals(a.engine.buff2.texture.textureId, second.calls("glFramebufferTexture2DOES").get(0)[3]);
		assertTrue(first.calls("glColor4f").stream().anyMatch(args -> args[3].equals(0.8f)));
		int ids[] = {a.engine.buff1.texture.textureId, a.engine.buff2.texture.textureId};
		RecordingGL resized = new RecordingGL("");
		a.engine.onSurfaceChanged(resized.gl, 1920, 1080);
		// A resize should delete both buffer textures.
		assertArrayEquals(ids, (int[])resized.calls("glDeleteTextures").get(0)[1]);
		a = start("");
		assertNull(a.engine.buff1);
		assertFalse(Shadows.shadowOf(a.handler.getLooper()).isIdle());
		// Without the extension there are no buffers, a message waits on the main looper, and a
		// frame draws only two strips.
		assertEquals(2, frame(a).calls("glDrawArrays").size());
	}

	@Test
	public void fogThicknessSetsTheFogEndOrTurnsFogOff() throws Exception {
		GLActivity a = start("");
		Object end[] = last(frame(a).calls("glFogf"));
		assertEquals(GL_FOG_END, end[0]);
		// At the default thickness of 25 the fog should end at startZ + 67.5; a thickness of 0
		// should set no fog values at all.
		assertEquals(a.engine.startZ + 67.5f, end[1]);
		set("fogThickness", "0");
		assertTrue(frame(a).calls("glFogf").isEmpty());
	}
}
