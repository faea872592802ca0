/*
 * Builds a round-summary dialog for a cup run from the saved game. It shows a stage title, the
 * player's and current opponent's shields, points and shot-count labels, and a timeline of past
 * opponents, empty placeholders and a cup. The constructor loads the save once, and prepareUi
 * creates every actor hidden. The dialog's contents become children of the dialog, while the icon
 * and the three buttons go straight into the scene. setUiPos must run afterwards to scale and
 * place everything, and activate stores the listener that the buttons use to report menu state
 * changes, then shows the actors.
 */
package com.talritia.penalty2020.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.LabelGF;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.LocaleManager;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.controllers.MenuController;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.SaveHandler;
import com.talritia.penalty2020.utils.Utils;

public class RoundUI extends UIBase {
    private Scene currentScene;
    private Sprite2dGF dialog;
    private LabelGF title;
    private LabelGF vs;
    private LabelGF point_title;
    private LabelGF points;
    private LabelGF shoot_title;
    private LabelGF shoots;
    private LabelGF adversary;
    private Sprite2dGF team1;
    private Sprite2dGF team2;
    /**
     * Markers for stages already reached. All three arrays have length currentStage+1, and index i
     * is timeline slot i.
     */
    private Sprite2dGF[] shields;
    private Sprite2dGF[] circles;
    private Sprite2dGF[] lines;
    private Sprite2dGF cup;
    private Sprite2dGF glow;
    /**
     * Placeholder markers for unreached stages. emptyShields stays null from stage 6 on, and all
     * three stay null from stage 7 on.
     */
    private Sprite2dGF[] emptyLines;
    private Sprite2dGF[] emptyCircles;
    private Sprite2dGF[] emptyShields;
    private Sprite2dGF icon;
    private Sprite2dGF b_back;
    private Sprite2dGF b_exit;
    private Sprite2dGF b_play;
    /**
     * Read once in the constructor; labels and sprite names are taken from it only while prepareUi
     * runs.
     */
    private Save save;
    public RoundUI(Scene scene) {
        currentScene = scene;
        // Loaded before prepareUi because the title, labels and shield names all read it; a null
        // save falls back to default text and default shields.
        save = SaveHandler.getInstance().loadGame();
        prepareUi();
    }
    private void prepareUi(){
        // With no scene nothing is created and every field stays null; setUiPos reads currentScene
        // on its first line, so it needs a non-null scene.
        if (currentScene==null){
            return;
        }
        TextureAtlas atlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
        TextureAtlas flagAtlas = AssetLoader.getInstance().getAtlas("atlas/hud_flags_timeline.txt");
        TextureAtlas shieldAtlas = AssetLoader.getInstance().getAtlas("atlas/shields.txt");

        // All labels, shields and timeline markers hang off this sprite; if its region is missing
        // none of them are created, but the icon and buttons still are.
        dialog = Sprite2dGF.create(flagAtlas,"helpMenu");
        if (dialog!=null){
            dialog.setVisible(false);
            currentScene.addActor(dialog);
            title = LabelGF.create(getTitle(), Utils.getInstance().getFont(32), Color.WHITE);
            vs = LabelGF.create("vs", Utils.getInstance().getFont(26), Color.WHITE);
            shoot_title = LabelGF.create(LocaleManager.getInstance().getLocale("shoot_title"), Utils.getInstance().getFont(26), Color.WHITE);
            point_title = LabelGF.create(LocaleManager.getInstance().getLocale("point_title"), Utils.getInstance().getFont(26), Color.WHITE);
            // Points, shoots and the adversary name share one highlight colour, which sets them
            // apart from the white headings.
            points = LabelGF.create(getRoundPoints(), Utils.getInstance().getFont(26), new Color(0.2588f, 0.9921f, 0.847f, 1f));
            shoots = LabelGF.create(getRoundShoots(), Utils.getInstance().getFont(26), new Color(0.2588f, 0.9921f, 0.847f, 1f));
            adversary = LabelGF.create(getRoundAdvName(), Utils.getInstance().getFont(16), new Color(0.2588f, 0.9921f, 0.847f, 1f));
            if (dialog!=null) {
                dialog.addChild(title);
                dialog.addChild(vs);
                dialog.addChild(shoot_title);
                dialog.addChild(point_title);
                dialog.addChild(points);
                dialog.addChild(shoots);
                dialog.addChild(adversary);
                team1 = Sprite2dGF.create(shieldAtlas,getMyTeam());
                if (team1!=null){
                    dialog.addChild(team1);
                }
                team2 = Sprite2dGF.create(shieldAtlas,getOpponentTeam());
                if (team2!=null){
                    dialog.addChild(team2);
                }
                cup = Sprite2dGF.create(flagAtlas,"cup");
                glow = Sprite2dGF.create(flagAtlas,"glow");
                if (cup!=null){
                    dialog.addChild(cup);
                }
                if (glow!=null){
                    dialog.addChild(glow);
                }
                // Counts the stages reached, including the current one. Example: currentStage 2
                // gives 3 shields, 3 circles and 3 lines.
                int completedRound;
                if (save!=null){
                    completedRound=save.currentStage+1;
                }else {
                    completedRound=1;
                }
                // The array length must not be negative, so currentStage must be at least -1, or
                // NegativeArraySizeException is thrown.
                shields = new Sprite2dGF[completedRound];
                circles = new Sprite2dGF[completedRound];
                lines = new Sprite2dGF[completedRound];
                for (int i = 0; i < shields.length; i++) {
                    // Slot i shows the opponent stored at save.data[i], clamped to the last entry,
                    // so past and current opponents line up from left to right.
                    shields[i] = Sprite2dGF.create(shieldAtlas,getOpponentTeam(i));
                    if (shields[i]!=null){
                        dialog.addChild(shields[i]);
                    }
                    lines[i] = Sprite2dGF.create(flagAtlas,"lineOn");
                    if (lines[i]!=null){
                        dialog.addChild(lines[i]);
                    }
                }
                // Unreached shield slots fill the row up to seven. Example: completedRound 3 gives
                // 4 empty shields and, after the increment, 5 empty circles and lines, so the
                // circles total 3+5=8. When completedRound exceeds 7, empty is negative and no
                // placeholders are made.
                int empty = 7-completedRound;
                if (empty>=0){
                    if (empty>0){
                        emptyShields = new Sprite2dGF[empty];
                        for (int i = 0; i < emptyShields.length; i++) {
                            emptyShields[i] = Sprite2dGF.create(flagAtlas,"shieldEmpty");
                            if (emptyShields[i]!=null){
                                dialog.addChild(emptyShields[i]);
                            }
                        }
                    }
                    // The extra circle and line belong to an eighth slot after the seventh shield,
                    // where setUiPos places the cup.
                    empty+=1;
                    emptyCircles = new Sprite2dGF[empty];
                    emptyLines = new Sprite2dGF[empty];
                    for (int i = 0; i < emptyLines.length; i++) {
                        emptyLines[i] = Sprite2dGF.create(flagAtlas,"lineOff");
                        if (emptyLines[i]!=null){
                            dialog.addChild(emptyLines[i]);
                        }
                    }
                    for (int i = 0; i < emptyCircles.length; i++) {
                        emptyCircles[i] = Sprite2dGF.create(flagAtlas,"circleOff");
                        if (emptyCircles[i]!=null){
                            dialog.addChild(emptyCircles[i]);
                        }
                    }
                }
                for (int i = 0; i < circles.length; i++) {
                    circles[i] = Sprite2dGF.create(flagAtlas,"circleOn");
                    if (circles[i]!=null){
                        dialog.addChild(circles[i]);
                    }
                }
            }
        }
        // The icon and buttons are scene actors rather than dialog children, so setUiPos places
        // them in stage coordinates around the dialog.
        icon = Sprite2dGF.create(atlas,"icon_cup");
        if (icon!=null){
            currentScene.addActor(icon);
            icon.setVisible(false);
        }
        b_back = Sprite2dGF.create(atlas,"button_back");
        if (b_back!=null){
            b_back.setVisible(false);
            // The listener field is read at press time, so a press before activate does nothing.
            // Each handler marks the event handled and returns true.
            b_back.setOnClickListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (listener!=null){
                        listener.onStateChange(MenuController.STATE_MAIN);
                    }
                    event.handle();
                    return true;
                }
            });
            currentScene.addActor(b_back);
        }

        // Continue requests STATE_LAUNCH_GAME through the same listener.
        b_play = Sprite2dGF.create(atlas,"button_continue");
        if (b_play!=null){
            b_play.setVisible(false);
            b_play.setOnClickListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (listener!=null){
                        listener.onStateChange(MenuController.STATE_LAUNCH_GAME);
                    }
                    event.handle();
                    return true;
                }
            });
            currentScene.addActor(b_play);
        }

        // Finish goes through onStateChangeDialog with a null second argument, unlike the other
        // two buttons.
        b_exit = Sprite2dGF.create(atlas,"button_finish");
        if (b_exit!=null){
            b_exit.setVisible(false);
            b_exit.setOnClickListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (listener!=null){
                        listener.onStateChangeDialog(MenuController.STATE_EXIT_CUP,null);
                    }
                    event.handle();
                    return true;
                }
            });
            currentScene.addActor(b_exit);
        }
    }
    /**
     * Maps currentStage to a localized heading. Any stage below 3 gives group, and 3 to 6 give
     * round16, quarter, semi and final. A higher stage or a missing save yields the literal
     * Unknown.
     */
    private String getTitle(){
        if (save==null){
            return "Unknown";
        }
        if (save.currentStage<3){
            return LocaleManager.getInstance().getLocale("group");
        }else if (save.currentStage==3){
            return LocaleManager.getInstance().getLocale("round16");
        }else if (save.currentStage==4){
            return LocaleManager.getInstance().getLocale("quarter");
        }else if (save.currentStage==5){
            return LocaleManager.getInstance().getLocale("semi");
        }else if (save.currentStage==6){
            return LocaleManager.getInstance().getLocale("final");
        }
        return "Unknown";
    }
    /**
     * Positions depend on the stage size and on the dialog's scale, so this must run after
     * prepareUi. Landscape (width greater than height) uses half scale and font scale 1, and
     * portrait uses full scale and font scale 2.
     */
    @Override
    public void setUiPos() {
        // Vertical centre of the stage. It centres the dialog, and the icon above and buttons
        // below are offset from it.
        float h = currentScene.getStageHeight() *.5f;
        if (dialog!=null){
            if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                // The scale must be set before any getScaledWidth or getScaledHeight read below,
                // since every child offset derives from the dialog's scaled size.
                dialog.setScale(.5f);
            }else{
                dialog.setScale(1f);
            }
            dialog.setAcnhorPoint(new Vector2(0.5f,0.5f));
            dialog.setX(currentScene.getStageWidth() *.5f);
            dialog.setY(h);
            if (title!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    title.setFontScale(1f);
                }else{
                    title.setFontScale(2f);
                }
                title.setAlignment(1);
                title.setAcnhorPoint(new Vector2(0.5f,0.5f));
                title.setX(dialog.getScaledWidth() *.5f);
                // The title's centre sits 100 scaled units below the dialog's top edge.
                title.setY(dialog.getScaledHeight()-100*dialog.getScaleY());
            }
            if (team1!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    team1.setScale(.5f);
                }else{
                    team1.setScale(1f);
                }
                team1.setAcnhorPoint(new Vector2(0.5f,0.5f));
                team1.setX(dialog.getScaledWidth() *.3f);
                // The centre sits 200 scaled units plus half the shield's own scaled height below
                // the dialog top, so its top edge is 200 units down. The shield's own scale is set
                // first so getScaledHeight is right. team1 is at 30% of the width and team2 at
                // 70%.
                team1.setY(dialog.getScaledHeight()-(200*dialog.getScaleY()+team1.getScaledHeight()*.5f));
            }
            if (team2!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    team2.setScale(.5f);
                }else{
                    team2.setScale(1f);
                }
                team2.setAcnhorPoint(new Vector2(0.5f,0.5f));
                team2.setX(dialog.getScaledWidth() *.7f);
                team2.setY(dialog.getScaledHeight()-(200*dialog.getScaleY()+team2.getScaledHeight()*.5f));
            }
            // The centre column stacks vs, point_title, points, shoot_title and shoots at 0.7,
            // 0.5, 0.43, 0.33 and 0.25 of the dialog height.
            if (vs!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    vs.setFontScale(1f);
                }else{
                    vs.setFontScale(2f);
                }
                vs.setAlignment(1);
                vs.setAcnhorPoint(new Vector2(0.5f,0.5f));
                vs.setX(dialog.getScaledWidth() *.5f);
                vs.setY(dialog.getScaledHeight()*.7f);
            }
            if (point_title!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    point_title.setFontScale(1f);
                }else{
                    point_title.setFontScale(2f);
                }
                point_title.setAlignment(1);
                point_title.setAcnhorPoint(new Vector2(0.5f,0.5f));
                point_title.setX(dialog.getScaledWidth() *.5f);
                point_title.setY(dialog.getScaledHeight()*.5f);
            }
            if (points!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    points.setFontScale(1f);
                }else{
                    points.setFontScale(2f);
                }
                points.setAlignment(1);
                points.setAcnhorPoint(new Vector2(0.5f,0.5f));
                points.setX(dialog.getScaledWidth() *.5f);
                points.setY(dialog.getScaledHeight()*.43f);
            }
            if (shoot_title!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    shoot_title.setFontScale(1f);
                }else{
                    shoot_title.setFontScale(2f);
                }
                shoot_title.setAlignment(1);
                shoot_title.setAcnhorPoint(new Vector2(0.5f,0.5f));
                shoot_title.setX(dialog.getScaledWidth() *.5f);
                shoot_title.setY(dialog.getScaledHeight()*.33f);
            }
            if (shoots!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    shoots.setFontScale(1f);
                }else{
                    shoots.setFontScale(2f);
                }
                shoots.setAlignment(1);
                shoots.setAcnhorPoint(new Vector2(0.5f,0.5f));
                shoots.setX(dialog.getScaledWidth() *.5f);
                shoots.setY(dialog.getScaledHeight()*.25f);
            }
            // index counts timeline slots. Slot k is centred at (0.11 + 0.11k) of the dialog
            // width, so slots 0 to 7 span 0.11 to 0.88.
            int index=0;
            if (shields!=null&& circles!=null&& lines!=null){
                for(int i=0;i<shields.length;i++){
                    if (shields[i]!=null){
                        if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                            // Past opponent shields use a quarter of the empty-shield scale (0.125
                            // against 0.5 in landscape).
                            shields[i].setScale(.125f);
                        }else{
                            shields[i].setScale(.25f);
                        }
                        shields[i].setAcnhorPoint(new Vector2(0.5f,0.5f));
                        shields[i].setX(dialog.getScaledWidth() *(.11f+index*.11f));
                        shields[i].setY(dialog.getScaledHeight()*.15f);
                    }
                    index++;
                }
            }
            if (glow!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    glow.setScale(.5f);
                }else{
                    glow.setScale(1f);
                }
                glow.setAcnhorPoint(new Vector2(0.5f,0.0f));
                // After the shield loop index equals completedRound, so index-1 is the current
                // opponent's slot, where the bottom-anchored glow and the adversary name go.
                // Example: currentStage 2 gives index 3 and x = 0.33 of the dialog width.
                glow.setX(dialog.getScaledWidth() *(.11f+(index-1)*.11f));
                glow.setY(dialog.getScaledHeight()*.08f);
            }
            if (adversary!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    adversary.setFontScale(1f);
                }else{
                    adversary.setFontScale(2f);
                }
                adversary.setAlignment(1);
                adversary.setAcnhorPoint(new Vector2(0.5f,0.5f));
                adversary.setX(dialog.getScaledWidth() *(.11f+(index-1)*.11f));
                adversary.setY(dialog.getScaledHeight()*.05f);
            }
            // Empty shields keep counting from index, so they fill slots completedRound through 6
            // on the same row as the filled shields.
            if (emptyShields!=null&& emptyLines!=null&& emptyCircles!=null){
                for(int i=0;i<emptyShields.length;i++){
                    if (emptyShields[i]!=null){
                        if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                            emptyShields[i].setScale(.5f);
                        }else{
                            emptyShields[i].setScale(1f);
                        }
                        emptyShields[i].setAcnhorPoint(new Vector2(0.5f,0.5f));
                        emptyShields[i].setX(dialog.getScaledWidth() *(.11f+index*.11f));
                        emptyShields[i].setY(dialog.getScaledHeight()*.15f);
                    }
                    index++;
                }
            }
            // Circles and lines restart at slot 0 on a lower row, at 0.08 of the dialog height.
            index=0;
            if ( circles!=null&& lines!=null){
                for(int i=0;i<circles.length;i++){
                    if (circles[i]!=null){
                        if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                            circles[i].setScale(.5f);
                        }else{
                            circles[i].setScale(1f);
                        }
                        circles[i].setAcnhorPoint(new Vector2(0.5f,0.5f));
                        circles[i].setX(dialog.getScaledWidth() *(.11f+index*.11f));
                        circles[i].setY(dialog.getScaledHeight()*.08f);
                    }
                    if (lines[i]!=null){
                        if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                            // Lines are anchored at their right edge on the slot centre, so each
                            // one extends left from its circle; the slot-0 line is drawn at half
                            // the scale of the others.
                            lines[i].setScale(i==0?.25f:.5f);
                        }else{
                            lines[i].setScale(i==0?.5f:1f);
                        }
                        lines[i].setAcnhorPoint(new Vector2(1f,0.5f));
                        lines[i].setX(dialog.getScaledWidth() *(.11f+index*.11f));
                        lines[i].setY(dialog.getScaledHeight()*.08f);
                    }
                    index++;
                }
            }
            // Empty circles and lines continue after the filled ones. When placeholders exist,
            // completedRound + (7 - completedRound + 1) leaves index at 8.
            if ( emptyCircles!=null&& emptyLines!=null){
                for(int i=0;i<emptyCircles.length;i++){
                    if (emptyCircles[i]!=null){
                        if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                            emptyCircles[i].setScale(.5f);
                        }else{
                            emptyCircles[i].setScale(1f);
                        }
                        emptyCircles[i].setAcnhorPoint(new Vector2(0.5f,0.5f));
                        emptyCircles[i].setX(dialog.getScaledWidth() *(.11f+index*.11f));
                        emptyCircles[i].setY(dialog.getScaledHeight()*.08f);
                    }
                    if (emptyLines[i]!=null){
                        if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                            emptyLines[i].setScale(.5f);
                        }else{
                            emptyLines[i].setScale(1f);
                        }
                        emptyLines[i].setAcnhorPoint(new Vector2(1f,0.5f));
                        emptyLines[i].setX(dialog.getScaledWidth() *(.11f+index*.11f));
                        emptyLines[i].setY(dialog.getScaledHeight()*.08f);
                    }
                    index++;
                }
            }
            if (cup!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    cup.setScale(.5f);
                }else{
                    cup.setScale(1f);
                }
                cup.setAcnhorPoint(new Vector2(0.5f,0.5f));
                // index-1 is the last circle slot. It is 7 whenever placeholders exist (x = 0.88),
                // which puts the cup on the shield row after the seventh shield. From stage 7 on
                // there are no placeholders, and the cup shares the last filled slot.
                cup.setX(dialog.getScaledWidth() *(.11f+(index-1)*.11f));
                cup.setY(dialog.getScaledHeight()*.15f);
            }
            if (icon!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    icon.setScale(.5f);
                }else{
                    icon.setScale(1f);
                }
                icon.setAcnhorPoint(new Vector2(0.5f,0.0f));
                icon.setX(currentScene.getStageWidth() *.5f);
                // Anchored at its bottom centre, the icon sits 5 scaled units above the dialog's
                // top edge (h plus half the scaled height).
                icon.setY(h+dialog.getScaledHeight()*.5f+5f*icon.getScaleY());
            }
            if (b_play!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    b_play.setScale(.5f);
                }else{
                    b_play.setScale(1f);
                }
                b_play.setAcnhorPoint(new Vector2(1f,1f));
                // Anchored top-right, the button's right edge lines up with the dialog's right
                // edge, 25 scaled units below the dialog's bottom.
                b_play.setX(currentScene.getStageWidth() *.5f+dialog.getScaledWidth()*.5f);
                b_play.setY(h-dialog.getScaledHeight()*.5f-25f*b_play.getScaleY());
            }
            if (b_exit!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    b_exit.setScale(.5f);
                }else{
                    b_exit.setScale(1f);
                }
                // This mirrors b_play: anchored top-left, with its left edge on the dialog's left
                // edge.
                b_exit.setAcnhorPoint(new Vector2(0f,1f));
                b_exit.setX(currentScene.getStageWidth() *.5f-dialog.getScaledWidth()*.5f);
                b_exit.setY(h-dialog.getScaledHeight()*.5f-25f*b_exit.getScaleY());
            }
            if (b_back!=null){
                if (currentScene.getStageWidth()>currentScene.getStageHeight()){
                    b_back.setScale(.5f);
                }else{
                    b_back.setScale(1f);
                }
                // Pinned to the stage's top-left corner, inset 20 scaled units on each axis.
                b_back.setAcnhorPoint(new Vector2(0f,1f));
                b_back.setX(20f*b_back.getScaleX());
                b_back.setY(currentScene.getStageHeight()-20f*b_back.getScaleY());
            }
        }
    }
    /**
     * Shot count per stage: 10, 9, 8 and 7 for stages 3 to 6. Group stages, stages beyond 6 and a
     * missing save keep the default of 12.
     */
    private String getRoundShoots(){
        String shoots = "12";
        if (save==null){
            return shoots;
        }
        if (save.currentStage==3){
            shoots = "10";
        }
        if (save.currentStage==4){
            shoots = "9";
        }
        if (save.currentStage==5){
            shoots = "8";
        }
        if (save.currentStage==6){
            shoots = "7";
        }
        return shoots;
    }
    /**
     * save.data holds one locale key per stage, and the index is clamped to the last entry, so
     * stages past the list repeat the final opponent. data must be non-empty and currentStage
     * non-negative, or the index is out of bounds.
     */
    private String getRoundAdvName(){
        if (save==null){
            return "Portogallo";
        }
        return LocaleManager.getInstance().getLocale(save.data[Math.min(save.currentStage, save.data.length-1)]);
    }
    /**
     * Atlas region names are "shield" followed by a team key; the player's key is save.id, and
     * opponents' keys come from save.data.
     */
    private String getMyTeam(){
        if (save==null){
            return "shieldPortogallo";
        }
        return "shield"+save.id;
    }
    private String getOpponentTeam(){
        if (save==null){
            return "shieldPortogallo";
        }
        return "shield"+save.data[Math.min(save.currentStage, save.data.length-1)];
    }
    /**
     * Timeline variant that takes an explicit slot and applies the same upper clamp to save.data.
     */
    private String getOpponentTeam(int index){
        if (save==null){
            return "shieldPortogallo";
        }
        return "shield"+save.data[Math.min(index, save.data.length-1)];
    }
    @Override
    public void activate(onStateChangeListener listener) {
        this.listener =listener;
        setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        if (icon!=null){
            icon.setVisible(visible);
        }
        if (dialog!=null){
            dialog.setVisible(visible);
        }
        if (b_back!=null){
            b_back.setVisible(visible);
        }
        if (b_exit!=null){
            b_exit.setVisible(visible);
        }
        if (b_play!=null){
            b_play.setVisible(visible);
        }
    }
    /**
     * A constant value that does not depend on the save.
     */
    private String getRoundPoints(){
        return "300";
    }
}
