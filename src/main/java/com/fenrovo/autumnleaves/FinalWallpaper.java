/*
 * Wallpaper service that renders a FinalEngine through a GLSurfaceView used only for its GL
 * thread: the view's getHolder hands back the wallpaper's own surface holder, so GL draws onto the
 * wallpaper. Touches and home-screen scroll offsets go to the engine, visibility pauses and
 * resumes rendering, and destroy detaches the view.
 */
package com.fenrovo.autumnleaves;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/** The live wallpaper: a GLSurfaceView that draws on the wallpaper's surface. */
public class FinalWallpaper extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine {
		FinalEngine engine = new FinalEngine();
		WallpaperView view;

		class WallpaperView extends GLSurfaceView {
			WallpaperView() {
				super(FinalWallpaper.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Returning the wallpaper's holder instead of the view's own is what points the
				// renderer at the wallpaper surface.
				return getSurfaceHolder();
			}

			void detach() {
				// Exposes the protected detach hook, which GLSurfaceView uses to end its render
				// thread; the view is never in a window, so nothing else calls it.
				onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// start runs before touches are enabled, since onTouchEvent feeds the gesture detector
			// that start creates.
			engine.start(FinalWallpaper.this);
			view = new WallpaperView();
			view.setRenderer(engine);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			engine.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			engine.setOffset(xOffset, yOffset);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) view.onResume();
			else view.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.detach();
		}
	}
}
