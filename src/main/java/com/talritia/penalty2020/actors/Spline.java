package com.talritia.penalty2020.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.actors.RenderableActor;
import com.talritia.penalty2020.listeners.onShootListener;

/**
 * Draws the swipe trail as a textured, tapering triangle strip and turns a finished swipe into a
 * shot through onShootListener.
 */
public class Spline extends RenderableActor {

	private Array<Vector2> pointList = new Array<Vector2>();
	private Array<Vector2> outputList = new Array<Vector2>();
	private Array<Vector2> tmp = new Array<Vector2>();

	private final Matrix4 projectionMatrix = new Matrix4();
	private int iterations = 2;
	/**
	 * The tolerance is in pixels and is squared before use, so points closer than 35 px (1225
	 * squared) to the last kept point are dropped.
	 */
	private float simplifyTolerance = 35f;
	private boolean isRendering = false;

	private Array<Vector2> textCoord = new Array<Vector2>();
	private Array<Vector2> triStrip = new Array<Vector2>();

	private float thickness = 30f;
	private float endCap = 8.5f;
	private Color color = new Color(Color.WHITE);
	private Vector2 perp = new Vector2();

	private int batchSize;
	public static final float MAX_TIME = 3.5f;
	/**
	 * Swipes shorter than 0.05 s are treated as taps and are reported as failed.
	 */
	private final float MIN_TIME = 0.05f;
	private float time = .0f;

	private boolean isShooting = false, isDragging = false;

	/**
	 * Buffer size 5000 is the vertex limit for one begin/end; two strips are drawn as two batches.
	 */
	private ImmediateModeRenderer renderer = new ImmediateModeRenderer20(5000, false, true, 1);
	private onShootListener onShootListener;
	private Texture texture;
	private SpriteBatch spriteBatch;
	
	private PerspectiveCamera camera;
	
	public Spline(PerspectiveCamera camera) {
		super();
		this.texture = new Texture("gradient.png");
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteBatch = new SpriteBatch();
		this.camera = camera;
		projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public void setStartSpline(float x, float y) {
		// A swipe may only start inside the allowed touch region
		if (y >= (Gdx.graphics.getHeight() * 0.25f)
			|| x > Gdx.graphics.getWidth() * 0.75f
				|| x < Gdx.graphics.getWidth() * 0.25f) return;
		this.isRendering = true;
		this.isShooting = false;
		this.pointList.clear();
		this.outputList.clear();
		time = 0;
		isDragging = true;
		this.pointList.add(new Vector2(x, y));
	}

	public void addPoint(float x, float y) {
		if (isShooting && !isDragging) return;
		// New points are put at the front, so index 0 is the newest touch and the last index is
		// the swipe's start.
		this.pointList.insert(0, new Vector2(x, y));

		this.outputList.clear();
		// With two points or fewer, we just display the line created by these points
		if (this.pointList.size <= 2) {
			this.outputList.addAll(this.pointList);
		} else {
			if (this.simplifyTolerance > 0f && this.pointList.size > 3) {
				// pointList is replaced by its simplified form and then by the smoothed form, so
				// each new point builds on lines that were already smoothed.
				simplify(this.pointList, this.simplifyTolerance * this.simplifyTolerance, this.tmp);
				this.pointList.clear();
				this.pointList.addAll(this.tmp);
			}
			// If we've set there's no recursive iteration, then just display the line made of the simplified points
			if (this.iterations <= 0) {
				this.outputList.addAll(this.pointList);
			} else {
				// If there's at least one repetition, we apply the smoothing function
				if (this.iterations == 1) {
					this.smoothLine(this.pointList, this.outputList);
				} else {
					// Each pass of Chaikin smoothing replaces every segment with points at 1/4 and
					// 3/4 of its length; with 2 iterations, n points become about 4n.
					int i = this.iterations;
					do {
						this.smoothLine(this.pointList, this.outputList);
						this.tmp.clear();
						this.tmp.addAll(this.outputList);
						this.pointList.clear();
						this.pointList.addAll(this.tmp);
					} while (--i > 0);
				}
			}

		}
	}

	public void setOnShootListener(onShootListener listener) {
		this.onShootListener = listener;
	}

	public void clearSpline() {
		// A shot already fired, such as one fired at MAX_TIME, is left alone when the finger lifts.
		if (isShooting && !isDragging) return;
		// A shot needs at least MIN_TIME of dragging and at least 3 smoothed points; anything less
		// clears the trail and reports a failure.
		if (!(time < MIN_TIME) && isDragging && outputList.size >= 3) {
			this.isRendering = false;
			this.isShooting = true;
			if (this.onShootListener != null) {
				this.onShootListener.onShootSuccess(outputList, time);
			}
		}
		else {
			this.isRendering = false;
			this.outputList.clear();
			this.pointList.clear();
			this.tmp.clear();
			if (this.onShootListener != null) {
				this.onShootListener.onShootFail();
			}
		}
		isDragging = false;
	}

	@Override
	public void onDispose() {
		texture.dispose();
		spriteBatch.dispose();
		renderer.dispose();
	}

	@Override
	public void onPreUpdate(float deltaTime) {
		if (!isShooting && isDragging)
			time += deltaTime;
		// When the drag reaches MAX_TIME, the shot is fired automatically without waiting for the
		// finger to lift. isDragging set to false stops further points from being added.
		if (time >= MAX_TIME && !isShooting && isDragging
			&& outputList.size >= 3) { 
			this.isRendering = false;
			this.isShooting = true;
			this.isDragging = false;
			if (this.onShootListener != null) {
				this.onShootListener.onShootSuccess(this.outputList, time);
			}
			time = .0f;
		}

	}

	@Override
	public void onPostUpdate(float deltaTime) {

	}

	@Override
	public void collidedWith(BaseActor baseActor, Vector3 collisionPoint2D, Vector3 collisionPoint3D) {

	}

	@Override
	public void collidedFrom(BaseActor actor, Vector3 dir) {

	}

	@Override
	public void onRender(float deltaTime) {
		if (this.isRendering && !outputList.isEmpty()) {
			spriteBatch.setProjectionMatrix(projectionMatrix);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			texture.bind();
			update(outputList);
			// update() leaves the strip empty when there are fewer than 2 points.
			if (triStrip.size <= 0) return;
			renderer.begin(projectionMatrix, GL20.GL_TRIANGLE_STRIP);
			for (int index = 0; index < triStrip.size; index++) {
				// batchSize is the vertex count of the first side, so the second side starts a new
				// strip and is not joined to the first.
				if (index == batchSize) {
					renderer.end();
					renderer.begin(projectionMatrix, GL20.GL_TRIANGLE_STRIP);
				}
				Vector2 vertex = triStrip.get(index);
				Vector2 coord = textCoord.get(index);
				renderer.color(color.r, color.g, color.b, color.a);
				// Only U changes: 0 at the outer edges and 1 on the centre line, so the gradient
				// texture fades the stroke outward.
				renderer.texCoord(coord.x, 0);
				renderer.vertex(vertex.x, vertex.y, 0);
			}
			
			renderer.end();

		}
	}

	@Override
	public void onResize(int width, int height) {
		projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	private void smoothLine(Array<Vector2> input, Array<Vector2> output) {

		Vector2 p0, p1, Q, R;
		output.clear();
		// add the first point of the non smoothed line to the first point of
		// the smoothed line
		output.add(input.get(0));
		// loop on all the points of the non smoothed line
		for (int i = 0; i < input.size - 1; i++) {
			// get current point on non smoothed line
			p0 = input.get(i);
			// get next point on non smoothed line
			p1 = input.get(i + 1);
			// create first new control point
			Q = new Vector2((0.75f * p0.x) + (0.25f * p1.x), (0.75f * p0.y) + (0.25f * p1.y));
			// create second new control point
			R = new Vector2((0.25f * p0.x) + (0.75f * p1.x), (0.25f * p0.y) + (0.75f * p1.y));
			// add new control point Q to the smoothed line
			output.add(Q);
			// add new control point R to the smoothed line
			output.add(R);
		}
		// add the last point of the non smoothed line to the last point of the
		// smoothed line
		output.add(pointList.get(pointList.size - 1));
	}

	private void simplify(Array<Vector2> points, float tolerance, Array<Vector2> result) {
		int n = points.size;
		Vector2 p1 = new Vector2();
		Vector2 p0 = points.get(0);
		result.clear();
		result.add(p0);
		// keep only points farther than the tolerance from the last kept point
		for (int i = 1; i < n; i++) {
			p1 = points.get(i);
			if (distSq(p1, p0) > tolerance) {
				result.add(p1);
				p0 = p1;
			}
		}
		// The final point is added if it was dropped, so the trail always reaches the newest end;
		// p1 is the last input point here.
		if (!p0.equals(p1)) {
			result.add(p1);
		}
	}

	private float distSq(Vector2 p1, Vector2 p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return dx * dx + dy * dy;
	}

	private int generate(Array<Vector2> points, int side) {
		int start = triStrip.size;
		// Edge case with endcap
		if (this.endCap <= 0f) {
			triStrip.add(points.get(0));
		} else {
			// First we push a first vertex to give some room for the endCap
			Vector2 point = points.get(0);
			Vector2 second = points.get(1);
			this.perp.set(point).sub(second).scl(this.endCap);
			triStrip.add(new Vector2(point.x + this.perp.x, point.y + this.perp.y));
		}

		// Since we are at the first point, U is zero
		textCoord.add(new Vector2(0, 0));
		
		int index = 1;
		while (index < points.size-1) {
			Vector2 point = points.get(index);
			Vector2 nextPoint = points.get(index + 1);
			this.perp.set(point).sub(nextPoint).nor();
			// Rotating the direction by 90 degrees gives the normal; side +1 or -1 chooses which
			// half of the stroke is built.
			this.perp.set(-this.perp.y, this.perp.x);
			// Stroke thickness tapers off toward the end of the line
			float width = this.thickness * (1 - ((float) index / points.size));
			this.perp.scl(width / 2);
			this.perp.scl(side);
			triStrip.add(new Vector2(point.x + this.perp.x, point.y + this.perp.y));

			// Outer vertex gets U zero
			textCoord.add(new Vector2(0, 0));

			// Add the vertex on the line itself
			triStrip.add(new Vector2(point.x, point.y));

			// Vertex on the line gets U one
			textCoord.add(new Vector2(1, 0));
			index++;
		}
		

		if (endCap <= 0f) {
			Vector2 firstP = points.get(points.size - 1);
			triStrip.add(firstP);
		} else {
			Vector2 firstP = points.get(points.size - 2);
			Vector2 lastP = points.get(points.size - 1);
			this.perp.set(lastP).sub(firstP).scl(this.endCap);
			triStrip.add(new Vector2(lastP.x + this.perp.x, lastP.y + this.perp.y));
		}
		textCoord.add(new Vector2(0, 0));
		// Returns the number of vertices this side added, which onRender uses to split the
		// batches.
		return triStrip.size - start;
	}

	private void update(Array<Vector2> points) {
		triStrip.clear();
		textCoord.clear();

		if (points.size < 2) {
			return;
		}

		batchSize = generate(points, 1);
		generate(points, -1);
	}

}
