/*
 * Plays stage 1 and the final stage with real key presses and checks scoring, damage, winning,
 * losing, the bonus round, pausing, the score store and GAME_B. Game.onCat drops a sprite just
 * right of the cat so the next move brings it onto the cat. Scores and damage are changed by
 * reflection, so each ending is reached in a few ticks. States used: 1 is the menu, 7 and 9 are
 * the stage-1 and stage-2 cards, 8 is stage 1, 3 is the lose screen, 4 is the win screen, and 5
 * and 6 are the bonus offer and round.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayTest {
    @Test
    public void playShowsTheCardThenStageOneWhereUpAndDownMoveTheCat() throws Exception {
        Game.choose(0, 7);
        Game.fromCard(7);
        // catY falls on UP and rises on DOWN, as in screen coordinates.
        int y = Game.get("catY");
        Game.press(Canvas.UP);
        int up = Game.get("catY");
        assertTrue(up < y);
        Game.press(Canvas.DOWN);
        assertTrue((Integer) Game.get("catY") > up);
    }

    @Test
    public void coinsScoreAndTheTargetLeadsToTheStageTwoCard() throws Exception {
        Game.play();
        EnemyManager enemies = Game.get("enemies");
        // Each star that reaches the cat adds 10 to collectedScore.
        Game.onCat(enemies.starSprites, enemies.spriteFactory.getStarSprite());
        Game.waitFor(() -> enemies.collectedScore == 10);
        ObstacleManager obstacles = Game.get("obstacles");
        // Any damage above zero sends a cleared stage straight to the next card rather than to the
        // bonus offer tested below.
        obstacles.damage = 10;
        // 190 plus one more star gives 200, which ends stage 1.
        enemies.collectedScore = 190;
        Game.onCat(enemies.starSprites, enemies.spriteFactory.getStarSprite());
        Game.waitForState(9);
    }

    @Test
    public void obstaclesAndHazardsHurtAndNinetyLoses() throws Exception {
        Game.play();
        ObstacleManager obstacles = Game.get("obstacles");
        // A regular obstacle (items[0]) and a hazard (extraSprites[0]) each add 10 damage.
        Game.onCat(obstacles.obstacles, obstacles.items[0]);
        Game.waitFor(() -> obstacles.damage == 10);
        Game.onCat(obstacles.hazards, obstacles.extraSprites[0]);
        Game.waitFor(() -> obstacles.damage == 20);
        // From 80, one more hit brings damage to 90, which loses and opens state 3.
        obstacles.damage = 80;
        Game.onCat(obstacles.obstacles, obstacles.items[5]);
        Game.waitForState(3);
    }

    @Test
    public void birdsClearTheObstaclesAndDronesAndWalkersScore() throws Exception {
        Game.play();
        EnemyManager enemies = Game.get("enemies");
        ObstacleManager obstacles = Game.get("obstacles");
        // spawn fills the obstacle list, so the crow's effect on it can be seen.
        obstacles.spawn(500, 0, 0, 6, new Random());
        // A crow reaching the cat empties the whole obstacle list.
        Game.onCat(enemies.crowSprites, enemies.spriteFactory.getCrowSprite());
        Game.waitFor(() -> obstacles.obstacles.isEmpty());
        // Lips and boob sprites each score 10, just as a star does.
        Game.onCat(enemies.lipsSprites, enemies.spriteFactory.getLipsSprite());
        Game.waitFor(() -> enemies.collectedScore == 10);
        Game.onCat(enemies.boobSprites, enemies.spriteFactory.getBoobSprite());
        Game.waitFor(() -> enemies.collectedScore == 20);
    }

    @Test
    public void aStageClearedUnhurtOpensTheBonusRoundThenTheNextCard() throws Exception {
        Game.play();
        EnemyManager enemies = Game.get("enemies");
        // Damage is still 0 here, so reaching 200 opens the bonus offer (5) instead of the card.
        // FIRE then enters the round (6).
        enemies.collectedScore = 190;
        Game.onCat(enemies.starSprites, enemies.spriteFactory.getStarSprite());
        Game.waitForState(5);
        Game.press(Canvas.FIRE);
        Game.waitForState(6);
        Game.onCat(enemies.starSprites, enemies.spriteFactory.getStarSprite());
        // Inside the round a star adds to bonusScore, which is kept apart from collectedScore.
        Game.waitFor(() -> enemies.bonusScore == 10);
        // With timeRemaining set to 20 the round ends, and the stage-2 card (9) follows.
        Game.set("timeRemaining", 20);
        Game.waitForState(9);
    }

    @Test
    public void theLoseScreenStoresTheScoreOnceAndListsTheTable() throws Exception {
        Game.play();
        EnemyManager enemies = Game.get("enemies");
        ObstacleManager obstacles = Game.get("obstacles");
        // The store is read from ScoreRecord's private field, so its record count can be compared
        // before and after.
        RecordStore store = Game.get(Game.get("scoreRecord"), "store");
        int records = store.getNumRecords();
        enemies.collectedScore = 150;
        // Damage 90 loses with no collision needed. The lose screen shows the result and then
        // returns to the menu.
        obstacles.damage = 90;
        Game.waitForState(3);
        Game.waitFor(() -> Game.get("resultShown"));
        Game.waitForState(1);
        assertEquals(records + 1, store.getNumRecords());
        // Exactly one record is added, read here as the newest ID, one below getNextRecordID. It
        // holds the score over ten as a big-endian int: 150 becomes 15.
        assertEquals(15, new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1))).readInt());
    }

    @Test
    public void theFinalStageWinsToTheWinScreenWhichStoresTheScore() throws Exception {
        Game.menu();
        // Forcing state 17 and pressing FIRE starts the final stage (18) without playing the
        // stages before it.
        Game.fromCard(17);
        RecordStore store = Game.get(Game.get("scoreRecord"), "store");
        int records = store.getNumRecords();
        EnemyManager enemies = Game.get("enemies");
        // 2190 plus one star reaches 2200, which wins: win screen 4, then the menu, with one
        // record stored.
        enemies.collectedScore = 2190;
        Game.onCat(enemies.starSprites, enemies.spriteFactory.getStarSprite());
        Game.waitForState(4);
        Game.waitForState(1);
        assertEquals(records + 1, store.getNumRecords());
    }

    @Test
    public void leftPausesAndResumes() throws Exception {
        Game.play();
        // LEFT toggles pause. While paused, neither stateTimer nor the ground layer's x moves
        // during 300 ms.
        Game.press(Canvas.LEFT);
        assertTrue(Game.get("paused"));
        int timer = Game.get("stateTimer");
        int ground = ((TiledLayer) Game.get("groundLayer")).getX();
        Thread.sleep(300);
        assertEquals(timer, (int) Game.get("stateTimer"));
        // nor does the ground scroll on
        assertEquals(ground, ((TiledLayer) Game.get("groundLayer")).getX());
        Game.press(Canvas.LEFT);
        // A second LEFT resumes play, and the timer advances again.
        Game.waitFor(() -> (Integer) Game.get("stateTimer") > timer);
    }

    @Test
    public void gameBReturnsToTheMenuWithTheScoreCleared() throws Exception {
        Game.play();
        EnemyManager enemies = Game.get("enemies");
        // GAME_B during play returns to the menu and clears collectedScore.
        enemies.collectedScore = 50;
        Game.press(Canvas.GAME_B);
        Game.waitForState(1);
        assertEquals(0, enemies.collectedScore);
        // The cursor is back on Play, so FIRE shows the card (7), where GAME_B also leads back to
        // the menu.
        Game.press(Canvas.FIRE);
        Game.waitForState(7);
        Game.press(Canvas.GAME_B);
        Game.waitForState(1);
    }
}
