/*
 * Keeps four lists of sprites (stars, crows, boob and lips) and five digit sprites for the score.
 * Each list entry is a copy of one cached template from this manager's own SpriteFactory. The add
 * and spawn methods place copies centred over a span. The update methods shift a list left by
 * driftSpeed or farSpeed and drop sprites past the limit. The hit methods remove every sprite
 * whose box overlaps the cat, and the paint methods advance and draw each sprite. Star, lips and
 * boob hits add 10 points apiece to collectedScore or bonusScore, while crow hits only report that
 * one happened.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class EnemyManager {
   Sprite extraSprite;
   Sprite currentStar;
   Sprite currentCrow;
   Sprite currentBoob;
   Sprite currentLips;
   private Sprite number;
   Sprite[] numberSprites;
   Sprite puffSprite;
   /**
    * This factory is private to the manager, so its cached templates are separate from those of
    * any other manager's factory.
    */
   SpriteFactory spriteFactory = new SpriteFactory();
   Vector starSprites = new Vector();
   Vector crowSprites = new Vector();
   private Vector numbers = new Vector();
   Vector boobSprites = new Vector();
   Vector lipsSprites = new Vector();
   int mx = 0;
   int my = 0;
   int count = 0;
   /**
    * Pixels added to x on each update of the star and boob lists; the value is negative, so they
    * scroll left, while farSpeed does the same for crows and lips.
    */
   int driftSpeed = -20;
   int farSpeed = -30;
   /**
    * Each coin, drone or walker the cat hits adds 10 here; collectBonusCoin adds to bonusScore
    * instead.
    */
   int collectedScore = 0;
   int bonusScore = 0;
   int totalScore = 0;
   /**
    * One-entry sequence given to digit slot 0, so that slot always shows raw frame 0 of the number
    * sheet.
    */
   private int[] numberFrames = new int[]{0};
   private int tensFrame = 0;
   private int hundredsFrame = 0;

   /**
    * Builds five copies of the number sprite for the score and loads the second puff sprite; an
    * IOException in either step is swallowed, and the rest of that step is skipped.
    */
   public EnemyManager(int mx, int my) {
      this.mx = mx;
      this.my = my;
      this.numberSprites = new Sprite[5];

      try {
         this.numberSprites[0] = new Sprite(this.spriteFactory.getNumberSprite());
         this.numberSprites[0].setPosition(0, 0);
         // Slots 1 to 4 keep the ten-entry sequence copied from the factory template, so
         // drawScore's setFrame with a digit from 0 to 9 stays in range.
         this.numberSprites[0].setFrameSequence(this.numberFrames);
         this.numberSprites[1] = new Sprite(this.spriteFactory.getNumberSprite());
         // Slots are spaced by the glyph height, not its width: with a height of 12 they sit at x
         // 0, 36, 48, 60 and 72, leaving a gap after slot 0.
         this.numberSprites[1].setPosition(this.numberSprites[0].getHeight() * 3, 0);
         this.numberSprites[2] = new Sprite(this.spriteFactory.getNumberSprite());
         this.numberSprites[2].setPosition(this.numberSprites[0].getHeight() << 2, 0);
         this.numberSprites[3] = new Sprite(this.spriteFactory.getNumberSprite());
         this.numberSprites[3].setPosition(this.numberSprites[0].getHeight() * 5, 0);
         this.numberSprites[4] = new Sprite(this.spriteFactory.getNumberSprite());
         this.numberSprites[4].setPosition(this.numberSprites[0].getHeight() * 6, 0);
         this.numbers.addElement(this.numberSprites[0]);
         this.numbers.addElement(this.numberSprites[1]);
         this.numbers.addElement(this.numberSprites[2]);
         this.numbers.addElement(this.numberSprites[3]);
         this.numbers.addElement(this.numberSprites[4]);
      } catch (IOException e) {
      }

      if (this.puffSprite == null) {
         try {
            this.puffSprite = this.spriteFactory.getPuffSprite2();
         } catch (IOException e) {
         }
      }

   }

   public final void spawnCoin(int x, int y, int width, int maxY) {
      try {
         this.addCopy(this.starSprites, this.spriteFactory.getStarSprite(), x, y, width, maxY);
      } catch (IOException e) {
      }

   }

   // Places a crow as spawnCoin places a star.
   public final void spawnBird(int x, int y, int width, int maxY) {
      try {
         this.addCopy(this.crowSprites, this.spriteFactory.getCrowSprite(), x, y, width, maxY);
      } catch (IOException e) {
      }

   }

   /**
    * Copies the template so each sprite has its own position, centres it over a span of the given
    * width starting at x, and keeps it only if its y is at most maxY. With x 100, width 40 and a
    * sprite 16 wide, x becomes 100 - 8 + 20 = 112.
    */
   private void addCopy(Vector sprites, Sprite sheet, int x, int y, int width, int maxY) {
      Sprite sprite = new Sprite(sheet);
      sprite.setPosition(x - sprite.getWidth() / 2 + width / 2, y);
      if (sprite.getY() <= maxY) {
         sprites.addElement(sprite);
      }

   }

   /**
    * With limit 32, a star at x -20 moves to -40 and is dropped.
    */
   public final void update(int limit) {
      moveSprites(this.starSprites, this.driftSpeed, limit);
   }

   public final void updateBirds(int limit) {
      moveSprites(this.crowSprites, this.farSpeed, limit);
   }

   public final void updateDrones(int limit) {
      moveSprites(this.lipsSprites, this.farSpeed, limit);
   }

   public final void updateWalkers(int limit) {
      moveSprites(this.boobSprites, this.driftSpeed, limit);
   }

   // Moves every sprite of the list by speed; one is dropped once its x falls below -limit.
   static final void moveSprites(Vector sprites, int speed, int limit) {
      for (int i = 0; i < sprites.size(); i++) {
         Sprite sprite = (Sprite) sprites.elementAt(i);
         sprite.move(speed, 0);
         if (sprite.getX() < -limit) {
            // the next sprite shifts into slot i, so i is visited again
            sprites.removeElementAt(i--);
         }
      }

   }

   /**
    * Removes each sprite of the list whose bounding box overlaps the cat's, and returns how many
    * went.
    */
   private int hit(Vector sprites, Sprite cat) {
      int hits = 0;

      // Walks backwards so that a removal only shifts entries already checked.
      for (int i = sprites.size() - 1; i >= 0; i--) {
         if (cat.collidesWith((Sprite) sprites.elementAt(i), false)) {
            sprites.removeElementAt(i);
            hits++;
         }
      }

      return hits;
   }

   public final void hitCoin(Sprite cat) {
      this.collectedScore += 10 * this.hit(this.starSprites, cat);
   }

   public final void collectBonusCoin(Sprite cat) {
      this.bonusScore += 10 * this.hit(this.starSprites, cat);
   }

   // A drone or walker that the cat meets is knocked out, and the stunt scores.
   public final void hitDrone(Sprite cat) {
      this.collectedScore += 10 * this.hit(this.lipsSprites, cat);
   }

   public final void hitWalker(Sprite cat) {
      this.collectedScore += 10 * this.hit(this.boobSprites, cat);
   }

   /**
    * Crows are removed like the others but give no score; the result only tells whether at least
    * one was hit.
    */
   public final boolean birdHit(Sprite cat) {
      return this.hit(this.crowSprites, cat) > 0;
   }

   public final void drawCoins(Graphics g) {
      for (int i = 0; i < this.starSprites.size(); i++) {
         this.currentStar = (Sprite) this.starSprites.elementAt(i);
         // Advancing inside the paint loop ties the animation rate to the drawing rate.
         this.currentStar.nextFrame();
         this.currentStar.paint(g);
      }

   }

   public final void paintCrows(Graphics g) {
      for (int i = 0; i < this.crowSprites.size(); i++) {
         this.currentCrow = (Sprite) this.crowSprites.elementAt(i);
         this.currentCrow.nextFrame();
         this.currentCrow.paint(g);
      }

   }

   public final void addBoob(int x, int y, int width, int maxY) {
      try {
         this.addCopy(this.boobSprites, this.spriteFactory.getBoobSprite(), x, y, width, maxY);
      } catch (IOException e) {
      }

   }

   public final void paintBoobs(Graphics g) {
      for (int i = 0; i < this.boobSprites.size(); i++) {
         this.currentBoob = (Sprite) this.boobSprites.elementAt(i);
         this.currentBoob.nextFrame();
         this.currentBoob.paint(g);
      }

   }

   public final void addLips(int x, int y, int width, int maxY) {
      try {
         this.addCopy(this.lipsSprites, this.spriteFactory.getLipsSprite(), x, y, width, maxY);
      } catch (IOException e) {
      }

   }

   public final void paintLips(Graphics g) {
      for (int i = 0; i < this.lipsSprites.size(); i++) {
         this.currentLips = (Sprite) this.lipsSprites.elementAt(i);
         this.currentLips.nextFrame();
         this.currentLips.paint(g);
      }

   }

   // Draws the score divided by ten, one digit sprite per decimal place.
   public final void drawScore(Graphics g, int score) {
      this.tensFrame = 0;
      this.hundredsFrame = 0;
      // A score of 1234 gives value 123: slot 4 shows 3, slot 3 shows 2 and slot 2 shows 1, while
      // slot 1 is set only once value passes 999.
      int value = score / 10;

      for (int i = 0; i < this.numbers.size(); i++) {
         this.number = (Sprite) this.numbers.elementAt(i);
         // Sprite inherits Object's identity equals, so each pass matches exactly one slot.
         if (this.number.equals(this.numberSprites[0])) {
            this.number.paint(g);
         }

         if (this.number.equals(this.numberSprites[4])) {
            // Both tests pick the ones digit; below 10 it is the value itself.
            if (value < 10) {
               this.number.setFrame(value);
            }

            if (value > 9) {
               this.tensFrame = value % 10;
               this.number.setFrame(this.tensFrame);
            }

            this.number.paint(g);
         }

         if (this.number.equals(this.numberSprites[3])) {
            if (value > 9) {
               this.tensFrame = value / 10 % 10;
               this.number.setFrame(this.tensFrame);
            } else {
               this.number.setFrame(0);
            }

            this.number.paint(g);
         }

         if (this.number.equals(this.numberSprites[2])) {
            if (value > 99) {
               this.hundredsFrame = value / 100 % 10;
               this.number.setFrame(this.hundredsFrame);
            } else {
               this.number.setFrame(0);
            }

            this.number.paint(g);
         }

         if (this.number.equals(this.numberSprites[1])) {
            if (value > 999) {
               this.hundredsFrame = value / 1000 % 10;
               this.number.setFrame(this.hundredsFrame);
            }

            this.number.paint(g);
         }
      }

   }
}
