/*
 * Abstract controller with empty input and click callbacks that subclasses may override.
 */
package com.talritia.penalty2020.controllers;

import com.talritia.framework.core.Controller;

public abstract class BaseController extends Controller {

    public void onInputReceived(int screenX, float x, float y) {

    }

    public void onClicked(float x, float y) {

    }

}
