/*
 * Base for menu screens: activate stores the shared listener, and subclasses also implement layout
 * and visibility.
 */
package com.talritia.penalty2020.ui;

import com.talritia.penalty2020.listeners.onStateChangeListener;

public abstract class UIBase {
    protected onStateChangeListener listener;
    public abstract void setUiPos();
    public abstract void activate(onStateChangeListener listener);
    public abstract void setVisible(boolean visible);
}
