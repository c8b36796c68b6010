/*
 * Builds ScoreRecord, EnemyManager and ObstacleManager directly and calls their methods, with no
 * key presses, plus one run of the final stage. A Recorder Graphics collects the text of each
 * drawString call, so the high-score table can be compared as a list of strings.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, run inside the emulator that the game starts. */
public class RulesTest {
    /**
     * Records each drawString text in call order. Other drawing calls keep the behaviour Graphics
     * gives them.
     */
    static final class Recorder extends Graphics {
        final Vector<String> strings = new Vector<String>();

        public void drawString(String text, int x, int y, int anchor) {
            strings.addElement(text);
        }
    }

    @BeforeClass
    public static void startTheEmulator() throws Exception {
        // Starts the MIDlet once for the whole class, so the managers, images and record stores
        // below are made inside the running emulator.
        Game.menu();
    }

    @Test
    public void highScoresListTheHighestFirstAndKeepNine() throws Exception {
        // as the result screens do: one score stored, then the table drawn
        ScoreRecord scores = new ScoreRecord("rules");
        Recorder g = null;
        // Twelve scores go in. The last table lists the ten highest, with 7 and 3 falling off, yet
        // the store ends with nine records.
        for (int score : new int[] {40, 7, 120, 55, 3, 99, 61, 18, 75, 33, 88, 12}) {
            scores.submit(score, "");
            g = new Recorder();
            scores.draw(g, 176, 220);
        }
        assertEquals("[HIGH SCORES, 1-) 120 p., 2-) 99 p., 3-) 88 p., 4-) 75 p., 5-) 61 p., 6-) 55 p., "
                + "7-) 40 p., 8-) 33 p., 9-) 18 p., 10-) 12 p.]", g.strings.toString());
        RecordStore store = Game.get(scores, "store");
        assertEquals(9, store.getNumRecords());
        // the table's enumerations leave no listener behind on the store
        assertTrue(((Vector<?>) Game.get(store, "recordListeners")).isEmpty());
        // a record too short for its score compares equal to any other
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(5);
        assertEquals(0, scores.compare(new byte[2], bytes.toByteArray()));
        // Four zero bytes read as score 0, which is below 5, and compare returns 1. The lower
        // score is placed after the higher, which gives the highest-first order of the table.
        assertEquals(1, scores.compare(new byte[4], bytes.toByteArray()));
    }

    @Test
    public void aSpriteLeavingTheScreenIsDroppedAndTheNextStillMoves() throws Exception {
        EnemyManager enemies = new EnemyManager(0, 0);
        Sprite gone = new Sprite(enemies.spriteFactory.getStarSprite());
        gone.setPosition(-170, 50);
        Sprite next = new Sprite(enemies.spriteFactory.getStarSprite());
        next.setPosition(100, 50);
        enemies.starSprites.addElement(gone);
        enemies.starSprites.addElement(next);
        // One update with width 176 moves each star 20 px left, so next goes from 100 to 80. gone,
        // starting at -170, is removed, and removing it does not make the loop skip next.
        enemies.update(176);
        assertEquals(1, enemies.starSprites.size());
        assertEquals(80, next.getX());
    }

    @Test
    public void scoreDigitsShowTheScoreOverTenSlotBySlot() throws Exception {
        EnemyManager enemies = new EnemyManager(0, 0);
        Recorder g = new Recorder();
        // 12340 over ten is 1234, which fills the five slots as 0,1,2,3,4 with a leading zero.
        enemies.drawScore(g, 12340);
        int[] frames = new int[5];
        for (int i = 0; i < 5; i++) {
            frames[i] = enemies.numberSprites[i].getFrame();
        }
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, frames);
        // 50 over ten is 5: slot 0 reads 0 and the last three slots read 0,0,5.
        enemies.drawScore(g, 50);
        for (int i = 0; i < 5; i++) {
            frames[i] = enemies.numberSprites[i].getFrame();
        }
        // up to 999 the thousands slot keeps its last digit
        assertArrayEquals(new int[] {0, 1, 0, 0, 5}, frames);
    }

    @Test
    public void aHitTurnsTheItemIntoThePuffWhichHurtsNoMore() throws Exception {
        ObstacleManager obstacles = new ObstacleManager(0);
        Sprite cat = new Sprite(obstacles.spriteFactory.getCatSprite());
        cat.setFrameSequence(new int[] {5});
        cat.setPosition(50, 50);
        // With the list empty nothing is hit, yet collidesWith resets the cat's one-frame sequence
        // to four frames.
        assertFalse(obstacles.collidesWith(cat));
        assertEquals(4, cat.getFrameSequenceLength());
        // items[3] at (60,55) overlaps the cat at (50,50). The hit adds 10 damage and swaps the
        // item for a new puff sprite at the same x.
        Sprite item = new Sprite(obstacles.items[3]);
        item.setPosition(60, 55);
        obstacles.obstacles.addElement(item);
        assertTrue(obstacles.collidesWith(cat));
        assertEquals(10, obstacles.damage);
        Sprite puff = (Sprite) obstacles.obstacles.elementAt(0);
        assertNotSame(item, puff);
        assertEquals(1, obstacles.obstacles.size());
        assertEquals(60, puff.getX());
        // Touching the puff still returns true but adds no damage.
        assertTrue(obstacles.collidesWith(cat));
        assertEquals(10, obstacles.damage);
        // Once the puff reaches frame 3, the next check removes it from the list.
        puff.setFrame(3);
        assertTrue(obstacles.collidesWith(cat));
        assertTrue(obstacles.obstacles.isEmpty());
    }

    @Test
    public void theFinalStageIgnoresDronesAndLosesAtNinety() throws Exception {
        // In the final stage a drone (lips sprite) that passes the cat until it leaves the screen
        // scores nothing. Damage 90 still leads to the lose screen (3).
        Game.menu();
        Game.fromCard(17);
        EnemyManager enemies = Game.get("enemies");
        Game.onCat(enemies.lipsSprites, enemies.spriteFactory.getLipsSprite());
        Sprite drone = (Sprite) enemies.lipsSprites.lastElement();
        Game.waitFor(() -> drone.getX() < -drone.getWidth());
        assertEquals(0, enemies.collectedScore);
        ObstacleManager obstacles = Game.get("obstacles");
        obstacles.damage = 90;
        Game.waitForState(3);
    }
}
