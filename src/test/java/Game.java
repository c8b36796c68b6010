import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the StuntCat MIDlet in MicroEmulator's headless mode, one per JVM, presses keys as a player
 * does and reads the running GameScreen back.
 */
final class Game {
    static final List<String> messages = new Vector<String>();
    static GameScreen screen;
    static int firstState = -1;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameScreen start() throws Exception {
        if (screen == null) {
            Message.addListener((level, title, text, error) -> messages.add(text));
            Headless.main(new String[] {"--appclassloader", "system", "StuntCat"});
            waitFor(() -> StuntCat.cnv != null && get("enemies") != null);
            screen = StuntCat.cnv;
            firstState = get("state");
        }
        return screen;
    }

    /** Starts the MIDlet and brings it to the main menu with the cursor on the first item. */
    static GameScreen menu() throws Exception {
        start();
        if ((Integer) get("state") != 1) {
            press(Canvas.GAME_B);
        }
        waitForState(1);
        set("menuIndex", 0);
        return screen;
    }

    /** From the main menu, FIRE on the given item, then waits for the state it leads to. */
    static void choose(int item, int state) throws Exception {
        menu();
        set("menuIndex", item);
        press(Canvas.FIRE);
        waitForState(state);
    }

    /** Play, then FIRE on the level-1 card, so stage 1 runs. */
    static void play() throws Exception {
        choose(0, 7);
        fromCard(7);
    }

    /** FIRE on the given level card, then waits past the first ticks of its stage, which empty its lists. */
    static void fromCard(int card) throws Exception {
        set("state", card);
        press(Canvas.FIRE);
        waitForState(card + 1);
        waitFor(() -> (Integer) get("stateTimer") > 10);
    }

    static void waitFor(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; state " + (screen == null ? "-" : get("state")));
            }
            Thread.sleep(5);
        }
    }

    static void waitForState(int state) throws Exception {
        waitFor(() -> (Integer) get("state") == state);
    }

    /** The colour that the phone's display shows at x, y, painted as the emulator paints it. */
    static int pixel(int x, int y) {
        Image shown = Image.createImage(176, 220);
        MIDletBridge.getMIDletAccess().getDisplayAccess().paint(shown.getGraphics());
        int[] rgb = new int[1];
        shown.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void keyDown(int action) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(screen.getKeyCode(action));
    }

    static void keyUp(int action) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(screen.getKeyCode(action));
    }

    /** Presses and releases a key after a poll with no key held, then waits for a poll of it. */
    static void press(int action) throws Exception {
        waitFor(() -> get("keyReleased"));
        keyDown(action);
        waitFor(() -> !(Boolean) get("keyReleased"));
        keyUp(action);
        waitFor(() -> get("keyReleased"));
    }

    /** Puts a copy of the sheet into the list just right of the cat, where the next move brings it onto the cat. */
    static void onCat(Vector<Object> list, Sprite sheet) throws Exception {
        Sprite cat = get("catSprite");
        Sprite sprite = new Sprite(sheet);
        sprite.setPosition(cat.getX() + cat.getWidth(), cat.getY());
        list.addElement(sprite);
    }

    static <T> T get(String name) throws Exception {
        return get(StuntCat.cnv == null ? screen : StuntCat.cnv, name);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static void set(String name, Object value) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(screen, value);
    }
}
