import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenMenu() throws Exception {
        Game.start();
        assertEquals(0, Game.firstState);
        // the placeholder colours of the splash picture, then of the menu's background
        Game.waitFor(() -> Game.pixel(88, 110) == 0xc87800);
        Game.waitForState(1);
        Game.waitFor(() -> Game.pixel(88, 20) == 0x14285a);
        assertEquals(0, (int) Game.get("menuIndex"));
    }
}
