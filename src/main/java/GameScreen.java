/*
 * Runs a side-scrolling cat game on a MIDP GameCanvas as one integer state machine. The states are
 * a splash screen, the main menu, a sound menu, credits, six level intro and play pairs, a timed
 * bonus round, and win and lose screens. tick() polls the keys through handleInput() and then
 * draws through render(), which ends by flushing the off-screen buffer. update() advances
 * stateTimer and applies each state's collisions, score targets and transitions. All of them share
 * state, stateTimer, menuIndex, keyReleased, the cat position and the one Graphics fetched in
 * sizeChanged(). A stage is entered only through its intro state, where FIRE sets levelStarted and
 * startLevel() builds the ground and switches to the play state.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas
{
   
    private StuntCat midlet;
    UpdateThread updateThread;
    PaintThread paintThread;
    /**
     * Both periods are 80, and in this file they are read only through the static getPaintPeriod
     * and getUpdatePeriod accessors at the end of the class.
     */
    private int paintPeriod = 80;
    private int updatePeriod = 80;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Current screen: 0 splash, 1 main menu, 3 lose, 4 win, 5 and 6 bonus intro and play, odd
     * states 7 to 17 level intros each followed by its even play state 8 to 18, 19 sound menu, 21
     * credits. render(), handleInput() and update() each switch on it.
     */
    private int state;
    private int counter;
    /**
     * Cursor of whichever menu is showing. It wraps at 0 to 4 on the main menu, 0 to 2 on the
     * sound menu and 0 to 1 on the credits, and most transitions set it back to 0.
     */
    private int menuIndex;
    private Graphics graphics;
    /**
     * True only when the previous key poll saw no key held, so menu and title actions fire once
     * per press rather than on every poll while a key stays down.
     */
    private boolean keyReleased;
    boolean musicEnabled;
    boolean updatesEnabled;
    /**
     * Set once the current intro has loaded its background. playStage() and the main menu clear it
     * on every frame, so the next intro loads its own b<n>.png.
     */
    private boolean backgroundReady = false;
    /**
     * Counts update() calls since the last state change. It times the splash, the result screens,
     * the clearing at stage start and the scripted spawns.
     */
    private int stateTimer;
    private int musicLoops = 100;
    private Image pressStartImage = null;
    private Image atmikImage = null;
    private SpriteFactory spriteFactory = new SpriteFactory();
    private Sprite catSprite = null;
    private Sprite levelSprite = null;
    private int catY;
    private int catX;
    private Image titleImage = null;
    private Image backgroundImage = null;
    private Image menuBackImage = null;
    private Image winnerImage = null;
    private Image loserImage = null;
    private TiledLayer groundLayer;
    private long lastGcTime = 0;
    private ObstacleManager obstacles;
    private Random random;
    private long spawnTime;
    private long animTime;
    private long animElapsed;
    private long spawnElapsed;
    private int scratch = 0;
    private EnemyManager enemies;
    private int idleCounter = 0;
    private int resetCount = 0;
    /**
     * Bonus round countdown in render frames. Only playStage with difficulty 0 decrements it, and
     * each non-bonus intro sets it back to 300.
     */
    private int timeRemaining = 300;
    private Sprite lifeSprite = null;
    private Sprite menuTextSprite = null;
    private Sprite bonusSprite = null;
    /**
     * Frame sequences for the cat sprite. The run sequence loops 0, 1, 2, 1, and each other pose
     * holds one frame until another sequence is set.
     */
    private int[] runFrames =
    {
	0, 1, 2, 1
    };
    private int[] hurtFrames =
    {
	5
    };
    private int[] attackFrames =
    {
	6
    };
    private int[] crouchFrames =
    {
	4
    };
    private int[] jumpFrames =
    {
	3
    };
    /**
     * Play state of the stage that led to the bonus round. After the bonus, update() continues at
     * nextState + 1, which is that stage's following intro.
     */
    private int nextState = 0;
    /**
     * Final result for the win and lose screens. It is filled there from collectedScore +
     * bonusScore while it is 0, and is shown divided by 10.
     */
    private int score;
    private boolean paused = false;
    /**
     * Ground scroll per frame in pixels: -10 when idle and -20 while RIGHT is held. playStage adds
     * the stage's extra speed to it.
     */
    private int layerSpeed = -10;
    /**
     * Vertical offset of the scrolling credits. It starts at the canvas height so the text begins
     * below the screen, and update() lowers it by 4 per tick in state 21.
     */
    private int creditsY = getHeight();
    /**
     * Collected-score thresholds that end each stage, checked by updateScrolling(). finalTarget
     * also ends the bonus round with a win.
     */
    private int stage1Target = 200;
    private int stage2Target = 400;
    private int stage3Target = 700;
    private int stage4Target = 1100;
    private int stage5Target = 1600;
    private int finalTarget = 2200;
    boolean updateDue = false;
    InputStream musicStream;
    Player musicPlayer;
    private boolean levelStarted = false;
    private ScoreRecord scoreRecord;
    /**
     * These guard the result screens, so the score is submitted once and the score record is drawn
     * once per game. resetGame() and returnToMenu() clear both.
     */
    private boolean scoreSubmitted = false;
    private boolean resultShown = false;

    /**
     * GameCanvas(true) suppresses key events for game keys, so all input is read by polling
     * getKeyStates() in handleInput(). sizeChanged(0, 0) is called directly to fetch the buffer
     * Graphics and the canvas size, since it ignores its arguments.
     */
    public GameScreen(boolean suppressKeyEvents, StuntCat midlet)
    {
	super(true);
	this.setFullScreenMode(true);
	this.sizeChanged(0, 0);
	this.midlet = midlet;
    }

    /**
     * Draws the current state into the off-screen buffer and flushes it once at the end. Images
     * load lazily with load failures ignored, so a failed load leaves the field null. Play states
     * delegate to playStage() and intro states to startLevel(), which may change state itself.
     */
    public final void render()
    {
	switch (state)
	{
	    case 0:
		if (titleImage == null)
		{
		    try
		    {
			titleImage = Image.createImage("/res/jb.png");
		    }
		    catch (IOException e)
		    {
		    }
		}
		if (lifeSprite == null)
		{
		    try
		    {
			lifeSprite = spriteFactory.getLifeSprite();
			menuTextSprite = spriteFactory.getMenuTextSprite();
		    }
		    catch (IOException e)
		    {
		    }
		}
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.drawImage(titleImage, (canvasWidth / 2), (canvasHeight / 2),
			Graphics.VCENTER | Graphics.HCENTER);

		break;

	    case 1:
		// Dropping the splash image lets it be collected once the menu is showing.
		titleImage = null;
		if (menuBackImage == null)
		{
		    try
		    {
			menuBackImage = Image.createImage("/res/menu_back.png");
		    }
		    catch (IOException e)
		    {
		    }
		}
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);

		graphics.drawImage(menuBackImage, (canvasWidth / 2), (canvasHeight / 2),
			Graphics.VCENTER | Graphics.HCENTER);

		// All five items are painted in their plain even frames, then the selected one is painted
		// again over itself in the next odd frame. Rows count up from the bottom by sprite height:
		// with a 320 pixel canvas and a 20 pixel sprite, items 0 to 3 sit at y 238, 258, 278 and
		// 298.
		for (int i = 0; i <= 4; i++)
		{
		    if (i == 0)
		    {
			menuTextSprite.setFrame(0);

			menuTextSprite.setPosition(5,
				(canvasHeight - (menuTextSprite.getHeight() << 2)) - 2);
		    }
		    if (i == 1)
		    {
			menuTextSprite.setFrame(2);

			menuTextSprite.setPosition(5,
				canvasHeight - (menuTextSprite.getHeight() * 3) - 2);
		    }
		    if (i == 2)
		    {
			menuTextSprite.setFrame(4);

			menuTextSprite.setPosition(5,
				(canvasHeight - (menuTextSprite.getHeight() << 1)) - 2);
		    }
		    if (i == 3)
		    {
			menuTextSprite.setFrame(6);

			menuTextSprite.setPosition(5,
				(canvasHeight - menuTextSprite.getHeight()) - 2);
		    }
		    // Item 4 shares item 3's row but is pushed right, with x at canvasWidth - spriteWidth
		    // + 3 * spriteHeight.
		    if (i == 4)
		    {
			menuTextSprite.setFrame(8);

			menuTextSprite.setPosition(canvasWidth - menuTextSprite.getWidth()
				+ menuTextSprite.getHeight() * 3,
				(canvasHeight - menuTextSprite.getHeight()) - 2);
		    }

		    menuTextSprite.paint(graphics);
		}
		if (menuIndex == 0)
		{
		    menuTextSprite.setFrame(1);
		    menuTextSprite.setPosition(5,
			    (canvasHeight - (menuTextSprite.getHeight() << 2)) - 2);
		}
		else if (menuIndex == 1)
		{
		    menuTextSprite.setFrame(3);
		    menuTextSprite.setPosition(5,
			    canvasHeight - (menuTextSprite.getHeight() * 3) - 2);
		}
		else if (menuIndex == 2)
		{
		    menuTextSprite.setFrame(5);
		    menuTextSprite.setPosition(5, canvasHeight - (menuTextSprite.getHeight() << 1)
			    - 2);
		}
		else if (menuIndex == 3)
		{
		    menuTextSprite.setFrame(7);
		    menuTextSprite.setPosition(5,
			    (canvasHeight - (menuTextSprite.getHeight())) - 2);
		}
		else if (menuIndex == 4)
		{
		    menuTextSprite.setFrame(9);
		    menuTextSprite.setPosition(
			    canvasWidth - menuTextSprite.getWidth() + menuTextSprite.getHeight() * 3,
			    (canvasHeight - (menuTextSprite.getHeight())) - 2);

		}
		menuTextSprite.paint(graphics);
		// Clearing this here makes the next level intro reload its background.
		backgroundReady = false;

		break;

	    case 3:
		// For the first 30 update ticks the loser image and score are shown and the score is
		// submitted once. From tick 31 the score record is drawn once, and since nothing else
		// draws, that flushed frame stays up until returnToMenu() leaves at tick 61. Tick 30
		// itself draws nothing new.
		if (stateTimer < 30)
		{
		    graphics.setColor(0x00000000);
		    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		    if (loserImage == null)
		    {
			try
			{
			    loserImage = Image.createImage("/res/loser.png");
			}
			catch (IOException e)
			{
			}
		    }

		    graphics.drawImage(loserImage, (canvasWidth / 2), (canvasHeight / 2),
			    Graphics.VCENTER | Graphics.HCENTER);
		    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			    Font.SIZE_LARGE));
		    graphics.setColor(0xffffff);
		    if (score == 0)
		    {
			// Recomputed only while score is 0, so the value is fixed after the first nonzero
			// read. For example, 1234 collected plus 50 bonus shows as 128.
			score = enemies.collectedScore + enemies.bonusScore;
		    }
		    graphics.drawString("Your Score : " + (score / 10), 0, 0, 0);
		    // Submit score
		    if (!scoreSubmitted)
		    {
			scoreRecord.submit(score / 10, "");
			scoreSubmitted = true;
		    }
		}
		if (stateTimer > 30 && !resultShown)
		{
		    graphics.setColor(0x00000000);
		    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		    scoreRecord.draw(graphics, canvasWidth, canvasHeight);
		    resultShown = true;
		}

		break;

	    case 4:

		// Same flow as the lose screen, with the winner image.
		if (stateTimer < 30)
		{
		    graphics.setColor(0x00000000);
		    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		    if (winnerImage == null)
		    {
			try
			{
			    winnerImage = Image.createImage("/res/winner.png");
			}
			catch (IOException e)
			{
			}
		    }
		    graphics.drawImage(winnerImage, (canvasWidth / 2), (canvasHeight / 2),
			    Graphics.VCENTER | Graphics.HCENTER);
		    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			    Font.SIZE_LARGE));
		    graphics.setColor(0xffffff);
		    if (score == 0)
		    {
			score = enemies.collectedScore + enemies.bonusScore;
		    }
		    graphics.drawString("Your Score : " + (score / 10), 0, 0, 0);
		    // Submit score
		    if (!scoreSubmitted)
		    {
			scoreRecord.submit(score / 10, "");
			scoreSubmitted = true;
		    }
		}
		if (stateTimer > 30 && !resultShown)
		{
		    graphics.setColor(0x00000000);
		    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		    scoreRecord.draw(graphics, canvasWidth, canvasHeight);
		    resultShown = true;
		}

		break;

	    case 5:
		// State 5 is the bonus round. Background b7 selects the bonus sprite and
		// keeps timeRemaining running. After it ends, update() goes to nextState + 1.
		startLevel(7, 0, 6);

		break;

	    case 6:
		// Bonus play: difficulty 0 means coins and a countdown only, at the base scroll speed.
		playStage(0, 0);
		backgroundReady = false;
		break;

	    case 7:
		// The menu background is released before the first level, and the sound menu reloads it
		// when needed.
		menuBackImage = null;
		startLevel(1, 0, 8);

		break;

	    case 8:
		playStage(2, 0);
		backgroundReady = false;
		break;

	    case 9:
		startLevel(2, 1, 10);

		break;

	    case 10:
		// Each later stage raises obstacle difficulty and adds ground speed. Here -2 makes the
		// idle ground move 12 pixels per frame.
		playStage(3, -2);
		backgroundReady = false;
		break;

	    case 11:
		startLevel(3, 2, 12);

		break;

	    case 12:

		playStage(5, -4);
		backgroundReady = false;
		break;

	    case 13:
		startLevel(4, 3, 14);
		break;

	    case 14:
		playStage(6, -6);
		backgroundReady = false;
		break;

	    case 15:
		startLevel(5, 4, 16);
		break;

	    case 16:
		playStage(7, -8);
		backgroundReady = false;
		break;

	    case 17:
		startLevel(6, 5, 18);
		break;

	    case 18:
		// The final stage reuses difficulty 6 with the largest extra speed, -10.
		playStage(6, -10);
		backgroundReady = false;
		break;

	    case 19:
		if (menuBackImage == null)
		{
		    try
		    {
			menuBackImage = Image.createImage("/res/menu_back.png");
		    }
		    catch (IOException e)
		    {
		    }
		}
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.drawImage(menuBackImage, (canvasWidth / 2), (canvasHeight / 2),
			Graphics.VCENTER | Graphics.HCENTER);
		drawSoundMenu();

		break;

	    case 21:
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.setColor(0xff0000);
		// Each credit line sits one default font height below the last. The block starts a quarter
		// of the way down the screen and is shifted by creditsY.
		graphics.drawString("-Game Developer-", canvasWidth / 2,
			(canvasHeight / 4) + creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("Dev One", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight()
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xff0000);
		graphics.drawString("-Game Designer-", canvasWidth / 2,
			(canvasHeight / 4) + (Font.getDefaultFont().getHeight() << 1)
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("Designer One", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 3
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("Designer Two", canvasWidth / 2,
			(canvasHeight / 4) + (Font.getDefaultFont().getHeight() << 2)
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("Designer Three", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 5
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("Designer Four", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 6
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xff0000);
		graphics.drawString("-Design Manager-", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 7
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("Art Lead", canvasWidth / 2,
			(canvasHeight / 4) + (Font.getDefaultFont().getHeight() << 3)
			+ creditsY, Graphics.TOP | Graphics.HCENTER);

		graphics.setColor(0xff0000);
		graphics.drawString("-Project Manager-", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 9
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("Producer One", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 10
			+ creditsY, Graphics.TOP | Graphics.HCENTER);

		graphics.setColor(0xffffff);
		graphics.drawString("Producer Two", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 11
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawString("GAME STUDIO 2011", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 13
			+ creditsY, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(0x00ff00);
		graphics.drawString("www.studio.example", canvasWidth / 2,
			(canvasHeight / 4) + Font.getDefaultFont().getHeight() * 14
			+ creditsY, Graphics.TOP | Graphics.HCENTER);

		// Once the text has scrolled more than 20 pixels past a full screen above the top, it
		// restarts from below. With a 320 pixel canvas, creditsY goes 320, 316 and so on, and
		// wraps after 166 updates, when it reaches -344.
		if (creditsY < -this.getHeight() - 20)
		{
		    creditsY = this.getHeight();

		}
		drawCreditsButtons();
		break;
	}
	// One flush per render publishes the whole frame. States that drew nothing this time, such as
	// a paused stage, show the buffer's previous contents again.
	this.flushGraphics();
    }

    /**
     * flushGraphics() draws through here, so this draws the off-screen buffer that render() fills.
     */
    public final void paint(Graphics g)
    {
	super.paint(g);
    }

    /**
     * Intro card: clears the screen and draws atmikImage centred. It then paints the given frame
     * of frameSprite, centred horizontally with its bottom edge at mid-height, and centres
     * press_start one image height above the bottom. The images load once and stay until
     * playStage() nulls them.
     */
    private void drawTitleFrame(int frame, Sprite frameSprite)
    {
	graphics.setColor(0x00000000);
	graphics.fillRect(0, 0, canvasWidth, canvasHeight);
	if (atmikImage == null)
	{
	    try
	    {
		atmikImage = Image.createImage("/res/sprite/atmik.png");
	    }
	    catch (IOException e)
	    {
	    }

	}
	graphics.drawImage(atmikImage, (canvasWidth / 2), (canvasHeight / 2),
		Graphics.VCENTER | Graphics.HCENTER);

	if (pressStartImage == null)
	{
	    try
	    {
		pressStartImage = Image.createImage("/res/sprite/press_start.png");
	    }
	    catch (IOException e)
	    {
	    }

	}

	frameSprite.setFrame(frame);
	frameSprite.setPosition(((canvasWidth / 2) - (frameSprite.getWidth() / 2)),
		(canvasHeight / 2 - frameSprite.getHeight()));
	frameSprite.paint(graphics);
	graphics.drawImage(pressStartImage, (canvasWidth / 2),
		(canvasHeight - pressStartImage.getHeight()),
		Graphics.VCENTER | Graphics.HCENTER);

    }

    /**
     * Draws one frame of a play state. A difficulty of 0 is the timed bonus round with coins only;
     * any other value spawns obstacles of that difficulty and the scripted enemies. speed is
     * added to the ground scroll speed. While paused nothing is drawn, counted or spawned.
     */
    private void playStage(int difficulty, int speed)
    {
	if (paused)
	{
	    return;
	}
	// Intro-only images are dropped once play begins, so drawTitleFrame() and startLevel() reload
	// them for the next intro.
	atmikImage = null;
	pressStartImage = null;
	levelSprite = null;
	bonusSprite = null;

	// Time since the last timed spawn. Each spawn resets spawnTime, so this one reading drives
	// both the 800 ms coin rule and the 2500 ms obstacle rule.
	spawnElapsed = System.currentTimeMillis() - spawnTime;
	// Objects left from the previous stage are cleared during its first 10 ticks, before anything
	// new appears.
	if (stateTimer < 10)
	{
	    obstacles.obstacles.removeAllElements();
	    obstacles.hazards.removeAllElements();
	    enemies.starSprites.removeAllElements();
	    enemies.crowSprites.removeAllElements();
	}
	// Restores the real cat position, since the key handlers may have painted the sprite at x 0.
	catSprite.setPosition(catX, catY);
	// The ground layer is two cells of the background image. Once it has moved one cell left it
	// snaps back to 0, so the scroll loops without a gap. At layerSpeed -10 and speed -4 it moves
	// 14 pixels per frame.
	groundLayer.move(layerSpeed + speed, 0);
	if (groundLayer.getX() <= -groundLayer.getCellWidth())
	{
	    groundLayer.setPosition(0, canvasHeight - groundLayer.getHeight());
	}
	groundLayer.paint(graphics);
	// Damage is drawn only at 0 to 9 and at exact multiples of 10 up to 80; other values draw no
	// bar. Only the first branch sets the position, and later frames reuse it.
	if (obstacles.damage < 10)
	{
	    lifeSprite.setPosition(0, lifeSprite.getHeight() + 5);
	    lifeSprite.setFrame(0);
	    lifeSprite.paint(graphics);

	}
	else if (obstacles.damage == 10)
	{
	    lifeSprite.setFrame(1);
	    lifeSprite.paint(graphics);
	}
	else if (obstacles.damage == 20)
	{
	    lifeSprite.setFrame(2);
	    lifeSprite.paint(graphics);
	}
	else if (obstacles.damage == 30)
	{
	    lifeSprite.setFrame(3);
	    lifeSprite.paint(graphics);
	}
	else if (obstacles.damage == 40)
	{
	    lifeSprite.setFrame(4);
	    lifeSprite.paint(graphics);
	}
	else if (obstacles.damage == 50)
	{
	    lifeSprite.setFrame(5);
	    lifeSprite.paint(graphics);
	}
	else if (obstacles.damage == 60)
	{
	    lifeSprite.setFrame(6);
	    lifeSprite.paint(graphics);
	}
	else if (obstacles.damage == 70)
	{
	    lifeSprite.setFrame(7);
	    lifeSprite.paint(graphics);
	}
	else if (obstacles.damage == 80)
	{
	    lifeSprite.setFrame(8);
	    lifeSprite.paint(graphics);
	}

	if (difficulty == 0)
	{
	    // Decremented per render, not per update. update() ends the round when it reads 0.
	    --timeRemaining;
	    if (spawnElapsed > 800)
	    {
		spawnCoin();
		spawnTime = System.currentTimeMillis();
	    }
	    enemies.drawCoins(graphics);
	    enemies.drawScore(graphics, enemies.bonusScore);
	    graphics.setColor(0x00000000);
	    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
		    Font.SIZE_MEDIUM));
	    graphics.drawString(" - " + timeRemaining + " -", 0,
		    5 + (lifeSprite.getHeight() << 1), 0);

	}
	else
	{
	    // Both checks pass in the same frame, so an obstacle and a coin spawn together every
	    // 2.5 s.
	    if (spawnElapsed > 2500)
	    {
		spawnObstacle(difficulty);
		spawnTime = System.currentTimeMillis();
	    }
	    obstacles.paintItems(graphics);
	    if (spawnElapsed > 2500)
	    {
		spawnCoin();
		spawnTime = System.currentTimeMillis();
	    }
	    enemies.drawCoins(graphics);
	    enemies.totalScore = enemies.collectedScore + enemies.bonusScore;
	    enemies.drawScore(graphics, enemies.totalScore);
	    if (stateTimer > 160)
	    {
		if (stateTimer < 162)
		{
		    spawnObstacle(4);
		}
	    }
	    // Each window, such as above 50 and below 52, holds only for the single stateTimer value
	    // 51. stateTimer advances only in update(), so the spawn repeats on every render that sees
	    // that value.
	    if ((stateTimer > 50 && stateTimer < 52) || (stateTimer > 180
		    && stateTimer < 182) || (stateTimer > 380 && stateTimer < 382))
	    {
		// Spawned off the right edge, between the screen width and four widths. y is abs(nextInt()
		// % height + 1), which lies from 0 to the canvas height.
		enemies.addBoob(
			getWidth() + (Math.abs((random.nextInt() % canvasWidth) * 3)),
			Math.abs((random.nextInt() % canvasHeight) + 1), canvasWidth,
			canvasHeight);
	    }
	    if ((stateTimer > 100 && stateTimer < 102) || (stateTimer > 700
		    && stateTimer < 702) || (stateTimer > 900 && stateTimer < 902))
	    {
		enemies.addLips(
			getWidth() + (Math.abs((random.nextInt() % canvasWidth) * 3)),
			Math.abs((random.nextInt() % canvasHeight) + 1), canvasWidth,
			canvasHeight);
	    }
	    // A burst of coins for stateTimer 151 to 159. They are placed two screen widths right plus
	    // 0 to 4 pixels, and between mid-height and 49 pixels below it.
	    if (stateTimer > 150)
	    {
		if (stateTimer < 160)
		{
		    enemies.spawnCoin(
			    (canvasWidth << 1) + Math.abs((random.nextInt() % 5)),
			    Math.abs((random.nextInt() % 50)) + (canvasHeight / 2),
			    canvasWidth, canvasHeight);
		}
	    }
	    if (stateTimer > 120)
	    {
		if (stateTimer < 122)
		{
		    spawnGroundEnemy();
		}
	    }
	    if (stateTimer > 190)
	    {
		if (stateTimer < 192)
		{
		    spawnBird();
		}
	    }
	    if (stateTimer > 251)
	    {
		if (stateTimer < 253)
		{
		    spawnBird();
		}
	    }
	    if (stateTimer > 500)
	    {
		if (stateTimer < 502)
		{
		    spawnGroundEnemy();
		}
	    }
	    if (stateTimer > 601)
	    {
		if (stateTimer < 603)
		{
		    spawnBird();
		}
	    }
	    if (stateTimer > 1000)
	    {
		if (stateTimer < 1002)
		{
		    spawnGroundEnemy();
		}
	    }
	    // This window spans 1501 to 1503, so up to three ground enemies come here, and likewise
	    // for 2501 to 2503 below.
	    if (stateTimer > 1500)
	    {
		if (stateTimer < 1504)
		{
		    spawnGroundEnemy();
		}
	    }
	    if (stateTimer > 1501)
	    {
		if (stateTimer < 1503)
		{
		    spawnBird();
		}
	    }
	    if (stateTimer > 2500)
	    {
		if (stateTimer < 2504)
		{
		    spawnGroundEnemy();
		}
	    }
	    if (stateTimer > 3001)
	    {
		if (stateTimer < 3003)
		{
		    spawnBird();
		}
	    }

	    // Enemies and hazards are painted after the coins and before the cat, which is drawn last,
	    // on top.
	    enemies.paintCrows(graphics);
	    obstacles.paintHazards(graphics);
	    enemies.paintLips(graphics);
	    enemies.paintBoobs(graphics);

	}

	catSprite.paint(graphics);
    }

    /**
     * Intro state of a level. The card is shown until FIRE sets levelStarted. Then the level's
     * background b<background>.png is loaded once, the ground is rebuilt, damage and the timer
     * are reset, and the state moves to playState.
     */
    private void startLevel(int background, int levelFrame, int playState)
    {
	// Both card sprites load lazily. playStage() nulls them, so each intro loads fresh copies.
	if (bonusSprite == null)
	{
	    try
	    {
		bonusSprite = spriteFactory.getBonusSprite();
	    }
	    catch (IOException e)
	    {
	    }

	}

	if (levelSprite == null)
	{
	    try
	    {
		levelSprite = spriteFactory.getLevelSprite();
	    }
	    catch (IOException e)
	    {
	    }
	}

	if (!levelStarted)
	{
	    // Only the bonus round (background 7) uses the bonus sprite on its card.
	    if (background != 7)
	    {

		drawTitleFrame(levelFrame, levelSprite);
	    }
	    else
	    {

		drawTitleFrame(levelFrame, bonusSprite);
	    }
	}
	if (levelStarted)
	{
	    // The background loads once per intro. On a failed load the previous backgroundImage is
	    // used to build the ground.
	    if (!backgroundReady)
	    {
		String backgroundPath = "/res/background/b" + background + ".png";
		try
		{
		    backgroundImage = Image.createImage(backgroundPath);
		}
		catch (IOException e)
		{
		}
		backgroundReady = true;
	    }
	    // This runs only on the tick that leaves the intro, since state switches to playState
	    // below.
	    createGround(backgroundImage);
	    obstacles.damage = 0;
	    groundLayer.setPosition(0, canvasHeight - groundLayer.getHeight());
	    // The bonus round keeps the current count. Every other stage starts with 300, so a bonus
	    // round that follows it has a full countdown.
	    if (background != 7)
	    {
		timeRemaining = 300;

	    }
	    // stateTimer restarts at 0 so the new stage's scripted spawns and first-10-tick clearing
	    // line up with its start.
	    stateTimer = 0;
	    state = playState;
	}
    }

    /**
     * Polls the key bitmask once and dispatches by state. Keys are compared with ==, so a press
     * made while any other key is held matches nothing. Menus act only when keyReleased is set,
     * then update it from this poll.
     */
    public final void handleInput()
    {
	int key = getKeyStates();
	switch (state)
	{
	    case 1:
		if (keyReleased)
		{
		    if (key == GAME_A_PRESSED)
		    {
			// GAME_A exits from every menu, intro and unpaused stage.
			midlet.destroyApp(true);
		    }
		    if (key == DOWN_PRESSED)
		    {
			menuIndex++;
			if (menuIndex > 4)
			{
			    menuIndex = 0;
			}
		    }
		    if (key == UP_PRESSED)
		    {
			menuIndex--;
			if (menuIndex < 0)
			{
			    menuIndex = 4;
			}
		    }

		    // Choices: 0 starts the first level intro, 1 opens the sound menu, 2 hands a web
		    // address to the platform and stays here, 3 shows the credits, 4 exits.
		    if (key == FIRE_PRESSED)
		    {
			switch (menuIndex)
			{
			    case 0:
				menuIndex = 0;
				state = 7;
				System.gc();
				break;
			    case 1:
				menuIndex = 0;
				state = 19;
				break;
			    case 2:
				String url = "http://studio.example/?partner=PARTNER_ID";
				try
				{
				    midlet.platformRequest(url);
				}
				catch (Exception e)
				{
				}
				break;
			    case 3:
				menuIndex = 0;
				state = 21;
				break;
			    case 4:
				midlet.destroyApp(true);
				break;
			}
		    }
		}
		// Recorded after acting, so the next poll acts only if this one saw all keys up.
		if (key == 0)
		{
		    this.keyReleased = true;
		}
		else
		{
		    this.keyReleased = false;
		}
		break;

	    case 5:
		handleTitleKeys(key);
		break;

	    case 6:
		// The offset passed matches the one updateScrolling gets for the same play state.
		handleGameKeys(0, key);
		// Clearing levelStarted on every play tick makes the next intro state wait for a fresh
		// FIRE.
		levelStarted = false;
		break;

	    case 7:
		handleTitleKeys(key);
		break;

	    case 8:
		handleGameKeys(0, key);
		levelStarted = false;
		break;

	    case 9:
		handleTitleKeys(key);
		break;

	    case 10:
		handleGameKeys(-2, key);
		levelStarted = false;
		break;

	    case 11:
		handleTitleKeys(key);
		break;

	    case 12:
		handleGameKeys(-4, key);
		levelStarted = false;
		break;

	    case 13:
		handleTitleKeys(key);
		break;
	    case 14:
		handleGameKeys(-6, key);
		levelStarted = false;
		break;

	    case 15:
		handleTitleKeys(key);
		break;
	    case 16:
		handleGameKeys(-8, key);
		levelStarted = false;
		break;

	    case 17:
		handleTitleKeys(key);
		break;
	    case 18:
		handleGameKeys(-10, key);
		levelStarted = false;
		break;

	    case 19:
		if (keyReleased)
		{
		    if (key == GAME_A_PRESSED)
		    {
			midlet.destroyApp(true);
		    }
		    if (key == DOWN_PRESSED)
		    {
			menuIndex++;
			if (menuIndex > 2)
			{
			    menuIndex = 0;
			}
		    }
		    if (key == UP_PRESSED)
		    {
			menuIndex--;
			if (menuIndex < 0)
			{
			    menuIndex = 2;
			}
		    }

		    if (key == FIRE_PRESSED)
		    {
			switch (menuIndex)
			{
			    case 0:

				try
				{
				    try
				    {
					// A player from an earlier On is closed with its stream, so only one plays.
					if (this.musicPlayer != null)
					{
					    this.musicPlayer.close();
					    this.musicStream.close();
					}
					/*
					* Create the MIDI player
					*/
					this.musicStream = this.getClass().getResourceAsStream(
						"/music.mid");

					this.musicPlayer = Manager.createPlayer(musicStream,
						"audio/midi");

					/*
					* Make sure that the MIDI player has fetched all the
					* resources required by
					* the MIDI file
					*/
					this.musicPlayer.prefetch();

					// musicLoops is 100, so the tune repeats that many times before the player
					// stops. musicTick() restarts it once it returns to PREFETCHED.
					this.musicPlayer.setLoopCount(this.musicLoops);
				    }
				    catch (IOException ex)
				    {
				    }
				    catch (MediaException ex)
				    {
				    }
				    /*
				    * Start playing the music
				    */
				    this.musicPlayer.start();
				}
				catch (MediaException ex)
				{
				}

				keyReleased = false;
				// The cursor jumps to the back item after music is turned on or off.
				menuIndex = 2;
				break;

			    case 1:
				keyReleased = false;

				/*
				* Stop the music
				*/
				try
				{
				    if (this.musicPlayer != null)
				    {
					this.musicPlayer.stop();
					this.musicPlayer.close();
					this.musicStream.close();
				    }

				    this.musicStream = null;

				    /*
				    * Allow the player to be garbage collected
				    */
				    this.musicPlayer = null;
				    System.gc();

				    menuIndex = 2;
				    break;
				}
				catch (MediaException ex)
				{
				    break;
				}
				catch (IOException ex)
				{
				    break;
				}

			    case 2:
				menuIndex = 0;
				state = 1;
				break;
			}
		    }
		}
		if (key == 0)
		{
		    this.keyReleased = true;
		}
		else
		{
		    this.keyReleased = false;
		}
		break;

	    case 21:
		if (keyReleased)
		{
		    if (key == GAME_A_PRESSED)
		    {
			midlet.destroyApp(true);
		    }
		    if (key == DOWN_PRESSED)
		    {
			menuIndex++;
			if (menuIndex > 1)
			{
			    menuIndex = 0;
			}
		    }
		    if (key == UP_PRESSED)
		    {
			menuIndex--;
			if (menuIndex < 0)
			{
			    menuIndex = 1;
			}
		    }

		    if (key == FIRE_PRESSED)
		    {
			switch (menuIndex)
			{

			    case 0:
				// Leaving the credits sets the music and update flags again before returning to
				// the main menu.
				musicEnabled = true;
				updatesEnabled = true;
				keyReleased = false;
				menuIndex = 0;
				state = 1;
				break;

			    case 1:
				midlet.destroyApp(true);
				break;
			}
		    }
		}
		if (key == 0)
		{
		    this.keyReleased = true;
		}
		else
		{
		    this.keyReleased = false;
		}
		break;
	}
    }

    /**
     * Intro key handling: GAME_A exits, GAME_B returns to the menu through resetGame(), and FIRE
     * sets levelStarted so the next startLevel() call leaves the card. All three act only after a
     * poll with no keys held.
     */
    private void handleTitleKeys(int key)
    {
	if (keyReleased)
	{
	    if (key == GAME_A_PRESSED)
	    {
		midlet.destroyApp(true);
	    }
	    if (key == GAME_B_PRESSED)
	    {
		if (!musicEnabled)
		{
		    musicEnabled = true;
		}
		if (!updatesEnabled)
		{
		    updatesEnabled = true;
		}
		resetGame();
	    }
	    if (key == FIRE_PRESSED)
	    {
		levelStarted = true;
		System.gc();
	    }
	}

	if (key == 0)
	{
	    this.keyReleased = true;
	}
	else
	{
	    this.keyReleased = false;
	}
    }

    /**
     * Cat control on each poll during play. Movement needs no key release, so holding UP or DOWN
     * moves 15 pixels per poll; only the LEFT pause toggle waits for a release. offsetX is the
     * stage's obstacle offset, to which the RIGHT or idle amounts are added.
     */
    private void handleGameKeys(int offsetX, int key)
    {
	if (!paused)
	{
	    if (key == GAME_A_PRESSED)
	    {
		midlet.destroyApp(true);
	    }
	    if (key == GAME_B_PRESSED)
	    {
		if (!musicEnabled)
		{
		    musicEnabled = true;
		}
		if (!updatesEnabled)
		{
		    updatesEnabled = true;
		}
		resetGame();
	    }
	    if (key == UP_PRESSED)
	    {
		// UP stops once catY is 8 or less. The immediate paint uses x 0, and playStage() restores
		// catX on the next frame.
		if (catY > 8)
		{
		    catY -= 15;
		    catSprite.setFrameSequence(jumpFrames);
		    catSprite.setPosition(0, catY);
		    catSprite.paint(graphics);
		}
	    }

	    if (key == DOWN_PRESSED)
	    {
		// DOWN stops once the sprite's top reaches the canvas height minus the sprite height.
		if (catY < getHeight() - catSprite.getHeight())
		{
		    catY += 15;
		    catSprite.setFrameSequence(crouchFrames);
		    catSprite.setPosition(0, catY);
		    catSprite.paint(graphics);
		}
	    }
	    if (key == RIGHT_PRESSED)
	    {

		// Holding RIGHT doubles the ground speed and moves obstacles and enemies faster; on stage
		// 2, for example, the obstacles get -32 and -42. The cat creeps 5 pixels right while catX
		// is at most a quarter of the width.
		layerSpeed = -20;
		obstacles.nearOffset = offsetX - 30;
		obstacles.farOffset = offsetX - 40;
		enemies.driftSpeed = -60;
		enemies.farSpeed = -70;
		catSprite.setFrameSequence(attackFrames);
		if (catX <= getWidth() / 4)
		{
		    catX += 5;
		}
		catSprite.setPosition(catX, catY);
		catSprite.paint(graphics);
	    }
	    // getKeyStates() returns a bit mask, so the sum of two distinct flags equals their
	    // combination. Diagonal presses move the cat vertically without the RIGHT speed-up.
	    if (key == UP_PRESSED + RIGHT_PRESSED)
	    {
		if (catY > 8)
		{
		    catY -= 15;
		    catSprite.setFrameSequence(jumpFrames);
		    catSprite.setPosition(0, catY);
		    catSprite.paint(graphics);
		}
	    }
	    if (key == DOWN_PRESSED + RIGHT_PRESSED)
	    {
		if (catY < getHeight() - catSprite.getHeight())
		{
		    catY += 15;
		    catSprite.setFrameSequence(crouchFrames);
		    catSprite.setPosition(0, catY);
		    catSprite.paint(graphics);
		}
	    }

	}

	// LEFT toggles pause
	if (keyReleased && key == LEFT_PRESSED)
	{
	    if (!paused)
	    {
		// The pause marker is flushed at once and stays up, since render() draws no stage frame
		// while paused.
		menuTextSprite.setFrame(20);
		menuTextSprite.setPosition((canvasWidth - menuTextSprite.getWidth()),
			canvasHeight - menuTextSprite.getHeight());
		menuTextSprite.paint(graphics);
		flushGraphics();
		musicEnabled = false;
		updatesEnabled = false;
		paused = true;
	    }
	    else if (paused)
	    {

		musicEnabled = true;
		updatesEnabled = true;
		paused = false;
	    }

	}
	// keyReleased is updated before the idle block below. The LEFT check above uses the value from
	// the previous poll.
	if (key == 0)
	{
	    this.keyReleased = true;
	}
	else
	{
	    this.keyReleased = false;
	}
	if (!paused)
	{
	    // With no key held, the cat drifts 5 pixels left per poll down to -spriteWidth/4. The
	    // speeds return to their idle values and the run animation advances one frame.
	    if (key == 0)
	    {
		if (catX > -catSprite.getWidth() / 4)
		{
		    catX -= 5;
		    catSprite.setPosition(catX, catY);
		    catSprite.paint(graphics);
		}
		else
		{
		    catSprite.setPosition(0, catY);
		    catSprite.paint(graphics);

		}

		obstacles.nearOffset = offsetX - 20;
		obstacles.farOffset = offsetX - 30;
		enemies.driftSpeed = -20;
		enemies.farSpeed = -30;
		layerSpeed = -10;
		catSprite.nextFrame();
	    }
	    else
	    {
		this.keyReleased = false;
	    }
	}
    }

    
    /**
     * Ignores w and h and reads the current size and the buffer Graphics, so every drawing call
     * uses the values fetched here.
     */
    protected final void sizeChanged(int w, int h)
    {
	this.graphics = this.getGraphics();
	this.canvasWidth = this.getWidth();
	this.canvasHeight = this.getHeight();
    }

    /**
     * Sets up the music and update flags, threads, the cat sprite, managers, the score record and
     * the RNG, and starts in the splash state.
     */
    public final void initialize()
    {
	// initialize system objects & managers.
	musicEnabled = true;
	updatesEnabled = true;
	keyReleased = false;

	// The threads are given this screen but started only at the end, after every field set here
	// has its value.
	updateThread = new UpdateThread(this);
	paintThread = new PaintThread(this);

	try
	{
	    catSprite = spriteFactory.getCatSprite();
	}
	catch (IOException e)
	{
	}
	// The cat starts a quarter of the way down the screen with a quarter of its width off the left
	// edge, the same x the idle drift returns to.
	catY = getHeight() / 4;
	catX = -catSprite.getWidth() / 4;
	counter = 0;
	obstacles = new ObstacleManager(0);
	enemies = new EnemyManager(0, 0);
	stateTimer = 0;
	scoreRecord = new ScoreRecord("score");
	state = 0;
	// Seeded from the clock, so spawn positions differ between runs.
	random = new Random(System.currentTimeMillis());
	System.gc();

	paintThread.start();
	updateThread.start();

    }

    /**
     * One paint tick: polls the keys, then draws.
     */
    public final void tick()
    {
	// Input runs first, so a state change made by a key is drawn in the same tick.
	handleInput();
	render();
    }

    /**
     * Starts the music again when a player exists and is not playing; a closed or absent player
     * is left alone.
     */
    public final void musicTick()
    {
	try
	{
	    // A player returns to PREFETCHED after stop() or once its loops finish, so this restarts
	    // it. A closed player is CLOSED, so it does not match.
	    if (musicPlayer != null && musicPlayer.getState() == Player.PREFETCHED)
	    {
		musicPlayer.start();
	    }
	}
	catch (MediaException e)
	{
	}
    }

    /**
     * Advances stateTimer once per call, then applies the current state's rules and transitions.
     * Intro states and the sound menu have no case here, so only the timer advances for them.
     */
    public final void update()
    {
	++stateTimer;
	switch (state)
	{
	    case 0:
		// The splash stays for 30 ticks, then the main menu opens.
		if (stateTimer > 30)
		{
		    stateTimer = 0;
		    menuIndex = 0;
		    state = 1;
		    System.gc();
		}

		break;

	    case 1:
		break;

	    case 3:
		returnToMenu();

		break;
	    case 4:

		returnToMenu();

		break;

	    case 6:
		// Bonus rules: coins move and are collected, obstacle hits switch the cat's frames, and
		// the round ends at a countdown of 0. animElapsed is refreshed only by updateScrolling(),
		// so here it holds the value from the last stage tick.
		enemies.update(canvasWidth);
		enemies.collectBonusCoin(catSprite);
		if (obstacles.collidesWith(catSprite))
		{
		    // The hurt frame is used only when more than 200 ms have passed since the last
		    // collision switched frames. Quicker repeat hits keep the run frames.
		    if (animElapsed > 200)
		    {
			catSprite.setFrameSequence(hurtFrames);
			catSprite.paint(graphics);
			animTime = System.currentTimeMillis();
		    }
		    else
		    {
			catSprite.setFrameSequence(runFrames);
			animTime = System.currentTimeMillis();
		    }

		}
		if (timeRemaining == 0)
		{
		    state = nextState + 1;
		    stateTimer = 0;
		}
		// Checked after the countdown, so reaching the target on the last tick still wins.
		if (enemies.collectedScore >= finalTarget)
		{

		    state = 4;
		    stateTimer = 0;
		}
		break;

	    case 8: // Stage 1
		// Arguments are the score target, the next intro, this play state and the obstacle offset.
		// Stage 1 goes to 9, or to the bonus round with nextState 8 when undamaged.
		updateScrolling(stage1Target, 9, 8, 0);
		break;

	    case 10: // Stage 2
		updateScrolling(stage2Target, 11, 10, -2);
		break;

	    case 12: // Stage 3
		updateScrolling(stage3Target, 13, 12, -4);
		break;

	    case 14: // Stage 4
		updateScrolling(stage4Target, 15, 14, -6);
		break;

	    case 16: // Stage 5
		updateScrolling(stage5Target, 17, 16, -8);
		break;

	    case 18: // final stage
		// With nextWinState 0, the final stage ends in state 4, the win screen.
		updateScrolling(finalTarget, 0, 4, -10);
		break;

	    case 21:

		// The credits rise 4 pixels per update.
		creditsY -= 4;
		break;
	}
    }

    /**
     * Returns to the main menu at once, clearing score, damage and the result flags.
     */
    private void resetGame()
    {
	state = 1;
	score = 0;
	enemies.collectedScore = 0;
	enemies.bonusScore = 0;
	obstacles.damage = 0;
	stateTimer = 0;
	winnerImage = null;
	loserImage = null;
	enemies.totalScore = 0;
	// Entries 0 to 4 of numberSprites go back to frame 0 along with the scores.
	enemies.numberSprites[0].setFrame(0);
	enemies.numberSprites[1].setFrame(0);
	enemies.numberSprites[2].setFrame(0);
	enemies.numberSprites[3].setFrame(0);
	enemies.numberSprites[4].setFrame(0);
	levelStarted = false;
	scoreSubmitted = false;
	resultShown = false;
	paused = false;
	// The card sprites are dropped so the next intro reloads them.
	bonusSprite = null;
	levelSprite = null;
	resetCount = 0;
	System.gc();
    }

    /**
     * Same reset as resetGame(), but only once the result screen has been up for more than 60
     * update ticks; until then each call does nothing.
     */
    private void returnToMenu()
    {
	if (stateTimer > 60)
	{
	    state = 1;

	    score = 0;
	    enemies.collectedScore = 0;
	    enemies.bonusScore = 0;
	    obstacles.damage = 0;
	    stateTimer = 0;
	    winnerImage = null;
	    loserImage = null;

	    enemies.totalScore = 0;
	    enemies.numberSprites[0].setFrame(0);
	    enemies.numberSprites[1].setFrame(0);
	    enemies.numberSprites[2].setFrame(0);
	    enemies.numberSprites[3].setFrame(0);
	    enemies.numberSprites[4].setFrame(0);
	    levelStarted = false;
	    scoreSubmitted = false;
	    resultShown = false;
	    paused = false;
	    bonusSprite = null;
	    levelSprite = null;
	    resetCount = 0;
	    System.gc();
	}

    }

    /**
     * Per-tick rules for a scrolling stage. Damage of 90 or more loses. Reaching scoreTarget
     * goes to nextWinState, or to the bonus round (state 5) when damage is still 0 or less. A
     * nextWinState of 0 marks the final stage, which ends in titleState with no bonus round. That
     * stage skips hazard updates and drone and walker hits.
     */
    private void updateScrolling(int scoreTarget, int nextWinState, int titleState, int offsetX)
    {
	// Everything moves before any collision test, so hits use this tick's positions.
	obstacles.update(canvasWidth, offsetX);
	enemies.update(canvasWidth);
	enemies.updateBirds(canvasWidth);
	enemies.updateDrones(canvasWidth);
	enemies.updateWalkers(canvasWidth);
	// hitting a bird clears the obstacles on screen
	if (enemies.birdHit(catSprite))
	{
	    obstacles.obstacles.removeAllElements();
	}

	// Time since the last collision frame change. The hurt frame needs more than 200 ms since
	// then.
	animElapsed = System.currentTimeMillis() - animTime;

	if (obstacles.collidesWith(catSprite))
	{
	    if (animElapsed > 200)
	    {
		catSprite.setFrameSequence(hurtFrames);
		catSprite.paint(graphics);
		animTime = System.currentTimeMillis();
	    }
	    else
	    {
		catSprite.setFrameSequence(runFrames);
		animTime = System.currentTimeMillis();
	    }

	}
	enemies.hitCoin(catSprite);
	if (nextWinState != 0)
	{
	    obstacles.updateHazards(canvasWidth);
	    obstacles.hitHazard(catSprite);
	    enemies.hitDrone(catSprite);
	    enemies.hitWalker(catSprite);
	    // Damage is tested before score, so if both thresholds are met in one tick, the score
	    // branch's state is the one kept.
	    if (obstacles.damage >= 90)
	    {

		state = 3;
		stateTimer = 0;
	    }
	    if (enemies.collectedScore >= scoreTarget)
	    {

		state = nextWinState;
		stateTimer = 0;
		// Example: on stage 2 at 400 points with 0 damage, nextState becomes 10 and the bonus
		// round runs. Afterwards update() moves to 11, the same intro a damaged player reaches
		// directly.
		if (obstacles.damage <= 0)
		{
		    nextState = titleState;
		    state = 5;
		    stateTimer = 0;
		}
	    }

	}
	else
	{
	    if (obstacles.damage >= 90)
	    {
		stateTimer = 0;
		state = 3;
	    }
	    if (enemies.collectedScore >= scoreTarget)
	    {
		state = titleState;
		stateTimer = 0;
	    }
	}
    }

    /**
     * Builds a 2 by 1 TiledLayer whose single tile is the whole background image, and fills both
     * cells with tile 1, so the layer is twice the image width. groundLayer is replaced on each
     * call and also returned.
     */
    private TiledLayer createGround(Image bg)
    {
	groundLayer = new TiledLayer(2, 1, bg, bg.getWidth(), bg.getHeight());
	for (int i = 0; i < 2; ++i)
	{
	    groundLayer.setCell(i, 0, 1);
	}
	return groundLayer;
    }

    /**
     * Each spawn helper places its object at x = getWidth() + abs((nextInt() % canvasWidth) * 3).
     * With canvasWidth 240 and a remainder of -37, x is 240 + 111 = 351. y is abs(nextInt() %
     * canvasHeight + 1), from 0 to canvasHeight.
     */
    private void spawnObstacle(int difficulty)
    {
	obstacles.spawn(getWidth() + (Math.abs((random.nextInt() % canvasWidth) * 3)),
		Math.abs((random.nextInt() % canvasHeight) + 1), canvasWidth,
		difficulty, random);
    }

    private void spawnBird()
    {
	enemies.spawnBird(
		getWidth() + (Math.abs((random.nextInt() % canvasWidth) * 3)),
		Math.abs((random.nextInt() % canvasHeight) + 1), canvasWidth, canvasHeight);
    }

    private void spawnGroundEnemy()
    {

	obstacles.spawnGroundEnemy(
		getWidth() + (Math.abs((random.nextInt() % canvasWidth) * 3)),
		Math.abs((random.nextInt() % canvasHeight) + 1), canvasWidth, canvasHeight);
    }

    private void spawnCoin()
    {

	enemies.spawnCoin(getWidth() + (Math.abs((random.nextInt() % canvasWidth) * 3)),
		Math.abs((random.nextInt() % canvasHeight) + 1), canvasWidth, canvasHeight);
    }

    /**
     * Paints frame 10 on the top row and items 12, 14 and 18 on the three rows below it. The
     * selected item is then repainted in its odd frame, 13, 15 or 19.
     */
    private void drawSoundMenu()
    {
	for (int i = 0; i <= 2; i++)
	{
	    menuTextSprite.setFrame(10);
	    menuTextSprite.setPosition(5,
		    (canvasHeight - (menuTextSprite.getHeight() << 2)) - 2);
	    menuTextSprite.paint(graphics);

	    if (i == 0)
	    {
		menuTextSprite.setFrame(12);
		menuTextSprite.setPosition(5,
			canvasHeight - (menuTextSprite.getHeight() * 3) - 2);
	    }
	    if (i == 1)
	    {

		menuTextSprite.setFrame(14);
		menuTextSprite.setPosition(5,
			(canvasHeight - (menuTextSprite.getHeight() << 1)) - 2);
	    }
	    if (i == 2)
	    {

		menuTextSprite.setFrame(18);
		menuTextSprite.setPosition(5,
			(canvasHeight - (menuTextSprite.getHeight())) - 2);
	    }
	    menuTextSprite.paint(graphics);

	}
	if (menuIndex == 0)
	{
	    menuTextSprite.setFrame(13);
	    menuTextSprite.setPosition(5,
		    canvasHeight - (menuTextSprite.getHeight() * 3) - 2);
	}
	else if (menuIndex == 1)
	{
	    menuTextSprite.setFrame(15);
	    menuTextSprite.setPosition(5,
		    canvasHeight - (menuTextSprite.getHeight() << 1) - 2);
	}
	else if (menuIndex == 2)
	{
	    menuTextSprite.setFrame(19);
	    menuTextSprite.setPosition(5,
		    (canvasHeight - (menuTextSprite.getHeight())) - 2);
	}

	menuTextSprite.paint(graphics);
    }

    /**
     * Two buttons on the second row from the bottom: frame 18 at the left and frame 8 at the main
     * menu's right-side x. The selected one is repainted in frame 19 or 9.
     */
    private void drawCreditsButtons()
    {
	for (int i = 0; i <= 1; i++)
	{
	    if (i == 0)
	    {

		menuTextSprite.setFrame(18);
		menuTextSprite.setPosition(5,
			(canvasHeight - (menuTextSprite.getHeight() << 1)));
	    }

	    if (i == 1)
	    {

		menuTextSprite.setFrame(8);
		menuTextSprite.setPosition(canvasWidth - menuTextSprite.getWidth()
			+ menuTextSprite.getHeight() * 3,
			(canvasHeight - (menuTextSprite.getHeight() << 1)));
	    }

	    menuTextSprite.paint(graphics);

	}
	if (menuIndex == 0)
	{
	    menuTextSprite.setFrame(19);

	    menuTextSprite.setPosition(5,
		    (canvasHeight - (menuTextSprite.getHeight() << 1)));

	}
	else if (menuIndex == 1)
	{
	    menuTextSprite.setFrame(9);

	    menuTextSprite.setPosition(
		    canvasWidth - menuTextSprite.getWidth() + menuTextSprite.getHeight() * 3,
		    (canvasHeight - (menuTextSprite.getHeight() << 1)));

	}

	menuTextSprite.paint(graphics);
    }

    /**
     * These static accessors expose lastGcTime, updatePeriod and paintPeriod to other classes in
     * the package. setLastGcTime returns the time it stored.
     */
    static long getLastGcTime(GameScreen screen)
    {
	return screen.lastGcTime;
    }

    static long setLastGcTime(GameScreen screen, long time)
    {
	screen.lastGcTime = time;
	return time;
    }

    static int getUpdatePeriod(GameScreen screen)
    {
	return screen.updatePeriod;
    }

    static int getPaintPeriod(GameScreen screen)
    {
	return screen.paintPeriod;
    }
    
}
