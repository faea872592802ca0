/*
 * Builds the menu's help screen: a hidden dialog sprite holding a localised title and a wrapped,
 * scrollable message, a help icon above it, and a back button in the stage's top-left corner. The
 * icon and button are scene children, while the title and scroll pane belong to the dialog.
 * setUiPos sizes and places everything for the current stage, activate stores the state listener
 * and shows everything, and setVisible shows or hides all parts together.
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
import com.talritia.penalty2020.controllers.MenuController;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.Utils;

/**
 * The help screen. Its back button always reports STATE_MAIN.
 */
public class HelpUI extends UIBase {

    private Sprite2dGF dialog;
    private ScrollPane scrollPane;
    private Sprite2dGF icon;
    private Sprite2dGF b_back;
    private LabelGF title;
    private LabelGF msg;

    private Scene currentScene;

    public HelpUI(Scene currentScene) {
        this.currentScene = currentScene;
        prepareUi();
    }

    private void prepareUi() {
        // Without a scene no part is built, so later visibility calls find only null fields.
        if (currentScene == null) return;

        TextureAtlas buttonsIconsMenuAtlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
        dialog = Sprite2dGF.create(AssetLoader.getInstance().getAtlas("atlas/hud_flags_timeline.txt"), "helpMenu");
        // Title, message and pane are created only along with the dialog sprite.
        if (dialog != null) {
            dialog.setVisible(false);
            currentScene.addActor(dialog);

            title = LabelGF.create(getTitle("help_title"), Utils.getInstance().getFont(32), Color.WHITE);
            dialog.addChild(title);

            // The message text comes from the same locale lookup as the title, with **VER**
            // replaced by a fixed version string.
            msg = LabelGF.create(getTitle("help_msg").replace("**VER**", "1.0.2"), Utils.getInstance().getFont(28), Color.WHITE);
            scrollPane = new ScrollPane(msg);
            dialog.addChild(scrollPane);
        }

        // Icon and back button are built even when the dialog is missing, but they are laid out
        // only inside the dialog branch of setUiPos.
        icon = Sprite2dGF.create(buttonsIconsMenuAtlas, "icon_help");

        if (icon != null) {
            currentScene.addActor(icon);
            icon.setVisible(false);
        }

        b_back = Sprite2dGF.create(buttonsIconsMenuAtlas, "button_back");
        if (b_back != null) {
            b_back.setVisible(false);
            b_back.setOnClickListener(new ClickListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y,
                                         int pointer, int button) {
                    // With no listener yet the tap is consumed without a state change.
                    if (listener != null)
                        listener.onStateChange(MenuController.STATE_MAIN);

                    // Marks the event handled, and returning true claims the touch so later events
                    // for this pointer reach this listener.
                    event.handle();
                    return true;
                }

            });

            currentScene.addActor(b_back);
        }
    }

    @Override
    public void setUiPos() {
        float cachedHalf = currentScene.getStageHeight()
                * 0.5f;

        if (dialog != null) {
            // Landscape stages halve every part and portrait or square keep scale 1, e.g.
            // 1920x1080 gives 0.5.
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
                    title.setFontScale(1.0f);
                } else {
                    title.setFontScale(2.0f);
                }
                title.setAlignment(Align.center);

                // Placed in dialog coordinates: scaled width 800, scaled height 400 and scale 0.5
                // put the title centre at x = 400, y = 350.
                title.setAcnhorPoint(new Vector2(0.5f, 0.5f));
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

                // The message area covers 80% of the dialog's scaled size, e.g. a scaled height of
                // 500 gives 400.
                float width = dialog.getScaledWidth() * 0.8f;
                float height = dialog.getScaledHeight() * 0.8f;

                msg.setWidth(width);

                dialog.setTouchable(Touchable.enabled);
                msg.setTouchable(Touchable.enabled);
                msg.setWrap(true);

                // The pane is offset by the dialog's own x and y plus a 10% left and 5% bottom
                // inset, and layout refits its content to the new bounds.
                scrollPane.setBounds(dialog.getX() + dialog.getScaledWidth() * 0.1f, dialog.getY() + dialog.getScaledHeight() * 0.05f, width, height);
                scrollPane.layout();
                scrollPane.setTouchable(Touchable.enabled);
            }

            if (icon != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    icon.setScale(0.5f);
                } else {
                    icon.setScale(1.0f);
                }

                // Anchored at its bottom centre, just above the dialog's top edge plus a scaled
                // gap of 5 units.
                icon.setAcnhorPoint(new Vector2(0.5f, 0.0f));
                icon.setX(currentScene.getStageWidth() * 0.5f);
                icon.setY(cachedHalf
                        + (dialog.getScaledHeight() * 0.5f)
                        + (icon.getScaleY() * 5f));
            }

            if (b_back != null) {
                if (currentScene.getStageWidth() > currentScene.getStageHeight()) {
                    b_back.setScale(0.5f);
                } else {
                    b_back.setScale(1.0f);
                }
                // Anchored at its top-left corner, the button sits 20 scaled units in from the
                // stage's left and top, e.g. x = 10, y = 1070 on a 1080-high landscape stage.
                b_back.setAcnhorPoint(new Vector2(0.0f, 1.0f));
                b_back.setX(20.0f * b_back.getScaleX());
                b_back.setY(currentScene.getStageHeight()
                        - (b_back.getScaleY() * 20.0f));
            }
        }
    }

    private String getTitle(String tag) {
        return LocaleManager.getInstance().getLocale(tag);
    }

    private String getMessage(String tag) {
        return LocaleManager.getInstance().getLocale(tag);
    }

    /**
     * Touch handling follows visibility for the dialog, message and pane; icon and back button
     * only change visibility.
     */
    @Override
    public void setVisible(boolean state) {
        if (icon != null)
            icon.setVisible(state);

        if (dialog != null) {
            dialog.setTouchable(state ? Touchable.enabled : Touchable.disabled);
            dialog.setVisible(state);
        }

        if (b_back != null)
            b_back.setVisible(state);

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
