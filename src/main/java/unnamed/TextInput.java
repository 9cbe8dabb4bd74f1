/*
 * Implements a single-line text field for phone keypads, with multi-tap letter entry and an
 * optional predictive mode that runs a worker thread against a word dictionary. In multi-tap mode,
 * handleKey cycles a pending character through the letters mapped to a key; commitPending inserts
 * it into text, and tick does the same once the timeout passes. In predictive mode, each key press
 * appends a letter to the composing word and posts the key's letter set to run through
 * postToThread. run then filters dictionary words against the per-position letter sets and shows
 * the best match. The key map, timeout, font, sizes, picker history and dictionary are static and
 * so shared by every instance, while paint draws the line, the caret and the symbol picker.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

public final class TextInput implements Runnable {

   /**
    * Milliseconds within which another press of the same key moves to the next letter instead of
    * starting a new one; a TIMEOUT line in the key file replaces it.
    */
   private static short       timeout = 700;

   /**
    * Maps a key code to a String array of one or two letter sets: index 1 is used in alt mode when
    * present, otherwise index 0. It is built once by loadKeyChars and shared by all instances.
    */
   private static Hashtable   keyMap     = null;

   /**
    * Cleared when the key file's charset line holds a '0', and passed to screen.updateMode on
    * every mode change.
    */
   public static boolean      predictionEnabled   = true;

   /**
    * Symbol grid for picker mode, drawn six per row below the six recent pickerChars, so picker
    * indices 6 and up select symbols[pickerIndex - 6].
    */
   private final char[]       symbols    = {
                                             '.', ',', '\'', '?', '!', '"', '-', '(', ')', '@', '/', ':',
                                             '_', ';', '+', '&', '%', '*', '=', '<', '>', '£', '€', '$',
                                             '¥', '¤', '[', ']', '{', '}', '\\', '~', '^', '¿', '§', '#',
                                             '|', '\n', '`',
                                          };

   /**
    * Committed text, with each newline stored as U+206F; getText turns them back into newlines.
    */
   private StringBuffer       text;

   /**
    * Time of the last accepted key press, used both for the multi-tap timeout and for detecting a
    * long digit press.
    */
   private long               lastKeyTime;

   private boolean            cursorVisible = true;

   private long               cursorBlinkTime = 0; // when the cursor last changed visibility

   /**
    * Previous key code, compared with the next press to detect multi-tap repeats and long presses;
    * it is set to 0 after a digit is typed directly, so the next press starts afresh.
    */
   private int                lastKeyCode = 0;

   /**
    * Selects the second letter set of each key-map entry, and picks the Latin labels in
    * getModeLabel.
    */
   private boolean            altMode = false;

   private byte               caseMode    = 1; // 1 = lowercase, 0 = uppercase, 2 = sentence capitalized(all lower but first on sentence), 3 = numeric

   /**
    * Position in the current key's letter string for multi-tap; it wraps to 0 past the end.
    */
   private byte               repeatIndex = 0;

   /**
    * Picker selection: 0 to 5 are the recent pickerChars row, and 6 to symbols.length + 5 are the
    * symbol grid.
    */
   private byte               pickerIndex = 0;

   /**
    * False while the symbol picker is open, which turns arrow keys into picker navigation.
    */
   private boolean            normalMode  = true;

   /**
    * Character shown but not yet inserted; 0 means none is pending.
    */
   private char               pendingChar = 0;

   /**
    * Insertion index into text, kept between 0 and text.length().
    */
   private int                caretPos = 0;

   /**
    * Pixel width of the text line, fetched once from BaseView.
    */
   private static int         fieldWidth = 0;

   /**
    * scrollX is the horizontal paint offset and is never above 0. textX is the unscrolled x of the
    * caret, and it includes the pending character's width when one is shown.
    */
   private int                scrollX = 0, textX = 0;

   private static Font        font;
   private static int         fontHeight;

   /**
    * Picker panel size, computed from the font height the first time an instance is created.
    */
   private static int         pickerWidth = 0, pickerHeight = 0;

   private Screen             screen;

   private TimerTask          cursorTask;

   /**
    * Six most recently picked characters, most recent first, seeded from the first six symbols.
    */
   private static char[]      pickerChars;

   /**
    * Created when the worker thread starts and set to null by reset.
    */
   private static WordDictionary dictionary;

   /**
    * True while predictive mode and its worker thread are active; it is static, so it is shared
    * across instances.
    */
   private static boolean     running = false;

   /**
    * Word being predicted; it is not yet part of text and is drawn underlined at textX.
    */
   private final StringBuffer composing = new StringBuffer();

   /**
    * Candidate words as byte arrays; the first one becomes the composing word after each lookup.
    */
   private final Vector       candidates = new Vector();

   /**
    * Single event slot from the UI to the worker: a String is a key's letter set, an Integer is a
    * caret move direction, and any other object asks for updateSlots. It is guarded by lock.
    */
   private Object             pending;

   private final Object       lock = new Object();

   /**
    * One letter set per composing position, used to accept or reject dictionary words.
    */
   private final Vector       candidateSlots = new Vector();

   /**
    * Stays true until a dictionary match clears the old candidates; commitComposing also uses it
    * to learn words the dictionary did not supply.
    */
   private boolean            freshWord;

   private CandidatePopup     popup;



   /**
    * Static resources are computed only by the first instance that finds them unset, while text
    * and timing state are per instance.
    */
   public TextInput(final Screen gui) {
      screen = gui;

      loadKeyChars();

      if (pickerChars == null) {
         pickerChars = new char[6];

         for (int i = 0; i < pickerChars.length; i ++) {
            pickerChars[i] = symbols[i];
         }
      }

      if (font == null) {
         font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

         fontHeight = TextRenderer.fontHeight(font);
      }

      text = new StringBuffer();
      lastKeyTime = System.currentTimeMillis();

      // Do as lazy as possible
      if (fieldWidth == 0) {
         // Only fetched while still 0, so a later change to the screen width is not picked up.
         fieldWidth = BaseView.fieldWidth();
      }

      // Determine the width and height of the picker panel
      if (pickerHeight == 0 && pickerWidth == 0) {
         // The picker is six cells wide and seven rows tall, plus 4 px of border; with a 12 px
         // font that is 76 by 88 pixels.
         pickerWidth  = font.getHeight() * 6 + 4;
         pickerHeight = font.getHeight() * 7 + 4;
      }
   }



   /**
    * Parses lines of the form key=letters or key=normal alt, plus a TIMEOUT=ms line and a charset
    * line that contains 'C'. The words SPACE, SYMBOLS and SHIFT become the characters handleKey
    * treats as space, picker switch and shift.
    */
   private void loadKeyChars() {
      // already loaded (key map)
      if (keyMap != null) {
         return;
      }

      keyMap = new Hashtable();

      // A missing resource leaves an empty, non-null key map, so later instances skip loading and
      // keys fall back to their names.
      final InputStream is = this.getClass().getResourceAsStream("/keychars.txt");

      // no file
      if (is == null) {
         return;
      }

      try {
         DataInputStream dIs = new DataInputStream(is);
         byte[] stuff = new byte[dIs.available()];
         dIs.readFully(stuff);
         // The resource is read whole, unmasked with the key that ByteCodec.keyOf derives from the
         // same bytes, decoded to text and split into lines.
         String input = ByteCodec.decodeText(ByteCodec.unmask(stuff, ByteCodec.keyOf(stuff)).trim());
         String[] tokens = ByteCodec.split(input, '\n');
         String normal, previous = null, num;
         int mode = 0, keyStart = 0, linePos = 0, key = 0, readKey = 0, slashes = 0;

         for (int i = 0, lineLen, len = tokens.length; i < len; i ++) {
            // The appended space ensures the last value on a line is ended by the same space test
            // that ends the earlier values.
            normal = new StringBuffer().append(tokens[i]).append(' ').toString();

            if (normal.trim().startsWith("//") || normal.trim().length() == 0) { continue; } // Comment

            linePos = 0;
            mode = 0;
            keyStart = 0;
            lineLen = normal.length();
            readKey = 0;
            slashes = 0;
            // Parser state is reset per line, so a bad value on one line does not carry over to
            // the next.
            previous = null;

            while (linePos < lineLen) {
               switch (mode) {
                  case 0:
                     // Charset line
                     if (normal.charAt(linePos) == 'C') {
                        mode = 2;
                        break;
                     }

                     // Found Key

                     if (normal.charAt(linePos) == '=') {
                        try {
                           key = Integer.parseInt(normal.substring(keyStart, linePos).trim());
                        } catch (Exception ex) {
                           key = 0;
                        }

                        // keyStart counts non-digit characters, so for "TIMEOUT=700" it reaches 7
                        // at '=' and the number text is empty (key 0), and the seven characters
                        // before '=' are matched against TIMEOUT. A real key must therefore be
                        // nonzero.
                        if (key != 0 || normal.substring(Math.max(0, keyStart - 7), linePos).trim().equals("TIMEOUT")) {
                           keyStart = (linePos + 1);
                           mode = 1;
                        } else {
                           throw new Exception("Line(" + (i + 1) + ") syntax error (keychars.txt): " + normal.substring(keyStart, linePos));
                        }
                     } else if ((normal.charAt(linePos) < '0' || normal.charAt(linePos) > '9') && normal.charAt(linePos) != '-') {
                        // Characters that are neither digits nor '-' push keyStart forward.
                        // Negative key codes such as -6 parse, but the digits must be followed
                        // directly by '=': in "5 =" the space is skipped and the number text
                        // becomes blank.
                        keyStart ++;
                     }

                     break;
                  case 1:
                     // A value runs until a space, CR or the line's last character. A second '/'
                     // after the first value ends the line, so the key keeps only that value.
                     if (normal.charAt(linePos) != ' ' && normal.charAt(linePos) != '\n' && normal.charAt(linePos) != '\r' && linePos != lineLen - 1) {
                        if (normal.charAt(linePos) == '/') {
                           slashes ++;

                           if (slashes > 1 /* second */) {
                              // nothing to read
                              if (previous == null) {
                                 throw new Exception("Line(" + (i + 1) + ") syntax error (keychars.txt): " + normal.substring(keyStart, linePos));
                              }

                              keyMap.put(new Integer(key), new String[] { previous });
                              keyStart = linePos = lineLen;
                              break;
                           }
                        }

                        break;
                     }

                     // At the last position, linePos is moved past the end so the substring
                     // includes the final character.
                     if (linePos == lineLen - 1) linePos ++;

                     // Be strict on syntax!
                     if (keyStart == linePos) {
                        throw new Exception("Line(" + (i + 1) + "): syntax error (keychars.txt)");
                     }

                     // 0 indicates a timeout
                     if (key == 0) {
                        try {
                           // Key 0 only arises from the TIMEOUT line, and its value must fit in a
                           // short.
                           timeout = Short.parseShort(normal.substring(keyStart, linePos).trim());

                           keyStart = linePos = lineLen;
                           break;
                        } catch (Exception ex) {
                           throw new Exception("Line(" + (i + 1) + ") syntax error (keychars.txt): " + normal.substring(keyStart, linePos));
                        }
                     }

                     // We have a value
                     if (readKey == 0) {
                        previous = expandSpecialKeys(normal.substring(keyStart, linePos));
                        // The first value is stored alone right away, so a line with one value
                        // still maps the key; a second value replaces the entry with a pair.
                        keyMap.put(new Integer(key), new String[] { previous });

                        keyStart = (linePos + 1);
                        readKey = 1;
                     } else {
                        // We just read another value (second)

                        if (readKey != 1) {
                           break;
                        }

                        // nothing to read
                        if (previous == null) {
                           throw new Exception("Line(" + (i + 1) + ") syntax error (keychars.txt): " + normal.substring(keyStart, linePos));
                        }

                        num = expandSpecialKeys(normal.substring(keyStart, linePos));

                        keyMap.put(new Integer(key), new String[] { previous, num });

                        keyStart = linePos = lineLen;
                     }
                     break;
                  case 2: // read charset (no "timeout")
                     if (normal.charAt(linePos) == '0') {
                        // Any '0' on the charset line turns prediction off for all instances.
                        predictionEnabled = false;

                        keyStart = linePos = lineLen;
                     } else if (normal.charAt(linePos) == '/') {
                        slashes ++;

                        if (slashes > 1 /* second */) {
                           keyStart = linePos = lineLen;
                           break;
                        }
                     }

                     break;
               }

               linePos ++;
            }
         }

         dIs.close();
      } catch (Exception ex) {
         // Any syntax error stops parsing at that line, but the entries already put into keyMap
         // remain.
         System.out.println(ex.getMessage());
      }

      try {
         is.close();
      } catch (Exception ex) {} // Don't care
   }



   /**
    * Null until a worker thread has started, and again after reset.
    */
   public static WordDictionary getDictionary() {
      return dictionary;
   }



   /**
    * Finds the last candidate equal to the folded composing word, steps delta positions with
    * wrap-around, and makes that candidate the composing word. With 3 candidates and a match at
    * index 2, delta 1 gives index 0; a match at 0 with delta -1 gives 2. If nothing matches,
    * composing is unchanged, although the popup selection has already moved.
    */
   private void cycleCandidate(final int delta) {
      final int size = candidates.size();

      if (size > 0) {
         if (popup != null) {
            popup.select(delta > 0 ? Canvas.DOWN : Canvas.UP, 1);
         }

         int index = -1;
         // Folding both sides lets a capitalised composing word still match its stored candidate.
         byte[] current = ByteCodec.toBytes(CharMapper.foldString(composing.toString()));
         byte[] candidate;
         boolean identical;

         for (int i = size - 1; i >= 0; i --) {
            candidate = (byte[]) candidates.elementAt(i);

            if (candidate.length == current.length) {
               identical = true;

               for (int q = candidate.length - 1; q >= 0; q --) {
                  if (candidate[q] != current[q]) {
                     identical = false;
                     break;
                  }
               }
            } else {
               identical = false;
            }

            if (identical) {
               index = i;
               break;
            }
         }

         // make sure we actually found the thing!
         if (index >= 0) {
            if ((index += delta) < 0) {
               index = size - 1;
            } else {
               index = index % size;
            }

            setComposing(ByteCodec.toText((byte[]) candidates.elementAt(index)));
         }
      }
   }



   /** @return false if the text was changed, true otherwise */
   private boolean deleteAdjacent(final int dir) {
      // Runs on the worker for the Integer posted after the caret moves in predictive mode. If the
      // character just passed is a word character, the word around it is taken out of text and
      // reopened as the composing word, with the caret at its start. Moving left from "go now|" to
      // index 5 removes "now", leaving "go " with composing "now" and caret 3. Moving right from
      // index 3 to 4 does the same, because only the passed character and the letters after it are
      // taken.
      if (caretPos == 0 && dir > 0 || dir == 0) {
         return true;
      }

      // not next to a word char
      if (!isWordChar(text.charAt(caretPos - Math.max(0, dir)))) {
         return true;
      }

      // Locks text while it is rebuilt from a snapshot.
      synchronized (text) {
         String str = text.toString();

         if (dir > 0) {
            int lim = text.length();
            int pos = caretPos;

            for (int i = caretPos; i < lim && isWordChar(str.charAt(i)); i ++) {
               pos = i + 1;
            }

            // delete char
            text.setLength(0);
            text.append(str.substring(0, caretPos - 1));

            if (pos < lim) {
               text.append(str.substring(pos));
            }

            try {
               setComposing(str.substring(caretPos - 1, pos));
            } catch (Exception ex) {} // not a good state to be in
         } else {
            int pos = caretPos;

            for (int i = caretPos - 1; i >= 0 && isWordChar(str.charAt(i)); i --) {
               pos = i;
            }

            // delete char
            text.setLength(0);

            if (pos > 0) {
               text.append(str.substring(0, pos));
            }

            if (caretPos + 1 < str.length()) {
               text.append(str.substring(caretPos + 1));
            }

            try {
               setComposing(str.substring(pos, caretPos + 1));
            } catch (Exception ex) {} // not a good state to be in
         }

         int cl;
         if ((cl = composing.length()) > 0) {
            if (dir < 0) {
               caretPos -= cl;
            }

            // For dir -1 this gives caretPos - cl + 1, the word's start position. For dir 1 it
            // steps back over the passed character.
            caretPos -= dir;
         }

         // Don't let caretPos be out of bounds
         caretPos = Math.max(0, Math.min(text.length(), caretPos));

         updateScroll();

         // A plain Object makes the worker's next pass call updateSlots for the reopened word. It
         // also replaces the current event, so run does not clear the slot afterwards.
         postToThread(new Object());
      }

      return false;
   }



   /** Fills the slots with the key characters matching each composed char. */
   private void updateSlots() {
      // For each composing position, stores the letter set of a key that contains the folded
      // character, or the character itself when no key does. Hashtable enumeration order is
      // unspecified, so when several keys contain a letter, whichever comes first wins.
      if (composing.length() == 0) {
         return;
      }

      synchronized (candidateSlots) {
         candidateSlots.removeAllElements();

         // Uses the same alt-mode index choice as getCharsForKey.
         int sel = altMode ? 1 : 0;
         int len = composing.length();

         candidateSlots.setSize(len);

         Enumeration e = keyMap.elements();

         while (e.hasMoreElements()) {
            String[] values = (String[]) e.nextElement();
            String chars = values[Math.min(sel, values.length - 1)];

            for (int i = 0; i < len; i ++) {
               char ch = composing.charAt(i);

               if (candidateSlots.elementAt(i) == null) {
                  if (chars.indexOf(CharMapper.fold(ch)) != -1) {
                     candidateSlots.setElementAt(chars, i);
                  } else {
                     candidateSlots.setElementAt(new Character(ch).toString(), i);
                  }
               }
            }
         }
      }
   }



   /**
    * Predictive mode only: moves the composing word into text at the caret, clears the candidates,
    * and resets the worker's slots.
    */
   private void commitComposing() {
      if (!running) return;

      String comp;

      if ((comp = composing.toString()).length() != 0) {
         composing.setLength(0);

         // set dirty if first
         if (text.length() == 0 && !screen.getEditor().dirty) {
            screen.getEditor().setDirty(true);
         }

         // The order is important

         insertText(comp);

         // The dictionary is dynamic!
         if (freshWord && FeatureFlags.getBits(238, 1)) {
            if (isWordChar(comp.charAt(comp.length() - 1))) {
               dictionary.learn(comp);
            }
         }

         updateCaseMode(comp.charAt(0));
      }

      candidates.removeAllElements();

      // An empty String makes the worker truncate candidateSlots to zero, since composing is now
      // empty.
      postToThread(new String());

      updateScroll();
   }



   /**
    * Chooses between two label ids according to whether predictive mode is running.
    */
   public static int getMenuLabelId() {
      if (running) {
         return 50;
      } else {
         return 49;
      }
   }



   public final void toggleRunning() {
      // Starting spawns a worker thread that creates the dictionary; stopping clears composing
      // state and wakes the worker so it can exit.
      if (running = !running) {
         new Thread(this).start();
      } else {
         reset();
      }

      screen.updateMode(false, predictionEnabled);
   }



   public final void reset() {
      running = false;
      dictionary = null;
      composing.setLength(0);
      candidates.removeAllElements();
      // Posting null wakes a waiting worker, which then sees running is false and returns from
      // run.
      postToThread(null);
   }



   /**
    * With nothing composed, c is taken as given. For single letters, the case follows caseMode
    * (uppercase or sentence mode toggles it). Otherwise the buffer is resized to c and each
    * position takes c's letter, toggled where the old character differed from its folded form, so
    * the capitalisation pattern of the typed word is kept.
    */
   private void setComposing(final String c) {
      // There is no composing string in effect, add the string as if it was just read
      if (composing.length() == 0) {
         composing.append(c);
      } else if (composing.length() == 1 && c.length() == 1) {
         char ch = c.charAt(0);

         if (caseMode == 2 /* autocapitalized */ || caseMode == 0 /* uppercase */) {
            ch = CharMapper.toggleCase(ch);
         }

         composing.setCharAt(0, ch);
      } else {
         int nLen = c.length();
         char compChar;

         composing.setLength(nLen);

         // keep the case of each composed char
         for (int i = 0; i < nLen; i ++) {
            compChar = composing.charAt(i);

            if (compChar != CharMapper.fold(compChar)) {
               composing.setCharAt(i, CharMapper.toggleCase(c.charAt(i)));
            } else {
               composing.setCharAt(i, c.charAt(i));
            }
         }
      }

      updateScroll();
   }



   /**
    * Worker loop. It sleeps on lock until an event is posted, handles one event while holding it,
    * and repeats until running is false. An exception drops the event being handled, and running
    * out of memory stops predictive mode.
    */
   public final void run() {
      boolean done;

      dictionary = new WordDictionary();

      while (running) {
         try {
            // Pause until event occurs
            while (pending == null) {
               if (!running) return;

               try {
                  synchronized (lock) {
                     if (pending == null) lock.wait();
                  }
               } catch (Exception ex) {}
            }

            // The event is read once, so a newer post during handling is seen on the next pass
            // rather than mixed into this one.
            final Object current = pending;

            synchronized (current) {
               done = true; // remove pending signal!

               if (current instanceof String) { // new key occurrence
                  // The do { } while (false) block lets continue act as an early exit, because it
                  // jumps straight to the false condition.
                  do {
                     final String event = current.toString();

                     // the current composing symbols
                     String comp = null;

                     // check preconditions
                     if (event == null) {
                        continue;
                     }

                     // By this point commitPending has already appended the key's letter, so clen
                     // includes the new position.
                     final int clen = composing.length();

                     // Slots are cut back to the letters before the new one, and the event's
                     // letter set is added as the last slot. Reposting an older set after a
                     // deletion therefore rebuilds the end of the list.
                     candidateSlots.setSize(Math.max(clen - 1, 0));

                     if (event.length() > 0) {
                        candidateSlots.addElement(event);

                        comp = (String) candidateSlots.elementAt(0);
                     }

                     freshWord = true;

                     if (clen > 0) {
                        synchronized (candidates) {
                           Object[] words;
                           String str;
                           int nKeys = comp.length();

                           // Each letter of the first key's set seeds a dictionary lookup for
                           // words of length clen. A word is kept when each of its letters is in
                           // its position's slot. With slots "ghi" and "mno", "go" and "in" pass
                           // but "hi" does not.
                           for (int a = 0; a < nKeys; a ++) {
                              words = dictionary.lookup(comp.charAt(a), clen);

                              if (words == null) {
                                 continue;
                              }

                              inner:
                              for (int i = 0, size = words.length; i < size; i ++) {
                                 // Make sure the spelling is valid
                                 str = ByteCodec.toText((byte[]) words[i]);

                                 // This needs every word to be no longer than the number of slots.
                                 // A longer word would run past the end of candidateSlots and
                                 // throw, and the outer catch drops the event.
                                 for (int q = 0, qlen = str.length(); q < qlen; q ++) {
                                    if (((String) candidateSlots.elementAt(q)).indexOf(str.charAt(q)) == -1) {
                                       continue inner;
                                    }
                                 }

                                 if (freshWord) {
                                    freshWord = false;

                                    candidates.removeAllElements();
                                 }

                                 candidates.addElement(words[i]);
                              }
                           }
                        }

                        // If nothing matched, the candidates are the folded earlier letters
                        // followed by each letter of the new key; for "g" plus "mno" that gives
                        // "gm", "gn" and "go".
                        if (freshWord) { // no dictionary match, offer the raw key characters
                           final int nKeys = event.length();
                           final String base = CharMapper.foldString(composing.toString()).substring(0, clen - 1);

                           candidates.removeAllElements();

                           for (int i = 0; i < nKeys; i ++) {
                              candidates.addElement(ByteCodec.toBytes(base + event.charAt(i)));
                           }
                        }
                     }

                     popup = null;

                     if (candidates.size() > 0) {
                        setComposing(ByteCodec.toText((byte[]) candidates.elementAt(0)));

                        if (FeatureFlags.getBits(238, 2)) {
                           Object[] words = new Object[candidates.size()];
                           candidates.copyInto(words);

                           // The popup is placed a line above the header-relative text row,
                           // starting at the composing word's x.
                           popup = new CandidatePopup(
                              words,

                              ((BaseView) screen).headerHeight() + fontHeight + 4,
                              textX
                           );
                        }
                     }

                     if (caseMode == 2 || caseMode == 0) { // autocapitalized mode / uppercase mode
                        if (clen > 0) {
                           // make first uppercase after repeats are registered
                           composing.setCharAt(0, CharMapper.toggleCase(CharMapper.fold(composing.charAt(0))));

                           if (caseMode == 0) {
                              composing.setCharAt(clen - 1, CharMapper.toggleCase(CharMapper.fold(composing.charAt(clen - 1))));
                           }
                        }
                     }
                  } while (false);
               } else if (current instanceof Integer) { // delete next/prev char
                  done = deleteAdjacent(((Integer) current).intValue());
               } else {
                  updateSlots();
               }

               // Pending is cleared only if neither the handler nor the UI posted a new event.
               synchronized (lock) {
                  if (done && pending == current) {
                     pending = null;
                  }
               }
            }
         } catch (Exception ex) {
            pending = null;
         } catch (OutOfMemoryError ex) {
            running = false;
         }
      }
   }



   /**
    * Replaces any event not yet taken rather than queueing, so only the most recent post reaches
    * the worker.
    */
   private void postToThread(final Object event) {
      try {
         synchronized (lock) {
            pending = event;
            lock.notify();
        }
      } catch (Exception ex) {
      }
   }



   private static String expandSpecialKeys(final String letters) {
      // Turns the key file's SPACE, SYMBOLS and SHIFT words into the space, tab and newline that
      // handleKey reads as typing a space, opening the picker and shifting.
      return CharMapper.replaceToken(CharMapper.replaceToken(CharMapper.replaceToken(letters.trim(), "SPACE", " "), "SYMBOLS", "\t"), "SHIFT", "\n");
   }



   public final void setScreen(final Screen screen) {
      this.screen = screen;
   }



   public final void onShow() {
      screen.updateMode(false, predictionEnabled);

      // The blink task runs every 250 ms starting at once, and onClose cancels it in normal mode.
      cursorTask = new CursorBlinkTask(this);

      Jimm.timer().schedule(cursorTask, 0, 250);

      updateScroll();

      if (FeatureFlags.getFlag(131)) {
         // With this flag set, each show starts in sentence capitalisation.
         caseMode = 2;
      }

      // The panel is moved up to sit just above the text line, whose height is getLineSpan.
      screen.positionPanel(-1, KeyNames.screenHeight() - ((BaseView) screen).headerHeight() - (fontHeight + 4));

      if (text.length() != 0 && !screen.getEditor().dirty) {
         screen.getEditor().setDirty(true);
      }
   }



   /**
    * If the picker is open, closing only returns to normal mode; otherwise the caret and its timer
    * are stopped. In both cases composing text is committed and the final text is handed to the
    * screen.
    */
   public final void onClose() {
      if (normalMode) {
         screen.cursorEnabled = false;

         screen.hideCursor();

         if (cursorTask != null) {
            cursorTask.cancel();
         }

         cursorTask = null;
      } else {
         normalMode = true;

         screen.updateMode(false, predictionEnabled);
      }

      commitComposing();

      screen.repaint();

      if (screen.getEditor().dirty) {
         screen.getEditor().setDirty(false);
      }

      // getText is not used here, so the screen receives text with newlines still stored as
      // U+206F.
      screen.setValue(text.toString());

      screen.positionPanel(-1, KeyNames.screenHeight() - ((BaseView) screen).headerHeight() - (fontHeight + 4));
   }



   public static int getLineSpan() {
      // Font height plus 2 px of padding above and below, matching the band that paint clears.
      return fontHeight + 4;
   }



   public final void tick() {
      long time = System.currentTimeMillis();

      // The cursor toggles once more than 500 ms have passed since its last change, so at a 250 ms
      // schedule it changes roughly every other tick.
      if (cursorBlinkTime + 500 < time) {
         cursorVisible = !cursorVisible;

         cursorBlinkTime = time;
      }

      // force commit
      if (pendingChar != 0 && time - lastKeyTime > timeout && !running) {
         repeatIndex    = 0;

         commitPending();
      }
   }



   /**
    * Sets textX to the width of the text before the caret (plus the pending letter), then moves
    * scrollX so the caret and composing word stay visible. With fieldWidth 100, a total width of
    * 130 and scrollX 0, scrollX becomes -31, putting the end at pixel 99.
    */
   private void updateScroll() {
      StringBuffer b = new StringBuffer();

      b.append(text.toString().substring(0, caretPos));

      if (!running && pendingChar != 0) {
                  b.append(pendingChar);}

      int twidth = TextRenderer.width(font, b.toString());
      textX = twidth;
      twidth += TextRenderer.width(font, composing.toString());


      // If the text is to the left of the left window border, handle that accordingly. If the text is to the right, handle that
      if (twidth + scrollX <= 0) { // to the left...
         if (scrollX < 0) {
            // Jumps a whole field width at a time. A total of 20 with scrollX -50 becomes scrollX
            // 50, which the final clamp turns into 0.
            while (twidth + scrollX <= 0) { // while there is nothing to show
               scrollX += fieldWidth; // jump forward
            }
         }
      } else if (twidth + scrollX >= fieldWidth) { // to the right
         scrollX = fieldWidth - 1 - twidth;
      } else { // somewhere in there
         if (twidth != textX) { // only while composing
            if (textX + scrollX < 0 && twidth + scrollX < fieldWidth && twidth - textX < fieldWidth) {
               // This reduces to scrollX = fieldWidth - twidth, right-aligning the end of the
               // composing word when its start is scrolled off the left. With textX 140, twidth
               // 190 and scrollX -150 it becomes -90, and the word starts at pixel 50.
               scrollX += (fieldWidth - twidth) - scrollX;
            }
         }
      }

      // make sure there isn't too much scrolling
      scrollX = Math.min(0, scrollX);
   }



   public final void setText(final String t) {
      text.setLength(0);

      // Newlines are stored as U+206F so the whole text fits one line; the caret goes to the end
      // and multi-tap state is cleared.
      this.text.append(t.replace('\n', '\u206f'));

      caretPos = text.length();
      repeatIndex = 0; // just in case!
      pendingChar = 0;

      updateScroll();
   }



   public final String getText() {
      return text.toString().replace('\u206f', '\n');
   }



   public final String getModeLabel() {
      if (caseMode == 3) {
         return "123";
      } else {
         // Each label starts with a space; the uppercase and sentence forms come from
         // case-toggling the letters.
         final StringBuffer ret = new StringBuffer();

         if (altMode) { // "english" mode
            if (caseMode == 1) {
               ret.append(" abc");
            } else if (caseMode == 0) {
               ret.append(" ABC");
            } else if (caseMode == 2) {
               ret.append(" Abc");
            }
         } else { // "russian" mode
            if (caseMode == 1) { // lowercase
               ret.append(' ').append('а').append('б').append('в');
            } else if (caseMode == 0) { // UPPERCASE
               ret.append(' ').append(CharMapper.toggleCase('а')).append(CharMapper.toggleCase('б')).append(CharMapper.toggleCase('в'));
            } else if (caseMode == 2) { // first upper
               ret.append(' ').append(CharMapper.toggleCase('а')).append('б').append('в');
            }
         }
         return ret.toString();
      }
   }



   public final void insertText(final String str) {
      // In multi-tap mode the pending letter is inserted first, so it lands before str.
      if (!running) { // finish
         commitPending();
      }

      if (str.length() > 0) {
         text.insert(caretPos, str.replace('\n', '\u206f'));

         // The replace keeps the length, so the caret moves exactly past the inserted text.
         caretPos += str.length();
      }

      updateScroll();
   }



   /**
    * Draws the candidate popup, then the text line in a band just above the header, then the
    * symbol picker when it is open. The line is drawn clipped to the field and shifted by scrollX,
    * and both clip and translation are restored before the picker.
    */
   public final void paint(final Graphics g) {
      if (popup != null) {
         popup.paint(g);
      }

      final int sh = KeyNames.screenHeight();
      final int by = sh - ((BaseView) screen).headerHeight() - fontHeight - 4; // the base y
      final int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();

      g.setFont(font);

      g.setColor(0x00FFFFFF); // clear text area
      g.fillRect(0, by, fieldWidth, fontHeight + 4);

      g.setColor(0);

      g.setClip(0, by, fieldWidth, fontHeight + 4);

      g.translate(scrollX, 0);

      if (text.length() > 0) {
         String beforeCaret = text.toString().substring(0, caretPos);
         String afterCaret = text.toString().substring(caretPos);

         // Draw text up until the cursor
         TextRenderer.drawText(g, beforeCaret, 0, 2 + by + fontHeight, Graphics.LEFT | Graphics.BOTTOM);

         if (afterCaret.length() > 0) {
            // In predictive mode the text after the caret is pushed right by the composing word's
            // width, which sits between the two parts without being in text.
            TextRenderer.drawText(g, afterCaret, running ? textX + TextRenderer.width(font, composing.toString()) : textX, 2 + by + fontHeight, Graphics.LEFT | Graphics.BOTTOM);
         }
      }

      if (running) {
         // Draw the composing thing
         if (composing.length() > 0) {
            g.drawLine(textX, 2+by+fontHeight, textX+TextRenderer.width(font, composing.toString()), 2+by+fontHeight);

            TextRenderer.drawText(g, composing.toString(), textX, 2 + by + fontHeight, Graphics.LEFT | Graphics.BOTTOM);
         }
      } else {
         // Draw pending char
         if (pendingChar != 0) {
            // 255 is pure blue in 0xRRGGBB. The pending letter is right-aligned at textX because
            // textX already includes its width.
            g.setColor(255);

            TextRenderer.drawText(g, new Character(pendingChar).toString(), textX, 2 + by + fontHeight, Graphics.RIGHT | Graphics.BOTTOM);
         }
      }

      if (composing.length() == 0 && cursorVisible && screen.cursorEnabled && pendingChar == 0) {
         // The caret is drawn only when nothing is composed or pending; at position 0 it is drawn
         // at x 1 so it is not cut off by the clip.
         g.drawLine((caretPos > 0 ? textX : 1), 2 + by, (caretPos > 0 ? textX : 1), 2 + by + fontHeight);
      }

      g.translate(-scrollX, 0);
      g.setClip(cx, cy, cw, ch);

      if (!normalMode) { // picker mode
         int rowLen = font.getHeight();

         // The picker is right-aligned in the field, with its bottom at the text line.
         int px = TextInput.fieldWidth - pickerWidth + 2, py = sh - ((BaseView) screen).headerHeight() - pickerHeight - rowLen + 2;

         // Draw background
         g.setColor(0x646464);
         g.fillRect(px - 2, py - 2, pickerWidth, pickerHeight + rowLen);

         g.setColor(0);
         g.drawRect(px - 2, py - 2, pickerWidth, pickerHeight + rowLen);

         g.setColor(0xFFFFFF);
         g.drawRect(px, py + rowLen, pickerWidth - 4, pickerHeight - 4);

         // First row: the six recent characters, with a vertical separator after each but the
         // last; index 5 ends the loop before its separator is drawn.
         for (int i = 0; ; i ++) {
            final char ch2 = pickerChars[i];

            if (i == pickerIndex) {
               g.setColor(0x303030);
               g.fillRect(px, py, rowLen, rowLen - 1);

               g.setColor(0xFFFFFF);
            }

            TextInput.drawChar(g, px, py, ch2, rowLen);

            if (i == 5) {
               break;
            }

            g.drawLine(px += rowLen, py + rowLen, px, py + rowLen + pickerHeight - 4);
         }

         px = TextInput.fieldWidth - pickerWidth + 2;
         py += rowLen;

         g.drawLine(px, py, TextInput.fieldWidth - 3, py);

         // Symbols follow in rows of six. After each full row, x returns to the left edge and a
         // horizontal line is drawn below the row.
         for (int i = 0; i < symbols.length; ) {
            final char ch2 = symbols[i];

            if (i == pickerIndex - 6) {
               g.setColor(0x303030);
               g.fillRect(px + 1, py + 1, rowLen - 1, rowLen - 1);

               g.setColor(0xFFFFFF);
            }

            TextInput.drawChar(g, px, py, ch2, rowLen);

            // end of row?
            if (++ i % 6 == 0) {
               px = TextInput.fieldWidth - pickerWidth + 2;

               g.drawLine(px, py += rowLen, TextInput.fieldWidth - 3, py);
            } else {
               px += rowLen;
            }
         }
      }
   }



   /**
    * A newline is drawn as a small return arrow; any other character is centred in its cell,
    * resting on the cell bottom.
    */
   private static void drawChar(final Graphics g, final int px, int py, final char ch2, final int rowLen) {
      if (ch2 == '\n') {
         // line break arrow
         g.drawLine(px + rowLen - 2, (py += 2) + 2, px + rowLen - 2, py + 7);
         g.drawLine(px + 2, py + 7, px + rowLen - 2, py + 7);
         g.drawLine(px + 2, py + 7, px + 5, py + 9);
         g.drawLine(px + 2, py + 7, px + 5, py + 5);
      } else {
        g.drawString((new Character(ch2)).toString(), px + (rowLen / 2), py + rowLen, Graphics.HCENTER | Graphics.BOTTOM);
      }
   }



   public final void refresh() {
      screen.repaint();
   }



   /**
    * MIDP number keys use the codes of the characters '0' to '9', so digit keys can be typed
    * directly as characters.
    */
   private static boolean isDigit(final int code) {
      return code >= '0' && code <= '9';
   }



   /**
    * Called after a character has gone in just before the caret. Sentence mode falls back to
    * lowercase after the first word character. When flag 131 is set, a space typed right after
    * '.', '!' or '?' switches to sentence mode, unless numeric mode is on.
    */
   private void updateCaseMode(final char ch) {
      if (caseMode == 2) {
         if (isWordChar(ch)) {
            caseMode = 1;
         }
      } else if (FeatureFlags.getFlag(131)) {
         if (caretPos > 1 && (isSentenceEnd(text.charAt(caretPos - 2)) && ch == ' ') && 3 != caseMode) {
            caseMode = 2;
         }
      }
   }



   /**
    * Presses (type 1) type, shift or open the picker; that path returns early once a character or
    * mode change is handled. Everything else, such as delete, arrows, fire and long digit presses,
    * falls through to the action checks below. The return value is always false.
    */
   public final boolean handleKey(final int code, final int type, final int action) {
      boolean commit = false;
      int mode = 0;

      if (type == 1) { // key pressed
         // These action codes first commit any pending letter and are then forwarded to the
         // screen; the next one commits and closes the field.
         if (action == 1048577 || action == 1048576) {
            commitPending();

            screen.dispatchKey(action);
         } else if (action == 0x00100003) {
            commitPending();
            onClose();
         } else if (normalMode) {
            // In numeric mode digits go straight into the text, and the last key code is reset so
            // the next press cannot count as a repeat.
            if (caseMode == 3 && isDigit(code)) {
               pendingChar = (char) code;

               commitPending();

               lastKeyTime = System.currentTimeMillis();

               lastKeyCode = 0;

               screen.repaint();

               return false;
            }

            // first key occurence, "reset" state
            if (!running) {
               // A repeat is the same mapped key within the timeout, and it advances to the next
               // letter. A different key first commits the shown letter, and commit records this
               // so the arrow branches below do not also move the caret. Predictive mode skips
               // this, so each press is a new letter.
               if (code == lastKeyCode && getCharsForKey(code) != null && System.currentTimeMillis() - lastKeyTime < timeout) {
                  repeatIndex ++;
               } else {
                  repeatIndex    = 0; // we have a new keypress!

                  if (pendingChar != 0) {
                     commitPending();

                     commit = true;
                  }

                  updateScroll();
               }
            }

            lastKeyCode = code;

            // OPERATOR
            boolean isOp = true;

            // While composing, star and pound step through candidates (star forward, pound back),
            // unless that key's letters include a space, in which case the key types normally.
            if (composing.length() > 0 && (code == Canvas.KEY_STAR || code == Canvas.KEY_POUND)) {
               int incr = 0;

               if (CharMapper.normalize(getCharsForKey(code)).indexOf(' ') < 0) {
                  if (code == Canvas.KEY_STAR) {
                     incr = 1;
                  } else {
                     incr = -1;
                  }
               }

               if (!(isOp = incr == 0)) {
                  cycleCandidate(incr);
               }
            }

            if (isOp) {
               lastKeyTime = System.currentTimeMillis();

               String chars = getCharsForKey(code); // this is where the chars are
               char ch;

               if (chars == null) {
                  // No characters mapped to the key; use its name
                  String name = KeyNames.keyName(code);

                  // Unmapped keys type their name only when it is a single character and the code
                  // is positive.
                  if (name.length() != 1 || code <= 0) {
                     mode = 0;
                  } else {
                     ch = CharMapper.fold(name.charAt(0));

                     pendingChar = ch; // not necessarily the character to be accepted

                     if (caseMode == 0 || caseMode == 2) {
                        pendingChar = CharMapper.toggleCase(pendingChar);
                     }

                     updateScroll();

                     mode = 4;
                  }
               } else {
                  // Add symbols
                  if (repeatIndex >= chars.length()) {
                     repeatIndex = 0;
                  }

                  ch = chars.charAt(repeatIndex);

                  if (ch == '\t') { // mode switch!
                     mode = 2;
                  } else if (ch == '\n') { // shift
                     mode = 1;
                  } else {
                     pendingChar = ch; // not necessarily the character to be accepted

                     if (caseMode == 0 || caseMode == 2) {
                        pendingChar = CharMapper.toggleCase(pendingChar);
                     }

                     updateScroll();

                     mode = 4;
                  }
               }

               switch (mode) {
                  // nothing to type
                  case 0:
                     isOp = false;
                     break;
                  // shift
                  case 1:
                     // Shift cycles lowercase, sentence, uppercase. From uppercase, when keyMap
                     // has more than two keys, it flips the alt letter sets: leaving alt goes to
                     // numeric, and entering alt goes to lowercase. Numeric returns to lowercase.
                     // Without enough keys, uppercase goes to numeric.
                     if (caseMode == 1) { // if lowercase, switch to sentence capitalized
                        caseMode = 2;
                        pendingChar = CharMapper.toggleCase(pendingChar);
                     } else if (caseMode == 2) { // if sentence capitalized, switch to upper
                        caseMode = 0;
                     } else if (caseMode == 3) { // numeric -> lowercase
                        caseMode = 1;
                     } else { // if upper, switch to nums, if nums , switch to lowercase
                        if (keyMap.size() > 2) {
                           if (altMode) {
                              caseMode = 3;

                              altMode = false;
                           } else {
                              caseMode = 1;

                              altMode = true;
                           }

                           commitPending();
                        } else { // no further
                           if (caseMode == 0) {
                              caseMode = 3;
                           }
                        }
                     }
                     break;
                  // Mode switch
                  case 2:
                     // The symbol key opens the picker and drops any letter being cycled.
                     normalMode = false;

                     screen.updateMode(true, predictionEnabled);

                     pendingChar = 0;
                     break;
                  case 4:
                     if (running) {
                        // For a space, the first commitComposing flushes the word. commitPending
                        // then puts the space into the emptied composing buffer, and the second
                        // commitComposing inserts it as text.
                        final boolean wasWS = (pendingChar == ' ');

                        if (wasWS) {
                           commitComposing();
                        }

                        // In predictive mode commitPending appends the letter to composing, and
                        // the key's letter set (or folded name) is then posted as that position's
                        // slot.
                        commitPending();

                        if (wasWS) {
                           commitComposing();
                        } else {
                           postToThread(getCharsForKey(code) == null ? CharMapper.foldString(KeyNames.keyName(code)) : getCharsForKey(code));
                        }

                        updateScroll();
                     }

                     break;
               }
            }

            if (isOp) {
               screen.repaint();
               return false;
            }
         }
      }

      // DELETE
      if (action == 1048580) {

         repeatIndex = 0;

         if (composing.length() == 0) { // "normal" delete operation
            // Committing first puts any pending letter into text, so the caret index matches text
            // before a character is removed.
            commitPending(); // so we don't screw up the caret index

            if (text.length() > 0 && caretPos > 0) {
               text.deleteCharAt(caretPos - 1);

               --caretPos;

               if (FeatureFlags.getFlag(131)) {
                  boolean kcap = (caretPos == 0);

                  if (caretPos > 1) { // other case is at start of text
                     // With flag 131, deleting back to the start of the text, or to just after ".
                     // ", restores sentence capitalisation; for "Hi. x" with the caret after 'x',
                     // deleting 'x' does this.
                     kcap = kcap || text.charAt(caretPos - 1) == ' ' && isSentenceEnd(text.charAt(caretPos - 2));
                  }

                  // empty text or sentence end
                  if (kcap && caseMode != 3) {
                     caseMode = 2;
                  }
               }
            }
         } else { // remove the last composed char
            deleteLastComposed();
         }

         updateScroll();
      } else if (code == -50 && type == 3) {
         // Alt-mode
         altMode = !altMode;

         commitPending();
      } else if (code == -10) {
         OptionsMenu.show(this, screen);
      } else if (isDigit(code) && normalMode) {
         // long press types the digit itself
         if (lastKeyCode == code && System.currentTimeMillis() - lastKeyTime >= 500) {
            pendingChar = (char) code;

            if (composing.length() > 0) {
               deleteLastComposed();
            }

            commitPending();

            if (running) {
               postToThread(new StringBuffer().append((char) code).toString());
            }

            lastKeyTime = System.currentTimeMillis();

            lastKeyCode = 0;
         }
      } else if (action == Canvas.LEFT) {
         // Picker navigation wraps from the first cell to the last index, symbols.length + 5.
         if (!normalMode) {
            --pickerIndex;

            if (pickerIndex < 0) {
               pickerIndex = (byte) (symbols.length + 5);
            }
         } else {
            // The caret moves only when no letter was committed by this same call and nothing is
            // being composed; in predictive mode the worker may then reopen the word just passed.
            if (caretPos > 0 && !commit && composing.length() == 0) {
               --caretPos;

               if (running) {
                  postToThread(new Integer(-1));
               }
            } else if (composing.length() > 0) {
               int len = composing.length();

               commitComposing();

               // After committing a word with left, the caret is moved back to the start of that
               // word.
               caretPos -= len;
            }

            updateScroll();
         }
      } else if (action == Canvas.RIGHT) {
         if (!normalMode) {
            ++pickerIndex;

            if (pickerIndex >= symbols.length + 6) {
               pickerIndex = 0;
            }
         } else {
            if (composing.length() > 0) {
               commitComposing();
            } else if (!commit) {
               int len = text.length();

               if (caretPos < len) {
                  ++caretPos;

                  if (running) {
                     postToThread(new Integer(1));
                  }
               } else if (running && caretPos == len && len > 0 && text.charAt(len - 1) != ' ') {
                  insertText(" ");
               }
            }

            updateScroll();
         }
      } else if (action == Canvas.FIRE) {
         if (type == 1) {
            if (normalMode) {
               // With the popup shown, fire accepts the composing word. Otherwise the text is
               // saved through TextSaver, then the field is cleared and closed; a failure in any
               // of these steps is ignored.
               if (popup != null && composing.length() > 0) {
                  commitComposing();

                  popup = null;
               } else {
                  commitPending();

                  try {
                     TextSaver.save(getText(), screen.getEditor());

                     setText(new String());

                     onClose();
                  } catch (Exception ex) {}
               }
            } else {
               if (pickerIndex > 5) {
                  pendingChar = symbols[pickerIndex - 6];
               } else {
                  pendingChar = pickerChars[pickerIndex];
               }

               // priorize pickerChars
               int firstIndex = pickerChars.length - 1;

               for (int i = pickerChars.length - 1; i >= 0; i --) {
                  if (pickerChars[i] == pendingChar) {
                     firstIndex = i;
                  }
               }

               for (int i = firstIndex; i > 0; i --) {
                  pickerChars[i] = pickerChars[i - 1];
               }

               pickerChars[0] = pendingChar;

               if (pendingChar == '\n') {
                  // The converted value is what gets committed, so a picked newline is stored in
                  // text as U+206F.
                  pendingChar = '\u206f';
               }

               final char pend = pendingChar;

               commitPending();

               if (running) {
                  String chars = getCharsForKey(code);

                  postToThread(chars == null ? new Character(pend).toString() : chars);
               }

               // toggle
               normalMode = true;
               screen.updateMode(false, predictionEnabled);

               pickerIndex = 0;
            }

            updateScroll();
         }
      } else if (action == Canvas.UP) {
         if (!normalMode) {
            // Moves one row of six. Up from the top row adds 42 and down from 42 or more subtracts
            // 42; indices past the last symbol are clamped down, so 4 up becomes 44.
            if (pickerIndex > 5) {
               pickerIndex -= 6;
            } else {
               pickerIndex += 42;
            }

            while (pickerIndex >= symbols.length + 6) {
               --pickerIndex;
            }
         } else if (composing.length() > 0) {
            cycleCandidate(-1);
         } else {
            caretPos = 0;
            updateScroll();
         }
      } else if (action == Canvas.DOWN) {
         if (!normalMode) {
            if (pickerIndex < 42) {
               pickerIndex += 6;
            } else {
               pickerIndex -= 42;
            }

            while (pickerIndex >= symbols.length + 6) {
               --pickerIndex;
            }
         } else if (composing.length() > 0) {
            cycleCandidate(1);
         } else {
            caretPos = text.length();
            updateScroll();
         }
      }

      screen.repaint();

      return false;
   }



   /**
    * Removes the last composed letter. If letters remain, the slot of the new last letter is
    * reposted so the worker recomputes candidates for the shorter word; otherwise all prediction
    * state is cleared.
    */
   private synchronized void deleteLastComposed() {
      composing.setLength(composing.length() - 1);

      if (composing.length() > 0) {
         postToThread(candidateSlots.elementAt(Math.max(candidateSlots.size() - 2, 0)));
      } else {
         candidateSlots.removeAllElements();
         candidates.removeAllElements();

         popup = null;
      }
   }



   /**
    * Returns the alt set in alt mode when the key has two, otherwise the first; null for unmapped
    * keys.
    */
   private String getCharsForKey(final int code) {
      Object[] arr = (Object[]) keyMap.get(new Integer(code));
      int sel = altMode ? 1 : 0;

      if (arr == null) {
         return null;
      }

      return (String) arr[Math.min(sel, arr.length - 1)];
   }



   /**
    * With nothing pending, this flushes the composing word. In predictive mode, or while
    * composing, the folded letter joins the composing word instead of text. Otherwise it is
    * inserted at the caret and the case mode is updated.
    */
   private void commitPending() {
      if (pendingChar == 0) {
         if (composing.length() > 0) {
            commitComposing();
         }

         return;
      }

      if (composing.length() > 0 || running) {
         composing.append(CharMapper.fold(pendingChar));

         pendingChar = 0;

         return;
      }

      if (text.length() == 0 && !screen.getEditor().dirty) {
         screen.getEditor().setDirty(true);
      }

      text.insert(caretPos, pendingChar);
      caretPos ++;

      updateCaseMode(pendingChar);

      pendingChar = 0;

      updateScroll();
   }



   private static boolean isWordChar(final char ch) {
      // Latin a to z and the Cyrillic range up to U+0451 count as word letters, compared after
      // folding.
      char fold = CharMapper.fold(ch);

      return fold >= 'a' && fold <= 'z' || fold >= '\u0430' && fold <= '\u0451' || fold == '\u0451';
   }



   /**
    * Only '.', '!' and '?' end a sentence for automatic capitalisation.
    */
   private static boolean isSentenceEnd(char ch) {
      return ch == '.' || ch == '!' || ch == '?';
   }
}
