/*
 * Builds a help dialog from atlas sprites. It holds a localised title, a wrapped, scrollable
 * message with its version placeholder filled in, and a continue button, with a help icon placed
 * above the dialog. Every part is added to the given scene hidden. setUiPos lays the parts out for
 * the current stage size, activate stores the listener and shows them, and setVisible toggles
 * visibility and touch handling together.
 */
package com.talritia.penalty2020.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.LabelGF;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.LocaleManager;
import com.talritia.penalty2020.controllers.HudController;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.Utils;

/**
 * A help dialog whose continue button reports STATE_PLAY on the first run and STATE_PAUSE
 * afterwards.
 */
public class FirstTimeHelpUI extends UIBase {

    private Sprite2dGF dialog;
    private ScrollPane scrollPane;
    private Sprite2dGF icon;
    private Sprite2dGF positiveButton;
    private LabelGF title;
    private LabelGF msg;

    private Scene currentScene;

    private boolean isFirstTime = false;

    public FirstTimeHelpUI(Scene currentScene, boolean isFirstTime) {
        this.currentScene = currentScene;
        this.isFirstTime = isFirstTime;
        prepareUi();
    }

    private void prepareUi() {
        // Without a scene nothing is built and every component field stays null, so setVisible has
        // nothing to change.
        if (currentScene == null) return;

        TextureAtlas buttonsIconsMenuAtlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
        dialog = Sprite2dGF.create(AssetLoader.getInstance().getAtlas("atlas/hud_flags_timeline.txt"), "helpMenu");
        // Title, message, pane and button exist only when the dialog sprite was created; each is
        // null-checked again in setUiPos.
        if (dialog != null) {
            dialog.setVisible(false);
            currentScene.addActor(dialog);

            title = LabelGF.create(getTitle("help_title"), Utils.getInstance().getFont(32), Color.WHITE);
            dialog.addChild(title);

            // The **VER** placeholder in the localised text is replaced with a fixed version
            // string before the label is built.
            msg = LabelGF.create(getMessage("help_msg").replace("**VER**", "1.0.2"), Utils.getInstance().getFont(28), Color.WHITE);
            // The label sits inside a ScrollPane, and the pane, not the label, becomes the
            // dialog's child, so long text can scroll within the dialog.
            scrollPane = new ScrollPane(msg);
            dialog.addChild(scrollPane);

            positiveButton = Sprite2dGF.create(buttonsIconsMenuAtlas, "button_continue");

            if (positiveButton != null) {
                if (dialog != null) {
                    dialog.addChild(positiveButton);
                    positiveButton.setOnClickListener(new ClickListener() {

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y,
                                                 int pointer, int button) {
                            // With no listener yet the tap is still consumed but changes nothing;
                            // isFirstTime is fixed at construction, so each tap reports the same
                            // state.
                            if (listener != null)
                                listener.onStateChange(!isFirstTime ? HudController.STATE_PAUSE : HudController.STATE_PLAY);
                            // Marks the event handled, and returning true claims the touch so
                            // later events for this pointer go to this listener.
                            event.handle();
                            return true;
                        }

                    });
                }
            }
        }

        // The icon is built even when the dialog is missing, and it is a scene child, so its
        // position is in stage coordinates.
        icon = Sprite2dGF.create(buttonsIconsMenuAtlas, "icon_help");

        if (icon != null) {
            currentScene.addActor(icon);
            // The icon starts hidden with the dialog.
            icon.setVisible(false);
        }
    }

    @Override
    public void setUiPos() {
        // Half the stage height is the dialog's vertical centre and the base from which the icon
        // is lifted.
        float cachedHalf = currentScene.getStageHeight()
                * 0.5f;

        if (dialog != null) {
            // Wider-than-tall stages halve the dialog, e.g. 1920x1080 gives 0.5, while portrait or
            // square stays at 1.0; every scale below uses the same test.
            if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                dialog.setScale(0.5f);
            } else {
                dialog.setScale(1.0f);
            }
            dialog.setAcnhorPoint(new Vector2(0.5f, 0.5f));

            dialog.setX(currentScene.getStageWidth()
                    * 0.5f);
            dialog.setY(cachedHalf);

            if (title != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    // Text scale runs opposite to the dialog's: 1 in landscape, 2 in portrait,
                    // where the dialog is drawn at full size.
                    title.setFontScale(1.0f);
                } else {
                    title.setFontScale(2.0f);
                }
                title.setAlignment(Align.center);

                title.setAcnhorPoint(new Vector2(0.5f, 0.5f));
                // Dialog-relative coordinates: with scaled width 800, scaled height 400 and scale
                // 0.5, the title centre lands at x = 400, y = 400 - 50 = 350.
                title.setX(dialog.getScaledWidth()
                        * 0.5f);
                title.setY(dialog.getScaledHeight()
                        - (dialog.getScaleY() * 100));
            }

            if (msg != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    msg.setFontScale(1.0f);
                } else {
                    msg.setFontScale(2.0f);
                }
                msg.setAlignment(Align.center);

                // The message area is 80% of the dialog's scaled size each way, e.g. a scaled
                // width of 600 gives 480.
                float width = dialog.getScaledWidth() * 0.8f;
                float height = dialog.getScaledHeight() * 0.8f;

                // Giving the label a width before wrap is enabled sets the line length the text
                // breaks at.
                msg.setWidth(width);

                dialog.setTouchable(Touchable.enabled);
                msg.setTouchable(Touchable.enabled);
                msg.setWrap(true);

                // Unlike the title, the pane's bounds add the dialog's own x and y to an inset of
                // 10% from the left and 5% from the bottom; layout then refits the pane's content
                // to those bounds.
                scrollPane.setBounds(dialog.getX() + dialog.getScaledWidth() * 0.1f, dialog.getY() + dialog.getScaledHeight() * 0.05f, width, height);
                scrollPane.layout();
                scrollPane.setTouchable(Touchable.enabled);
            }

            if (positiveButton != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    positiveButton.setScale(0.5f);
                } else {
                    positiveButton.setScale(1.0f);
                }
                // Anchored at its bottom-right corner, the button sits 20 scaled units in from the
                // dialog's right edge and 150 scaled units below its bottom, e.g. y = -75 at scale
                // 0.5.
                positiveButton.setAcnhorPoint(new Vector2(1f, 0f));
                positiveButton.setX(dialog.getScaledWidth()
                        - (positiveButton.getScaleX() * 20f));
                positiveButton.setY(-150.0f * positiveButton.getScaleY());
            }

            if (icon != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    icon.setScale(0.5f);
                } else {
                    icon.setScale(1.0f);
                }

                // Anchored at its bottom centre above the dialog's top edge plus a scaled gap of
                // 5: stage height 1080, scaled dialog height 400, scale 0.5 gives y = 540 + 200 +
                // 2.5 = 742.5.
                icon.setAcnhorPoint(new Vector2(0.5f, 0.0f));
                icon.setX(currentScene.getStageWidth() * 0.5f);
                icon.setY(cachedHalf
                        + (dialog.getScaledHeight() * 0.5f)
                        + (icon.getScaleY() * 5f));
            }
        }
    }

    /**
     * getTitle and getMessage look up the same localised string for a key; only their names
     * differ.
     */
    private String getTitle(String tag) {
        return LocaleManager.getInstance().getLocale(tag);
    }

    private String getMessage(String tag) {
        return LocaleManager.getInstance().getLocale(tag);
    }

    @Override
    public void setVisible(boolean state) {
        if (icon != null)
            icon.setVisible(state);

        if (dialog != null) {
            dialog.setTouchable(state ? Touchable.enabled : Touchable.disabled);
            dialog.setVisible(state);
        }

        if (msg != null) {
            msg.setTouchable(state ? Touchable.enabled : Touchable.disabled);
            msg.setVisible(state);
        }

        if (scrollPane != null) {
            scrollPane.setTouchable(state ? Touchable.enabled : Touchable.disabled);
            scrollPane.setVisible(state);
        }
    }

    @Override
    public void activate(onStateChangeListener stateListener) {
        this.listener = stateListener;
        setVisible(true);
    }
}
