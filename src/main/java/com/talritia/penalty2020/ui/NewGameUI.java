/*
 * Builds and lays out the team-selection screen for a new game: a back button, a cup icon and
 * eight league panels, each holding a league-number badge and its teams' flags, with glow, filter
 * and lock sprites over teams that are still locked. The constructor creates every actor hidden,
 * setUiPos sizes and places them by screen orientation, and activate stores the listener and shows
 * them. Touches report to that listener: back goes to the main state, a locked flag to the
 * locked-team state, and any other flag opens the team dialog with the team's name.
 */
package com.talritia.penalty2020.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.penalty2020.controllers.MenuController;
import com.talritia.penalty2020.items.Team;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.LeagueGenerator;
import com.talritia.penalty2020.utils.SaveHandler;

public class NewGameUI extends UIBase
{
	private Scene currentScene;
	private Sprite2dGF b_back;
	private Sprite2dGF cup;
	private Sprite2dGF[] leagues;
	private Sprite2dGF[][] leaguesTeams;
	/**
	 * One entry per locked team, filled league by league and team by team; left null when no team
	 * is locked.
	 */
	private Sprite2dGF[] filter_locked;
	private Sprite2dGF[] glow_locked;
	private Sprite2dGF[] locks;

	public NewGameUI(Scene currentScene)
	{
		this.currentScene = currentScene;
		prepareUi();
	}

	private void prepareUi()
	{
		// Without a scene nothing is built and every field stays null, which setVisible checks
		// for.
		if (currentScene != null)
		{
			TextureAtlas buttonsAtlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
			TextureAtlas atlas = AssetLoader.getInstance().getAtlas("atlas/hud_flags_timeline.txt");
			b_back = Sprite2dGF.create(buttonsAtlas, "button_back");
			if (b_back != null)
			{
				b_back.setVisible(false);
				b_back.setOnClickListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
					{
						// listener is the inherited field set by activate; a touch before that is
						// still consumed but changes nothing.
						if (listener != null)
							listener.onStateChange(MenuController.STATE_MAIN);

						event.handle();
						return true;
					}
				});
				currentScene.addActor(b_back);
			}

			cup = Sprite2dGF.create(buttonsAtlas, "icon_cup");
			if (cup != null)
			{
				cup.setVisible(false);
				currentScene.addActor(cup);
			}

			leagues = new Sprite2dGF[8];
			final String[][] rounds = LeagueGenerator.getInstance().getRounds();
			// slot 0 holds the league number, the rest hold the team flags
			leaguesTeams = new Sprite2dGF[leagues.length][5];

			// Counting pass that sizes the overlay arrays. A team counts as locked only when its
			// data flag is 1 and the save still reports it locked.
			int lockedCount = 0;
			for (int i=0 ; i<leagues.length ; i++) {
				for (int j = 0; j<rounds[i].length; j++) {
					final Team teami = LeagueGenerator.getInstance().getTeam(rounds[i][j]);
					if (teami.locked == 1 && SaveHandler.getInstance().isLocked(teami.id))
						lockedCount++;
				}
			}
			// The arrays stay null when nothing is locked; the build loop below touches them only
			// under the same lock test, so it never reaches them then.
			if (lockedCount != 0) {
				filter_locked = new Sprite2dGF[lockedCount];
				glow_locked = new Sprite2dGF[lockedCount];
				locks = new Sprite2dGF[lockedCount];
			}

			int count_locked = 0;


			for (int i=0 ; i<leagues.length ; i++)
			{
				leagues[i] = Sprite2dGF.create(buttonsAtlas, "panel_team");
				leagues[i].setVisible(false);
				leagues[i].setTouchable(Touchable.disabled);
				// j starts at 1 to match leaguesTeams slots, with team j-1 of the round: the third
				// team of league 2 goes to leaguesTeams[1][3] with sprite "flag" plus
				// rounds[1][2].
				for (int j = 1; j<rounds[i].length+1; j++)
				{
					if (j == 1) {
						// The badge is added once, before the first flag, so it sits at slot 0.
						leaguesTeams[i][0] = Sprite2dGF.create(atlas, ""+(i+1));
						leagues[i].addChild(leaguesTeams[i][0]);
					}
					final Team teami = LeagueGenerator.getInstance().getTeam(rounds[i][j-1]);
					if (teami.locked == 1 && SaveHandler.getInstance().isLocked(teami.id)) {
						// The glow is added before the flag so it draws beneath it, while the
						// filter and lock added after draw on top.
						glow_locked[count_locked] = Sprite2dGF.create(buttonsAtlas, "glow_locked");
						leagues[i].addChild(glow_locked[count_locked]);
					}
					leaguesTeams[i][j] = Sprite2dGF.create(atlas, "flag"+rounds[i][j-1]);
					if (leaguesTeams[i][j] != null)
					{
						final String name = rounds[i][j-1];
						leaguesTeams[i][j].setOnClickListener(new ClickListener() {
							@Override
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
							{
								final Team team = LeagueGenerator.getInstance().getTeam(name);
								// Lock status is checked again at touch time, so a team unlocked
								// after the screen was built can be picked without rebuilding it.
								if (team.locked == 1 && SaveHandler.getInstance().isLocked(team.id))
								{
									if(listener != null)
										listener.onStateChange(MenuController.STATE_TEAM_LOCKED);
								}
								else
									selectTeam(name);

								event.handle();
								return true;
							}
						});
					}
					leagues[i].addChild(leaguesTeams[i][j]);
					if (teami.locked == 1 && SaveHandler.getInstance().isLocked(teami.id))
					{
						filter_locked[count_locked] = Sprite2dGF.create(buttonsAtlas, "filter_locked");
						leagues[i].addChild(filter_locked[count_locked]);
						locks[count_locked] = Sprite2dGF.create(buttonsAtlas, "lock");
						leagues[i].addChild(locks[count_locked]);
						// Advances once per locked team, ending equal to lockedCount.
						count_locked++;
					}
				}
				currentScene.addActor(leagues[i]);
			}
		}
	}

	@Override
	public void	setUiPos()
	{
		float posy;

		if (b_back != null)
		{
			// Landscape stages use half scale and portrait full scale, here and for every sprite
			// below.
			if (currentScene.getStageWidth() > currentScene.getStageHeight())
				b_back.setScale(0.5f);
			else
				b_back.setScale(1.0f);
			b_back.setAcnhorPoint(new Vector2(0, 1.0f));
			b_back.setX(20 * b_back.getScaleX());
			b_back.setY(currentScene.getStageHeight()-20 * b_back.getScaleY());
		}

		posy = currentScene.getStageHeight() / 2.0f;

		if (leagues != null)
		{
			if (currentScene.getStageWidth() > currentScene.getStageHeight())
				leagues[0].setScale(0.5f);
			else
				leagues[0].setScale(1.0f);
			// Lifts the first panel so the stack sits around the middle: with panels 100 high at
			// scale 1, posy becomes half the stage height plus 6 * 105 / 2 = 315.
			posy += ((leagues.length-2) * (leagues[0].getScaledHeight() + 5 * leagues[0].getScaleY())) / 2.0f;
			if (cup != null)
			{
				if (currentScene.getStageWidth() > currentScene.getStageHeight())
					cup.setScale(0.5f);
				else
					cup.setScale(1.0f);
				cup.setAcnhorPoint(new Vector2(0.5f, 0));
				cup.setX(currentScene.getStageWidth()*0.5f);
				// The cup sits one panel height above the top panel, centred horizontally.
				cup.setY(posy+leagues[0].getScaledHeight());
			}
			final String[][] rounds = LeagueGenerator.getInstance().getRounds();
			int count_locked = 0;

			for (int i=0 ; i<leagues.length ; i++)
			{
				if (currentScene.getStageWidth() > currentScene.getStageHeight())
					leagues[i].setScale(0.5f);
				else
					leagues[i].setScale(1.0f);
				leagues[i].setAcnhorPoint(new Vector2(0.5f, 0));
				leagues[i].setX(currentScene.getStageWidth()*0.5f);
				leagues[i].setY(posy);
				// Each later panel sits one scaled height plus a 20-unit scaled gap lower.
				posy -= (leagues[i].getScaledHeight() + 20 * leagues[i].getScaleY());
				float posx = 10 * leagues[i].getScaleX();
				for (int j = 0; j<leaguesTeams[i].length; j++)
				{
					if (currentScene.getStageWidth() > currentScene.getStageHeight())
						leaguesTeams[i][j].setScale(0.5f);
					else
						leaguesTeams[i][j].setScale(1.0f);
					leaguesTeams[i][j].setAcnhorPoint(new Vector2(0, 0.5f));
					leaguesTeams[i][j].setX(posx);
					// With a vertical anchor of 0.5 this centres each slot vertically inside its
					// panel; x runs from a 10-unit scaled left margin.
					leaguesTeams[i][j].setY(leagues[i].getScaledHeight()*0.5f);

					// Slot 0 is the badge, so only slots from 1 map to a team, at round index j-1.
					if (j != 0)
					{
						final Team teami = LeagueGenerator.getInstance().getTeam(rounds[i][j-1]);
						if (teami.locked == 1 && SaveHandler.getInstance().isLocked(teami.id))
						{
							if (currentScene.getStageWidth() > currentScene.getStageHeight())
								glow_locked[count_locked].setScale(0.5f);
							else
								glow_locked[count_locked].setScale(1.0f);
							glow_locked[count_locked].setAcnhorPoint(new Vector2(0.5f, 0.5f));
							// Each overlay is centred on its flag: the flag's left edge plus half
							// its scaled width.
							glow_locked[count_locked].setX(posx+leaguesTeams[i][j].getScaledWidth() * 0.5f);
							glow_locked[count_locked].setY(leagues[i].getScaledHeight()*0.5f);

							if (currentScene.getStageWidth() > currentScene.getStageHeight())
								filter_locked[count_locked].setScale(0.5f);
							else
								filter_locked[count_locked].setScale(1.0f);
							filter_locked[count_locked].setAcnhorPoint(new Vector2(0.5f, 0.5f));
							filter_locked[count_locked].setX(posx+leaguesTeams[i][j].getScaledWidth() * 0.5f);
							filter_locked[count_locked].setY(leagues[i].getScaledHeight()*0.5f);

							if (currentScene.getStageWidth() > currentScene.getStageHeight())
								locks[count_locked].setScale(0.5f);
							else
								locks[count_locked].setScale(1.0f);
							locks[count_locked].setAcnhorPoint(new Vector2(0.5f, 0.5f));
							locks[count_locked].setX(posx+leaguesTeams[i][j].getScaledWidth() * 0.5f);
							locks[count_locked].setY(leagues[i].getScaledHeight()*0.5f);
							// Walks teams in the same order as prepareUi, so index count_locked
							// reaches the same team's overlays only while lock status matches what
							// it was when they were built.
							count_locked++;
						}
					}
					// Flags step by their scaled width plus a 34-unit scaled gap.
					posx += (leaguesTeams[i][j].getScaledWidth() + 34 * leaguesTeams[i][j].getScaleY());
				}
				currentScene.addActor(leagues[i]);
			}
		}
	}

	private void selectTeam(String name)
	{
		// Passes the team name so the dialog state knows which team was chosen.
		if (listener != null)
			listener.onStateChangeDialog(MenuController.STATE_DIALOG_TEAM, name);
	}

	@Override
	public void	activate(onStateChangeListener listener)
	{
		// The listener is stored before showing, so every touch on the shown screen can reach it.
		this.listener = listener;
		setVisible(true);
	}

	@Override
	public void	setVisible(boolean visible)
	{
		// Hiding a panel also hides the badge, flags and lock sprites added as its children.
		if (b_back != null)
			b_back.setVisible(visible);
		if (cup != null)
			cup.setVisible(visible);
		if (leagues != null)
		{
			for (int i=0 ; i<leagues.length ; i++)
				leagues[i].setVisible(visible);
		}
	}
}
