/*
 * Shows the high-score table for one game mode and lets the player enter a name for a new score.
 * The constructor loads the mode's five stored records, computes the new score's rank, and lays
 * out the heading, the name line and a seven-column letter grid. runNameEntry then runs an input
 * and drawing loop, inserts the name and score at that rank, and writes all five records back. All
 * state lives in static fields, so the constructor must run before runNameEntry, and
 * releaseResources clears that state afterwards. findRank can also be called on its own to test a
 * score without showing the screen.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class HighScoreScreen {

    // ========== SHARED REFERENCES ==========

    private static GameScreen mainCanvas;
    private static Graphics graphics;
    private static BitmapFont textRenderer;

    // ========== RANK ==========

    private static int rank;     // ranking position of the new score (computed in the constructor)

    // ========== GAME ==========

    private static int slot;
    private static int score;

    /**
     * Five names parallel to recordScores, kept in descending score order by the default values
     * and by the insertion step in runNameEntry.
     */
    private static String[] recordNames;
    private static int[] recordScores;

    // ========== TEXT LAYOUT ==========

    private static int[][] optionLines;
    /**
     * One decoded entry per alphabet character; grid index i draws entry i and, when chosen,
     * appends alphabet.charAt(i), so the two must line up.
     */
    private static int[] nameListLines;
    private static int[] optionOffsets;
    private static String alphabet;

    private static int listTop;
    private static int itemCount;
    private static int listLeft;
    private static int listY;
    private static int nameX, nameY;
    /**
     * The final grid cell deletes a character instead of adding one.
     */
    private static int lastIndex;

    /**
     * Six-character name buffer padded with spaces; nameLength counts the filled prefix.
     */
    private static char[] nameChars;
    /**
     * Decoded, trimmed name used for drawing; it stays null until the first edit, so no name is
     * drawn before then.
     */
    private static int[] nameLines;

    private static int lineHeight;
    private static int rowGap;
    private static int columnWidth;

    // ========== NAME ENTRY STATE ==========

    private static int selectedIndex;
    private static int nameLength;

    // ========== IMAGES ==========

    private static Image cursorImage;

    // ========== CONSTRUCTOR ==========

    public HighScoreScreen(int table, int finalScore) {
        mainCanvas = Eggz.main;
        graphics = mainCanvas.graphics;

        textRenderer = GameScreen.font;
        lineHeight = textRenderer.lineHeight();

        slot = table;
        score = finalScore;

        ImageBundle imageBundle = new ImageBundle("menu");
        cursorImage = imageBundle.getImage(0);
        imageBundle.release();

        // Fills recordNames and recordScores so that findRank below can be called with
        // recordsAlreadyLoaded set to true.
        loadRecords(table);

        nameChars = new char[6];
        for (int i = 0; i < 6; i++) {
            nameChars[i] = ' ';
        }
        nameLines = null;

        // Initialize layout and fixed elements
        TextFile textFile = TextFile.open("/text.uts");

        optionLines = new int[3][];
        // Passing true reuses the records just loaded; false would reload them and then release
        // every static field, including the ones set above.
        rank = findRank(table, finalScore, true);
        optionLines[0] = textRenderer.decode(textFile.getString(110));
        // The displayed rank is one-based, so index 0 appears as 1 followed by the suffix from
        // string 117.
        optionLines[1] = textRenderer.decode(Integer.toString(rank + 1).concat(textFile.getString(117)));
        optionLines[2] = textRenderer.decode(textFile.getString(93).concat(" ").concat(Integer.toString(finalScore)));

        optionOffsets = new int[3];
        for (int index = 0; index < 3; index++) {
            // Centers each heading line within 176 pixels; for example, a 100-pixel line gets
            // offset 38.
            optionOffsets[index] = (176 - textRenderer.width(optionLines[index])) / 2;
        }

        alphabet = textFile.getString(112);
        nameListLines = textRenderer.decode(alphabet);
        itemCount = nameListLines.length;

        // Number of grid rows, rounded up: 27 letters give 3 full rows plus a partial one, which
        // makes 4.
        int rows = itemCount / 7;
        if (itemCount % 7 > 0) rows++;

        // Vertical gap shared by the heading, name and grid rows; with a 12-pixel font and 4 rows
        // it is (157 - 72) / 9 = 9 pixels.
        rowGap = (157 - lineHeight * (rows + 2)) / (rows + 5);

        listTop = 16;
        nameX = 174;  // recomputed from the name width in updateName()
        // The name sits below the three heading lines; with the same numbers, nameY = 16 + 36 + 9
        // = 61 and listY = 61 + 12 + 9 = 82.
        nameY = listTop + 3 * lineHeight + rowGap;
        columnWidth = 20;
        // Centers seven 20-pixel columns inside a 144-pixel band that starts at x 16, giving 16 +
        // 2 = 18.
        listLeft = 16 + (144 - columnWidth * 7) / 2;
        listY = nameY + lineHeight + rowGap;

        lastIndex = itemCount - 1;

        textFile.close();
    }

    // ========== RESOURCE MANAGEMENT ==========

    public static final void releaseResources() {
        // Drops every reference so the images, text and records can be collected; the constructor
        // must run again before runNameEntry is used.
        cursorImage = null;
        recordNames = null;
        recordScores = null;
        textRenderer = null;
        mainCanvas = null;
        graphics = null;
        optionLines = null;
        optionOffsets = null;
        nameListLines = null;
        nameChars = null;
        nameLines = null;
        System.gc();
    }

    // ========== HIGH SCORE PERSISTENCE ==========

    private static void loadRecords(int table) {
        // Reads five pairs of a UTF name and an int score from the store named after the mode. If
        // the store is missing or any read fails, all five entries are replaced with defaults,
        // including any that were already read.
        boolean loaded = true;

        recordNames = new String[5];
        recordScores = new int[5];

        loaded = false;
        if (RecordStore.exists(GameTables.modeNames[table])) {
            try {
                DataInputStream inputStream = new DataInputStream(RecordStore.openInput(GameTables.modeNames[table]));

                for (int i = 0; i < 5; i++) {
                    recordNames[i] = inputStream.readUTF();
                    recordScores[i] = inputStream.readInt();
                }
                loaded = true;
            }
            catch (Exception ex) {
            }
        }
        System.gc();

        if (loaded == false) {
            // no high scores found; restore defaults

            TextFile textFile = TextFile.open("/text.uts");
            String defaultName = textFile.getString(113);
            textFile.close();
            System.gc();

            for (int i = 0; i < 5; i++) {
                // Defaults descend 50, 40, 30, 20, 10, each named with the text of string 113 plus
                // a position from 1 to 5.
                recordScores[i] = (5 - i) * 10;
                recordNames[i] = defaultName.concat(" ").concat(Integer.toString(i + 1));
            }
        }

        System.gc();
    }

    /**
     * Returns the index of the first record the score strictly beats, or -1 if it beats none.
     * Scanning from 4 down to 0 leaves the smallest such index: against 50, 40, 30, 20, 10, a
     * score of 35 sets 4, then 3, then 2, and returns 2. A score equal to a record does not
     * displace it.
     */
    public static final int findRank(int table, int score, boolean recordsAlreadyLoaded) {
        if ( !recordsAlreadyLoaded) loadRecords(table);

        int rank = -1;

        for (int i = 4; i > -1; i--) {
            if (recordScores[i] < score) rank = i;
        }

        // When called on its own, it releases every static field of the screen, not only the
        // records, so it must not be called with false while a HighScoreScreen is in use.
        if ( !recordsAlreadyLoaded) {
            releaseResources();
            System.gc();
        }

        return rank;
    }

    // ========== NAME ENTRY (public API) ==========

    private static void updateName() {
        // Trims the padding so only typed letters are measured, then centers them within 176
        // pixels.
        nameLines = textRenderer.decode(new String(nameChars).trim());
        nameX = (176 - textRenderer.width(nameLines)) / 2;
        System.gc();
    }

    /**
     * Loops until bit 8192 appears in the key state, then stores the name and score at the
     * computed rank, saves the table and returns the rank. selectedIndex is not reset here, so the
     * grid cursor starts at its last position.
     */
    public static final int runNameEntry() {
        mainCanvas.clearInput();

        nameLength = 0;

        GameScreen.setSlot(0, true);
        GameScreen.setSlot(-1, false);

        mainCanvas.begin();

        boolean finished = false;
        int previousInputState = 0;

        do {
            mainCanvas.tick();

            int inputState;

            // Keys are handled only when the key state changes, so holding a key moves or types
            // once rather than on every frame.
            if ((inputState = mainCanvas.getKeyStates()) != previousInputState) {
                if ((inputState & (GameCanvas.UP_PRESSED | GameCanvas.LEFT_PRESSED)) != 0) {
                    // LEFT moves one cell; otherwise UP moves one row of seven. From index 3, UP
                    // gives -4, which is clamped to 0.
                    selectedIndex -= ((inputState & GameCanvas.LEFT_PRESSED) != 0) ? 1 : 7;
                    if (selectedIndex < 0)
                        selectedIndex = 0;
                }

                if ((inputState & (GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED)) != 0) {
                    selectedIndex += ((inputState & GameCanvas.RIGHT_PRESSED) != 0) ? 1 : 7;
                    // Moves past the end stop on the last cell, which is the delete cell.
                    if (selectedIndex >= itemCount) {
                        selectedIndex = itemCount - 1;
                    }
                }

                if ((inputState & GameCanvas.FIRE_PRESSED) != 0) {
                    // Fire on the last grid cell removes the last character; on any other cell it
                    // appends that cell's alphabet character, up to six characters.
                    if (selectedIndex == lastIndex) {
                        if (nameLength > 0) {
                            nameChars[--nameLength] = ' ';
                            updateName();
                        }
                    }
                    else {
                        if (nameLength < 6) {
                            nameChars[nameLength++] = alphabet.charAt(selectedIndex);
                            updateName();
                        }
                    }
                }

                // Bit 8192 ends entry, and the name is stored as it stands, even if empty.
                if ((inputState & 8192) != 0) {
                    finished = true;
                }

                previousInputState = inputState;
            }

            // Input is polled on every iteration, but drawing happens only on frames the canvas
            // reports as due, and it stops once entry has finished.
            if (mainCanvas.isFrameDue() && finished == false) {
                mainCanvas.drawBackground();

                for (int index = 0; index < 3; index++) {
                    textRenderer.draw(graphics, optionOffsets[index], listTop + index * lineHeight, optionLines[index]);
                }

                if (nameLines != null) {
                    textRenderer.draw(graphics, nameX, nameY, nameLines);
                }

                int column = 0;
                int currentX = listLeft;
                int currentY = listY;

                for (int index = 0; index < itemCount; index++) {
                    if (index == selectedIndex) {
                        // Resets the clip to the whole 176 by 220 area so the cursor image, placed
                        // 2 pixels up and left of its cell, is not cut off by an earlier clip.
                        graphics.setClip(0, 0, 176, 220);
                        graphics.drawImage(cursorImage, currentX - 2, currentY - 2, 0);
                    }

                    textRenderer.draw(graphics, currentX, currentY, nameListLines[index]);

                    currentX += columnWidth;
                    column++;

                    // After seven cells, drawing wraps to the next row, one line height plus
                    // rowGap further down.
                    if (column >= 7) {
                        column = 0;
                        currentX = listLeft;
                        currentY += lineHeight + rowGap;
                    }
                }

                mainCanvas.drawSlots();
                mainCanvas.flushGraphics();
            }

            mainCanvas.waitFrame();
        } while (finished == false);

        // add score to high score list

        if (rank < 4) {
            // Shifts entries rank through 3 down one place and drops entry 4; for rank 1 it copies
            // 3 to 4, then 2 to 3, then 1 to 2.
            for (int i = 3; i > rank - 1; i--) {
                recordScores[i + 1] = recordScores[i];
                recordNames[i + 1] = recordNames[i];
            }
        }

        // Stores the trimmed name, so the space padding is not saved.
        recordNames[rank] = new String(nameChars).trim();
        recordScores[rank] = score;

        // save high score list

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            // Writes the pairs in the same order and format that loadRecords reads; any failure is
            // ignored and the table is left unsaved.
            for (int index = 0; index < 5; index++) {
                dataOutputStream.writeUTF(recordNames[index]);
                dataOutputStream.writeInt(recordScores[index]);
            }

            RecordStore.write(GameTables.modeNames[slot], byteArrayOutputStream);
        }
        catch (Exception ex) {
        }

        System.gc();

        mainCanvas.clearInput();

        return rank;
    }
}
