/*
 * Stores scores in a MIDP record store and draws a ranked high-score list from it. Each record,
 * written by submit, is a big-endian int score followed by a writeUTF name. The compare method
 * reads only that leading int, so the enumeration that draw builds lists records highest score
 * first. Besides painting a heading and one line per record, draw deletes every record from the
 * tenth on, so at most nine remain after the list is shown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreRecord implements RecordComparator, RecordFilter {
   private static String pendingName = null;
   private RecordStore store = null;

   /**
    * Rejects every record; draw passes a null filter, so this method is not consulted there.
    */
   public final boolean matches(byte[] candidate) {
      return false;
   }

   // Orders records by descending score.
   public final int compare(byte[] first, byte[] second) {
      // Only the leading int of each array is read; if a read fails, the error is printed and any
      // score not yet read stays 0.
      ByteArrayInputStream firstBytes = new ByteArrayInputStream(first);
      DataInputStream firstData = new DataInputStream(firstBytes);
      ByteArrayInputStream secondBytes = new ByteArrayInputStream(second);
      DataInputStream secondData = new DataInputStream(secondBytes);
      int firstScore = 0;
      int secondScore = 0;

      try {
         firstScore = firstData.readInt();
         secondScore = secondData.readInt();
      } catch (EOFException e) {
         System.out.println(e);
         e.printStackTrace();
      } catch (IOException e) {
         System.out.println(e);
         e.printStackTrace();
      }

      // Returning -1 when the first score is larger puts higher scores earlier; 500 against 300
      // gives -1.
      return firstScore > secondScore ? -1 : (firstScore < secondScore ? 1 : 0);
   }

   public ScoreRecord(String storeName) {
      try {
         // Passing true creates the store if it is absent. If opening fails, store stays null, and
         // nothing is stored or listed.
         this.store = RecordStore.openRecordStore(storeName, true);
      } catch (RecordStoreException e) {
         System.out.println(e);
         e.printStackTrace();
      }

   }

   /**
    * Appends one record with no check for duplicates or count; if a stream write fails, the error
    * is printed and whatever bytes were written are still stored.
    */
   public final void submit(int score, String name) {
      if (this.store == null) {
         return;
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);

      try {
         data.writeInt(score);
         data.writeUTF(name);
      } catch (IOException e) {
         System.out.println(e);
         e.printStackTrace();
      }

      byte[] record = bytes.toByteArray();

      try {
         this.store.addRecord(record, 0, record.length);
      } catch (RecordStoreException e) {
         System.out.println(e);
         e.printStackTrace();
      }

   }

   public final void draw(Graphics g, int width, int height) {
      if (this.store == null) {
         return;
      }

      try {
         // The null filter takes every record, and this class's compare sorts them highest score
         // first. The enumeration is not kept updated, so the deletions below skip no record and
         // leave no listener on the store.
         RecordEnumeration records = this.store.enumerateRecords(null, this, false);
         int rank = 0;

         try {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.setColor(255, 255, 255);
            g.drawString("HIGH SCORES", width / 2, Font.getDefaultFont().getHeight(),
                  Graphics.HCENTER | Graphics.TOP);

            while (records.hasNextElement()) {
               int recordId = records.nextRecordId();
               ByteArrayInputStream bytes = new ByteArrayInputStream(this.store.getRecord(recordId));
               DataInputStream data = new DataInputStream(bytes);

               try {
                  int score = data.readInt();
                  String position = String.valueOf(rank + 1);
                  // Lines start two default-font heights down: with a 14-pixel font the first sits
                  // at y 28, the second at 48.
                  g.drawString(position + "-) " + score + " p.", width / 2, (Font.getDefaultFont().getHeight() << 1)
                        + rank * 20, Graphics.HCENTER | Graphics.TOP);
                  // records from the tenth on are removed after drawing
                  if (++rank > 9) {
                     this.store.deleteRecord(recordId);
                  }
               } catch (EOFException e) {
                  System.out.println(e);
                  e.printStackTrace();
               }
            }
         } catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
         } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
         }

         // Frees the enumeration once the listing ends or a store or read error has been caught.
         records.destroy();
      } catch (RecordStoreException e) {
         System.out.println(e);
         e.printStackTrace();
      }
   }
}
