/*
 * Checks that FIRE on the last menu item, index 4, ends the MIDlet and hands the partner web
 * address to the platform.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
    @Test
    public void menuExitEndsTheMidletAndHandsOverThePartnerUrl() throws Exception {
        Game.menu();
        Game.set("menuIndex", 4);
        Game.keyDown(Canvas.FIRE);
        Game.waitFor(() -> StuntCat.cnv == null);
        Game.waitFor(() -> Game.messages.toString().contains("http://games.example/?partner=PARTNER_ID"));
    }
}
