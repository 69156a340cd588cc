/*
 * Builds a FrameLayout holding a new Cocos2dxGLSurfaceView in onCreate and makes it the content
 * view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's activity: it makes and shows the game's view and is told
 * by that view when its size changes. The engine itself (renderer, Lua runtime) is not here.
 */
public class Cocos2dxActivity extends Activity {
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		frameLayout.addView(mGLSurfaceView);
		setContentView(frameLayout);
	}

	/** Called by the game's view when its size changes. */
	protected void onSizeChanged_R() {
	}
}
