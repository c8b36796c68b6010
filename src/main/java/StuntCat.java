/*
 * MIDlet entry point that builds a single GameScreen on the first startApp, shows it full screen
 * and initializes it. destroyApp asks the platform to handle a fixed link, closes the music player
 * and nulls the screen's thread references that both loops test.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StuntCat extends MIDlet {
    public static GameScreen cnv;

    public void startApp() {
        if (cnv == null) {
            cnv = new GameScreen(true, this);
            Display.getDisplay(this).setCurrent(cnv);
            cnv.setFullScreenMode(true);
            cnv.initialize();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        String url = "http://games.example/?partner=PARTNER_ID";

        try {
            this.platformRequest(url);
        } catch (Exception e) {
        }

        if (cnv.musicPlayer != null) {
            cnv.musicPlayer.close();
        }

        cnv.musicStream = null;
        cnv.musicPlayer = null;
        cnv.paintThread = null;
        cnv.updateThread = null;
        cnv = null;
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
    }
}
