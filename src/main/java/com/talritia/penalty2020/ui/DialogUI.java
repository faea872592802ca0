/*
 * Builds and lays out one modal panel whose content depends on an integer dialog type: team
 * confirmation, exit prompts, settings, victory, cup victory, defeat, cup reset and a locked-team
 * notice. The constructor calls prepareUi once, which loads the atlases, creates the panel sprite
 * and its children, wires click listeners and reads save and league state. setUiPos sizes and
 * places whatever was created for the current stage shape, and activate stores the listener and
 * shows the panel. Button presses update saved or league data where needed, then report a
 * MenuController or HudController state code through the listener inherited from UIBase. The
 * cup-victory panel can also show up to three still-locked teams as tappable flags, held in four
 * parallel sprite arrays that prepareUi fills and setUiPos places by repeating the same walk over
 * the league rounds.
 */
package com.talritia.penalty2020.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.LabelGF;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.LocaleManager;
import com.talritia.penalty2020.controllers.HudController;
import com.talritia.penalty2020.controllers.MenuController;
import com.talritia.penalty2020.items.Team;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.LeagueGenerator;
import com.talritia.penalty2020.utils.SaveHandler;
import com.talritia.penalty2020.utils.Utils;

/**
 * One instance serves one dialog type for its whole life, because the type is fixed in the
 * constructor and every branch in prepareUi, setUiPos and the click handlers reads it. To show a
 * different dialog, create a new instance.
 */
public class DialogUI extends UIBase {

    /**
     * Type codes are compared only with ==, so each value just has to be distinct. The numbering
     * need not be contiguous, as EXIT_TO_MENU shows with 9. A new type needs matching branches in
     * prepareUi, getTitle, getMessage and setUiPos.
     */
    public static final int DIALOG_TYPE_SELECT_TEAM=0;
    public static final int DIALOG_TYPE_EXIT=1;
    public static final int DIALOG_TYPE_EXIT_TO_MENU=9;
    public static final int DIALOG_TYPE_SETTINGS=2;
    public static final int DIALOG_TYPE_REPLAY=3;
    public static final int DIALOG_TYPE_WIN=4;
    public static final int DIALOG_TYPE_WIN_CUP=5;
    public static final int DIALOG_TYPE_LOST=6;
    public static final int DIALOG_TYPE_RESET_CUP=7;
    public static final int DIALOG_TYPE_TEAM_LOCKED =8;

    /**
     * dialog is the panel that most other sprites and labels are attached to as children.
     * dialogImage is the shield or cup picture drawn inside it.
     */
    private Sprite2dGF dialog, dialogImage;
    /**
     * icon and b_back are added straight to the scene, not to the panel, so setUiPos places them
     * in stage coordinates. Each sound and music pair shares one position, and only one sprite of
     * a pair is visible at a time.
     */
    private Sprite2dGF icon,positiveButton, negativeButton, b_back, sound_off, sound_on, music_off, music_on;
    /**
     * msg stays null for the settings dialog. yes and no are created only for the generic
     * confirmation types, so the victory and defeat buttons have no text labels.
     */
    private LabelGF title,msg,yes,no;
    /**
     * The initializer is overwritten by the constructor before prepareUi runs, so the value that
     * counts is the one passed in.
     */
    private int dialogType=DIALOG_TYPE_SELECT_TEAM;
    /**
     * The four arrays run in parallel: the same index refers to the glow, flag, filter and lock
     * sprites of one locked team. They are allocated only for a cup win with at least one locked
     * team and are null for every other type.
     */
    private Sprite2dGF [] teams, glow_locked, filter_locked,locks;
    /**
     * Counts locked teams for the cup-victory panel, capped at three. It starts at zero and is
     * only raised in prepareUi, so for every other type it stays zero.
     */
    private int countLock=0;
    /**
     * Scene that receives the panel and its top-level actors. Its stage width and height drive all
     * layout in setUiPos.
     */
    private Scene currentScene;
    /**
     * Team name used for the select-team title lookup, the shield sprite name and the fixture
     * save. It can be null for types that do not need it.
     */
    private String team;

    /**
     * Building happens eagerly here. Nothing is visible until activate or setVisible(true) runs,
     * because the panel and the back button start hidden.
     */
    public DialogUI(Scene scene,int type,String teamName){
        currentScene=scene;
        dialogType=type;
        team=teamName;
        prepareUi();
    }

    /**
     * Creates every sprite and label for the current type in one pass. It does nothing when the
     * scene is null, which leaves all fields null. The order matters: countLock must be known
     * before the panel's children are created, because it decides the array sizes, whether msg is
     * hidden and whether the menu button is hidden.
     */
    private void prepareUi() {

        if(currentScene!=null) {
            TextureAtlas atlas_shields = AssetLoader.getInstance().getAtlas("atlas/shields.txt");
            TextureAtlas atlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
            TextureAtlas atlas_hud = AssetLoader.getInstance().getAtlas("atlas/hud_flags_timeline.txt");
            TextureAtlas atlas_menu = AssetLoader.getInstance().getAtlas("atlas/menu3.txt");

            // Winning the cup is saved first, and then the league rounds are scanned for teams
            // flagged as lockable and still locked in the save. Each grid entry that matches
            // counts once.
            if(dialogType == DIALOG_TYPE_WIN_CUP) {
                SaveHandler.getInstance().setWonCup();
                String[][] matches = LeagueGenerator.getInstance().getRounds();
                // The rounds come back as a grid of team names. For example, if three rounds each
                // list two locked teams, countLock reaches 6 here and the cap below lowers it to
                // 3.
                for (int i = 0; i < matches.length; i++) {
                    for (int j = 0; j < matches[i].length; j++) {
                        Team team = LeagueGenerator.getInstance().getTeam(matches[i][j]);
                        if(team.locked==1 && SaveHandler.getInstance().isLocked(team.id)) {
                            countLock++;
                        }
                    }
                }
                // at most three locked teams are offered after winning the cup
                if(countLock>3){
                    countLock=3;
                }
            }

            // Win and cup-win panels use the victory artwork, defeat uses its own panel, and every
            // other type, settings included, uses the generic menu panel.
            if (dialogType == DIALOG_TYPE_WIN || dialogType == DIALOG_TYPE_WIN_CUP) {
                dialog = Sprite2dGF.create(atlas_menu, "panel_victory");
            }else if ( dialogType == DIALOG_TYPE_LOST) {
                dialog = Sprite2dGF.create(atlas_menu, "panel_defeat");
            }else {
                dialog = Sprite2dGF.create(atlas_hud, "panelMenu");
            }
            // The panel starts hidden and is revealed only through setVisible, normally by
            // activate.
            if(dialog!=null) {
                dialog.setVisible(false);
                currentScene.addActor(dialog);
            }
            // The title is built for every type, including settings. getTitle needs the team name
            // only for the select-team case.
            title=LabelGF.create(getTitle(team), Utils.getInstance().getFont(32), Color.WHITE);
            // Settings has no body text, so msg stays null for it. Later code that touches msg
            // either guards against null or runs only for types where msg exists.
            if(dialogType!=DIALOG_TYPE_SETTINGS)
                msg=LabelGF.create(getMessage(), Utils.getInstance().getFont(26), Color.WHITE);
            if(dialog!=null) {
                dialog.addChild(title);
                if (dialogType != DIALOG_TYPE_SETTINGS)
                    dialog.addChild(msg);

                // If the cup is won and no team is left to unlock, the cup message is hidden and
                // only the title and cup picture remain.
                if(dialogType==DIALOG_TYPE_WIN_CUP && countLock==0){
                    msg.setVisible(false);
                }
            }

            // Select-team shows a cup icon above the panel. Its shield sprite name is built by
            // appending the team name to "shield", so a team with no matching atlas region gets no
            // image.
            if(dialogType==DIALOG_TYPE_SELECT_TEAM ) {
                icon = Sprite2dGF.create(atlas, "icon_cup");
                if(icon!=null)
                    currentScene.addActor(icon);
                // The shield becomes a child of the panel, so setUiPos positions it relative to
                // the panel's scaled size.
                dialogImage = Sprite2dGF.create(atlas_shields, "shield"+team);
                if(dialogImage!=null)
                    dialog.addChild(dialogImage);
            }else if(dialogType==DIALOG_TYPE_SETTINGS){
                icon = Sprite2dGF.create(atlas, "icon_settings");
                if(icon!=null)
                currentScene.addActor(icon);
            }else if(dialogType==DIALOG_TYPE_WIN_CUP){
                dialogImage = Sprite2dGF.create(atlas, "cup");
                if(dialogImage!=null)
                 dialog.addChild(dialogImage);
                // Inside this branch the type is always WIN_CUP, so this test comes down to
                // countLock != 0.
                if(dialogType!=DIALOG_TYPE_WIN_CUP || countLock!=0) {
                    // The arrays are sized to the capped count, and the walk below stops as soon
                    // as that many slots are filled. Overrunning the arrays is prevented only by
                    // that stop.
                    teams = new Sprite2dGF[countLock];
                    glow_locked = new Sprite2dGF[countLock];
                    filter_locked = new Sprite2dGF[countLock];
                    locks = new Sprite2dGF[countLock];

                    // The same grid walk and filter as the counting pass, so with the save
                    // unchanged it meets the same teams in the same order. setUiPos repeats this
                    // walk and relies on the same index i1 pointing at the same team.
                    String[][] matches = LeagueGenerator.getInstance().getRounds();
                    int i1 = 0;
                    for (int i = 0; i < matches.length; i++) {
                        for (int j = 0; j < matches[i].length; j++) {
                            Team team = LeagueGenerator.getInstance().getTeam(matches[i][j]);
                            if (team.locked == 1 && SaveHandler.getInstance().isLocked(team.id)) {
                                glow_locked[i1] = Sprite2dGF.create(atlas, "glow_locked");
                                dialog.addChild(glow_locked[i1]);
                                final String name = matches[i][j];
                                // The flag sprite name is "flag" plus the team name from the
                                // rounds grid. That name is captured in a final local so the click
                                // handler unlocks this exact team.
                                teams[i1] = Sprite2dGF.create(atlas_hud, "flag"+ name);
                                // Tapping a flag unlocks that team in the save and then reports
                                // STATE_MAIN, the same state the menu button reports.
                                teams[i1].setOnClickListener(new ClickListener() {
                                    @Override
                                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                        SaveHandler.getInstance().setUnLocked(name);
                                        if (listener != null) {
                                            listener.onStateChange(MenuController.STATE_MAIN);
                                        }
                                        event.handle();
                                        return true;
                                    }
                                });
                                dialog.addChild(teams[i1]);
                                filter_locked[i1] = Sprite2dGF.create(atlas, "filter_locked");
                                dialog.addChild(filter_locked[i1]);
                                locks[i1] = Sprite2dGF.create(atlas, "lock");
                                dialog.addChild(locks[i1]);

                                i1++;

                                // Leaves the inner loop once the capped number of teams is filled,
                                // for example after three entries even if more locked teams follow
                                // in the same round.
                                if (i1 == countLock) {
                                    break;
                                }
                            }

                        }
                        // The outer loop needs its own check because the inner break exits only
                        // one level.
                        if (i1 == countLock) {
                            break;
                        }
                    }
                }else{
                    msg.setVisible(false);
                }
            }

            // Win offers continue and menu buttons. A cup win offers only the menu button, because
            // there is no further round to continue to.
            if(dialogType==DIALOG_TYPE_WIN || dialogType==DIALOG_TYPE_WIN_CUP) {
                if (dialogType == DIALOG_TYPE_WIN) {
                    positiveButton = Sprite2dGF.create(atlas, "button_continue");
                    if(positiveButton!=null && dialog!=null) {
                        dialog.addChild(positiveButton);
                        positiveButton.setOnClickListener(new ClickListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                if (listener != null) {
                                    listener.onStateChange(MenuController.STATE_ROUND_MENU);
                                }
                                event.handle();
                                return true;
                            }
                        });
                    }
                }
                // For both win types the menu button returns to the main menu state.
                negativeButton = Sprite2dGF.create(atlas, "button_menu");
                if(negativeButton!=null && dialog!=null) {
                    // When locked teams are offered, the menu button is hidden. The player leaves
                    // by tapping a flag, which reports the same main state after unlocking that
                    // team.
                    if(dialogType==DIALOG_TYPE_WIN_CUP && countLock!=0) {
                        negativeButton.setVisible(false);
                    }
                    dialog.addChild(negativeButton);
                    negativeButton.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (listener != null) {
                                listener.onStateChange(MenuController.STATE_MAIN);
                            }
                            event.handle();
                            return true;
                        }
                    });
                }

            }else if(dialogType==DIALOG_TYPE_LOST) {
                // On a defeat, retry reports STATE_LAUNCH_GAME, so the match starts again rather
                // than returning to the round menu.
                positiveButton = Sprite2dGF.create(atlas, "button_retry");
                if(positiveButton!=null && dialog!=null) {
                    dialog.addChild(positiveButton);
                    positiveButton.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (listener != null) {
                                listener.onStateChange(MenuController.STATE_LAUNCH_GAME);
                            }
                            event.handle();
                            return true;
                        }
                    });
                }
                // The defeat menu button reports the main menu state, the same as the win dialogs.
                negativeButton = Sprite2dGF.create(atlas, "button_menu");
                if(negativeButton!=null && dialog!=null) {
                    dialog.addChild(negativeButton);
                    negativeButton.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (listener != null) {
                                listener.onStateChange(MenuController.STATE_MAIN);
                            }
                            event.handle();
                            return true;
                        }
                    });
                }
            }else if(dialogType!=DIALOG_TYPE_SETTINGS) {
                // The remaining types share one green and one red button. Each click handler
                // branches on the type, so the buttons' meaning comes from dialogType, not from
                // the sprite.
                positiveButton = Sprite2dGF.create(atlas, "button_green");
                if(positiveButton!=null && dialog!=null) {
                    dialog.addChild(positiveButton);
                    positiveButton.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Any type not listed in this chain, such as a win or defeat type,
                            // would only consume the event without reporting a state. Those types
                            // never reach this branch, though.
                            if (dialogType == DIALOG_TYPE_SELECT_TEAM) {
                                // Saves the fixture list for the chosen team before reporting
                                // STATE_ROUND_MENU, so the next state can read it.
                                LeagueGenerator.getInstance().saveMatches(team);
                                if (listener != null) {
                                    listener.onStateChange(MenuController.STATE_ROUND_MENU);
                                }
                            }else if (dialogType == DIALOG_TYPE_EXIT) {
                                // Closes the application directly, without reporting a state to
                                // the listener first.
                                Gdx.app.exit();
                            }else  if(dialogType==DIALOG_TYPE_EXIT_TO_MENU){
                                if (listener != null) {
                                    // In-game exit and replay use HudController codes, while
                                    // menu-side types use MenuController codes. The listener must
                                    // understand whichever set its dialog emits.
                                    listener.onStateChange(HudController.STATE_MAIN);
                                }
                            }else  if(dialogType==DIALOG_TYPE_REPLAY){
                                if (listener != null) {
                                    listener.onStateChange(HudController.STATE_RESTART);
                                }
                            }else  if(dialogType==DIALOG_TYPE_RESET_CUP){
                                // Resets the tournament before reporting STATE_MAIN, so the menu is
                                // shown with the cup already cleared.
                                LeagueGenerator.getInstance().resetTournament();
                                if (listener != null) {
                                    listener.onStateChange(MenuController.STATE_MAIN);
                                }
                            }else if(dialogType==DIALOG_TYPE_TEAM_LOCKED){
                                if (listener != null) {
                                    listener.onStateChange(MenuController.STATE_NEW_GAME);
                                }
                            }
                            event.handle();
                            return true;
                        }
                    });
                }
                // The locked-team notice has a single acknowledge button, so no red button or "no"
                // label is made for it.
                if(dialogType!=DIALOG_TYPE_TEAM_LOCKED) {
                    negativeButton = Sprite2dGF.create(atlas, "button_red");
                    if(negativeButton!=null && dialog!=null) {
                        dialog.addChild(negativeButton);
                        negativeButton.setOnClickListener(new ClickListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                                // Each "no" goes back to the screen that opened the dialog.
                                // Select-team returns to team choice, the in-game prompts return
                                // to pause, and reset-cup returns to the round menu.
                                if (dialogType == DIALOG_TYPE_SELECT_TEAM) {
                                    if (listener != null) {
                                        listener.onStateChange(MenuController.STATE_NEW_GAME);
                                    }
                                } else if (dialogType == DIALOG_TYPE_EXIT) {
                                    if (listener != null) {
                                        listener.onStateChange(MenuController.STATE_MAIN);
                                    }
                                }else  if(dialogType==DIALOG_TYPE_EXIT_TO_MENU){
                                    if (listener != null) {
                                        listener.onStateChange(HudController.STATE_PAUSE);
                                    }
                                }else  if(dialogType==DIALOG_TYPE_REPLAY){
                                    if (listener != null) {
                                        listener.onStateChange(HudController.STATE_PAUSE);
                                    }
                                }else  if(dialogType==DIALOG_TYPE_RESET_CUP){
                                    if (listener != null) {
                                        listener.onStateChange(MenuController.STATE_ROUND_MENU);
                                    }
                                }
                                event.handle();
                                return true;
                            }
                        });
                    }
                }

                // The green button reads "ok" for the locked-team notice and "yes" for the other
                // confirmation types.
                if(dialogType!=DIALOG_TYPE_TEAM_LOCKED) {
                    yes=LabelGF.create(LocaleManager.getInstance().getLocale("yes"), Utils.getInstance().getFont(26), Color.WHITE);
                }else{
                    yes=LabelGF.create(LocaleManager.getInstance().getLocale("ok"), Utils.getInstance().getFont(26), Color.WHITE);
                }
                // Labels are attached as children of their buttons, so setUiPos centres them using
                // the button's scaled size.
                if(positiveButton!=null)
                    positiveButton.addChild(yes);
                // The "no" label is created only alongside the red button, which this type does
                // not have.
                if(dialogType!=DIALOG_TYPE_TEAM_LOCKED) {
                    no = LabelGF.create(LocaleManager.getInstance().getLocale("no"), Utils.getInstance().getFont(26), Color.WHITE);
                    if (negativeButton != null)
                        negativeButton.addChild(no);
                }
            }else{
                // This else covers only settings. Its back button is added to the scene, so it
                // sits in a stage corner rather than on the panel.
                b_back = Sprite2dGF.create(atlas, "button_back");
                if(b_back!=null) {
                    // Hidden at creation because it is shown and hidden together with the panel
                    // through setVisible, which toggles it only for settings.
                    b_back.setVisible(false);
                    b_back.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (listener != null) {
                                listener.onStateChange(MenuController.STATE_MAIN);
                            }
                            event.handle();
                            return true;
                        }
                    });
                    currentScene.addActor(b_back);
                }
                // The on and off sprites of each pair start with opposite visibility taken from
                // the saved flag, so exactly one of them shows.
                sound_off = Sprite2dGF.create(atlas, "button_soundOff");
                if(sound_off!=null) {
                    dialog.addChild(sound_off);
                    sound_off.setVisible(!SaveHandler.getInstance().hasSound());
                    sound_off.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Tapping the visible "off" sprite turns sound on, and setSound swaps
                            // which sprite of the pair shows.
                            setSound(true);
                            event.handle();
                            return true;
                        }
                    });
                }
                sound_on = Sprite2dGF.create(atlas, "button_soundOn");
                if(sound_on!=null) {
                    dialog.addChild(sound_on);
                    sound_on.setVisible(SaveHandler.getInstance().hasSound());
                    sound_on.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            setSound(false);
                            event.handle();
                            return true;
                        }
                    });
                }
                // Music uses the same pair scheme as sound, and setMusic also starts or stops
                // playback.
                music_off = Sprite2dGF.create(atlas, "button_musicOff");
                if(dialog!=null) {
                    dialog.addChild(music_off);
                    music_off.setVisible(!SaveHandler.getInstance().hasMusic());
                    music_off.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            setMusic(true);
                            event.handle();
                            return true;
                        }
                    });
                }
                music_on = Sprite2dGF.create(atlas, "button_musicOn");
                if(dialog!=null) {
                    dialog.addChild(music_on);
                    music_on.setVisible(SaveHandler.getInstance().hasMusic());
                    music_on.setOnClickListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            setMusic(false);
                            event.handle();
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks a localized title key by type. Select-team uses the team name itself as the key. If
     * select-team is given a null team, none of the later branches match either, so it returns the
     * literal "Unknown".
     */
    public String getTitle(String team) {
        if (dialogType == DIALOG_TYPE_SELECT_TEAM && team!=null) {
            return LocaleManager.getInstance().getLocale(team);
        } else if (dialogType == DIALOG_TYPE_EXIT || dialogType == DIALOG_TYPE_EXIT_TO_MENU) {
            return LocaleManager.getInstance().getLocale("exit_title");
        } else if (dialogType == DIALOG_TYPE_REPLAY) {
            return LocaleManager.getInstance().getLocale("retry_title");
        } else if (dialogType == DIALOG_TYPE_SETTINGS) {
            return LocaleManager.getInstance().getLocale("settings_title");
        } else if (dialogType == DIALOG_TYPE_WIN) {
            return LocaleManager.getInstance().getLocale("victory_title");
        } else if (dialogType == DIALOG_TYPE_WIN_CUP) {
            return LocaleManager.getInstance().getLocale("victory_cup_title");
        } else if (dialogType == DIALOG_TYPE_LOST) {
            return LocaleManager.getInstance().getLocale("lose_title");
        } else if (dialogType == DIALOG_TYPE_RESET_CUP) {
            return LocaleManager.getInstance().getLocale("reset_title");
        } else if (dialogType == DIALOG_TYPE_TEAM_LOCKED) {
            // The locked-team notice has no title, only its message.
            return "";
        } else {
            return "Unknown";
        }
    }

    /**
     * Picks the localized body text by type. Settings falls to the "Unknown" branch, but prepareUi
     * never creates a message for settings, so that text is not shown.
     */
    public String getMessage(){
        if(dialogType==DIALOG_TYPE_SELECT_TEAM){
            return LocaleManager.getInstance().getLocale("team_message");
        }else if(dialogType==DIALOG_TYPE_EXIT){
            return LocaleManager.getInstance().getLocale("exit_msg");
        }else if(dialogType==DIALOG_TYPE_EXIT_TO_MENU){
            return LocaleManager.getInstance().getLocale("exit_main");
        }else if(dialogType==DIALOG_TYPE_REPLAY){
            return LocaleManager.getInstance().getLocale("retry_msg");
        }else if(dialogType==DIALOG_TYPE_WIN){
            return LocaleManager.getInstance().getLocale("victory_msg");
        }else if(dialogType==DIALOG_TYPE_WIN_CUP){
            return LocaleManager.getInstance().getLocale("victory_cup_msg");
        }else if(dialogType==DIALOG_TYPE_LOST){
            return LocaleManager.getInstance().getLocale("lose_msg");
        }else if(dialogType==DIALOG_TYPE_RESET_CUP){
            return LocaleManager.getInstance().getLocale("reset_msg");
        }else if(dialogType==DIALOG_TYPE_TEAM_LOCKED){
            return LocaleManager.getInstance().getLocale("locked_msg");
        }else{
            return "Unknown";
        }
    }

    /**
     * Safe to call again after the stage resizes, because every scale, anchor and position is set
     * outright rather than adjusted. It only places sprites that prepareUi created, and skips any
     * that are null.
     */
    @Override
    public void setUiPos() {
        // Vertical centre of the stage. The panel and the icon above it are placed relative to it.
        float h=currentScene.getStageHeight()*0.5f;
        if(dialog!=null) {
            // A landscape stage, where width is greater than height, draws sprites at half scale
            // and labels at font scale 1. Portrait uses scale 1 and font scale 2. The same test is
            // repeated for every element below.
            if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                dialog.setScale(0.5f);
            } else {
                dialog.setScale(1);
            }
            dialog.setAcnhorPoint(new Vector2(0.5f, 0.5f));
            dialog.setX(currentScene.getStageWidth() * 0.5f);
            dialog.setY(h);
            if (title != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    title.setFontScale(1);
                } else {
                    title.setFontScale(2);
                }
                title.setAlignment(Align.center);
                title.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                // Children use coordinates relative to the panel's scaled size, so half the scaled
                // width centres them horizontally.
                title.setX(dialog.getScaledWidth() * 0.5f);
                // Puts the title 100 units below the panel's top at full scale. At half scale the
                // offset shrinks to 50.
                title.setY(dialog.getScaledHeight() - dialog.getScaleY() * 100);
            }
            if (icon != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    icon.setScale(0.5f);
                } else {
                    icon.setScale(1);
                }
                // The bottom-centre anchor lets the icon sit on the panel's top edge: stage centre
                // plus half the panel height, plus a 5-unit gap scaled with the icon.
                icon.setAcnhorPoint(new Vector2(0.5f, 0f));
                icon.setX(currentScene.getStageWidth() * 0.5f);
                // Example: with a stage height of 800, a scaled panel height of 400 and an icon
                // scale of 1, the icon's bottom lands at 400 + 200 + 5 = 605.
                icon.setY(h + dialog.getScaledHeight() * 0.5f + icon.getScaleY() * 5);
            }
            if (positiveButton != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    positiveButton.setScale(0.5f);
                } else {
                    positiveButton.setScale(1);
                }
                // The positive button is anchored at its bottom-right corner and the negative one
                // at its bottom-left, so each sits inset 20 scaled units from its side of the
                // panel.
                positiveButton.setAcnhorPoint(new Vector2(1f, 0f));
                // At half scale the inset is 10 units from the panel's right edge.
                positiveButton.setX(dialog.getScaledWidth() - positiveButton.getScaleX() * 20);
                // Win and defeat panels drop their buttons 150 scaled units below the panel's
                // bottom edge. The other types keep them 20 units inside it.
                if (dialogType == DIALOG_TYPE_LOST || dialogType == DIALOG_TYPE_WIN) {
                    positiveButton.setY(positiveButton.getScaleY() * -150);
                } else {
                    positiveButton.setY(positiveButton.getScaleY() * 20);
                }
                if (yes != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        yes.setFontScale(1);
                    } else {
                        yes.setFontScale(2);
                    }
                    yes.setAlignment(Align.center);
                    yes.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    yes.setX(positiveButton.getScaledWidth() * 0.5f);
                    yes.setY(positiveButton.getScaledHeight() * 0.5f);
                }
            }
            if (negativeButton != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    negativeButton.setScale(0.5f);
                } else {
                    negativeButton.setScale(1);
                }
                // Mirrors the positive button on the left side, using the same vertical rule by
                // type.
                negativeButton.setAcnhorPoint(new Vector2(0f, 0f));
                negativeButton.setX(negativeButton.getScaleX() * 20);
                if (dialogType == DIALOG_TYPE_LOST || dialogType == DIALOG_TYPE_WIN) {
                    negativeButton.setY(negativeButton.getScaleY() * -150);
                } else {
                    negativeButton.setY(negativeButton.getScaleY() * 20);
                }
                if (no != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        no.setFontScale(1);
                    } else {
                        no.setFontScale(2);
                    }
                    no.setAlignment(Align.center);
                    no.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    no.setX(negativeButton.getScaledWidth() * 0.5f);
                    no.setY(negativeButton.getScaledHeight() * 0.5f);
                }
            }
            // Only select-team and cup-win have a central picture. Their message is placed here,
            // and the text-only types are handled in the next branch.
            if ((dialogType == DIALOG_TYPE_SELECT_TEAM || dialogType == DIALOG_TYPE_WIN_CUP) && dialogImage != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    dialogImage.setScale(0.5f);
                } else {
                    dialogImage.setScale(1);
                }
                dialogImage.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                dialogImage.setX(dialog.getScaledWidth() * 0.5f);
                if(dialogType==DIALOG_TYPE_WIN_CUP) {
                    // The cup sits a little above the centre, at 55 percent of the height, to
                    // leave room below it for the message and the locked-team flags.
                    dialogImage.setY(dialog.getScaledHeight() * 0.55f);
                }else {
                    dialogImage.setY(dialog.getScaledHeight() * 0.5f);
                }

                if (msg != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        msg.setFontScale(1);
                    } else {
                        msg.setFontScale(2);
                    }
                    msg.setAlignment(Align.center);
                    msg.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    msg.setX(dialog.getScaledWidth() * 0.5f);
                    if(dialogType==DIALOG_TYPE_WIN_CUP) {
                        msg.setY(dialog.getScaledHeight() * 0.3f);
                    }else {
                        // The select-team message sits at a fixed 200 units scaled with the panel,
                        // under the shield.
                        msg.setY(dialog.getScaleY() * 200);
                    }
                }

                // Cup-win layout of the locked-team row. It uses the countLock found in prepareUi
                // to choose the spacing and then repeats the grid walk to place each set of four
                // sprites.
                if(dialogType==DIALOG_TYPE_WIN_CUP){
                if(countLock!=0) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        teams[0].setScale(0.5f);
                    } else {
                        teams[0].setScale(1);
                    }
                }

                    String[][] matches = LeagueGenerator.getInstance().getRounds();
                    // posOffset sets both the first slot and the gap as a fraction of panel width.
                    // One team gives 0.5, the centre. Two give 0.33 and 0.66. Three give 0.25, 0.5
                    // and 0.75.
                    float posOffset = 0.5f;
                    if (countLock == 1) {
                        posOffset = 0.5f;
                    } else if (countLock == 2) {
                        posOffset = 0.33f;
                    } else {
                        posOffset = 0.25f;
                    }
                    int i1=0;
                    for (int i = 0; i < matches.length; i++) {
                        for (int j = 0; j < matches[i].length; j++) {
                            Team team = LeagueGenerator.getInstance().getTeam(matches[i][j]);
                            if (team.locked == 1 && SaveHandler.getInstance().isLocked(team.id)) {
                                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                                    teams[i1].setScale(0.5f);
                                } else {
                                    teams[i1].setScale(1);
                                }
                                teams[i1].setAcnhorPoint(new Vector2(0.5f, 0.5f));
                                // x = width * posOffset * (i1 + 1). For example, with three teams
                                // and a panel 600 units wide, the flags land at 150, 300 and 450.
                                teams[i1].setX(dialog.getScaledWidth() * posOffset + dialog.getScaledWidth() * posOffset * i1);
                                teams[i1].setY(dialog.getScaledHeight() * 0.15f);


                                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                                    glow_locked[i1].setScale(0.5f);
                                } else {
                                    glow_locked[i1].setScale(1);
                                }
                                glow_locked[i1].setAcnhorPoint(new Vector2(0.5f, 0.5f));
                                glow_locked[i1].setX(dialog.getScaledWidth() * posOffset + dialog.getScaledWidth() * posOffset * i1);
                                glow_locked[i1].setY(dialog.getScaledHeight() * 0.15f);

                                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                                    filter_locked[i1].setScale(0.5f);
                                } else {
                                    filter_locked[i1].setScale(1);
                                }
                                filter_locked[i1].setAcnhorPoint(new Vector2(0.5f, 0.5f));
                                filter_locked[i1].setX(dialog.getScaledWidth() * posOffset + dialog.getScaledWidth() * posOffset * i1);
                                filter_locked[i1].setY(dialog.getScaledHeight() * 0.15f);


                                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                                    locks[i1].setScale(0.5f);
                                } else {
                                    locks[i1].setScale(1);
                                }
                                locks[i1].setAcnhorPoint(new Vector2(0.5f, 0.5f));
                                locks[i1].setX(dialog.getScaledWidth() * posOffset + dialog.getScaledWidth() * posOffset * i1);
                                // The glow, flag and filter share a centre at 15 percent of the
                                // panel height, and the lock sits slightly lower at 10 percent.
                                locks[i1].setY(dialog.getScaledHeight() * 0.1f);

                                i1++;
                                if (i1 == countLock) {
                                    break;
                                }
                            }

                        }
                        if (i1 == countLock) {
                            break;
                        }
                    }
            }

            } else if (dialogType == DIALOG_TYPE_EXIT || dialogType == DIALOG_TYPE_REPLAY ||

                         dialogType == DIALOG_TYPE_LOST || dialogType == DIALOG_TYPE_WIN ||

                         dialogType == DIALOG_TYPE_RESET_CUP ||

                         dialogType == DIALOG_TYPE_TEAM_LOCKED || dialogType ==DIALOG_TYPE_EXIT_TO_MENU

                        ) {
                if (msg != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        msg.setFontScale(1);
                    } else {
                        msg.setFontScale(2);
                    }
                    // Text-only dialogs wrap the message to 90 percent of the panel width so long
                    // localized strings stay inside the panel.
                    msg.setWrap(true);
                    msg.setWidth(dialog.getScaledWidth() * 0.9f);
                    msg.setAlignment(Align.center);
                    msg.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    msg.setX(dialog.getScaledWidth() * 0.5f);
                    msg.setY(dialog.getScaledWidth() * 0.5f);
                }
            } else if (dialogType == DIALOG_TYPE_SETTINGS) {
                if (b_back != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        b_back.setScale(0.5f);
                    } else {
                        b_back.setScale(1);
                    }
                    // The back button is a scene actor anchored at its top-left, so it sits 20
                    // scaled units from the stage's left and top edges.
                    b_back.setAcnhorPoint(new Vector2(0f, 1f));
                    b_back.setX(b_back.getScaleX() * 20);
                    // The stage height is the top edge, because the top-left anchor places the
                    // button's top at this y.
                    b_back.setY(currentScene.getStageHeight() - b_back.getScaleY() * 20);
                }
                if (sound_on != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        sound_on.setScale(0.5f);
                    } else {
                        sound_on.setScale(1);
                    }
                    sound_on.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    sound_on.setX(dialog.getScaledWidth() * 0.5f);
                    // Both sound sprites share a spot one button height below the panel centre.
                    // Only the visible one can be seen and tapped.
                    sound_on.setY(dialog.getScaledHeight() * 0.5f - sound_on.getScaledHeight());
                }
                if (sound_off != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        sound_off.setScale(0.5f);
                    } else {
                        sound_off.setScale(1);
                    }
                    sound_off.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    sound_off.setX(dialog.getScaledWidth() * 0.5f);
                    sound_off.setY(dialog.getScaledHeight() * 0.5f - sound_off.getScaledHeight());
                }
                if (music_off != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        music_off.setScale(0.5f);
                    } else {
                        music_off.setScale(1);
                    }
                    music_off.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    music_off.setX(dialog.getScaledWidth() * 0.5f);
                    // The music pair shares a spot one button height above the centre, which keeps
                    // it clear of the sound pair below.
                    music_off.setY(dialog.getScaledHeight() * 0.5f + music_off.getScaledHeight());
                }
                if (music_on != null) {
                    if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                        music_on.setScale(0.5f);
                    } else {
                        music_on.setScale(1);
                    }
                    music_on.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                    music_on.setX(dialog.getScaledWidth() * 0.5f);
                    music_on.setY(dialog.getScaledHeight() * 0.5f + music_on.getScaledHeight());
                }
            }
        }
    }

    /**
     * Saves the music flag, swaps the visible sprite of the pair, and starts or stops playback to
     * match. Saving happens first, so the stored setting changes even if the sprites are absent.
     */
    private void setMusic(boolean enable){
        SaveHandler.getInstance().setMusic(enable);

        if(music_off!=null)
            music_off.setVisible(!enable);
        if(music_on!=null)
            music_on.setVisible(enable);

        // Enabling plays the menu track through SoundManager. Disabling calls its general stop.
        if(enable){
            SoundManager.getInstance().playMusic("sounds/POL-we-rock-short.wav",-1);
        }else{
            SoundManager.getInstance().stop();
        }
    }

    /**
     * Saves the sound flag and swaps the visible sprite. No sound is played or stopped here.
     */
    private void setSound(boolean enable){
        SaveHandler.getInstance().setSound(enable);

        if(sound_off!=null)
            sound_off.setVisible(!enable);
        if(sound_on!=null)
            sound_on.setVisible(enable);
    }

    /**
     * The listener must be stored before the panel is shown. Until activate runs, clicks still
     * apply their saved-data side effects, but no state is reported.
     */
    @Override
    public void activate(onStateChangeListener listener) {
        this.listener = listener;
        setVisible(true);
    }
    /**
     * Toggles only the top-level actors. The panel's children are not toggled one by one, and the
     * back button follows only for settings.
     */
    @Override
    public void setVisible(boolean v) {
        if(icon!=null)
            icon.setVisible(v);
        if(dialog!=null)
            dialog.setVisible(v);
        // Other types never create b_back, so the check on type sits alongside the null guard.
        if(dialogType==DIALOG_TYPE_SETTINGS){
            if(b_back!=null)
                b_back.setVisible(v);
        }
    }
}
