import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ObstacleManager {
   Sprite[] items;
   private Sprite activeSprite;
   Sprite[] extraSprites;
   Sprite currentBonus;
   private Sprite puffSprite;
   Sprite puffSprite2;
   SpriteFactory spriteFactory = new SpriteFactory();
   Vector starSprites = new Vector();
   Vector crowSprites = new Vector();
   int currentSpeed = 0;
   int puffSpeed = -20;
   int fuzeSpeed = -30;
   int speedMultiplier = -15;
   private int[] collectFrames = {0, 1, 2, 1};

   /**
    * Each manager owns its own SpriteFactory, so its sheets load separately from EnemyManager's.
    * If loading fails, the puff sprites stay null.
    */
   public ObstacleManager(int currentSpeed) {
      this.items = new Sprite[6];
      this.extraSprites = new Sprite[1];
      this.currentSpeed = currentSpeed;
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

   }

   public final void paintItems(Graphics g) {
      for (int i = 0; i < this.starSprites.size(); i++) {
         this.activeSprite = (Sprite) this.starSprites.elementAt(i);
         this.activeSprite.nextFrame();
         this.activeSprite.paint(g);
      }

   }

   /**
    * Two sprites hit when both the x and the y offsets are below the smaller width and height. For
    * example, widths 20 and 30 at x 100 and 115 give 15 < 20. This returns after the first hit.
    */
   public final boolean collectItem(Sprite sprite) {
      // A sprite with a single frame is first given the four-step collect sequence.
      if (sprite.getFrameSequenceLength() == 1) {
         sprite.setFrameSequence(this.collectFrames);
      }

      for (int i = 0; i < this.starSprites.size(); i++) {
         this.activeSprite = (Sprite) this.starSprites.elementAt(i);
         if (Math.abs(sprite.getX() - this.activeSprite.getX()) < Math.min(sprite.getWidth(), this.activeSprite.getWidth())
               && Math.abs(sprite.getY() - this.activeSprite.getY()) < Math
                     .min(sprite.getHeight(), this.activeSprite.getHeight())) {
            // the hit item is replaced by the puff effect at the same spot
            this.puffSprite.setPosition(this.activeSprite.getX(), this.activeSprite.getY());
            this.starSprites.removeElementAt(i);
            // There is only one puff instance, so this check keeps it from being listed twice.
            if (!this.starSprites.contains(this.puffSprite)) {
               this.starSprites.insertElementAt(this.puffSprite, i);
            }

            // Only real items raise currentSpeed by 10. Hitting the puff removes it once it is on
            // sequence step 3, its last.
            if (!this.activeSprite.equals(this.puffSprite)) {
               this.currentSpeed += 10;
            } else if (this.puffSprite.getFrame() == 3) {
               this.starSprites.removeElement(this.puffSprite);
            }

            return true;
         }
      }

      return false;
   }

   public final void paintBonuses(Graphics g) {
      for (int i = 0; i < this.crowSprites.size(); i++) {
         this.currentBonus = (Sprite) this.crowSprites.elementAt(i);
         this.currentBonus.nextFrame();
         this.currentBonus.paint(g);
      }

   }
}
