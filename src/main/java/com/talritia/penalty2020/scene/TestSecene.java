/*
 * Sets up a 3D test scene with ambient light, one directional light, a perspective camera
 * registered as "flyCamera" and a single model actor, then starts asset loading. The actor is kept
 * in a public static field shared by all instances, and each onInit replaces it.
 */
package com.talritia.penalty2020.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.SceneTest;
import com.talritia.framework.utils.AssetLoader;

public class TestSecene extends SceneTest {

    public static BaseActor menuActor;

    @Override
    public void onInit() {
        createEnvironment();
        createCamera();
        prepareMenuActor();
        AssetLoader.getInstance().startLoading();
    }

    private void createCamera() {
        // 67-degree vertical field of view, with the viewport taken from the current window size.
        PerspectiveCamera camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The camera sits 1.5 units behind the origin and faces +z, so the actor at z = 1 is 2.5
        // units ahead, past the near plane of 1.
        camera.position.set(0, 0, -1.5f);
        camera.lookAt(0, 0, 1);
        camera.near = 1f;
        camera.far = 300000;

        // update recomputes the view and projection matrices from the new position, direction and
        // planes; without it the changes would not take effect.
        camera.update();

        addCamera("flyCamera", camera);
    }

    private void createEnvironment() {
        Environment environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.5f, 0.5f, 0.5f, 1f));
        // A 0.55 grey light shining downward and toward +z, the direction the camera faces.
        DirectionalLight directionalLight = new DirectionalLight().set(0.55f, 0.55f, 0.55f, -0.0f, -1.0f, 0.85f);
        environment.add(directionalLight);

        setCurrentEnvironment(environment);

        addLights(directionalLight);
    }

    private void prepareMenuActor() {
        menuActor = new BaseActor();
        menuActor.loadModel("ronny/ronny.g3dj");
        menuActor.setPosition(new Vector3(0.5f, -0.65f, 1.0f));
        menuActor.setRotation(new Vector3(-140.0f, 0.0f, 0.0f));
        // The model is scaled to 0.7% on every axis to fit the camera's short viewing distance.
        menuActor.setScale(new Vector3(0.007f, 0.007f, 0.007f));
        addActor(menuActor);
    }
}
