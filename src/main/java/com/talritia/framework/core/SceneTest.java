/*
 * An abstract RendererTest that requires concrete scenes to supply onInit.
 */
package com.talritia.framework.core;

public abstract class SceneTest extends RendererTest {

    public abstract void onInit();
}
