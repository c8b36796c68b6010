/*
 * Drives the main menu and its sub-screens with real key presses. The five-item cursor wraps at
 * both ends. The sound screen (state 19) starts, restarts and stops the music player. The credits
 * screen (state 21) scrolls. The website item keeps the menu (state 1) while handing a web address
 * to the platform.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

public class MenuTest {
    @Test
    public void upAndDownWrapOverTheFiveItems() throws Exception {
        Game.menu();
        Game.press(Canvas.UP);
        // UP from item 0 wraps to item 4, and DOWN from 4 wraps back to 0.
        assertEquals(4, (int) Game.get("menuIndex"));
        Game.press(Canvas.DOWN);
        assertEquals(0, (int) Game.get("menuIndex"));
        Game.press(Canvas.DOWN);
        assertEquals(1, (int) Game.get("menuIndex"));
    }

    @Test
    public void soundOnPlaysOffStopsBackReturns() throws Exception {
        // The first FIRE on the sound screen picks On at cursor 0, and afterwards the cursor rests
        // on item 2, Back.
        Game.choose(1, 19);
        Game.press(Canvas.FIRE);
        Player player = Game.get("musicPlayer");
        assertEquals(Player.STARTED, player.getState());
        assertTrue(((Sequencer) Game.get(player, "sequencer")).isRunning());
        assertEquals(2, (int) Game.get("menuIndex"));
        // a stopped player is started again
        player.stop();
        // Stopping the player from outside is undone by the game itself, and waitFor allows up to
        // 20 seconds for that.
        Game.waitFor(() -> player.getState() == Player.STARTED);
        // On again closes the first player and plays a new one
        Game.press(Canvas.UP);
        Game.press(Canvas.UP);
        // From Back, two UPs reach On again.
        Game.press(Canvas.FIRE);
        assertEquals(Player.CLOSED, player.getState());
        Player second = Game.get("musicPlayer");
        assertEquals(Player.STARTED, second.getState());
        Game.press(Canvas.UP);
        Game.press(Canvas.FIRE);
        // Off, one UP above Back, drops the player reference and stops its sequencer. The cursor
        // then sits on Back, so the next FIRE returns to the menu.
        assertNull(Game.get("musicPlayer"));
        assertFalse(((Sequencer) Game.get(second, "sequencer")).isRunning());
        Game.press(Canvas.FIRE);
        Game.waitForState(1);
    }

    @Test
    public void creditsScrollAndBackReenablesSound() throws Exception {
        Game.choose(3, 21);
        int top = Game.get("creditsY");
        // creditsY shrinks as the text scrolls up, so a drop of more than 8 shows movement.
        Game.waitFor(() -> (Integer) Game.get("creditsY") < top - 8);
        // Sound is turned off by hand so the check after Back proves that leaving the credits
        // switches it on again.
        Game.set("musicEnabled", false);
        Game.press(Canvas.FIRE);
        Game.waitForState(1);
        assertTrue(Game.get("musicEnabled"));
    }

    @Test
    public void websiteItemHandsTheUrlToThePlatform() throws Exception {
        // Choosing item 2 leaves the state at the menu, and the address shows up through the
        // emulator's message listener.
        Game.choose(2, 1);
        Game.waitFor(() -> Game.messages.toString().contains("http://studio.example/?partner=PARTNER_ID"));
    }
}
