/*
 * Runs a scored match or a training session of free kicks on a 3D pitch. The constructor builds
 * the scene, camera, actors and HUD and queues textures and sounds, and the asset-loaded callback
 * dresses the actors and starts the first round. Each round, nextRound places the ball, shooter,
 * keeper and wall from a weighted random Round. Touch input then feeds a Spline, and a successful
 * stroke makes the shooter kick and launches the ball along it. Results arrive through addPoint,
 * noScore and hitted, preNextRound sets a waiting flag, and onUpdate turns that flag into the next
 * round after a delay. In a match, a ball counter and the loaded save set the difficulty, and when
 * the balls run out the score decides stage progress and the menu state.
 */
package com.talritia.penalty2020.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talritia.framework.core.Scene;
import com.talritia.framework.listeners.onAssetsListLoaded;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.MathUtil;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.actors.Ball;
import com.talritia.penalty2020.actors.Barriers;
import com.talritia.penalty2020.actors.Goalkeeper;
import com.talritia.penalty2020.actors.HitPlanes;
import com.talritia.penalty2020.actors.Pitch;
import com.talritia.penalty2020.actors.Player;
import com.talritia.penalty2020.actors.Spline;
import com.talritia.penalty2020.actors.Stadium;
import com.talritia.penalty2020.actors.TeamPlayers;
import com.talritia.penalty2020.items.Round;
import com.talritia.penalty2020.items.Team;
import com.talritia.penalty2020.listeners.onKickerShooted;
import com.talritia.penalty2020.listeners.onShootListener;
import com.talritia.penalty2020.scene.MenuScene;
import com.talritia.penalty2020.utils.Const;
import com.talritia.penalty2020.utils.LeagueGenerator;
import com.talritia.penalty2020.utils.SaveHandler;
import com.talritia.penalty2020.utils.Utils;

import java.util.ArrayList;

/**
 * One game session: isTraining chooses between a match, with a ball limit, a save and team
 * players, and training, with barriers and no ball limit.
 */
public class GameController extends BaseController implements onShootListener, onAssetsListLoaded {

    
    /**
     * Codes stored in hit; once HIT_POST is stored, hitted keeps it until preNextRound resets hit
     * to 0.
     */
    public static final int HIT_GK = 1;
    public static final int HIT_POST = 2;

    // Posizione a cui deve andare la camera
    private float camMov = 3.5f;
    /**
     * Set when the shooter kicks; onUpdate then glides the camera toward the penalty spot until it
     * arrives, or until preNextRound or nextRound clears the flag.
     */
    private boolean cameraisMoving = false;
    private PerspectiveCamera camera;
    /**
     * Spot in pitch coordinates that pitch.convertPosition maps to the camera's follow target; it
     * is the same value as the default kick position in nextRound.
     */
    private Vector2 penaltyPos = new Vector2(298, 127);
    /**
     * Computed once in onUpdate the first time the camera moves, then reused for every later shot.
     */
    private Vector3 camDest = null;
    /**
     * Scratch vectors reused every frame, so the camera step and the post distance checks need no
     * new objects.
     */
    private Vector3 dstOperation = new Vector3();
    private Vector3 ballPos = new Vector3();
    private Vector3 postPos = new Vector3();
    
    /**
     * 0 means nothing was hit this round; otherwise it holds HIT_GK or HIT_POST.
     */
    private int hit = 0;

    /**
     * isLoading blocks input and the slow-motion check until onAssetsLoaded. isShooting blocks
     * input from a successful stroke until nextRound or onShootFail clears it. waiting starts the
     * delayed round change.
     */
    private boolean waiting = false, isShooting = false, isLoading = true;
    /**
     * NEXT_ROUND_TIME is in seconds, the same unit as the delta that onUpdate adds to timer.
     */
    private float timer = 0.0f, NEXT_ROUND_TIME = 1.5f;
    private ArrayList<Round> levels;
    /**
     * Sum of all Round weights; it is the exclusive upper bound of the random draw in
     * getRandomPos.
     */
    private int level_max_rand;
    private Round currentRound;
    /**
     * startBall counts the balls left in a match. It stays -1 in training, so the end-of-match
     * checks against 0 never fire there.
     */
    private int startBall = -1, score = 0;

    private boolean isTraining;

    // Managers
    private Spline spline;
    private HudController hudController;

    // Actors
    private Ball ball;
    private Player player;
    private Goalkeeper goalkeeper;
    private TeamPlayers teamPlayers;
    private Barriers barriers;
    private Stadium stadium;
    private Pitch pitch;
    private Scene currentScene;
    private Save save;

    private HitPlanes hitPlanes;

    /**
     * Order matters here: createHitPlanes reads the camera position, so createCamera runs first,
     * and prepareActors hands hitPlanes and the camera to the actors. Loading starts only after
     * the actors, HUD and sounds are registered.
     */
    public GameController( Scene scene, boolean isTraining) {

        this.isTraining = isTraining;

        if(!isTraining){
            // The save is loaded only in match mode, and getStartBall, prepareActors and the
            // end-of-match branch read it only then.
            save = SaveHandler.getInstance().loadGame();
        }

        this.currentScene = scene;
        this.currentScene.setUseFitViewPort(true);
        this.currentScene.setOnAssetsListLoadListener(this);
        this.currentScene.createWorld();
        AssetLoader.getInstance().addLoadingTexture("atlas/buttons_icons_menu.txt");
        AssetLoader.getInstance().addLoadingTexture("atlas/shields.txt");
        AssetLoader.getInstance().addLoadingTexture("atlas/hud_flags_timeline.txt");
        // Scena Ambiente
        this.createEnvironment(this.currentScene);

        // Camera
        this.createCamera(this.currentScene);

        // HitPlanes
        this.createHitPlanes();

        // Crea attori
        this.prepareActors(this.currentScene);

        // Input
        this.createInputController(this, this.currentScene);

        // Palloni iniziali
        if(!isTraining){
            // In training startBall keeps its -1.
            startBall = getStartBall();
        }

        // Crea HUD
        hudController = new HudController(currentScene, this, isTraining);
        currentScene.addController(hudController);

        levels = Utils.getInstance().loadListPos();
        level_max_rand = 0;
        // For example, three rounds weighted 1, 2 and 5 give a total of 8.
        for (Round r : levels) level_max_rand += r.getRand();

        SoundManager.getInstance().addSound("sounds/bar.wav");
        SoundManager.getInstance().addSound("sounds/end.wav");
        SoundManager.getInstance().addSound("sounds/keeper.wav");
        SoundManager.getInstance().addSound("sounds/kick.wav");
        SoundManager.getInstance().addSound("sounds/post.wav");
        SoundManager.getInstance().addSound("sounds/short.wav");
        // Crowd and music sounds are registered only for matches, and their play calls check
        // isTraining.
        if(!isTraining){
            SoundManager.getInstance().addSound("sounds/oh.wav");
            SoundManager.getInstance().addSound("sounds/goal.wav");
            SoundManager.getInstance().addSound("sounds/background.wav");
        }

        //Inizia il caricamento assets
        AssetsResults res = AssetLoader.getInstance().startLoading();
        System.out.println(res.getError());
    }

    /**
     * Any value may be overwritten until a post is recorded. Keeper then post ends as HIT_POST,
     * and post then keeper also stays HIT_POST.
     */
    public void hitted(int what) {
        if (this.hit != HIT_POST) this.hit = what;
    }

    /**
     * The penalty depends on what stopped the ball: -20 for a keeper save, 0 for the post, -10
     * otherwise. The score is clamped at 0, so at 15 a save gives -5, stored as 0, while the HUD
     * still shows "-20". A post miss changes nothing on screen. The round then ends through
     * preNextRound.
     */
    public void noScore() {
        if(!isTraining && SaveHandler.getInstance().hasSound())
           SoundManager.getInstance().playSfx("sounds/oh.wav");
        int addPoints = 0;
        if (this.hit == HIT_GK) addPoints = -20;
        else if (this.hit == HIT_POST) addPoints = 0;
        else addPoints = -10;
        if(addPoints != 0){
            this.score += addPoints;
            if(this.score<0){
                this.score = 0;
            }
            if (this.hudController != null) {
                this.hudController.updateScore(this.score);
                this.hudController.addPoint(addPoints+"", true);
            }
        }
        this.preNextRound();
    }

    public void checkBallPosition( Vector3 position) {
        if (this.pitch != null) this.pitch.checkOutField(position);
    }

    /**
     * Refills the balls from the stage and clears any pending curve bonus before addPoint(0), so
     * the zeroed score gets no +10. It pushes the score to the HUD and goes straight to nextRound,
     * without the waiting delay.
     */
    public void restart() {

        if(!isTraining) {
            this.startBall = getStartBall();
            if (this.hudController != null) {
                this.hudController.updateBall(this.startBall);
            }
        }
        if(this.ball != null) this.ball.resetCurve();
        this.score = 0;
        this.addPoint(0);
        this.nextRound();

    }

    //Get numero di palloni iniziali per un livello
    private int getStartBall() {
        // Stages 3 to 6 get 10, 9, 8 and 7 balls; every other stage gets 12. It reads save, so it
        // is called only in match mode.
        int ball = 12;
        if (save.currentStage == 3)
            ball = 10;
        if (save.currentStage == 4)
            ball = 9;
        if (save.currentStage == 5)
            ball = 8;
        if (save.currentStage == 6)
            ball = 7;
        return ball;
    }

    /**
     * Adds a goal's points, plus a 10-point bonus when the ball curved. addPoint(50) on a curved
     * shot adds 60 and shows "+50 +10", while a straight one adds 50 and shows "+50". With 0, the
     * HUD score updates but no popup appears. Resetting the curve flag makes the bonus count once.
     */
    public void addPoint(int addPoints) {
        if (this.ball != null) this.ball.resetTimer();
        if (this.barriers != null) this.barriers.resetTimer();
        if (this.goalkeeper != null) this.goalkeeper.resetTimer();
        if (this.teamPlayers != null) this.teamPlayers.resetTimer();
        int points = 0;

        if (this.ball != null && this.ball.wasCurved()) {
            points = 10;
            this.ball.resetCurve();
        }
        this.score += addPoints + points;
        if (this.hudController != null) {
            this.hudController.updateScore(this.score);
            if (addPoints != 0)
        	this.hudController.addPoint("+"+addPoints + ((points != 0) ? " +" + points : ""), false);
        }
        if (this.stadium != null) this.stadium.hasScored();
    }

    /**
     * Clears the hit record, stops the camera glide, resets actor timers and sets waiting, so
     * onUpdate calls nextRound after NEXT_ROUND_TIME. The end sound plays only when startBall is
     * 0, which training never reaches.
     */
    public void preNextRound() {
        this.cameraisMoving = false;
        this.hit = 0;
        if (this.teamPlayers != null) this.teamPlayers.resetTimer();
        if (this.pitch != null) this.pitch.resetTimer();
        if (this.ball != null) this.ball.resetTimer();
        if (this.barriers != null) this.barriers.resetTimer();
        if (this.goalkeeper != null) this.goalkeeper.resetTimer();
        if (this.stadium != null) this.stadium.sit();

        if (this.startBall==0 && SaveHandler.getInstance().hasSound()){
            SoundManager.getInstance().playSfx("sounds/end.wav");
        }

        this.waiting = true;
    }

    /**
     * Either closes the match when no balls are left, or sets up a fresh shot.
     */
    public void nextRound() {
        this.cameraisMoving = false;
        //Fine partita
        if(this.startBall == 0){
            SoundManager.getInstance().stop();
            MenuScene menuScene =  (MenuScene) SceneController.getInstance().loadScene(Const.MENU_SCENE);
            // At 300 points or more, currentStage advances and is saved; below that the stage
            // stays and the menu shows a loss.
            if(score>=300){
                save.currentStage++;
                // Save
                SaveHandler.getInstance().saveGame(save);
            }

            // The stage was already incremented, so stage 6 with 320 points becomes 7 and shows
            // the cup win.
            if(score>=300 && save.currentStage == 7){
                menuScene.setState(MenuController.STATE_WIN_CUP);
            }else if(score>=300){
                menuScene.setState(MenuController.STATE_WIN);
            }else {
                menuScene.setState(MenuController.STATE_LOST);
            }
            currentScene.getMainController().setScene(menuScene);
            return;
        }


        if (SaveHandler.getInstance().hasSound()){
            SoundManager.getInstance().playSfx("sounds/short.wav");
        }
        this.isShooting = false;
        // Null only when the weight total is 0, and then the default spot below is used.
        this.currentRound = this.getRandomPos();

        Vector2 kickPosition = new Vector2(298, 127);
        if (this.currentRound != null) kickPosition = this.currentRound.getPosition();

        // Pallone
        this.ball.setBallDoorPosition(this.pitch.convertPosition(kickPosition.x, kickPosition.y), this.pitch.getDoorPosition());

        // Goalkeeper
        this.goalkeeper.setDoorPosition(this.pitch.getDoorPosition());

        // Set camera pos
        this.camera.position.set(this.ball.getBallPosition(new Vector3()));
        // The camera first sits on the ball facing the door, so its direction points from the ball
        // toward the goal.
        this.camera.lookAt(this.pitch.getDoorPosition());

        // Team Players
        if (!this.isTraining) {
            // Only one of teamPlayers or barriers exists, so the wall is built by whichever the
            // mode created.
            this.teamPlayers.preparePlayers(this.pitch, this.currentRound.getWallPosition(), this.ball.getBallPosition(new Vector3()));
        } else {
            this.barriers.preparePlayers(this.pitch, this.currentRound.getWallPosition(), this.ball.getBallPosition(new Vector3()));
        }

        // Camera Translation
        Vector3 camTrans = this.camera.direction.cpy();
        // Moves the camera behind the ball: the horizontal parts of the view direction are
        // reversed and scaled by 3.5, and y becomes a 2-unit rise. A direction of (0, y, 1) gives
        // a shift of (0, 2, -3.5).
        camTrans.y = 2;
        camTrans.x = -(camTrans.x * 3.5f);
        camTrans.z = -(camTrans.z * 3.5f);
        this.camera.translate(camTrans);

        // Player
        Vector3 pPos = this.ball.getBallPosition(new Vector3());
        this.player.setPosition(pPos);
        this.player.setLookAt(pPos.cpy(), this.pitch.getDoorPosition());
        this.player.prepareShoot();
        this.player.reset();

        // AGGIORNAMENTO camera!
        this.camera.update();

        // Reset Goalkeeper
        this.goalkeeper.resetGK();

        // Pitch
        this.pitch.reset();

        // Run
        if (this.teamPlayers != null) this.teamPlayers.startRound();
        // Actors start their round only after every placement above is done.
        if (this.pitch != null) this.pitch.startRound();
        if (this.ball != null) this.ball.startRound();
        if (this.barriers != null) this.barriers.startRound();
        if (this.goalkeeper != null) this.goalkeeper.startRound();
    }

    @Override
    public void onInputReceived(int key, float x, float y) {
        // Strokes are ignored while loading, during a shot and while the HUD is paused.
        if (this.isShooting || this.isLoading) return;
        if (this.hudController != null && this.hudController.isPaused()) return;
        if ((key == TouchController.TOUCH_START || key == TouchController.TOUCH_DRAG)) {
            // Screen y grows downward, so it is flipped to a bottom-up value before reaching the
            // spline; TOUCH_END clears the stroke in progress.
            if (key == TouchController.TOUCH_START) this.spline.setStartSpline(x, Gdx.graphics.getHeight() - y);
            if (key == TouchController.TOUCH_DRAG) this.spline.addPoint(x, Gdx.graphics.getHeight() - y);
        } else if (key == TouchController.TOUCH_END) this.spline.clearSpline();
    }

    @Override
    public void onClicked(float x, float y) {
        if (this.isShooting || this.isLoading) return;
        if (this.hudController != null) {
            // A click that the HUD consumes also clears the spline, so the tap does not become
            // part of a stroke.
            if (this.hudController.onClick(x, y)) {
                if (this.spline != null) this.spline.clearSpline();
            }
        }
    }

    @Override
    public void onUpdate(float delta) {
        // Each frame the camera steps camMov (3.5) units per second toward camDest, at height 3.5,
        // while facing the door.
        if (this.cameraisMoving) {
            if (this.camDest == null && this.pitch != null) {
                this.camDest = this.pitch.convertPosition(penaltyPos.x, penaltyPos.y);
                this.camDest.y = 3.5f;
            }
            if (this.camera != null && this.camDest != null) {
                if (this.camera.position.x == this.camDest.x && this.camera.position.z == this.camDest.z) {
                    this.cameraisMoving = false;
                    return;
                }
                this.dstOperation.x = this.camDest.x;
                this.dstOperation.y = this.camDest.y;
                this.dstOperation.z = this.camDest.z;
                float tX = this.camera.position.x, tY = this.camera.position.y, tZ = this.camera.position.z;
                // The direction is normalised, then scaled by camMov times delta, so at a delta of
                // 0.016 the step is about 0.056 units.
                this.dstOperation.sub(this.camera.position.x, this.camera.position.y, this.camera.position.z).nor();
                this.dstOperation.scl(this.camMov * delta);

                // lookAt is computed from height 0.2, then the real height is restored, so the
                // view angle is taken as if from near the ground.
                this.camera.position.y = 0.2f;
                this.camera.lookAt(this.pitch.getDoorPosition());
                this.camera.position.y = tY;
                this.camera.translate(this.dstOperation.x, this.dstOperation.y, this.dstOperation.z);
                // Each axis is compared with its value before the step, so the camera cannot pass
                // camDest. For example, x moving from 0.98 to 1.03 toward 1 is set to 1. That
                // exact landing on x and z is what the equality check above needs to stop the
                // glide.
                if ((tX < this.camDest.x) && this.camera.position.x > this.camDest.x) this.camera.position.x = this.camDest.x;
                else if ((tX > this.camDest.x) && this.camera.position.x < this.camDest.x) this.camera.position.x = this.camDest.x;
                if (this.camera.position.y > this.camDest.y) this.camera.position.y = this.camDest.y;
                if ((tZ < this.camDest.z) && this.camera.position.z > this.camDest.z) this.camera.position.z = this.camDest.z;
                else if ((tZ > this.camDest.z) && this.camera.position.z < this.camDest.z) this.camera.position.z = this.camDest.z;
                this.camera.update();
            }
        }

        // The delayed round change started by preNextRound.
        if (this.waiting) {
            this.timer += delta;
            if (this.timer >= this.NEXT_ROUND_TIME) {
                this.timer = 0;
                this.waiting = false;
                this.nextRound();
            }
        }

        // Slow Motion
        if (this.ball != null && this.pitch != null && this.goalkeeper != null && !this.isLoading) {
            // Slow motion is on while the ball is within 2.5 units of either post and neither a
            // keeper hit nor a goal has been registered. ballPos and postPos are refilled before
            // each distance is taken.
            float lDis = MathUtil.getDistance3DPointTo3DPoint(this.ball.getPosition(this.ballPos), this.pitch.getLeftPostPosition(this.postPos));
            float rDis = MathUtil.getDistance3DPointTo3DPoint(this.ball.getPosition(this.ballPos), this.pitch.getRightPostPosition(this.postPos));
            this.currentScene.setSlowMotion(((!this.goalkeeper.itHasHitted() && !this.pitch.itHasScored()) && (lDis < 2.5f || rDis < 2.5f)));
        }
    }

    @Override
    public void onShootFail() {
        // Re-enables input after a stroke that did not count as a shot.
        this.isShooting = false;
    }

    @Override
    public void onShootSuccess(final Array<Vector2> output, final float time) {

        // Each successful stroke spends one ball, floored at 0. In training startBall stays -1,
        // and the HUD receives -1.
        if(!isTraining) {
            this.startBall--;
            if (this.startBall <= 0) this.startBall = 0;
        }
        if (this.hudController != null){
            this.hudController.updateBall(this.startBall);
        }

        // Player
        this.player.shoot(new onKickerShooted() {
            @Override
            public void shooted() {
                cameraisMoving = true;
                ball.startShoot(camera, hitPlanes, output, time, currentRound.isPenalty());
            }
        });

        this.isShooting = true;
    }

    /**
     * The ball is built before the goalkeeper because the goalkeeper takes it, and hitPlanes must
     * already exist.
     */
    private void prepareActors(Scene currentScene) {
        // Spline
        this.spline = new Spline(this.camera);
        this.spline.setOnShootListener(this);
        currentScene.addActor(this.spline);

        // Ball
        this.ball = new Ball(this, currentScene, "ball/pallone.g3dj");
        currentScene.addActor(this.ball);

        int level = 0;
        if(!isTraining){
            // The opponent is save.data at the current stage. Its level 3, 4 or 5 maps to
            // goalkeeper level 1, 2 or 3, and any other level maps to 0; training always uses 1.
            Team t = LeagueGenerator.getInstance().getTeam(save.data[save.currentStage]);

            if(t.level == 3)
                level = 1;
            else if(t.level == 4)
                level = 2;
            else if(t.level == 5)
                level = 3;
        }else{
            level = 1;
        }
        // Goalkeeper
        this.goalkeeper = new Goalkeeper(this, currentScene, "gk/goal_keeper.g3db", this.ball, this.hitPlanes, level);
        currentScene.addActor(this.goalkeeper);

        // Player
        this.player = new Player(this, currentScene, "player/shooter.g3db");
        currentScene.addActor(this.player);

        // Team Player
        if (!this.isTraining) {
            this.teamPlayers = new TeamPlayers(this, currentScene, "player/team_player.g3db");
            currentScene.addActor(this.teamPlayers);
        } else {
            // Barrier
            this.barriers = new Barriers(this, currentScene, "player/barrier.g3dj");
            currentScene.addActor(this.barriers);
        }
    }

    private void createEnvironment(Scene currentScene) {
        Environment environment = new Environment();
        // Grey ambient light at 0.4, plus a directional light at 0.85 pointing down and along +z.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        DirectionalLight light = new DirectionalLight().set(0.85f, 0.85f, 0.85f, -.0f, -1f, 0.85f);
        environment.add(light);
        currentScene.setCurrentEnvironment(environment);
        currentScene.addLights(light);
    }

    private void createCamera(Scene currentScene) {
        // 67-degree field of view. The position and look target set here are replaced by
        // nextRound.
        this.camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.camera.lookAt(0, 0, 30);
        this.camera.position.set(0, 2.2f, 5f);
        this.camera.near = 1f;
        this.camera.far = 300000f;
        this.camera.update();
        currentScene.addCamera("flyCamera", this.camera);

        // Stadio
        this.stadium = new Stadium(currentScene, "stadium/stadium.g3db", this.isTraining);

        // Pitch
        this.pitch = new Pitch(this, currentScene, "stadium/pitch.g3dj", this.isTraining);
    }


    /**
     * Runs once the scene reports assets loaded. It scales and dresses the actors, places the
     * keeper, starts music, clears isLoading, tells the HUD and starts the first round.
     */
    @Override
    public void onAssetsLoaded() {
        //Assegno assets
        if (this.goalkeeper != null && this.pitch != null && this.ball != null){
            // The door plane of the hit planes is set from the pitch's goal position.
            if (this.hitPlanes != null) this.hitPlanes.prepareDoorPlane(this.pitch.getDoorPosition());

            // Goalkeeper
            this.goalkeeper.setScale(new Vector3(0.0038f, 0.0038f, 0.0038f));

            // Player
            this.player.setScale(new Vector3(0.0095f, 0.0095f, 0.0095f));

            // Team Players
            if (!this.isTraining) {
                this.teamPlayers.setScale(new Vector3(0.0095f, 0.0095f, 0.0095f));
            } else {
                this.barriers.setScale(new Vector3(0.0240f, 0.0240f, 0.0240f));
            }

            Vector3 gPos = this.pitch.getDoorPosition();
            // The keeper's default spot is 0.5 units off the goal position on z, turned 180.
            gPos.z -= 0.5f;
            this.goalkeeper.setDefaultPosition(gPos);
            this.goalkeeper.setDefaultRotation(new Vector3(180, 0, 0));
            this.goalkeeper.resetGK();

            // Each of the three keeper kits has an equal chance: 0 grey, 1 orange, 2 green.
            int tRand = (int)(Math.random()*3);
            String tKit = "gk/clothes_grey_D.png";
            if (tRand == 1) tKit = "gk/clothes_orange_D.png";
            else if (tRand == 2) tKit = "gk/clothes_green_D.png";

            this.goalkeeper.changeShirt(tKit);

            if(!isTraining && this.player != null && this.teamPlayers != null){
                Team tPlayer = LeagueGenerator.getInstance().getTeam(save.id);
                Team tTeam = LeagueGenerator.getInstance().getTeam(save.data[save.currentStage]);

                // Shirt for player
                this.player.changeShirt("player/" + tPlayer.id + "1" + ".jpg");
                this.player.changeSkin(tPlayer.skin);

                // Send Shirt for team player
                this.teamPlayers.changeShirt("player/" + tTeam.id + (tTeam.shirt1 == tPlayer.shirt1 ? "2" : "1") + ".jpg");
                this.teamPlayers.changeSkin(tTeam.skin);

                this.goalkeeper.changeSkin(tTeam.skin);

            }else{
                // Training, or a match with a missing actor, gives the shooter one fixed shirt.
                if (this.player != null) this.player.changeShirt("player/Portogallo1.jpg");
            }
        }


        if(!isTraining && SaveHandler.getInstance().hasSound()){
            // Loops the background music (-1) at volume 0.15.
            SoundManager.getInstance().playMusic("sounds/background.wav", -1);
            SoundManager.getInstance().setMusicVolume(0.15f);
        }

        // Input and slow motion are enabled only from here. The HUD then receives the ball count,
        // -1 in training, before the first round starts.
        isLoading = false;

        if ( this.hudController != null) {
            //Imposto bottoni,bandiere,palloni e menu
            this.hudController.loadEdnded(this.startBall);
        }
        this.nextRound();
    }

    private void createInputController(GameController gameController, Scene currentScene) {
        TouchController inputController = new TouchController(gameController, currentScene);
        currentScene.setInputController(inputController);
    }

    private void createHitPlanes() {
        // The hit planes are built around the camera's position vector, so createCamera must run
        // first.
        this.hitPlanes = new HitPlanes(this.camera.position);
    }


    /**
     * Weighted pick over levels using each Round's getRand weight. r falls in [0, level_max_rand),
     * and a Round is chosen once the running subtraction drops below zero. With weights 2 and 3
     * (sum 5), r = 0 or 1 picks the first and r = 2, 3 or 4 picks the second. When levels is
     * empty the sum is 0 and null is returned, so callers fall back to the default spot.
     */
    private Round getRandomPos() {
        int r = (int) (Math.random() * this.level_max_rand);
        for (Round pos : this.levels) {
            r -= pos.getRand();
            if (r < 0) return pos;
        }
        return null;
    }

    public void onResize(int width, int height){
        // Resize is forwarded only to the HUD.
        if (this.hudController != null) {
            this.hudController.onResize(width, height);
       }
    }
}
