/*
 * Turns the music on from the sound screen (state 19), keeps that player, goes back to the menu,
 * and checks that GAME_A there ends the MIDlet and leaves the player closed.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class GameAExitTest {
    @Test
    public void gameAEndsTheMidletAndClosesThePlayer() throws Exception {
        Game.choose(1, 19);
        Game.press(Canvas.FIRE);
        Player player = Game.get("musicPlayer");
        Game.press(Canvas.FIRE);
        Game.waitForState(1);
        Game.keyDown(Canvas.GAME_A);
        Game.waitFor(() -> StuntCat.cnv == null);
        assertEquals(Player.CLOSED, player.getState());
    }
}
