/*
 * Places up to four copies of one barrier model on the pitch, gives each a bar and a cap collision
 * box, and reports a missed shot to the game controller after something touches them. The
 * constructor loads the model, and onActorLoaded then builds three clones plus eight physics
 * boxes, all sharing one contact listener. Each round, preparePlayers positions as many copies as
 * there are initial positions and hides the rest, and startRound arms the timer. A contact sets a
 * shared hit flag, and onPreUpdate counts seconds from then until HITTED_TIME, when it calls
 * controller.noScore() once and clears the flag.
 */
package com.talritia.penalty2020.actors;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.BoxShape;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Scene;
import com.talritia.framework.listeners.onContactListener;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.Utils;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.utils.Const;
import com.talritia.penalty2020.utils.SaveHandler;

/**
 * Acts as the first barrier copy itself; the other copies live in clones and are driven from here.
 */
public class Barriers extends BaseActor {

    private GameController controller;

    /**
     * Extra copies of the loaded model; clones[i] is placed at initialPositions[i + 1], because
     * this actor always takes index 0.
     */
    private BaseActor[] clones;

    private Scene scene;

    /**
     * Stays true until startRound; while it is true, onPreUpdate never advances the timer, so
     * contacts outside a round cannot trigger noScore.
     */
    private boolean stopRound    = true;
    /**
     * Set by the first contact and cleared only by the timeout in onPreUpdate or by resetTimer, so
     * repeated contact callbacks play the sound once.
     */
    private boolean isHitted     = false;
    /**
     * Seconds accumulated since the first contact of the current hit.
     */
    private float   timer        = 0;
    /**
     * Delay in seconds between the first contact and the call to controller.noScore().
     */
    private float   HITTED_TIME  = 3;

    /**
     * One listener for all eight boxes, so a touch on any bar or cap of any copy counts as the
     * same hit.
     */
    private OnWallHitListener listener = new OnWallHitListener(this);

    public Barriers(GameController controller,Scene scene,String model){
        this.controller     = controller;
        this.scene          = scene;
        // Clones and bodies cannot exist yet; they are built in onActorLoaded once the model is
        // available.
        loadModel(model);
    }


    @Override
    public void onActorLoaded(AssetsResults ar,BaseActor cloned){
        super.onActorLoaded(ar,cloned);

        // clones is only assigned here, so preparePlayers or hidePlayers called before loading
        // finishes would throw a NullPointerException.
        clones          = new BaseActor[3];
        clones[0]       = cloneActor();
        clones[1]       = cloneActor();
        clones[2]       = cloneActor();
        scene.addActor(clones[0]);
        scene.addActor(clones[1]);
        scene.addActor(clones[2]);

        // Only the clones get this uniform scale; this actor's own scale is left as loaded.
        clones[0].setScale(new Vector3(0.024f,0.024f,0.024f));
        clones[1].setScale(new Vector3(0.024f,0.024f,0.024f));
        clones[2].setScale(new Vector3(0.024f,0.024f,0.024f));

        // bar to bar4 and cap to cap4 pair with this actor, clones[0], clones[1] and clones[2] in
        // that order; a box is attached only if its model has a node named barriera, otherwise it
        // is added to the scene unattached.
        BaseActor bar   = new BaseActor(true);
        Node node       = Utils.getInstance().findNode(getModel(), "barriera");

        if(node!=null){
            bar.setParent(node);
            bar.setParent(getModel());
        }
        scene.addActor(bar);

        BaseActor bar2   = new BaseActor(true);
        node            = Utils.getInstance().findNode(clones[0].getModel(), "barriera");
        if(node!=null){
            bar2.setParent(node);
            bar2.setParent(clones[0].getModel());
        }
        scene.addActor(bar2);

        BaseActor bar3   = new BaseActor(true);
        node             = Utils.getInstance().findNode(clones[1].getModel(),"barriera");
        if(node!=null){
            bar3.setParent(node);
            bar3.setParent(clones[1].getModel());
        }
        scene.addActor(bar3);

        BaseActor bar4   = new BaseActor(true);
        node              = Utils.getInstance().findNode(clones[2].getModel(),"barriera");
        if(node!=null){
            bar4.setParent(node);
            bar4.setParent(clones[2].getModel());
        }
        scene.addActor(bar4);

        BaseActor cap   = new BaseActor(true);
        node            = Utils.getInstance().findNode(getModel(), "barriera");
        if(node!=null){
            cap.setParent(node);
            cap.setParent(getModel());
        }
        scene.addActor(cap);

        BaseActor cap2  = new BaseActor(true);
        node            = Utils.getInstance().findNode(clones[0].getModel(),"barriera");
        if(node!=null){
            cap2.setParent(node);
            cap2.setParent(clones[0].getModel());
        }
        scene.addActor(cap2);

        BaseActor cap3   = new BaseActor(true);
        node              = Utils.getInstance().findNode(clones[1].getModel(),"barriera");
        if(node!=null){
            cap3.setParent(node);
            cap3.setParent(clones[1].getModel());
        }
        scene.addActor(cap3);

        BaseActor cap4   = new BaseActor(true);
        node              = Utils.getInstance().findNode(clones[2].getModel(),"barriera");
        if(node!=null){
            cap4.setParent(node);
            cap4.setParent(clones[2].getModel());
        }
        scene.addActor(cap4);

        // BoxShape takes half extents, so a bar is 0.5 by 0.12 by 1.48; centred at z 0.74 it spans
        // z 0 to 1.48, and the cap (half depth 0.15 at z 1.58) spans 1.43 to 1.73, overlapping the
        // bar slightly.
        bar.createBody(new BoxShape(new Vector3(0.25f,0.06f,0.74f)),0);
        bar.setPosition(new Vector3(0,0,0.74f));
        cap.createBody(new BoxShape(new Vector3(0.10f,0.06f,0.15f)),0);
        cap.setPosition(new Vector3(0,0,1.58f));

        bar2.createBody(new BoxShape(new Vector3(0.25f,0.06f,0.74f)),0);
        bar2.setPosition(new Vector3(0,0,0.74f));
        cap2.createBody(new BoxShape(new Vector3(0.10f,0.06f,0.15f)),0);
        cap2.setPosition(new Vector3(0,0,1.58f));

        bar3.createBody(new BoxShape(new Vector3(0.25f,0.06f,0.74f)),0);
        bar3.setPosition(new Vector3(0,0,0.74f));
        cap3.createBody(new BoxShape(new Vector3(0.10f,0.06f,0.15f)),0);
        cap3.setPosition(new Vector3(0,0,1.58f));

        bar4.createBody(new BoxShape(new Vector3(0.25f,0.06f,0.74f)),0);
        bar4.setPosition(new Vector3(0,0,0.74f));
        cap4.createBody(new BoxShape(new Vector3(0.10f,0.06f,0.15f)),0);
        cap4.setPosition(new Vector3(0,0,1.58f));

        // The same setup repeats for all eight boxes: copy the actor transform into the body, tag
        // it with COLLISION_WALL so contact handlers can recognise a wall, and mark it kinematic
        // so the simulation moves it only from its transform, not from forces.
        bar.getBody().proceedToTransform(bar.getTransform());
        bar.getBody().setUserPointer(Const.COLLISION_WALL);
        bar.getBody().setCollisionFlags(bar.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        // Added to the physics world only after the transform and flags are set, so it does not
        // start at a stale pose.
        scene.getWorldController().addActor(bar);
        // Low restitution and friction make whatever strikes the barrier bounce off weakly and
        // slide off easily.
        bar.getBody().setRestitution(0.10f);
        bar.getBody().setFriction(0.10f);
        // Keeps Bullet from putting the body to sleep, so it still reports contacts after long
        // periods without movement.
        bar.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        bar.setOnContactListener(listener);

        cap.getBody().proceedToTransform(cap.getTransform());
        cap.getBody().setUserPointer(Const.COLLISION_WALL);
        cap.getBody().setCollisionFlags(cap.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(cap);
        cap.getBody().setRestitution(0.10f);
        cap.getBody().setFriction(0.10f);
        cap.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        cap.setOnContactListener(listener);

        bar2.getBody().proceedToTransform(bar2.getTransform());
        bar2.getBody().setUserPointer(Const.COLLISION_WALL);
        bar2.getBody().setCollisionFlags(bar2.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(bar2);
        bar2.getBody().setRestitution(0.10f);
        bar2.getBody().setFriction(0.10f);
        bar2.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        bar2.setOnContactListener(listener);

        cap2.getBody().proceedToTransform(cap2.getTransform());
        cap2.getBody().setUserPointer(Const.COLLISION_WALL);
        cap2.getBody().setCollisionFlags(cap2.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(cap2);
        cap2.getBody().setRestitution(0.10f);
        cap2.getBody().setFriction(0.10f);
        cap2.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        cap2.setOnContactListener(listener);

        bar3.getBody().proceedToTransform(bar3.getTransform());
        bar3.getBody().setUserPointer(Const.COLLISION_WALL);
        bar3.getBody().setCollisionFlags(bar3.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(bar3);
        bar3.getBody().setRestitution(0.10f);
        bar3.getBody().setFriction(0.10f);
        bar3.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        bar3.setOnContactListener(listener);

        cap3.getBody().proceedToTransform(cap3.getTransform());
        cap3.getBody().setUserPointer(Const.COLLISION_WALL);
        cap3.getBody().setCollisionFlags(cap3.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(cap3);
        cap3.getBody().setRestitution(0.10f);
        cap3.getBody().setFriction(0.10f);
        cap3.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        cap3.setOnContactListener(listener);

        bar4.getBody().proceedToTransform(bar4.getTransform());
        bar4.getBody().setUserPointer(Const.COLLISION_WALL);
        bar4.getBody().setCollisionFlags(bar4.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(bar4);
        bar4.getBody().setRestitution(0.10f);
        bar4.getBody().setFriction(0.10f);
        bar4.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        bar4.setOnContactListener(listener);

        cap4.getBody().proceedToTransform(cap4.getTransform());
        cap4.getBody().setUserPointer(Const.COLLISION_WALL);
        cap4.getBody().setCollisionFlags(cap4.getBody().getCollisionFlags()|CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(cap4);
        cap4.getBody().setRestitution(0.10f);
        cap4.getBody().setFriction(0.10f);
        cap4.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        cap4.setOnContactListener(listener);


    }

    /**
     * Hides every copy first, then shows one copy per entry of initialPositions, each turned to
     * face posGoal.
     */
    public void preparePlayers(Pitch pitch, Vector2[] initialPositions, Vector3 posGoal){

        hidePlayers();

        // A null or empty array leaves all four copies hidden.
        if(initialPositions==null || initialPositions.length==0)return;

        // Cases fall through on purpose: with length 3, case 3 places clones[1] from index 2, case
        // 2 places clones[0] from index 1, and case 1 places this actor from index 0; a length
        // above 4 matches no case, so all copies stay hidden.
        switch(initialPositions.length){
            case 4:
                Vector3 pos         = pitch.convertPosition(initialPositions[3].x,initialPositions[3].y);
                clones[2]            .setPosition(pos);
                clones[2]            .setLookAt(pos.cpy(),posGoal);
            case 3:
                pos         = pitch.convertPosition(initialPositions[2].x,initialPositions[2].y);
                clones[1]            .setPosition(pos);
                clones[1]            .setLookAt(pos.cpy(),posGoal);
            case 2:
                pos         = pitch.convertPosition(initialPositions[1].x,initialPositions[1].y);
                clones[0]            .setPosition(pos);
                clones[0]            .setLookAt(pos.cpy(),posGoal);
            case 1:
                pos         = pitch.convertPosition(initialPositions[0].x,initialPositions[0].y);
                setPosition(pos);
                setLookAt(pos.cpy(),posGoal);
                break;
        }

    }

    private void hidePlayers(){
        // Moving a copy far below the pitch takes it out of view and away from play instead of
        // removing it from the scene or the physics world.
        setPosition(new Vector3(0,-9999,0));
        clones[0]           .setPosition(new Vector3(0,-9999,0));
        clones[1]            .setPosition(new Vector3(0,-9999,0));
        clones[2]           .setPosition(new Vector3(0,-9999,0));
    }

    /**
     * Reached from either contact callback; the sound plays only on the first contact after a
     * reset and only when sound is enabled in the saved settings.
     */
    private void hitted(){
        if(!isHitted && SaveHandler.getInstance().hasSound())
            SoundManager.getInstance().playSfx("sounds/bar.wav");

        isHitted = true;
    }

    @Override
    public void onPreUpdate(float delta) {
        super.onPreUpdate(delta);

        // With the round stopped, a contact can still set isHitted, but startRound clears it
        // before the timer runs.
        if(stopRound)return;

        if(isHitted)
            timer += delta;

        // At 60 frames per second, with delta about 0.0167, the timer reaches 3 after about 180
        // frames; the flag and timer are then cleared, so noScore fires once per hit.
        if(timer >= HITTED_TIME){
            isHitted = false;
            timer = 0;
            controller.noScore();
        }

    }

    /**
     * Also stops the round, so the timer stays idle until startRound is called.
     */
    public void resetTimer(){
        isHitted            = false;
        timer               = 0;
        stopRound           = true;
    }

    /**
     * resetTimer runs first because it sets stopRound to true; the assignment after it must come
     * last to arm the round.
     */
    public void startRound(){
        resetTimer();
        stopRound = false;
    }

    /**
     * Only delegates to BaseActor.
     */
    @Override
    public void onLoadingFailed(AssetDescriptor ad,Throwable exception){
        super.onLoadingFailed(ad,exception);
    }

    /**
     * Routes every contact reported by the physics layer for the eight boxes to hitted().
     */
    private class OnWallHitListener implements onContactListener {

        private Barriers player;

        private OnWallHitListener(Barriers player) {
            this.player = player;
        }

        @Override
        public void collidedWith(BaseActor me,BaseActor actor,Vector3 normal,Vector3 pointA) {
            // Both callbacks ignore the other actor, the normal and the contact point, so any body
            // touching the barrier counts as a hit.
            if(player!=null)player.hitted();
        }

        @Override
        public void collidedFrom(BaseActor me,BaseActor actor,Vector3 pointA) {
            if(player!=null)player.hitted();
        }
    }

}
