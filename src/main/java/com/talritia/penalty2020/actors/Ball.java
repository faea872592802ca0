/*
 * Turns a swipe drawn on screen into a curved, physics-driven shot of a 3D ball and steers the
 * ball along that curve while it flies. startShoot reduces the painted screen path to three
 * control points: the ball's projected centre, an aim point and an end point. It smooths them into
 * a Bézier polyline with doSmoothCurve, then calls shoot, which casts the aim through the camera
 * onto the goal plane, a distance sphere or the ground and applies one impulse. Each frame,
 * onPreUpdate rotates the body's velocity to follow the polyline, reports the position to the
 * controller, times how long the ball has been nearly still and moves the fake shadow.
 */
package com.talritia.penalty2020.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.CylinderShapeBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.bulletphysics.collision.shapes.SphereShape;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Scene;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.utils.MathUtil;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.utils.Const;

import java.util.ArrayList;

public class Ball extends BaseActor {

    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private float speedForce = 20f;
    private float speedForceMin = 5f;

    /**
     * Screen-independent tuning values: updateSize divides or multiplies them by the current width
     * or height, so forces scale with the swipe as a fraction of the screen rather than in raw
     * pixels.
     */
    private float fUpConst = 13.440001f;
    private float fLtRtConst = 24.675f;
    private float maxHeightConst = 0.7830f;
    private float distConst = 0.032f; //distance by y when will be executed force by y

    private Vector3 ballPosition;
    private float ballSpeed = 0;
    private Vector2 aimPosition;
    private float distancePerIndex = 0;
    private boolean isShooting = false;
    private boolean isShooted = false;
    private boolean stopRound = true;
    private boolean gotBonusCurve = false;
    private float stoppingTime = 0;
    private Vector3 currentPos = new Vector3();
    private Vector3 startingPos;
    /**
     * Seconds the ball must stay nearly still (getSpeed at most 0.5) before the controller is
     * asked for the next round.
     */
    private float STOPPED_TIME = 5;
    private ArrayList<Vector3> traceList = new ArrayList<Vector3>();

    /**
     * Initial values only; updateSize replaces both in the constructor and on every resize.
     */
    private float fUp = 0.00012f;
    private float fLtRt = 0.0025f;

    private float maxH = 0;
    private float distValuePenalty = 0;
    private float distValue = 0;

    /**
     * Screen-space polyline the ball follows; after startShoot it holds the smoothed points, so 60
     * entries for three control points at tension 20.
     */
    private ArrayList<Vector2> mainPoints = new ArrayList<Vector2>();
    private Vector3 forceOrientation = new Vector3();
    /**
     * Sentinel meaning no heading has been recorded yet, which lets onPreUpdate skip velocity
     * rotation on its first steering step.
     */
    private float currentAngle = -9999f;

    private float doorDist = 10;

    private ModelInstance clone;
    private ModelInstance cloneFinal;

    private BaseActor shadow;
    private Vector3 shadowPos = new Vector3();
    private float shadowY = 0;

    private Scene currentScene;
    private GameController controller;

    /**
     * updateSize runs here so the force factors match the real screen before any resize event
     * arrives.
     */
    public Ball(GameController controller, Scene scene, String modelPath) {
        currentScene = scene;
        this.controller = controller;
        loadModel(modelPath);
        updateSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void onActorLoaded(AssetsResults asset, BaseActor actor) {
        super.onActorLoaded(asset, actor);
        // Building the shadow and physics body needs the model transform, so it can only happen
        // once the asset has loaded.
        prepareBall();
    }

    @Override
    public void onLoadingFailed(AssetDescriptor assetDescriptor, Throwable exception) {
        super.onLoadingFailed(assetDescriptor, exception);
    }

    @Override
    public void onDispose() {
        super.onDispose();
        shapeRenderer.dispose();
    }

    private void prepareBall() {
        ModelInstance model = getModel();
        // Scales the first node down and places the ball at height 0.2, which equals the sphere
        // radius used for its body below.
        model.nodes.get(0).scale.set(0.02f, 0.02f, 0.02f);
        model.transform.setToTranslation(new Vector3(0, 0.2f, 7));
        model.calculateTransforms();

        Material blackMaterial = new Material(ColorAttribute.createDiffuse(Color.BLACK));
        BlendingAttribute blending = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        blending.opacity = 0.45f;
        blackMaterial.set(blending);

        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        MeshPartBuilder meshPartBuilder;

        // The shadow is a flat, 45 percent opaque black disc 0.2 across and 0.01 high, added as a
        // separate actor so onPreUpdate can move and scale it independently.
        modelBuilder.node().id = "shadow";
        meshPartBuilder = modelBuilder.part("cylinder1", GL20.GL_TRIANGLES,
                Usage.Position | Usage.Normal | Usage.TextureCoordinates, blackMaterial);
        CylinderShapeBuilder.build(meshPartBuilder, 0.2f, 0.01f, 0.2f, 32);
        Model cylinderModel = modelBuilder.end();
        ModelInstance shadowModel = new ModelInstance(cylinderModel, "shadow");
        shadow = new BaseActor(shadowModel);
        shadow.setPosition(new Vector3(0, -0.2f, 0));
        currentScene.addActor(shadow);

        // The body is created after calculateTransforms so proceedToTransform copies the final
        // scaled and translated pose into the physics body.
        final float ballSize = 0.2f;
        SphereShape sph = new SphereShape(ballSize);
        createBody(sph, 1f);
        getBody().proceedToTransform(model.transform);
        getBody().setUserPointer(Const.COLLISION_BALL);
        getBody().setRestitution(5.5f);
        getBody().setFriction(0.05f);

        getBody().setDamping(0.2f, 0.2f);
        // 8: custom material callback flag
        getBody().setCollisionFlags(getBody().getCollisionFlags() | 8);

        // Only after registration with the world controller does the body take part in the
        // simulation.
        currentScene.getWorldController().addActor(this);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        updateSize(width, height);
    }


    /**
     * Example at 1920x1080: fUp is about 0.01244, fLtRt about 0.01285, maxH about 845.6 pixels,
     * distValue about 79.87 pixels and distValuePenalty 61.44 pixels.
     */
    private void updateSize(int width, int height) {
        fUp = fUpConst / height;
        fLtRt = fLtRtConst / width;
        maxH = maxHeightConst * height;
        distValue = 1.3f * distConst * width;
        distValuePenalty = distConst * width;
    }

    /**
     * Stores the rest position and shadow height, then snaps the ball back; doorDist later serves
     * as the radius of the aim sphere and the distance of the front plane in shoot.
     */
    public void setBallDoorPosition(Vector3 position, Vector3 door) {
        ballPosition = position;
        shadowY = position.y;
        shadowPos = new Vector3(position.x, 0.1f, position.z);
        resetBall();
        doorDist = MathUtil
                .getDistance3DPointTo3DPoint(ballPosition, door);
    }


    /**
     * Needs at least one painted point and a loaded model; otherwise it returns without changing
     * state. painted is copied before reversing, so the caller's array is untouched.
     */
    public void startShoot(PerspectiveCamera camera, HitPlanes planes, Array<Vector2> painted,
                           float percentage, boolean isNormal) {
        if (painted.size == 0)
            return;
        if (getModel() == null)
            return;
        Array<Vector2> reverseT = new Array<Vector2>();
        reverseT.addAll(painted);
        reverseT.reverse();
        traceList.clear();
        // Longer charge means a slower ball: percentage 1 gives 20 - 15/3.5, about 15.71. At 3.5
        // or more it reaches the 5 floor.
        ballSpeed = speedForce - percentage * ((speedForce - speedForceMin) / 3.5f);
        if (ballSpeed < speedForceMin)
            ballSpeed = speedForceMin;

        // The aim point defaults to the last reversed point and moves to whichever point lies
        // farthest from the first-to-last chord. It only moves when that distance exceeds
        // distValue, and that is also what flags the swipe as curved.
        aimPosition = new Vector2(reverseT.get(reverseT.size - 1));
        float distM = distValue;
        boolean isToCurve = false;
        for (int i = 0; i < reverseT.size; i++) {
            float dd = (float) MathUtil.getDistancePointToSegment(reverseT
                            .get(i), reverseT.get(0),
                    reverseT.get(reverseT.size - 1));
            if (dd > distM) {
                aimPosition = new Vector2(reverseT.get(i));
                distM = dd;
                isToCurve = true;
            }
        }

        Vector3 pos = new Vector3();
        Vector3 center = camera.project(getModel().transform
                .getTranslation(pos));
        // Index 0 is replaced with the ball's projected screen position so the curve always starts
        // at the ball; the chord search above still used the original first point.
        reverseT.set(0, new Vector2(center.x, center.y));
        Vector2 endPoint = new Vector2(reverseT.get(reverseT.size - 1));
        Vector2 startPoint = new Vector2(reverseT.get(0));
        float angleD = MathUtil.get2DAngleOn3Points(startPoint.x, startPoint.y, aimPosition.x, aimPosition.y,
                endPoint.x, endPoint.y);
        // Bends that are too shallow are pulled to 120 degrees: angleD -90 gives diff -30, and
        // angleD 150 gives diff 0, which leaves the aim as drawn.
        float diff = 0;
        if (angleD > -120 && angleD < 0)
            diff = -120 - angleD;
        if (angleD > 0 && angleD < 120)
            diff = 120 - angleD;
        // The bonus flag uses the unadjusted angle with a wider 140-degree limit, so a bend of 130
        // degrees earns it even though no tilt is applied.
        gotBonusCurve = false;
        if (angleD > -140 && angleD < 0)
            gotBonusCurve = true;
        if (angleD > 0 && angleD < 140)
            gotBonusCurve = true;


        // Each chord end is rotated 30 degrees about the other end; the two rotated lines meet at
        // a new aim point, forming a triangle whose angles at start and end are both 30 degrees.
        if (diff != 0) {
            int tiltAngle = 30;
            Vector2 first = rotatePointonAnchor(startPoint,
                    endPoint, (diff < 0 ? 1 : -1) * tiltAngle);
            Vector2 second = rotatePointonAnchor(endPoint,
                    startPoint, (diff < 0 ? -1 : 1) * tiltAngle);
            aimPosition = MathUtil.intersectLines(endPoint,
                    first, startPoint, second);
        }

        // A curved swipe makes the end point land up to distValuePenalty pixels away in a random
        // direction, so curved shots are less precise.
        if (isToCurve) {
            double offset = Math.random() * (2 * distValuePenalty) - distValuePenalty;
            float randomAngle = (float) (Math.random() * 360);
            endPoint = prepareCurve(endPoint, randomAngle, offset);
        }
        mainPoints.clear();
        mainPoints.add(startPoint);
        mainPoints.add(aimPosition);
        mainPoints.add(endPoint);
        // The three control points become a 60-point Bézier polyline (tension 20 times 3 points).
        mainPoints = doSmoothCurve(mainPoints, 20f);


        shoot(camera, planes, startPoint, endPoint);
    }

    public boolean wasCurved() {
        return gotBonusCurve;
    }

    public void resetCurve() {
        gotBonusCurve = false;
    }

    /**
     * Does nothing if no curve exists, or if the aim ray misses both the ground and the combined
     * goal-plane-and-sphere test; isShooting then stays false.
     */
    private void shoot(PerspectiveCamera camera, HitPlanes planes,
                       Vector2 startPoint, Vector2 endPoint) {
        if (mainPoints == null || mainPoints.isEmpty())
            return;
        Vector3 direction = new Vector3(camera.direction);
        float dist = doorDist;
        // Places the front plane doorDist ahead of the camera, facing along the view direction.
        Vector3 plusPostion = new Vector3(dist, dist, dist).scl(direction)
                .add(camera.position);
        Plane doorSmallPlace = planes.getFrontPlane();
        doorSmallPlace.set(plusPostion, direction);
        Vector3 up = new Vector3();

        float x = aimPosition.x;
        // The aim point is in projected coordinates with y growing upward, while getPickRay
        // expects y measured from the top, hence the flip.
        float y = Gdx.graphics.getHeight() - aimPosition.y;

        boolean hitsGoalPlane = Intersector.intersectRayPlane(
                camera.getPickRay(x, y), doorSmallPlace,
                up);
        Vector3 midle = new Vector3();

        // The flattened ray tests the horizontal distance doorDist around the camera; the goal
        // plane supplies the height, and midle supplies x and z.
        Ray ray = camera.getPickRay(x, y);
        ray.direction.y = 0;
        ray.direction.nor();
        boolean hitsSphere = MathUtil
                .IntersectRaySphere(ray,
                        camera.position, doorDist,
                        midle);

        Vector3 ground = new Vector3();
        boolean hitsGround = Intersector.intersectRayPlane(camera.getPickRay(x, y),
                planes.getGroundPlane(), ground);
        // When ground and sphere both hit, the nearer of the two points to the camera becomes the
        // target; with no ground hit the sphere point is used.
        if (((hitsSphere && hitsGoalPlane) || hitsGround)) {
            if (hitsGround && hitsSphere
                    && hitsGoalPlane) {
                Vector3 m = new Vector3(midle.x, up.y,
                        midle.z);
                if (MathUtil
                        .getDistance3DPointTo3DPoint(m,
                                camera.position) < MathUtil
                        .getDistance3DPointTo3DPoint(ground,
                                camera.position))
                    ground = m;
            } else if (!hitsGround)
                ground = new Vector3(midle.x, up.y, midle.z);
            isShooting = true;
            isShooted = true;
            startingPos = new Vector3();
            Vector3 foot = new Vector3();
            if (hitsSphere && hitsGoalPlane) {
                MathUtil.lookAt(foot,
                        midle);
                foot.scl(ballSpeed);
            } else {
                MathUtil.lookAt(foot,
                        ground);
                foot.scl(ballSpeed);
            }
            startingPos = getModel().transform.getTranslation(startingPos);
            float endingDistance = MathUtil
                    .getDistance3DPointTo3DPoint(startingPos,
                            foot);
            // Converts distance travelled into a polyline index in onPreUpdate.
            distancePerIndex = endingDistance / mainPoints.size();
            ground.y = (startingPos.y);
            // The target is brought to the ball's own height so forward2 points horizontally; lift
            // comes only from the vertical swipe span.
            Vector3 forward2 = MathUtil.lookAt(startingPos, ground);
            Vector2 dir = endPoint.sub(startPoint);

            // The vertical swipe span is clamped to 0 to maxH, so the upward impulse peaks at
            // maxHeightConst times fUpConst, about 10.52, at any resolution.
            if (dir.y > maxH)
                dir.y = maxH;
            if (dir.y < 0)
                dir.y = 0;


            // Gravity is enabled only now because resetBall switches it off to keep the ball at
            // rest.
            getBody().activate();
            getBody().setGravity(currentScene.getWorldController().getGravity());
            getBody().setAngularVelocity(
                    new Vector3(0, dir.y * fLtRt,
                            0));
            forward2.scl(ballSpeed);
            // Example: at height 1080 a 500-pixel upward swipe gives 500 times 0.01244, about
            // 6.22, of upward impulse.
            forward2.y = (dir.y * fUp);
            getBody().applyCentralImpulse(forward2);

            // Seeds the heading from the first curve segment so steering only reacts to later
            // changes of direction.
            currentAngle = MathUtil.get2DAngleOn2Points(mainPoints.get(0), mainPoints.get(1));
        }
    }

    public boolean isMoving() {
        return isShooted;
    }

    @Override
    public void onPreUpdate(float deltaTime) {
        // Steering maps travelled distance to a segment of the polyline and turns the velocity by
        // the change in that segment's heading.
        if (isShooting) {
            currentPos.setZero();
            currentPos = getModel().transform.getTranslation(currentPos);
            int index = (int) (MathUtil.getDistance3DPointTo3DPoint(
                    currentPos, startingPos) / distancePerIndex);
            // With 60 points the index is capped at 28, so only the first half of the curve steers
            // the ball and index plus one stays in range.
            if (index >= mainPoints.size() / 2 - 2)
                index = mainPoints.size() / 2 - 2;
            if (index < 0)
                index = 0;
            Vector2 startP = mainPoints.get(index);
            Vector2 endP = mainPoints.get(1 + index);
            float angle = MathUtil.get2DAngleOn2Points(startP, endP);
            // Rotating about the Y axis changes horizontal direction but keeps speed and vertical
            // velocity.
            if (currentAngle != -9999 && currentAngle != angle) {
                getBody().getLinearVelocity(forceOrientation);
                forceOrientation.rotate(angle - currentAngle , 0f, 1f, 0f);
                getBody().setLinearVelocity(forceOrientation);
            }
            currentAngle = angle;
        }

        if (isShooted) {
            if (controller != null) {
                currentPos.setZero();
                currentPos = getModel().transform.getTranslation(currentPos);
                controller.checkBallPosition(currentPos);
            }

            // stopRound blocks timing between rounds; startRound clears it.
            if (getSpeed() <= 0.5f && !stopRound) {
                stoppingTime += deltaTime;
            }
            if (stoppingTime >= STOPPED_TIME) {
                stoppingTime = 0f;
                controller.nextRound();
            }
        }

        // The shadow follows the ball on x and z at a fixed height and shrinks by 0.1 per unit of
        // rise: 3 units above shadowY gives scale 0.7, and 10 or more gives 0.
        if (shadow != null) {
            currentPos.setZero();
            currentPos = getModel().transform.getTranslation(currentPos);
            shadowPos.x = currentPos.x;
            shadowPos.z = currentPos.z;
            shadow.setPosition(shadowPos);
            float l = 1.0f - (currentPos.y - shadowY) * 0.10f;
            if (l <= 0)
                l = 0;
            shadow.setScale(l);
        }
        super.onPreUpdate(deltaTime);
    }

    /**
     * Stops any further round advance until startRound is called.
     */
    public void resetTimer() {
        isShooted = false;
        stoppingTime = 0f;
        stopRound = true;
    }

    public void startRound() {
        resetTimer();
        stopRound = false;
    }

    /**
     * Returns the sum of absolute velocity components rather than the vector length: velocity
     * (0.3, -0.1, 0.2) gives 0.6.
     */
    public float getSpeed() {
        if (getBody() == null)
            return 0;
        getBody().getLinearVelocity(forceOrientation);
        return Math.abs(Math.abs(forceOrientation.x)
                + Math.abs(forceOrientation.y)
                + Math.abs(forceOrientation.z));
    }

    /**
     * While the ball is in flight, casts a ray from the ball along its velocity and returns where
     * it meets the door plane. A miss yields the zero vector; before a shot the argument comes
     * back unchanged. The result is written into localPos.
     */
    public Vector3 getBallDoorDirection(Vector3 localPos, HitPlanes planes) {
        if (getBody() != null && isShooted) {
            getBody().getLinearVelocity(localPos);
            localPos.scl(100);
            Plane groundCheck = planes.getDoorPlane();
            currentPos.setZero();
            currentPos = getModel().transform.getTranslation(currentPos);
            // The velocity already stored in localPos serves as the ray direction before localPos
            // is overwritten with the hit point.
            boolean isGood = Intersector.intersectRayPlane(new Ray(currentPos, localPos),
                    groundCheck, localPos);
            if (isGood)
                return localPos;
            localPos = localPos.setZero();
        }
        return localPos;
    }

    public Vector3 getBallPosition(Vector3 temp) {
        temp.set(ballPosition);
        return temp;
    }

    /**
     * A no-op until the model has loaded, so an early setBallDoorPosition only records the
     * position.
     */
    public void resetBall() {
        if (getModel() == null)
            return;
        isShooting = false;
        isShooted = false;
        stoppingTime = 0;
        ModelInstance model = getModel();
        model.transform.setToTranslation(ballPosition);
        model.calculateTransforms();
        resetTransform();
        getBody().setLinearVelocity(Vector3.Zero);
        getBody().setAngularVelocity(Vector3.Zero);
        // Zero gravity keeps the ball resting at ballPosition until shoot restores the world
        // gravity.
        getBody().setGravity(Vector3.Zero);
    }

    /**
     * Evaluates the Bézier curve defined by aryPoints with De Casteljau's method: for each sample
     * it repeatedly blends neighbouring points by (1 - lerpVal) and lerpVal until the curve point
     * is left in slot 0. Tension below 1 is raised to 1.
     */
    public ArrayList<Vector2> doSmoothCurve(ArrayList<Vector2> aryPoints,
                                            float tension) {
        if (tension < 1f)
            tension = 1f;
        int size = aryPoints.size();
        ArrayList<Vector2> tmp = new ArrayList<Vector2>();
        // The loop produces amount + 1 samples: 3 points at tension 20 give amount 59 and 60
        // samples.
        int amount = Math.round(tension) * size - 1;
        ArrayList<Vector2> ret = new ArrayList<Vector2>(amount);
        for (int t1 = 0; t1 < amount + 1; t1++) {
            float lerpVal = MathUtil.inverseLerp(0, amount, t1);
            tmp.clear();
            for (Vector2 v : aryPoints)
                tmp.add(new Vector2(v));
            // Each pass shortens the working list by one, so a list of size points needs size - 1
            // passes.
            for (int t2 = size - 1; t2 > 0; t2--)
                for (int i = 0; i < t2; i++) {
                    Vector2 startPoint = new Vector2(tmp.get(i));
                    Vector2 endPoint = new Vector2(tmp.get(i + 1));
                    startPoint.scl(1f - lerpVal);
                    endPoint.scl(lerpVal);
                    startPoint.add(endPoint);
                    tmp.set(i, startPoint);
                }
            ret.add(tmp.get(0));
        }
        return ret;
    }

    /**
     * Standard 2D rotation of point about anchor; positive degrees turn counter-clockwise in a
     * y-up space.
     */
    private Vector2 rotatePointonAnchor(Vector2 point, Vector2 anchor, float degrees) {
        double radians = degrees * (Math.PI / 180);
        Vector2 rotatedPoint = new Vector2();
        rotatedPoint.x = (float) (anchor.x + ((point.x - anchor.x) * Math.cos(radians)
                - (point.y - anchor.y) * Math.sin(radians)));
        rotatedPoint.y = (float) (anchor.y + ((point.x - anchor.x) * Math.sin(radians)
                + (point.y - anchor.y) * Math.cos(radians)));
        return rotatedPoint;
    }

    /**
     * Offsets the point by distance along a compass-style angle: 0 degrees moves along +y and 90
     * degrees along +x, because sin feeds x and cos feeds y.
     */
    private Vector2 prepareCurve(Vector2 startPoint, float angle, double distance) {
        Vector2 endPoint = new Vector2();
        angle = (float) (angle * (Math.PI / 180f));
        endPoint.x = (float) (startPoint.x + distance * Math.sin(angle));
        endPoint.y = (float) (startPoint.y + distance * Math.cos(angle));
        return endPoint;
    }

    @Override
    public void onRender(float deltaTime) {
        super.onRender(deltaTime);
    }
}
