/*
 * Runs the app lifecycle: the first startApp creates the game canvas, shows it and starts it as a
 * thread, later calls resume sound, pauseApp stops the player, and destroyApp opens an ad before
 * exiting.
 */
package SOCD2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.SoundManager;
import unnamed.SplashScreen;

public class MainMidlet extends MIDlet {
    public static MainMidlet midlet;
    private MainCanvas canvas;

    public MainMidlet() {
        midlet = this;
    }

    protected void startApp() {
        // A non-null canvas marks a resume, so the canvas and its thread are made only once.
        if (this.canvas == null) {
            this.canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        } else if (SoundManager.getInstance() != null) {
            SoundManager.getInstance().resumeSound();
        }
    }

    protected void pauseApp() {
        if (SoundManager.getInstance() != null) {
            SoundManager.getInstance().stopPlayer();
        }
    }

    public void destroyApp(boolean unconditional) {
        SplashScreen.openAd(this);
        notifyDestroyed();
    }
}
