/*
 * Translates framework input into calls on a BaseController. Touch down, drag and up become
 * onInputReceived with TOUCH_START, TOUCH_DRAG or TOUCH_END and the screen coordinates, and clicks
 * go to onClicked. Key, mouse-move and scroll events are ignored.
 */
package com.talritia.penalty2020.controllers;

import com.talritia.framework.controllers.ExtendedInputController;
import com.talritia.framework.core.Scene;

public class TouchController extends ExtendedInputController {

	public static final int TOUCH_START = 0;
	public static final int TOUCH_DRAG = 1;
	public static final int TOUCH_END = 2;
	
	/**
	 * The receiver of every forwarded event; MenuController passes itself here.
	 */
	private BaseController controller;
	
	public TouchController(BaseController player, Scene scene)
	{
		super(scene);
		controller = player;
	}

	@Override
	public boolean onKeyDown(int keycode) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keycode) {
		return false;
	}

	@Override
	public boolean onKeyTyped(char character) {
		return false;
	}

	/**
	 * Every handler in this class returns false, so none reports the event as consumed.
	 */
	@Override
	public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
		// The integer screen coordinates are widened to float; they are not converted to any other
		// space.
		controller.onInputReceived(TOUCH_START, screenX, screenY);
		return false;
	}

	@Override
	public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
		controller.onInputReceived(TOUCH_END, screenX, screenY);
		return false;
	}

	@Override
	public boolean onTouchDragged(int screenX, int screenY, int pointer) {
		controller.onInputReceived(TOUCH_DRAG, screenX, screenY);
		return false;
	}

	@Override
	public boolean onMouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean onScrolled(int amount) {
		return false;
	}

	@Override
	public void onClicked(int screenX, int screenY) {
		controller.onClicked(screenX, screenY);
	}

}
