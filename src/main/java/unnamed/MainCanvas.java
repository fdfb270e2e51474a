/*
 * Drives the game's start through four values of state: 0 shows the splash and sound question, 1
 * loads twelve resources, 2 runs the menu and 3 shows a purchase prompt. Each frame updateGame
 * reads the pressed-key flags and moves between states, and renderGame draws the splash, menu or
 * prompt that matches; state 1 draws nothing. The menu cursor lives in selected. Purchase items
 * hand over to PurchasePrompt, and the canvas returns to the menu once PurchasePrompt.update
 * reports a nonzero result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The start: splash and sound question, then the sounds are loaded, then the menu.
public final class MainCanvas extends GameCanvas {
    /**
     * Menu labels in display order; indexes 0 to 5 are the cases of updateMenu, and index 3 is the
     * sound row that also shows on/off and volume.
     */
    private static final String[] ITEMS = {"故事模式", "新模式", "必杀连消", "声音", "更多游戏", "退出"};
    private int state;
    private int selected;

    public MainCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Keeps the size that renderGame and renderMenu lay out against.
     */
    protected void sizeChanged(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /**
     * Resets to the splash state with the cursor on the first item.
     */
    public void initGame() {
        this.state = 0;
        this.selected = 0;
    }

    public void updateGame() {
        switch (this.state) {
            case 0:
                if (isPressed(32)) {
                    SplashScreen.pressYes();
                }
                if (isPressed(64)) {
                    SplashScreen.pressNo();
                }
                // SplashScreen.update reports the answer: 1 and 2 set music on or off, and 3 means
                // the splash is done.
                switch (SplashScreen.update()) {
                    case 1:
                        SoundManager.getInstance().setMusicEnabled(true);
                        break;
                    case 2:
                        SoundManager.getInstance().setMusicEnabled(false);
                        break;
                    case 3:
                        // Queues resource ids 0 to 11; state 1 then drives them through advance
                        // until it returns 1.
                        for (int i = 0; i < 12; i++) {
                            ResourceLoader.getInstance().requestLoad(i);
                        }
                        this.state = 1;
                        break;
                }
                break;
            case 1:
                if (ResourceLoader.getInstance().advance() == 1) {
                    // Slot 0 is started with repeat on; SoundTest checks that this player repeats.
                    SoundManager.getInstance().playSound(0, true);
                    showMenu();
                }
                break;
            case 2:
                updateMenu();
                break;
            case 3:
                if (isPressed(16 | 32)) {
                    PurchasePrompt.requestOk();
                }
                if (isPressed(64)) {
                    PurchasePrompt.requestCancel();
                }
                if (isPressed(1)) {
                    PurchasePrompt.requestScrollUp();
                }
                if (isPressed(4)) {
                    PurchasePrompt.requestScrollDown();
                }
                // Any nonzero result from the prompt, bought or backed out, returns to the menu.
                if (PurchasePrompt.update() != 0) {
                    showMenu();
                }
                break;
        }
    }

    private void showMenu() {
        this.state = 2;
        setMessages("确定", "退出");
    }

    /**
     * step picks the prompt's item, and the soft-key labels change to OK and back.
     */
    private void showPrompt(int step) {
        PurchasePrompt.setStep(step);
        this.state = 3;
        setMessages("确定", "返回");
    }

    private void updateMenu() {
        SoundManager sound = SoundManager.getInstance();
        if (isPressed(1) || isPressed(4)) {
            // One key steps back by adding length minus one, so the value wraps without going
            // negative: from 0 it gives (0 + 5) % 6 = 5, and from 5 the other key gives (5 + 1) %
            // 6 = 0.
            this.selected = (this.selected + (isPressed(1) ? ITEMS.length - 1 : 1)) % ITEMS.length;
            // Plays the effect in slot 1 on each cursor move; EffectsTest shows it plays even with
            // music off.
            sound.activateSlot(1, false);
        } else if (this.selected == 3 && (isPressed(2) || isPressed(8))) {
            // Only on the sound row, the side keys change the volume by 10 and clamp it to 0 to
            // 100, so a volume of 100 stays at 100.
            sound.setVolume(Math.max(0, Math.min(100, SoundManager.getVolume() + (isPressed(2) ? -10 : 10))));
        } else if (isPressed(64)) {
            requestExit();
        } else if (isPressed(16 | 32)) {
            switch (this.selected) {
                case 0:
                    // Once story mode is unlocked, choosing it leaves the menu as it is, as
                    // PurchaseTest checks.
                    if (!PurchasePrompt.isUnlocked()) {
                        PurchasePrompt.setPhase(2);
                        showPrompt(0);
                    }
                    break;
                case 1:
                case 2:
                    // New mode and the combo mode open the prompt with their own index as the
                    // step; PurchasePrompt decides whether an item already bought needs one.
                    showPrompt(this.selected);
                    break;
                case 3:
                    // Toggles music and then starts or stops slot 0 to match the new setting.
                    sound.setMusicEnabled(!sound.isMusicEnabled());
                    if (sound.isMusicEnabled()) {
                        sound.playSound(0, true);
                    } else {
                        sound.stopSound();
                    }
                    break;
                case 4:
                    // Asks SplashScreen for the ad before exiting; MoreGamesTest sees the device
                    // asked to open the portal.
                    SplashScreen.requestAd();
                    requestExit();
                    break;
                case 5:
                    requestExit();
                    break;
            }
        }
    }

    public void renderGame(Graphics graphics) {
        switch (this.state) {
            case 0:
                SplashScreen.paint(graphics, this.screenWidth, this.screenHeight);
                break;
            case 2:
                renderMenu(graphics);
                break;
            case 3:
                PurchasePrompt.paint(graphics, 0, 0, this.screenWidth, this.screenHeight);
                break;
        }
    }

    // Menu coordinates are in the 4/3 space that ScaledRenderer draws at 3/4.
    private void renderMenu(Graphics graphics) {
        // Scales the screen to 4/3 so that drawing at 3/4 fills it; a 220-pixel height becomes 880
        // / 3 = 293.
        int width = (this.screenWidth << 2) / 3;
        int rowHeight = (ScaledRenderer.getInstance().getFont().getHeight() << 2) / 3 + 8;
        // Centres the rows vertically: with a 12-pixel font, rowHeight is 16 + 8 = 24, and top is
        // (293 - 6 * 24) / 2 = 74.
        int top = ((this.screenHeight << 2) / 3 - ITEMS.length * rowHeight) / 2;
        graphics.setFont(ScaledRenderer.getInstance().getFont());
        graphics.setColor(22708);
        // Draws the highlight bar under the selected row before the text, so the white labels stay
        // on top.
        ScaledRenderer.fillScaledRect(graphics, 0, top + this.selected * rowHeight, width, rowHeight);
        graphics.setColor(16777215);
        for (int i = 0; i < ITEMS.length; i++) {
            String label = ITEMS[i];
            if (i == 3) {
                // The sound row adds an on or off word and the current volume to its label.
                label = label + (SoundManager.getInstance().isMusicEnabled() ? " 开 " : " 关 ") + SoundManager.getVolume();
            }
            ScaledRenderer.drawScaledString(graphics, label, width >> 1, top + i * rowHeight + 4, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
