import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ObstacleManager {
   Sprite[] items;
   private Sprite activeSprite;
   Sprite[] extraSprites;
   Sprite currentHazard;
   private Sprite puffSprite;
   Sprite puffSprite2;
   SpriteFactory spriteFactory = new SpriteFactory();
   Vector obstacles = new Vector();
   Vector hazards = new Vector();
   int damage = 0;
   int nearOffset = -20;
   int farOffset = -30;
   int speedMultiplier = -15;
   private int[] collectFrames = {0, 1, 2, 1};

   /**
    * Each manager owns its own SpriteFactory, so its sheets load separately from EnemyManager's.
    * If loading fails, the puff sprites stay null.
    */
   public ObstacleManager(int damage) {
      this.items = new Sprite[6];
      this.extraSprites = new Sprite[1];
      this.damage = damage;
      if (this.puffSprite == null) {
         try {
            this.puffSprite = this.spriteFactory.getPuffSprite();
         } catch (IOException e) {
         }
      }

      if (this.puffSprite2 == null) {
         try {
            this.puffSprite2 = this.spriteFactory.getPuffSprite2();
         } catch (IOException e) {
         }
      }

      // Each slot is its own copy of a sheet that only this manager loads.
      try {
         this.items[0] = new Sprite(this.spriteFactory.getCloudSprite());
         this.items[1] = new Sprite(this.spriteFactory.getBatSprite());
         this.items[2] = new Sprite(this.spriteFactory.getStorkSprite());
         this.items[3] = new Sprite(this.spriteFactory.getFuzeSprite());
         this.items[4] = new Sprite(this.spriteFactory.getHealSprite());
         this.items[5] = new Sprite(this.spriteFactory.getElmeslarSprite());
         this.extraSprites[0] = new Sprite(this.spriteFactory.getMouseSprite());
      } catch (IOException e) {
      }

   }

   /**
    * Adds a copy of one of the first difficulty obstacle kinds (at most all six), centred over a
    * span of the given width that starts at x.
    */
   public final void spawn(int x, int y, int width, int difficulty, Random random) {
      Sprite obstacle = new Sprite(this.items[random.nextInt(Math.min(difficulty, this.items.length))]);
      obstacle.setPosition(x - obstacle.getWidth() / 2 + width / 2, y);
      this.obstacles.addElement(obstacle);
   }

   // A ground enemy stands on the bottom edge.
   public final void spawnGroundEnemy(int x, int y, int width, int height) {
      Sprite enemy = new Sprite(this.extraSprites[0]);
      enemy.setPosition(x - enemy.getWidth() / 2 + width / 2, height - enemy.getHeight());
      this.hazards.addElement(enemy);
   }

   // Obstacles (the puff among them) move by nearOffset, which the key handling sets from the
   // stage's offset.
   public final void update(int limit, int offsetX) {
      EnemyManager.moveSprites(this.obstacles, this.nearOffset, limit);
   }

   public final void updateHazards(int limit) {
      EnemyManager.moveSprites(this.hazards, this.farOffset, limit);
   }

   public final void paintItems(Graphics g) {
      for (int i = 0; i < this.obstacles.size(); i++) {
         this.activeSprite = (Sprite) this.obstacles.elementAt(i);
         this.activeSprite.nextFrame();
         this.activeSprite.paint(g);
      }

   }

   /**
    * Two sprites hit when both the x and the y offsets are below the smaller width and height. For
    * example, widths 20 and 30 at x 100 and 115 give 15 < 20. This returns after the first hit.
    */
   public final boolean collidesWith(Sprite sprite) {
      return this.collide(sprite, this.obstacles, this.puffSprite);
   }

   // The same for the ground enemies, which leave the second puff.
   public final boolean hitHazard(Sprite sprite) {
      return this.collide(sprite, this.hazards, this.puffSprite2);
   }

   private boolean collide(Sprite sprite, Vector sprites, Sprite puff) {
      // A sprite with a single frame is first given the four-step collect sequence.
      if (sprite.getFrameSequenceLength() == 1) {
         sprite.setFrameSequence(this.collectFrames);
      }

      for (int i = 0; i < sprites.size(); i++) {
         this.activeSprite = (Sprite) sprites.elementAt(i);
         if (Math.abs(sprite.getX() - this.activeSprite.getX()) < Math.min(sprite.getWidth(), this.activeSprite.getWidth())
               && Math.abs(sprite.getY() - this.activeSprite.getY()) < Math
                     .min(sprite.getHeight(), this.activeSprite.getHeight())) {
            // the hit item is replaced by the puff effect at the same spot
            puff.setPosition(this.activeSprite.getX(), this.activeSprite.getY());
            sprites.removeElementAt(i);
            // There is only one puff instance, so this check keeps it from being listed twice.
            if (!sprites.contains(puff)) {
               sprites.insertElementAt(puff, i);
            }

            // Only real items raise damage by 10. Hitting the puff removes it once it is on
            // sequence step 3, its last.
            if (!this.activeSprite.equals(puff)) {
               this.damage += 10;
            } else if (puff.getFrame() == 3) {
               sprites.removeElement(puff);
            }

            return true;
         }
      }

      return false;
   }

   public final void paintHazards(Graphics g) {
      for (int i = 0; i < this.hazards.size(); i++) {
         this.currentHazard = (Sprite) this.hazards.elementAt(i);
         this.currentHazard.nextFrame();
         this.currentHazard.paint(g);
      }

   }
}
