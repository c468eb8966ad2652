/*
 * Activity that renders the engine in a full-window GLSurfaceView, passes every touch on the view
 * to the engine and pauses and resumes GL rendering along with the activity.
 */
package com.fenrovo.autumnleaves;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Shows the leaves in a window of their own. */
public class GLActivity extends Activity {
	public Handler handler = new Handler(Looper.getMainLooper());
	public FinalEngine engine = new FinalEngine();
	public GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// start must come before the touch listener can fire, because the engine's onTouchEvent
		// uses the gesture detector made there.
		engine.start(this);
		view = new GLSurfaceView(this);
		view.setRenderer(engine);
		view.setOnTouchListener((v, event) -> engine.onTouchEvent(event));
		setContentView(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}
}
