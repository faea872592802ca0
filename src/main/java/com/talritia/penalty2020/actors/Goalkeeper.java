/*
 * Builds the goalkeeper actor: it loads a rigged model, then attaches a translucent shadow disc
 * and fourteen kinematic collision parts to the model's bones, and hands a GoalKeeperAi the ball,
 * the hit planes and the difficulty. Setup happens only after loading, in onActorLoaded, so gkAi
 * is null until then and the methods that use it guard against that. Any contact on any part goes
 * through one shared listener to hitted(), which reports to GameController and starts a timer.
 * While a round runs, onPreUpdate ends the hit after HITTED_TIME seconds with
 * controller.noScore(). startRound, resetTimer and resetGK set the shared flags isHitted, timer
 * and stopRound back to known values.
 */
package com.talritia.penalty2020.actors;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.CylinderShapeBuilder;
import com.badlogic.gdx.math.Vector3;
import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CylinderShape;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Scene;
import com.talritia.framework.listeners.onContactListener;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.Utils;
import com.talritia.penalty2020.actors.ai.GoalKeeperAi;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.utils.Const;
import com.talritia.penalty2020.utils.SaveHandler;

public class Goalkeeper extends BaseActor {

    /**
     * Each animation constant holds three floats. The first value of every _POST array equals the
     * first plus the second value of its matching save array, so if one of these changes the other
     * must change with it. For example, 14.43333 + 0.46667 = 14.9 for ANIM_SAVE_LT_GROUND.
     */
    public static final float[] ANIM_IDLE = {40.53333f, 1.46667f, 1f};
    public static final float[] ANIM_WALK_LT = {42.33333f, 1.96666f, 1f};
    public static final float[] ANIM_WALK_RT = {44.46666f, 1.96666f, 1f};
    public static final float[] ANIM_SAVE_LT_GROUND = {14.43333f, 0.46667f, 1.8f};
    public static final float[] ANIM_SAVE_LT_GROUND_POST = {14.9f, 3.533333f, 1f};
    public static final float[] ANIM_SAVE_RT_GROUND = {47f, 0.46667f, 1.8f};
    public static final float[] ANIM_SAVE_RT_GROUND_POST = {47.46667f, 3.533333f, 1f};
    /**
     * The LT_CENTER and RT_CENTER arrays hold exactly the same values as LT_GROUND and RT_GROUND,
     * so editing only one of a pair makes them differ.
     */
    public static final float[] ANIM_SAVE_LT_CENTER = {14.43333f, 0.46667f, 1.8f};
    public static final float[] ANIM_SAVE_LT_CENTER_POST = {14.9f, 3.533333f, 1f};
    public static final float[] ANIM_SAVE_RT_CENTER = {47f, 0.46667f, 1.8f};
    public static final float[] ANIM_SAVE_RT_CENTER_POST = {47.46667f, 3.533333f, 1f};
    public static final float[] ANIM_SAVE_LT_FLY = {24.86666f, 0.4f, 1.5f};
    public static final float[] ANIM_SAVE_LT_FLY_POST = {25.26666f, 3.76667f, 1f};
    public static final float[] ANIM_SAVE_RT_FLY = {51.33333f, 0.4f, 1.8f};
    public static final float[] ANIM_SAVE_RT_FLY_POST = {51.73333f, 3.76667f, 1f};
    public static final float[] ANIM_SAVE_CT_GROUND = {39.33333f, 0.43333f, 2.4f};
    public static final float[] ANIM_SAVE_CT_GROUND_POST = {39.76666f, 1.86673f, 1f};
    public static final float[] ANIM_SAVE_CT_CENTER = {58.33333f, 0.53333f, 2.0f};
    public static final float[] ANIM_SAVE_CT_CENTER_POST = {58.86667f, 0.38999f, 1f};
    public static final float[] ANIM_SAVE_CT_FLY = {55.66666f, 0.9f, 3.5f};
    public static final float[] ANIM_SAVE_CT_FLY_POST = {56.56666f, 1.4f, 1f};

    /**
     * True from the first contact on any keeper part until the 2.5 s timeout in onPreUpdate,
     * startRound or resetGK clears it. hitted() reads it before setting it, to decide whether the
     * sound plays.
     */
    private boolean isHitted = false;

    private GoalKeeperAi gkAi;
    private BaseActor shadow;
    private GameController controller;
    private Scene currentScene;
    /**
     * Seconds since the current hit, summed from frame deltas. It grows only while a round runs
     * and isHitted is true.
     */
    private float timer = 0.0f;
    /**
     * Once timer reaches this value, the hit is closed with controller.noScore(). At a steady
     * delta of 0.016 s that takes 157 frames, since 156 × 0.016 = 2.496 falls short and 157 ×
     * 0.016 = 2.512 does not.
     */
    private float HITTED_TIME = 2.5f;
    private Ball ball;
    private HitPlanes planes;
    private OnGkHitListener listener;
    /**
     * Stored as the caller's own vectors, not copies, and passed to gkAi.resetActor by resetGK.
     * Changing the caller's vector later also changes where a reset puts the keeper.
     */
    private Vector3 defPos;
    private Vector3 defRot;
    /**
     * Starts as true, so no hit timeout can fire before startRound. resetTimer sets it back to
     * true, which pauses the timeout until the next startRound.
     */
    private boolean stopRound = true;
    private int diff;

    /**
     * The listener is created before loadModel, so it already exists when prepareGK attaches it to
     * the body parts. The bone parts, the shadow and the AI are not built here; they wait for the
     * model to finish loading.
     */
    public Goalkeeper(GameController controller, Scene currentScene, String modelPath, Ball ball, HitPlanes planes, int diff) {
        this.planes = planes;
        this.listener = new OnGkHitListener(this);
        this.controller = controller;
        this.currentScene = currentScene;
        this.ball = ball;
        this.diff = diff;
        loadModel(modelPath);
        setCastShadow(true);
    }

    @Override
    public void onActorLoaded(AssetsResults results, BaseActor actor) {
        // The base class runs first, so getModel() already returns the loaded model when prepareGK
        // searches it for bone nodes.
        super.onActorLoaded(results, actor);
        prepareGK();
    }

    @Override
    public void onLoadingFailed(AssetDescriptor desc, Throwable e) {
        super.onLoadingFailed(desc, e);
    }

    /**
     * Goes true on the first contact and stays true until the timeout or a reset, so callers can
     * poll it each frame.
     */
    public boolean itHasHitted() {
        return isHitted;
    }

    /**
     * The AI is created and installed first because setHandActors is called on it later in this
     * method. After that, the method builds the shadow, then fourteen bone-following actors, then
     * their collision bodies, then registers each body in the physics world.
     */
    private void prepareGK() {
        gkAi = new GoalKeeperAi(this.ball, this.planes, this.diff);
        setAi(gkAi);

        // A black diffuse colour blended by source alpha at 0.45 opacity makes a dark, partly
        // see-through disc.
        Material material = new Material(ColorAttribute.createDiffuse(Color.BLACK));
        BlendingAttribute blendAttribute = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        blendAttribute.opacity = 0.45f;
        float radius = 0.9f;
        material.set(blendAttribute);
        ModelBuilder mb = new ModelBuilder();
        mb.begin();
        mb.node().id = "shadow";
        MeshPartBuilder mpb = mb.part("cylinder1", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal | VertexAttributes.Usage.TextureCoordinates, material);
        // Width and depth of 0.9 with a height of 0.01 give a flat round disc 0.9 across, drawn
        // with 32 divisions around its edge.
        CylinderShapeBuilder.build(mpb, radius, 0.01f, radius, 32);
        Model model = mb.end();
        ModelInstance modelInstance = new ModelInstance(model, "shadow");
        shadow = new BaseActor(modelInstance);


        // The shadow is tied to the GSP node only if that node exists. If it is missing, the
        // shadow is still added to the scene, but with no parent, no locked y and no offset.
        Node shadowNode = Utils.getInstance().findNode(getModel(), "GSP");
        if (shadowNode != null) {
            shadow.setParent(shadowNode);
            shadow.setParent(getModel());
            shadow.setForceRotation(new Vector3(0f, 0f, 0f));
            // The rotation is forced to zero and y is locked so the disc stays flat and at a fixed
            // height while the parent node moves, 0.05 above the origin it is placed against.
            shadow.setLockY(true);
            shadow.setPosition(new Vector3(0f, 0.05f, 0f));
        }
        currentScene.addActor(shadow);

        // Hit boxes attached to the keeper's bones
        BaseActor handleftActor = new BaseActor(true);

        // Each body part follows the same pattern as this hand: find a named bone, pass both the
        // bone and the model to setParent, then add the actor to the scene. The actor is added to
        // the scene even when the bone is not found, and it then gets a body below all the same.
        Node handleftNode = Utils.getInstance().findNode(getModel(), "Bip001 L Hand");
        if (handleftNode != null) {
            handleftActor.setParent(handleftNode);
            handleftActor.setParent(getModel());
        }
        currentScene.addActor(handleftActor);

        BaseActor handrightActor = new BaseActor(true);

        Node handrightNode = Utils.getInstance().findNode(getModel(), "Bip001 R Hand");
        if (handrightNode != null) {
            handrightActor.setParent(handrightNode);
            handrightActor.setParent(getModel());
        }
        currentScene.addActor(handrightActor);

        BaseActor forearmleftActor = new BaseActor(true);

        Node forearmleftNode = Utils.getInstance().findNode(getModel(), "Bip001 L Forearm");
        if (forearmleftNode != null) {
            forearmleftActor.setParent(forearmleftNode);
            forearmleftActor.setParent(getModel());
        }
        currentScene.addActor(forearmleftActor);

        BaseActor forearmrightActor = new BaseActor(true);

        Node forearmrightNode = Utils.getInstance().findNode(getModel(), "Bip001 R Forearm");
        if (forearmrightNode != null) {
            forearmrightActor.setParent(forearmrightNode);
            forearmrightActor.setParent(getModel());
        }
        currentScene.addActor(forearmrightActor);

        BaseActor upperarmleftActor = new BaseActor(true);

        Node upperarmleftNode = Utils.getInstance().findNode(getModel(), "Bip001 L UpperArm");
        if (upperarmleftNode != null) {
            upperarmleftActor.setParent(upperarmleftNode);
            upperarmleftActor.setParent(getModel());
        }
        currentScene.addActor(upperarmleftActor);

        BaseActor upperarmrightActor = new BaseActor(true);

        Node upperarmrightNode = Utils.getInstance().findNode(getModel(), "Bip001 R UpperArm");
        if (upperarmrightNode != null) {
            upperarmrightActor.setParent(upperarmrightNode);
            upperarmrightActor.setParent(getModel());
        }
        currentScene.addActor(upperarmrightActor);

        BaseActor spineActor = new BaseActor(true);

        Node spineNode = Utils.getInstance().findNode(getModel(), "Bip001 Spine1");
        if (spineNode != null) {
            spineActor.setParent(spineNode);
            spineActor.setParent(getModel());
        }
        currentScene.addActor(spineActor);

        BaseActor headActor = new BaseActor(true);

        Node headNode = Utils.getInstance().findNode(getModel(), "Bip001 Head");
        if (headNode != null) {
            headActor.setParent(headNode);
            headActor.setParent(getModel());
        }
        currentScene.addActor(headActor);

        BaseActor thighleftActor = new BaseActor(true);

        Node thighleftNode = Utils.getInstance().findNode(getModel(), "Bip001 L Thigh");
        if (thighleftNode != null) {
            thighleftActor.setParent(thighleftNode);
            thighleftActor.setParent(getModel());
        }
        currentScene.addActor(thighleftActor);

        BaseActor thighrightActor = new BaseActor(true);

        Node thighrightNode = Utils.getInstance().findNode(getModel(), "Bip001 R Thigh");
        if (thighrightNode != null) {
            thighrightActor.setParent(thighrightNode);
            thighrightActor.setParent(getModel());
        }
        currentScene.addActor(thighrightActor);
        BaseActor calfleftActor = new BaseActor(true);

        Node calfleftNode = Utils.getInstance().findNode(getModel(), "Bip001 L Calf");
        if (calfleftNode != null) {
            calfleftActor.setParent(calfleftNode);
            calfleftActor.setParent(getModel());
        }
        currentScene.addActor(calfleftActor);
        BaseActor calfrightActor = new BaseActor(true);

        Node calfrightNode = Utils.getInstance().findNode(getModel(), "Bip001 R Calf");
        if (calfrightNode != null) {
            calfrightActor.setParent(calfrightNode);
            calfrightActor.setParent(getModel());
        }
        currentScene.addActor(calfrightActor);
        BaseActor footleftActor = new BaseActor(true);

        Node footleftNode = Utils.getInstance().findNode(getModel(), "Bip001 L Foot");
        if (footleftNode != null) {
            footleftActor.setParent(footleftNode);
            footleftActor.setParent(getModel());
        }
        currentScene.addActor(footleftActor);
        BaseActor footrightActor = new BaseActor(true);

        Node footrightNode = Utils.getInstance().findNode(getModel(), "Bip001 R Foot");
        if (footrightNode != null) {
            footrightActor.setParent(footrightNode);
            footrightActor.setParent(getModel());
        }
        currentScene.addActor(footrightActor);
        // Only the two hand actors go to the AI. The other twelve parts take part in collisions
        // alone.
        gkAi.setHandActors(handleftActor, handrightActor);

        // Bullet box shapes take half extents, so each hand box is 0.4 × 0.4 × 0.2 in full size.
        BoxShape handleftCollision = new BoxShape(new Vector3(0.2f, 0.2f, 0.1f));
        handleftActor.createBody(handleftCollision, 0f);
        handleftActor.setPosition(new Vector3(0.12f, 0.0f, 0.01f));

        BoxShape handrightCollision = new BoxShape(new Vector3(0.2f, 0.2f, 0.1f));
        handrightActor.createBody(handrightCollision, 0f);
        handrightActor.setPosition(new Vector3(0.12f, 0.0f, 0.01f));

        // A Bullet cylinder runs along its local y axis; a 90° turn about z lays it along x. The x
        // shift of 0.14 equals the half-height, so the arm cylinder runs from the unshifted origin
        // out to 0.28 along x and does not reach back past it.
        CylinderShape forearmleftCollision = new CylinderShape(new Vector3(0.04f, 0.14f, 0.04f));
        forearmleftActor.createBody(forearmleftCollision, 0f);
        forearmleftActor.setRotation(new Vector3(0f, 0f, 90f));
        forearmleftActor.setPosition(new Vector3(0.14f, 0.0f, 0.0f));

        CylinderShape forearmrightCollision = new CylinderShape(new Vector3(0.04f, 0.14f, 0.04f));
        forearmrightActor.createBody(forearmrightCollision, 0f);
        forearmrightActor.setRotation(new Vector3(0f, 0f, 90f));
        forearmrightActor.setPosition(new Vector3(0.14f, 0.0f, 0.0f));

        CylinderShape upperarmleftCollision = new CylinderShape(new Vector3(0.04f, 0.14f, 0.04f));
        upperarmleftActor.createBody(upperarmleftCollision, 0f);
        upperarmleftActor.setRotation(new Vector3(0f, 0f, 90f));
        upperarmleftActor.setPosition(new Vector3(0.14f, 0.0f, 0.0f));

        CylinderShape upperarmrightCollision = new CylinderShape(new Vector3(0.04f, 0.14f, 0.04f));
        upperarmrightActor.createBody(upperarmrightCollision, 0f);
        upperarmrightActor.setRotation(new Vector3(0f, 0f, 90f));
        upperarmrightActor.setPosition(new Vector3(0.14f, 0.0f, 0.0f));

        // The spine box is 0.66 × 0.2 × 0.3 in full size, shifted 0.05 back along x.
        BoxShape spineCollision = new BoxShape(new Vector3(0.33f, 0.1f, 0.15f));
        spineActor.createBody(spineCollision, 0f);
        spineActor.setPosition(new Vector3(-0.05f, 0.0f, 0.0f));

        BoxShape headCollision = new BoxShape(new Vector3(0.13f, 0.08f, 0.08f));
        headActor.createBody(headCollision, 0f);
        headActor.setPosition(new Vector3(0.1f, 0.05f, 0.0f));

        // A half-height of 0.18 with an x shift of 0.18 makes each thigh cylinder span 0 to 0.36
        // along x. The left and right thighs differ only in the sign of their z shift, ±0.03.
        CylinderShape thighleftCollision = new CylinderShape(new Vector3(0.08f, 0.18f, 0.08f));
        thighleftActor.createBody(thighleftCollision, 0f);
        thighleftActor.setRotation(new Vector3(0f, 0f, 90f));
        thighleftActor.setPosition(new Vector3(0.18f, 0.02f, 0.03f));

        CylinderShape thighrightCollision = new CylinderShape(new Vector3(0.08f, 0.18f, 0.08f));
        thighrightActor.createBody(thighrightCollision, 0f);
        thighrightActor.setRotation(new Vector3(0f, 0f, 90f));
        thighrightActor.setPosition(new Vector3(0.18f, 0.02f, -0.03f));

        CylinderShape calfleftCollision = new CylinderShape(new Vector3(0.08f, 0.18f, 0.08f));
        calfleftActor.createBody(calfleftCollision, 0f);
        calfleftActor.setRotation(new Vector3(0f, 0f, 90f));
        // The calf is shifted 0.20 with the same 0.18 half-height, so it spans 0.02 to 0.38 along
        // x.
        calfleftActor.setPosition(new Vector3(0.20f, -0.02f, 0.0f));

        CylinderShape calfrightCollision = new CylinderShape(new Vector3(0.08f, 0.18f, 0.08f));
        calfrightActor.createBody(calfrightCollision, 0f);
        calfrightActor.setRotation(new Vector3(0f, 0f, 90f));
        calfrightActor.setPosition(new Vector3(0.20f, -0.02f, 0.0f));

        // Feet use boxes of 0.24 × 0.1 × 0.1 in full size, turned like the limbs and lifted 0.08
        // in y.
        BoxShape footleftCollision = new BoxShape(new Vector3(0.12f, 0.05f, 0.05f));
        footleftActor.createBody(footleftCollision, 0f);
        footleftActor.setRotation(new Vector3(0f, 0f, 90f));
        footleftActor.setPosition(new Vector3(0.05f, 0.08f, 0.0f));

        BoxShape footrightCollision = new BoxShape(new Vector3(0.12f, 0.05f, 0.05f));
        footrightActor.createBody(footrightCollision, 0f);
        footrightActor.setRotation(new Vector3(0f, 0f, 90f));
        footrightActor.setPosition(new Vector3(0.05f, 0.08f, 0.0f));

        // Copies the actor's current transform into its body before the body joins the world, so
        // it starts where the bone is and not at the origin.
        handleftActor.getBody().proceedToTransform(handleftActor.getTransform());
        // The keeper tag is the same on every keeper part; keep it so if contact code
        // elsewhere tells parts apart by this tag.
        handleftActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        // OR-ing in KINEMATIC_OBJECT keeps any flags already set while marking the body as moved
        // by code, following the animated bone, rather than by the simulation.
        handleftActor.getBody().setCollisionFlags(handleftActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(handleftActor);
        // Bullet multiplies the restitution of the two colliding bodies, so with 0.0005 here the
        // ball barely bounces off any keeper part. A friction of 1.0 lets the part grip the ball.
        handleftActor.getBody().setRestitution(0.0005f);
        handleftActor.getBody().setFriction(1.0f);
        // Kinematic bodies that Bullet puts to sleep stop taking part in collisions. Disabling
        // deactivation keeps every part live even while the keeper stands still.
        handleftActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        // All fourteen parts share this one listener, so a shot touching several parts at once
        // calls hitted() once for each contact.
        handleftActor.setOnContactListener(listener);

        handrightActor.getBody().proceedToTransform(handrightActor.getTransform());
        handrightActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        handrightActor.getBody().setCollisionFlags(handrightActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(handrightActor);
        handrightActor.getBody().setRestitution(0.0005f);
        handrightActor.getBody().setFriction(1.0f);
        handrightActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        handrightActor.setOnContactListener(listener);

        forearmleftActor.getBody().proceedToTransform(forearmleftActor.getTransform());
        forearmleftActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        forearmleftActor.getBody().setCollisionFlags(forearmleftActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(forearmleftActor);
        forearmleftActor.getBody().setRestitution(0.0005f);
        forearmleftActor.getBody().setFriction(1.0f);
        forearmleftActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        forearmleftActor.setOnContactListener(listener);

        forearmrightActor.getBody().proceedToTransform(forearmrightActor.getTransform());
        forearmrightActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        forearmrightActor.getBody().setCollisionFlags(forearmrightActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(forearmrightActor);
        forearmrightActor.getBody().setRestitution(0.0005f);
        forearmrightActor.getBody().setFriction(1.0f);
        forearmrightActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        forearmrightActor.setOnContactListener(listener);

        upperarmleftActor.getBody().proceedToTransform(upperarmleftActor.getTransform());
        upperarmleftActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        upperarmleftActor.getBody().setCollisionFlags(upperarmleftActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(upperarmleftActor);
        upperarmleftActor.getBody().setRestitution(0.0005f);
        upperarmleftActor.getBody().setFriction(1.0f);
        upperarmleftActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        upperarmleftActor.setOnContactListener(listener);

        upperarmrightActor.getBody().proceedToTransform(upperarmrightActor.getTransform());
        upperarmrightActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        upperarmrightActor.getBody().setCollisionFlags(upperarmrightActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(upperarmrightActor);
        upperarmrightActor.getBody().setRestitution(0.0005f);
        upperarmrightActor.getBody().setFriction(1.0f);
        upperarmrightActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        upperarmrightActor.setOnContactListener(listener);

        spineActor.getBody().proceedToTransform(spineActor.getTransform());
        spineActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        spineActor.getBody().setCollisionFlags(spineActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(spineActor);
        spineActor.getBody().setRestitution(0.0005f);
        spineActor.getBody().setFriction(1.0f);
        spineActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        spineActor.setOnContactListener(listener);

        headActor.getBody().proceedToTransform(headActor.getTransform());
        headActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        headActor.getBody().setCollisionFlags(headActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(headActor);
        headActor.getBody().setRestitution(0.0005f);
        headActor.getBody().setFriction(1.0f);
        headActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        headActor.setOnContactListener(listener);

        thighleftActor.getBody().proceedToTransform(thighleftActor.getTransform());
        thighleftActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        thighleftActor.getBody().setCollisionFlags(thighleftActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(thighleftActor);
        thighleftActor.getBody().setRestitution(0.0005f);
        thighleftActor.getBody().setFriction(1.0f);
        thighleftActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        thighleftActor.setOnContactListener(listener);

        thighrightActor.getBody().proceedToTransform(thighrightActor.getTransform());
        thighrightActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        thighrightActor.getBody().setCollisionFlags(thighrightActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(thighrightActor);
        thighrightActor.getBody().setRestitution(0.0005f);
        thighrightActor.getBody().setFriction(1.0f);
        thighrightActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        thighrightActor.setOnContactListener(listener);

        calfleftActor.getBody().proceedToTransform(calfleftActor.getTransform());
        calfleftActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        calfleftActor.getBody().setCollisionFlags(calfleftActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(calfleftActor);
        calfleftActor.getBody().setRestitution(0.0005f);
        calfleftActor.getBody().setFriction(1.0f);
        calfleftActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        calfleftActor.setOnContactListener(listener);

        calfrightActor.getBody().proceedToTransform(calfrightActor.getTransform());
        calfrightActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        calfrightActor.getBody().setCollisionFlags(calfrightActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(calfrightActor);
        calfrightActor.getBody().setRestitution(0.0005f);
        calfrightActor.getBody().setFriction(1.0f);
        calfrightActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        calfrightActor.setOnContactListener(listener);

        footleftActor.getBody().proceedToTransform(footleftActor.getTransform());
        footleftActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        footleftActor.getBody().setCollisionFlags(footleftActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(footleftActor);
        footleftActor.getBody().setRestitution(0.0005f);
        footleftActor.getBody().setFriction(1.0f);
        footleftActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        footleftActor.setOnContactListener(listener);

        footrightActor.getBody().proceedToTransform(footrightActor.getTransform());
        footrightActor.getBody().setUserPointer(Const.COLLISION_KEEPER);
        footrightActor.getBody().setCollisionFlags(footrightActor.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        currentScene.getWorldController().addActor(footrightActor);
        footrightActor.getBody().setRestitution(0.0005f);
        footrightActor.getBody().setFriction(1.0f);
        footrightActor.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        footrightActor.setOnContactListener(listener);
    }

    /**
     * The sound plays only on the first contact of a hit, but controller.hitted(GameController.HIT_GK)
     * fires on every contact callback, which can happen several times per frame.
     */
    private void hitted() {
        if (!isHitted && SaveHandler.getInstance().hasSound()) {
            SoundManager.getInstance().playSfx("sounds/keeper.wav");
        }
        // This is set after the sound check, so the check still sees the state from before this
        // contact. Moving it above the check would silence every hit.
        isHitted = true;
        // This is called on every contact, whether or not a round is running, because hitted()
        // never reads stopRound.
        controller.hitted(GameController.HIT_GK);
    }

    @Override
    public void onPreUpdate(float delta) {
        super.onPreUpdate(delta);

        // Returns after the base update so the actor still updates normally between rounds; only
        // the hit timeout is paused.
        if (stopRound) return;

        // Time accumulates only after a hit. Without one, timer stays at whatever the last reset
        // left it.
        if (isHitted) {
            timer += delta;
        }

        // A frame delta rarely lands exactly on 2.5, so >= is used and the overshoot is dropped
        // when timer goes back to zero. isHitted is cleared in the same step so noScore fires once
        // per hit.
        if (timer >= HITTED_TIME) {
            isHitted = false;
            timer = 0.0f;
            controller.noScore();
        }
    }

    /**
     * Pauses the timeout as well as zeroing it. Only startRound sets stopRound back to false, so
     * call startRound to resume.
     */
    public void resetTimer() {
        timer = 0.0f;
        stopRound = true;
    }

    /**
     * Clears any hit left over from the previous round before unpausing, so an old contact cannot
     * trigger noScore in the new round.
     */
    public void startRound() {
        resetTimer();
        isHitted = false;
        stopRound = false;
    }

    /**
     * Loads a new texture from path on each call. It is set, with linear filtering and
     * clamp-to-edge wrapping, on every diffuse texture attribute of the model's clothes material.
     * Other attribute types in that material are left alone.
     */
    public void changeShirt(String path) {
        Texture texture = new Texture(path);

        Material clothes = getModel().getMaterial("clothes");
        for (Attribute attribute : clothes) {
            if (attribute.type == TextureAttribute.Diffuse) {
                TextureAttribute ta = (TextureAttribute) attribute;
                ta.textureDescription.set(texture, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
            }
        }
    }

    /**
     * Type 0 selects skin_O.png; any other value, such as 1 or -3, falls to the default and
     * selects skin_A.png. The texture is then applied the same way changeShirt does.
     */
    public void changeSkin(int type) {
        String skinPath = null;
        switch (type) {
            case 0:
                skinPath = "gk/skin_O.png";
                break;
            default:
                skinPath = "gk/skin_A.png";
                break;
        }
        Texture texture = new Texture(skinPath);

        Material skin = getModel().getMaterial("skin");
        for (Attribute attribute : skin) {
            if (attribute.type == TextureAttribute.Diffuse) {
                TextureAttribute ta = (TextureAttribute) attribute;
                ta.textureDescription.set(texture, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
            }
        }
    }

    /**
     * Only stored here; the position takes effect the next time resetGK runs.
     */
    public void setDefaultPosition(Vector3 pos) {
        this.defPos = pos;
    }

    public void setDefaultRotation(Vector3 ro) {
        this.defRot = ro;
    }

    /**
     * Forwarded to the AI only once the model has loaded. A call made earlier is dropped and not
     * replayed later.
     */
    public void setDoorPosition(Vector3 pos) {
        if (gkAi != null) {
            gkAi.setDoorPosition(pos);
        }
    }

    /**
     * Clears the hit state but leaves stopRound as it is. The actor is moved back only once the AI
     * exists, using defPos and defRot, which stay null until the setters above are called.
     */
    public void resetGK() {
        isHitted = false;
        timer = 0.0f;
        if (gkAi != null) {
            gkAi.resetActor(defPos, defRot);
        }
    }

    /**
     * Holds the keeper passed to its constructor, which is always the enclosing instance. Both
     * collision callbacks are treated alike, ignoring which actor and point were involved.
     */
    private class OnGkHitListener implements onContactListener {

        private Goalkeeper gk;

        private OnGkHitListener(Goalkeeper gk) {
            this.gk = gk;
        }

        @Override
        public void collidedWith(BaseActor from, BaseActor to, Vector3 pos, Vector3 normal) {
            if (gk != null) gk.hitted();
        }

        @Override
        public void collidedFrom(BaseActor from, BaseActor to, Vector3 pos) {
            if (gk != null) gk.hitted();
        }
    }
}
