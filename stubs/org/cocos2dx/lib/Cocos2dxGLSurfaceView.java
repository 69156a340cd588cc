/*
 * Keeps the most recently made view as the static instance and passes its size changes on to the
 * activity.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the cocos2d-x engine's GL view. There is no render loop: an event queued for
 * the GL thread runs at once on the caller's thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	private final Cocos2dxActivity mActivity;

	public Cocos2dxGLSurfaceView(Cocos2dxActivity activity) {
		super(activity);
		mActivity = activity;
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mActivity.onSizeChanged_R();
	}
}
