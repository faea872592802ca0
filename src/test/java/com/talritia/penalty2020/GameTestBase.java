package com.talritia.penalty2020;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.actors.Node;
import com.talritia.framework.controllers.MainController;
import com.talritia.framework.core.Renderer;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.Sprite3dGF;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.controllers.HudController;
import com.talritia.penalty2020.scene.SoccerFieldScene;
import com.talritia.penalty2020.utils.SaveHandler;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.mockito.invocation.InvocationOnMock;

/**
 * Runs the game on libGDX's headless backend with a GL that only reports success, so scenes,
 * fonts, models and physics are built for real and only drawing is skipped. Frames are driven
 * here, one render call at a time, 1/60 s each.
 */
public abstract class GameTestBase {

	protected static final float FRAME = 1 / 60f;
	protected static final int WIDTH = 1280, HEIGHT = 800;

	private static HeadlessApplication app;
	private static GL20 gl;

	protected GameMain game;
	/** The music tracks the game opened, by file. */
	protected final Map<String, Music> music = new HashMap<String, Music>();

	@BeforeClass
	public static void startBackend() {
		// The backend is built once per JVM and shared across test classes.
		if (app != null) return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate means the backend never calls render itself; frames run only when a test
		// renders.
		config.updatesPerSecond = -1;
		// Test preferences live in their own directory, apart from the game's own.
		config.preferencesDirectory = ".prefs-tests/";
		// The backend gets an empty adapter; start() creates the game under test.
		app = new HeadlessApplication(new ApplicationAdapter() {}, config);
		// stubOnly stops Mockito from recording the many GL calls made across the tests.
		gl = mock(GL20.class, withSettings().stubOnly().defaultAnswer(GameTestBase::succeed));
	}

	private static Object succeed(InvocationOnMock call) throws Throwable {
		String name = call.getMethod().getName();
		// Reporting compile and link status as 1 lets shader programs build; other queries get 0.
		if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			int what = call.getArgument(1);
			IntBuffer out = call.getArgument(2);
			out.put(out.position(), what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		}
		if (name.equals("glGetIntegerv")) {
			IntBuffer out = call.getArgument(1);
			// A maximum texture size of 4096 lets the game's textures through size checks; any
			// other integer query gets 16.
			out.put(out.position(), (Integer) call.getArgument(0) == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 16);
			return null;
		}
		// Int-returning calls give 1 so that created handles are non-zero. glGetError gives 0,
		// GL_NO_ERROR.
		if (call.getMethod().getReturnType() == int.class) return name.equals("glGetError") ? 0 : 1;
		return RETURNS_DEFAULTS.answer(call);
	}

	@Before
	public void setUpBackend() {
		// The spy makes exit() do nothing, so a game that quits cannot end the test run.
		Gdx.app = spy(app);
		doNothing().when(Gdx.app).exit();
		Gdx.gl = Gdx.gl20 = gl;
		MockGraphics graphics = new MockGraphics() {
			public int getWidth() { return WIDTH; }
			public int getHeight() { return HEIGHT; }
			public int getBackBufferWidth() { return WIDTH; }
			public int getBackBufferHeight() { return HEIGHT; }
			public float getDeltaTime() { return FRAME; }
			// The buffer is 8 bits per RGBA channel with a 16-bit depth buffer, no stencil and no
			// multisampling.
			public BufferFormat getBufferFormat() { return new BufferFormat(8, 8, 8, 8, 16, 0, 0, false); }
		};
		graphics.setGL20(gl);
		Gdx.graphics = graphics;
		// The processor is stored here so that tap and swipe can reach whatever the game sets.
		Gdx.input = new MockInput() {
			private InputProcessor processor;
			public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
			public InputProcessor getInputProcessor() { return processor; }
		};
		Audio audio = mock(Audio.class);
		when(audio.newSound(any())).thenAnswer(call -> mock(Sound.class));
		when(audio.newMusic(any())).thenAnswer(call -> {
			Music track = mock(Music.class);
			// Each track is recorded by file path so tests can check what played.
			music.put(((FileHandle) call.getArgument(0)).path(), track);
			return track;
		});
		Gdx.audio = audio;
		// Clearing the preferences makes every test start as a first play with default settings.
		prefs().clear();
		prefs().flush();
	}

	@After
	public void disposeGame() {
		if (game != null) game.dispose();
	}

	protected static Preferences prefs() {
		return Gdx.app.getPreferences("myprefs");
	}

	/** Ends the running game, then creates one as the launcher does, with its first argument. */
	protected void start(int startScene) {
		if (game != null) game.dispose();
		game = new GameMain(startScene);
		game.create();
	}

	/** Starts the game and waits for the main menu. */
	protected void startAtMenu() {
		// 2 is not the test scene's id, so the game starts at STARTING_SCENE.
		start(2);
		until("the main menu", () -> isShown("button_cup"), 10);
	}

	/** Starts a new cup with Italy from the main menu, which leaves the round screen up. */
	protected Save startCup() {
		startAtMenu();
		tap("button_cup");
		tap("flagItalia");
		tap("button_green");
		return SaveHandler.getInstance().loadGame();
	}

	protected boolean loaded() {
		return scene() instanceof SoccerFieldScene && !(Boolean) field(gameController(), GameController.class, "isLoading");
	}

	/** Starts a cup match with Italy, or a training session. */
	protected void startMatch(boolean cup) {
		if (cup) {
			startCup();
			tap("button_continue");
		} else {
			startAtMenu();
			tap("button_training");
		}
		until("the match", this::loaded, 20);
	}

	protected void frames(int count) {
		for (int i = 0; i < count; i++) game.render();
	}

	protected void seconds(float seconds) {
		// Seconds are rounded to whole frames, e.g. 1.5 s becomes 90.
		frames(Math.round(seconds / FRAME));
	}

	/**
	 * Renders until the condition holds, for at most maxSeconds of game time. Frames rendered
	 * while assets load on the loader's thread don't count, so a slow machine gets more of them.
	 */
	protected void until(String what, BooleanSupplier condition, float maxSeconds) {
		// A 60 s wall-clock limit means a load that never ends still fails instead of hanging.
		long deadline = System.currentTimeMillis() + 60000;
		// Only counted frames use the budget, e.g. 10 s allows 600.
		for (int i = 0; i < maxSeconds / FRAME && System.currentTimeMillis() < deadline; ) {
			if (condition.getAsBoolean()) return;
			boolean loading = AssetLoader.getInstance().isLoading();
			game.render();
			// Yielding gives the loader's thread time to work.
			if (loading) Thread.yield();
			else i++;
		}
		// One last check of the condition, so the final frame rendered still counts.
		if (!condition.getAsBoolean()) fail("no " + what + " after " + maxSeconds + " s");
	}

	/** The scene MainController runs. */
	protected Scene scene() {
		return (Scene) field(game, MainController.class, "currentScene");
	}

	protected GameController gameController() {
		// The field is looked up on the scene's own class; a scene without gameController raises
		// AssertionError.
		return (GameController) field(scene(), scene().getClass(), "gameController");
	}

	/** The visible stage image drawn from the atlas region of this name, or null. */
	protected Actor shown(String region) {
		if (scene() == null || scene().getStage() == null) return null;
		for (Actor actor : scene().getStage().getActors()) {
			if (actor.isVisible() && actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
				TextureRegion drawn = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
				// The first visible match wins. Only top-level stage actors are searched, not
				// children inside groups.
				if (drawn instanceof AtlasRegion && ((AtlasRegion) drawn).name.equals(region)) return actor;
			}
		}
		return null;
	}

	/** Fails on a loaded model whose blending takes a texture format as its source factor. */
	protected void assertBlendFactors() {
		for (Node node : scene().getActors()) {
			if (!node.isActor() || !((BaseActor) node).isModelAvailable()) continue;
			for (Material material : ((BaseActor) node).getModel().materials) {
				BlendingAttribute blending = (BlendingAttribute) material.get(BlendingAttribute.Type);
				// GL_ALPHA is a texture format, not a blend factor.
				if (blending != null) assertNotEquals(GL20.GL_ALPHA, blending.sourceFunction);
			}
		}
	}

	protected boolean isShown(String region) {
		return shown(region) != null;
	}

	/** The texts of the visible labels on the stage. */
	protected List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Actor actor : scene().getStage().getActors()) {
			// A visible ScrollPane is checked through its content, one level deep.
			if (actor.isVisible() && actor instanceof ScrollPane) actor = ((ScrollPane) actor).getActor();
			if (actor.isVisible() && actor instanceof Label) texts.add(((Label) actor).getText().toString());
		}
		return texts;
	}

	/** The texts of the labels the HUD draws over the match. */
	protected List<String> hudTexts() {
		List<String> texts = new ArrayList<String>();
		// The HUD's labels are children of the 3D sprites in the Renderer's sprites list.
		for (Object sprite : (List<?>) field(scene(), Renderer.class, "sprites")) {
			if (!((Sprite3dGF) sprite).isVisible()) continue;
			for (Object child : (List<?>) field(sprite, Sprite3dGF.class, "children")) {
				if (child instanceof Label && ((Label) child).isVisible()) texts.add(((Label) child).getText().toString());
			}
		}
		return texts;
	}

	/** The score the HUD shows, from its "score/300" text. */
	protected int score() {
		for (String text : hudTexts()) {
			// "120/300" gives 120.
			if (text.endsWith("/300")) return Integer.parseInt(text.substring(0, text.indexOf('/')));
		}
		throw new AssertionError("no score shown");
	}

	/** The number of balls the HUD shows. */
	protected int balls() {
		int balls = 0;
		Object hud = field(gameController(), GameController.class, "hudController");
		for (Object ball : (List<?>) field(hud, HudController.class, "balls")) {
			if (((Sprite3dGF) ball).isVisible()) balls++;
		}
		return balls;
	}

	/** Taps the centre of the visible image of this region. */
	protected void tap(String region) {
		Actor actor = shown(region);
		assertNotNull(region + " is not shown", actor);
		// The image's centre goes from local to stage coordinates, then to screen coordinates with
		// y down.
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		scene().getStage().stageToScreenCoordinates(point);
		tapScreen(point.x, point.y);
	}

	/** A quick press and release at a screen point (y down), then one frame. */
	protected void tapScreen(float x, float y) {
		InputProcessor input = Gdx.input.getInputProcessor();
		// Press and release happen in the same frame.
		input.touchDown((int) x, (int) y, 0, 0);
		input.touchUp((int) x, (int) y, 0, 0);
		frames(1);
	}

	/** A straight swipe up from the bottom middle of the screen to the given screen point. */
	protected void swipe(float toX, float toY) {
		swipe(toX, toY, 0);
	}

	/** A swipe up from the bottom middle of the screen, bowed sideways by bend pixels midway. */
	protected void swipe(float toX, float toY, float bend) {
		InputProcessor input = Gdx.input.getInputProcessor();
		// The swipe starts at (640, 780), 20 px above the bottom edge.
		float x = WIDTH / 2f, y = HEIGHT - 20;
		input.touchDown((int) x, (int) y, 0, 0);
		frames(1);
		for (int i = 1; i <= 8; i++) {
			// The bow is zero at both ends and reaches the full bend at step 4.
			float bow = bend * (float) Math.sin(Math.PI * i / 8);
			// Eight drag steps, with a frame after each. The whole swipe takes 10 frames.
			input.touchDragged((int) (x + (toX - x) * i / 8 + bow), (int) (y + (toY - y) * i / 8), 0);
			frames(1);
		}
		input.touchUp((int) toX, (int) toY, 0, 0);
		frames(1);
	}

	protected static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			// Private fields are opened for reading. Reflection errors become AssertionError, so
			// the test fails.
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
