/*
 * Builds animated MIDP sprites from PNG sheets under /res/sprite. Each getter cuts its sheet into
 * equal frames by dividing the width or height by a fixed count, then attaches a fixed frame
 * sequence. The managers shown copy each returned template with new Sprite(...), so the shared
 * instance serves only as a source of image, frame size and sequence. Each factory instance keeps
 * its own cache, so two factories load the same sheet twice. A missing or unreadable file surfaces
 * as the IOException from Image.createImage.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Loads each sprite sheet once and hands out the same sprite on later calls.
public final class SpriteFactory {
   private Image cloudImage;
   private Image boobImage;
   private Image lipsImage;
   private Sprite boobSprite;
   private Sprite lipsSprite;
   private Sprite cloudSprite;
   /**
    * Six steps over the sheet's four frames, playing forward to 3 and back down.
    */
   private int[] lipsFrames = new int[]{0, 1, 2, 3, 2, 1};
   private int[] boobFrames = new int[]{0, 1, 2, 1};
   private int[] cloudFrames = new int[]{0, 1, 0, 1};
   private Image batImage;
   private Image crowImage;
   private Image fuzeImage;
   private Sprite fuzeSprite;
   private int[] fuzeFrames = new int[]{0, 1, 2, 3, 2, 1};
   private Sprite crowSprite;
   private int[] crowFrames = new int[]{0, 1};
   private Sprite mouseSprite;
   private int[] mouseFrames = new int[]{0, 1};
   private Image mouseImage;
   private Image storkImage;
   private Image starImage;
   private Sprite starSprite;
   /**
    * Each of the two frames is shown for two consecutive steps, in the order 0, 1, 1, 0.
    */
   private int[] starFrames = new int[]{0, 1, 1, 0};
   private Sprite storkSprite;
   private int[] storkFrames = new int[]{0, 1, 2, 1};
   private Image lifeImage;
   private Sprite lifeSprite;
   /**
    * Counts down through all nine rows of the vertical sheet, from the last frame to the first.
    */
   private int[] lifeFrames = new int[]{8, 7, 6, 5, 4, 3, 2, 1, 0};
   private Image catImage;
   private Sprite catSprite;
   private int[] catFrames = new int[]{0, 1, 2, 1};
   private Sprite batSprite;
   /**
    * Set in the constructor, like the other sequence arrays declared after it.
    */
   private int[] batFrames;
   private Image menuTextImage;
   private Sprite menuTextSprite;
   private int[] menuTextFrames;
   private Image levelImage;
   private Sprite levelSprite;
   private int[] levelFrames;
   private Sprite numberSprite;
   private int[] numberFrames;
   private Image numberImage;
   private Image puffImage;
   private Image puffImage2;
   private Image healImage;
   private Sprite healSprite;
   private int[] healFrames;
   private Image bonusImage;
   private Sprite bonusSprite;
   private int[] bonusFrames;
   private Sprite puffSprite;
   private int[] puffFrames;
   private Sprite puffSprite2;
   private int[] puffFrames2;
   private Sprite elmeslarSprite;
   private int[] elmeslarFrames;
   private Image elmeslarImage;

   /**
    * Only fills the sequence arrays; no image is loaded until a getter asks for it.
    */
   public SpriteFactory() {
      batFrames = new int[]{0, 1, 0, 1};
      // 22 entries for the menu sheet's 2 by 11 = 22 frames; 4 and 5 swap places with 6 and 7, and
      // every frame is used exactly once.
      menuTextFrames = new int[]{0, 1, 2, 3, 6, 7, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
      levelFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
      // Ten entries, one per index 0 to 9, pointing at the even frames 2 to 20 of the 22-frame
      // number sheet, so setFrame(d) on a copy shows frame 2d + 2.
      numberFrames = new int[]{2, 4, 6, 8, 10, 12, 14, 16, 18, 20};
      healFrames = new int[]{0, 1};
      bonusFrames = new int[]{0};
      puffFrames = new int[]{0, 1, 2, 3};
      puffFrames2 = new int[]{0, 1, 2, 3};
      elmeslarFrames = new int[]{0};
   }

   /**
    * Cuts the sheet into four frames side by side; a 64-pixel-wide image gives 16-pixel frames.
    */
   public final Sprite getLipsSprite() throws IOException {
      if (lipsSprite == null) {
         if (lipsImage == null) {
            // If createImage throws, both fields stay null and the next call tries the load again.
            lipsImage = Image.createImage("/res/sprite/lips.png");
         }
         // Sprite's constructor throws IllegalArgumentException if the image width is not a
         // multiple of the frame width; the image stays cached, so a retry fails the same way.
         lipsSprite = new Sprite(lipsImage, lipsImage.getWidth() / 4, lipsImage.getHeight());
         // setFrameSequence throws if any entry is past the last frame; here the highest entry, 3,
         // is the last of frames 0 to 3.
         lipsSprite.setFrameSequence(lipsFrames);
      }
      return lipsSprite;
   }

   public final Sprite getBoobSprite() throws IOException {
      if (boobSprite == null) {
         if (boobImage == null) {
            boobImage = Image.createImage("/res/sprite/boob.png");
         }
         // Three frames across; boobFrames runs 0, 1, 2, 1, so the middle frame plays twice per
         // loop.
         boobSprite = new Sprite(boobImage, boobImage.getWidth() / 3, boobImage.getHeight());
         boobSprite.setFrameSequence(boobFrames);
      }
      return boobSprite;
   }

   public final Sprite getCloudSprite() throws IOException {
      if (cloudSprite == null) {
         if (cloudImage == null) {
            cloudImage = Image.createImage("/res/sprite/bulut.png");
         }
         cloudSprite = new Sprite(cloudImage, cloudImage.getWidth() / 2, cloudImage.getHeight());
         cloudSprite.setFrameSequence(cloudFrames);
      }
      return cloudSprite;
   }

   public final Sprite getCrowSprite() throws IOException {
      if (crowSprite == null) {
         if (crowImage == null) {
            crowImage = Image.createImage("/res/sprite/karga2.png");
         }
         crowSprite = new Sprite(crowImage, crowImage.getWidth() / 2, crowImage.getHeight());
         crowSprite.setFrameSequence(crowFrames);
      }
      return crowSprite;
   }

   public final Sprite getFuzeSprite() throws IOException {
      if (fuzeSprite == null) {
         if (fuzeImage == null) {
            fuzeImage = Image.createImage("/res/sprite/fuze.png");
         }
         fuzeSprite = new Sprite(fuzeImage, fuzeImage.getWidth() / 4, fuzeImage.getHeight());
         fuzeSprite.setFrameSequence(fuzeFrames);
      }
      return fuzeSprite;
   }

   public final Sprite getMouseSprite() throws IOException {
      if (mouseSprite == null) {
         if (mouseImage == null) {
            mouseImage = Image.createImage("/res/sprite/fare.png");
         }
         mouseSprite = new Sprite(mouseImage, mouseImage.getWidth() / 2, mouseImage.getHeight());
         mouseSprite.setFrameSequence(mouseFrames);
      }
      return mouseSprite;
   }

   public final Sprite getStarSprite() throws IOException {
      if (starSprite == null) {
         if (starImage == null) {
            starImage = Image.createImage("/res/sprite/yildiz.png");
         }
         starSprite = new Sprite(starImage, starImage.getWidth() / 2, starImage.getHeight());
         starSprite.setFrameSequence(starFrames);
      }
      return starSprite;
   }

   public final Sprite getStorkSprite() throws IOException {
      if (storkSprite == null) {
         if (storkImage == null) {
            storkImage = Image.createImage("/res/sprite/leylek.png");
         }
         storkSprite = new Sprite(storkImage, storkImage.getWidth() / 3, storkImage.getHeight());
         storkSprite.setFrameSequence(storkFrames);
      }
      return storkSprite;
   }

   public final Sprite getLifeSprite() throws IOException {
      if (lifeSprite == null) {
         if (lifeImage == null) {
            lifeImage = Image.createImage("/res/sprite/can.png");
         }
         // Frames stack vertically here, each taking the full width and a ninth of the height, so
         // a 90-pixel-tall image gives 10-pixel frames.
         lifeSprite = new Sprite(lifeImage, lifeImage.getWidth(), lifeImage.getHeight() / 9);
         lifeSprite.setFrameSequence(lifeFrames);
      }
      return lifeSprite;
   }

   public final Sprite getBatSprite() throws IOException {
      if (batSprite == null) {
         if (batImage == null) {
            batImage = Image.createImage("/res/sprite/yarasa.png");
         }
         batSprite = new Sprite(batImage, batImage.getWidth() / 2, batImage.getHeight());
         batSprite.setFrameSequence(batFrames);
      }
      return batSprite;
   }

   public final Sprite getCatSprite() throws IOException {
      if (catSprite == null) {
         if (catImage == null) {
            catImage = Image.createImage("/res/sprite/kedi1.png");
         }
         // Seven frames are cut across, but catFrames uses only the first three.
         catSprite = new Sprite(catImage, catImage.getWidth() / 7, catImage.getHeight());
         catSprite.setFrameSequence(catFrames);
      }
      return catSprite;
   }

   public final Sprite getMenuTextSprite() throws IOException {
      if (menuTextSprite == null) {
         if (menuTextImage == null) {
            menuTextImage = Image.createImage("/res/sprite/menu_yazi.png");
         }
         // Two columns by eleven rows; Sprite numbers frames left to right and then top to bottom,
         // so frame 2 is the left cell of the second row.
         menuTextSprite = new Sprite(menuTextImage, menuTextImage.getWidth() / 2, menuTextImage.getHeight() / 11);
         menuTextSprite.setFrameSequence(menuTextFrames);
      }
      return menuTextSprite;
   }

   public final Sprite getLevelSprite() throws IOException {
      if (levelSprite == null) {
         if (levelImage == null) {
            levelImage = Image.createImage("/res/sprite/level.png");
         }
         levelSprite = new Sprite(levelImage, levelImage.getWidth(), levelImage.getHeight() / 9);
         levelSprite.setFrameSequence(levelFrames);
      }
      return levelSprite;
   }

   public final Sprite getHealSprite() throws IOException {
      if (healSprite == null) {
         if (healImage == null) {
            healImage = Image.createImage("/res/sprite/heal_kafa.png");
         }
         healSprite = new Sprite(healImage, healImage.getWidth() / 2, healImage.getHeight());
         healSprite.setFrameSequence(healFrames);
      }
      return healSprite;
   }

   public final Sprite getNumberSprite() throws IOException {
      if (numberSprite == null) {
         if (numberImage == null) {
            numberImage = Image.createImage("/res/sprite/sayi.png");
         }
         // The same 2 by 11 grid as the menu sheet, giving 22 frames, of which the sequence uses
         // ten.
         numberSprite = new Sprite(numberImage, numberImage.getWidth() / 2, numberImage.getHeight() / 11);
         numberSprite.setFrameSequence(numberFrames);
      }
      return numberSprite;
   }

   public final Sprite getPuffSprite() throws IOException {
      if (puffSprite == null) {
         if (puffImage == null) {
            puffImage = Image.createImage("/res/sprite/puf_efekti.png");
         }
         // Four frames, each played once, so sequence step 3 is the last; ObstacleManager's
         // collide tests for that step.
         puffSprite = new Sprite(puffImage, puffImage.getWidth() / 4, puffImage.getHeight());
         puffSprite.setFrameSequence(puffFrames);
      }
      return puffSprite;
   }

   public final Sprite getPuffSprite2() throws IOException {
      if (puffSprite2 == null) {
         if (puffImage2 == null) {
            puffImage2 = Image.createImage("/res/sprite/puf_efekti1.png");
         }
         puffSprite2 = new Sprite(puffImage2, puffImage2.getWidth() / 4, puffImage2.getHeight());
         puffSprite2.setFrameSequence(puffFrames2);
      }
      return puffSprite2;
   }

   public final Sprite getElmeslarSprite() throws IOException {
      if (elmeslarSprite == null) {
         if (elmeslarImage == null) {
            elmeslarImage = Image.createImage("/res/sprite/elmeslar.png");
         }
         // Two frames are cut, but the sequence only ever shows frame 0.
         elmeslarSprite = new Sprite(elmeslarImage, elmeslarImage.getWidth() / 2, elmeslarImage.getHeight());
         elmeslarSprite.setFrameSequence(elmeslarFrames);
      }
      return elmeslarSprite;
   }

   public final Sprite getBonusSprite() throws IOException {
      if (bonusSprite == null) {
         if (bonusImage == null) {
            bonusImage = Image.createImage("/res/sprite/bonus.png");
         }
         // The whole image is a single frame.
         bonusSprite = new Sprite(bonusImage, bonusImage.getWidth(), bonusImage.getHeight());
         bonusSprite.setFrameSequence(bonusFrames);
      }
      return bonusSprite;
   }
}
