/*
 * Runs one round of an egg-catching game on a 128x160 screen, with all round state in static
 * fields. The constructor loads and slices the images for one scene type, precomputes a 60-step
 * rolling path and empties fixed-size pools. One of setClassicMode, setTargetMode or setLevelMode
 * then sets the rules, runGame plays the round, and unload drops everything afterwards. Each frame
 * an egg moves from an opening lane into the rolling pool, then into the falling pool, and ends as
 * a catch or as ground debris; render draws all pools with the current shake offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class Game {
    /**
     * Drawing target taken from the main screen in the constructor. Every drawing step here sets
     * an explicit clip rectangle first, because frames are cut from sprite sheets by clipping.
     */
    private static Graphics graphics;
    private static GameScreen canvas;
    /**
     * Scene type passed to the constructor. It indexes the per-type GameData tables and picks the
     * debris behaviour: types 0 and 4 share one animal state machine, while 1, 2 and 3 each have
     * their own.
     */
    private static int gameType;
    /**
     * Number of lane rows. Each row has a left and a right lane, so lane indexes run from 0 to
     * laneCount*2-1, with even indexes on the left and odd ones on the right.
     */
    private static int laneCount;
    // Largest lane distance allowed between two spawns in a row.
    private static int difficulty;
    // Frames between two spawns.
    private static int energy;
    /**
     * Temporary change to the spawn delay, set by catching a type 1 or type 2 egg. A positive
     * value shortens the delay in spawnEggs and a negative one lengthens it; updateEffects sets it
     * back to 0 when speedShiftTimer runs out.
     */
    private static int speedShift;
    private static int speedShiftTimer;
    /**
     * Path steps a rolling egg advances per frame, taken from the constructor's timing argument.
     * At speed 2 an egg crosses the 60-step path in 30 frames.
     */
    private static int speed = 2;
    private static boolean allowRepeat;
    /**
     * 0 is classic, 1 is the queued level mode, and 2, 4 and 8 are the target modes; many branches
     * compare against these values directly.
     */
    private static int gameMode;
    /**
     * Round state: 100 while playing. 102 is game over, 103 exit, 106 restart, 104 and 105 level
     * end, and 107 and 108 target-round end; any of these stops the main loop of runGame.
     */
    static int screenState;
    static int score;
    static int lives;
    private static ImageBank images;
    private static Sprite playerSprite;
    private static Sprite overlaySprite;
    private static Sprite hintSprite;
    private static Sprite animalSprite;
    private static Sprite explosionSprite;
    static Image background;
    private static Image nestImage;
    private static Image eggImage;
    private static Image perchImage;
    private static Image splashImage;
    private static Image popupImage;
    private static Image bombImage;
    private static Image blastImage;
    private static Image heartImage;
    private static Image starImage;
    private static Image iconImage;
    private static Image particleImage;
    private static Image glowImage;
    private static Image sparkImage;
    private static Image heartBreakImage;
    private static Image trailImage;
    private static Image speedIconImage;
    private static Image digitImage;
    private static Image tileImage;
    private static int nestWidth;
    private static int nestHeight;
    private static int eggWidth;
    private static int eggHeight;
    private static int perchWidth;
    private static int perchHeight;
    private static int splashWidth;
    private static int splashHeight;
    private static int popupWidth;
    private static int popupHeight;
    private static int bombWidth;
    private static int bombHeight;
    private static int blastWidth;
    private static int blastHeight;
    private static int heartWidth;
    private static int heartHeight;
    private static int starWidth;
    private static int starHeight;
    private static int iconWidth;
    private static int iconHeight;
    private static int particleWidth;
    private static int particleHeight;
    private static int glowWidth;
    private static int glowHeight;
    private static int sparkWidth;
    private static int sparkHeight;
    private static int heartBreakWidth;
    private static int heartBreakHeight;
    private static int speedIconWidth;
    private static int speedIconHeight;
    private static int trailWidth;
    private static int trailHeight;
    private static int trailOffsetX;
    private static int trailOffsetY;
    private static int digitWidth;
    private static int digitHeight;
    private static int tileWidth;
    private static int tileHeight;
    /**
     * Pixels by which perches and nests are pushed toward the screen edges. It stays 0 during play
     * and grows by 3 per frame during the level-end slide.
     */
    private static int slideOffset;
    /**
     * Lane covered by the player, rebuilt each frame as playerRow*2+playerSide, so it compares
     * directly with a falling egg's lane index.
     */
    private static int selection;
    private static int playerSide;
    private static int playerRow;
    /**
     * Rolling path for left-side lanes, indexed by eggPos from 0 to 59. Right-side eggs reuse it
     * and mirror the x value when drawn.
     */
    private static int[] rollX;
    private static int[] rollY;
    private static int[] rollFrame;
    /**
     * Per-lane nest state: -1 means the lane is not in use, 0 idle, 1 opening while laneFrame
     * counts up, and 2 closing while laneFrame counts down. laneEggType holds the type that leaves
     * the lane once opening finishes.
     */
    private static int[] laneState;
    private static int[] laneFrame;
    private static int[] laneEggType;
    /**
     * Index into GameData.curveIndices for a nest animation that overrides laneFrame. Starting at
     * curveCount keeps it inactive until a speed-up or a random rule change resets it to 0.
     */
    private static int animFrame = GameData.curveCount;
    /**
     * Rolling pool of 50 slots held in parallel arrays. eggType -1 marks a free slot; types 0 to 2
     * are eggs, 3 a bomb, 4 a heart and 5 a star.
     */
    private static int[] eggPos;
    private static int[] eggLane;
    private static int[] eggType;
    /**
     * Falling pool of 20 slots with fallType -1 as free. fallDrift is a horizontal speed in tenths
     * of a pixel, and fallSpeed a vertical speed that grows by 1 each frame.
     */
    private static int[] fallX;
    private static int[] fallY;
    private static int[] fallDrift;
    private static int[] fallSpeed;
    private static int[] fallType;
    private static int[] fallLane;
    private static int[] fallFrame;
    private static int[] fallFrameTimer;
    /**
     * Frames since the object started falling. Ages 5 to 7 form the catch window, and render draws
     * ages 7 and above behind the player.
     */
    private static int[] fallAge;
    /**
     * Ground pool of 25 slots with debrisState -1 as free. States 6 to 9 are splash, heart break,
     * blast and star; other values are animal states whose meaning depends on gameType. debrisLife
     * counts frames until an animal starts leaving.
     */
    private static int[] debrisX;
    private static int[] debrisY;
    private static int[] debrisState;
    private static int[] debrisCounter;
    private static int[] debrisDir;
    private static int[] debrisLife;
    private static int[] debrisFrame;
    /**
     * Allocated only for gameType 1, where it counts the frames an animal spends in state 11.
     */
    private static int[] debrisHops;
    /**
     * Allocated only for gameType 2 and 3, whose animals move by these per-frame steps; debrisDy
     * is subtracted, so positive values move up.
     */
    private static int[] debrisDx;
    private static int[] debrisDy;
    /**
     * Three score popups. popupTimer -1 marks a free slot, and popupKind picks the image row.
     */
    private static int[] popupX;
    private static int[] popupY;
    private static int[] popupKind;
    private static int[] popupTimer;
    /**
     * Frames since the last spawn. spawnEggs spawns once it passes the current delay.
     */
    private static int spawnTimer;
    /**
     * Lane of the last spawned egg, or -1 before the first spawn. spawnEggs measures the distance
     * to the next lane from it.
     */
    private static int lastLane;
    /**
     * True only when the latest catch or ground hit was a caught bomb. After a game over, runGame
     * reads it to pick the bomb game-over sprite.
     */
    private static boolean lostByBomb;
    /**
     * Objects spawned during play that are not yet fully resolved. Level and target rounds end
     * only once it drops below 1.
     */
    private static int eggsInPlay;
    /**
     * Set by a bomb catch. render fills one whole frame with a solid color instead of the
     * background and then clears the flag.
     */
    private static boolean flashScreen = false;
    private static int explosionX;
    private static int explosionY;
    /**
     * Frames left for the explosion drawing; -1 means none. Target rounds end when it runs out.
     */
    private static int explosionTimer = -1;
    /**
     * Downward offset of the heart sliding out of the life bar after a lost life. loseLife resets
     * it to 0, and it animates only while it is below heartHeight.
     */
    private static int lifeLossAnim = 100;
    /**
     * Up to three hearts flying to the life bar. Each path holds angleCount x,y pairs, with step 0
     * at the bar. heartProgress counts down from angleCount+5 to -5, and at -5 the slot is free
     * again.
     */
    private static int[][] heartPaths;
    private static int[] heartProgress;
    /**
     * Star particles. particleFrame -1 marks a free slot, and particleDx is in tenths of a pixel.
     */
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleDx;
    private static int[] particleDy;
    private static int[] particleFrame;
    /**
     * Shake strength. updateEffects jumps shakeX and shakeY by it in random directions and then
     * pulls both back toward 0.
     */
    private static int shake = 0;
    private static int shakeX = 0;
    private static int shakeY = 0;
    /**
     * Column of the game-over sprite. runGame toggles it between 0 and 1 to make the sprite blink.
     */
    private static int gameOverFrame = 0;
    private static int[][] endText;
    /**
     * Cycles from 0 to 10 on end screens. render shows the end text only while it is below 5, so
     * the text blinks.
     */
    private static int messageTimer;
    /**
     * Upper bound for the egg-type roll in spawnEggs. The type ranges below lie inside it, and a
     * roll outside all of them gives type 0.
     */
    private static int slotRange;
    private static int typeOneStart;
    private static int typeOneEnd;
    private static int typeTwoStart;
    private static int typeTwoEnd;
    private static int typeThreeStart;
    private static int typeThreeEnd;
    /**
     * Classic-mode catches of eggs 0 to 2. Once it passes 100, spawnEggs turns the next egg into a
     * heart and subtracts 100.
     */
    private static int caughtCount;
    /**
     * Classic-mode catches since the last speed-up. Past 25, the spawn delay shrinks or random
     * mode starts.
     */
    private static int speedUpCount;
    private static int randomTimer;
    private static int lastRandomChoice;
    /**
     * Set once energy can no longer drop in classic mode. updateEffects then picks new random
     * rules every 450 frames, using randomTimer and lastRandomChoice.
     */
    private static boolean randomMode;
    /**
     * Level-mode sequence of egg types built by setLevelMode. queueIndex is the next entry to
     * spawn.
     */
    private static int[] eggQueue;
    private static int queueIndex;
    /**
     * Catches of eggs 0 to 2 needed to win a level. hitsMade counts them.
     */
    private static int targetScore;
    private static int hitsMade;
    public static int pressedKeys;
    /**
     * Target modes: counted catches needed to win. Once reached, further catches score 2 instead
     * of 1.
     */
    private static int requiredCatches;
    private static int catches;
    /**
     * Egg type that counts as a catch in modes 4 and 8, or -1 in mode 2, where any egg 0 to 2
     * counts. targetTimer counts the frames until mode 8 picks a new type.
     */
    private static int targetType;
    private static int targetTimer;
    /**
     * Target modes: target eggs still to be spawned, starting at 30. normalHits, specialHits and
     * missedHits feed the end summary.
     */
    private static int remainingHits;
    private static int normalHits;
    private static int specialHits;
    private static int missedHits;

    /**
     * Loads and slices the sprite sheets for scene type type, builds the rolling path and empties
     * every pool; it must run before a mode setter and runGame. lanes is the row count, timing the
     * rolling speed, diff the lane-distance limit, speedValue the spawn delay, and allowSameLane
     * whether two spawns in a row may use the same lane.
     */
    public Game(int type, int lanes, int timing, int diff, int speedValue, boolean allowSameLane) {
        System.err.println("Game init");
        gameType = type;
        laneCount = lanes;
        difficulty = diff;
        speed = timing;
        energy = speedValue;
        allowRepeat = allowSameLane;
        // Keeps the main screen and its Graphics for all later drawing and random numbers.
        graphics = (canvas = Eggz.main).graphics;
        TextResource text = TextResource.open("/text.uts");
        // Wraps the end message to 120 pixels once here, so render can draw it line by line
        // without rewrapping.
        endText = GameScreen.textFont.wrap(GameScreen.textFont.toGlyphs(text.get(40)), 120, true);
        text.close();
        images = new ImageBank("game");
        GameScreen.media.register(images, GameData.frameIndexOrder);
        // The tile image is used whole, repeated across the screen behind the pause menu.
        tileWidth = (tileImage = images.getImage(12)).getWidth();
        tileHeight = tileImage.getHeight();
        // Each sheet is sliced by dividing its size by its frame grid. The popup sheet has 3
        // animation frames across and one row per popupKind.
        popupWidth = (popupImage = images.getImage(13)).getWidth() / 3;
        popupHeight = popupImage.getHeight() / 3;
        // Glow sheet is 2 by 2: the column follows the egg's frame parity and the row its side.
        glowWidth = (glowImage = images.getImage(14)).getWidth() / 2;
        glowHeight = glowImage.getHeight() / 2;
        sparkWidth = (sparkImage = images.getImage(15)).getWidth() / 2;
        sparkHeight = sparkImage.getHeight();
        // Heart sheet holds 8 rotation frames in one row; the life bar uses the first frame.
        heartWidth = (heartImage = images.getImage(16)).getWidth() / 8;
        heartHeight = heartImage.getHeight();
        // Bomb sheet holds 8 rotation frames across and one row per side.
        bombWidth = (bombImage = images.getImage(17)).getWidth() / 8;
        bombHeight = bombImage.getHeight() / 2;
        blastWidth = (blastImage = images.getImage(18)).getWidth() / 6;
        blastHeight = blastImage.getHeight();
        heartBreakWidth = (heartBreakImage = images.getImage(19)).getWidth() / 3;
        heartBreakHeight = heartBreakImage.getHeight();
        trailWidth = (trailImage = images.getImage(20)).getWidth() / 5;
        trailHeight = trailImage.getHeight();
        // Centers a trail frame inside a heart frame: a heart 10 wide with a trail 6 wide gives an
        // x offset of 2.
        trailOffsetX = (heartWidth - trailWidth) / 2;
        trailOffsetY = (heartHeight - trailHeight) / 2;
        starWidth = (starImage = images.getImage(21)).getWidth() / 3;
        starHeight = starImage.getHeight();
        iconWidth = (iconImage = images.getImage(23)).getWidth() / 3;
        iconHeight = iconImage.getHeight();
        particleWidth = (particleImage = images.getImage(22)).getWidth() / 4;
        particleHeight = particleImage.getHeight();
        explosionSprite = new Sprite(images, 24, 25);
        speedIconWidth = (speedIconImage = images.getImage(26)).getWidth();
        speedIconHeight = speedIconImage.getHeight() / 2;
        // Digit strip of 11 frames: drawNumber uses frames 0 to 9, and the target-mode counter
        // draws frame 10.
        digitWidth = (digitImage = images.getImage(27)).getWidth() / 11;
        digitHeight = digitImage.getHeight();
        playerSprite = new Sprite(images, 41, 40);
        hintSprite = new Sprite(images, 43, 42);
        overlaySprite = new Sprite(images, GameData.xOffsetsA[type], GameData.xOffsetsB[type]);
        System.err.println("Mem: " + Runtime.getRuntime().freeMemory());
        background = images.getImage(GameData.rowShiftsE[type]);
        // Perch sheet holds two halves: the left perch shows the first and the right perch the
        // second.
        perchWidth = (perchImage = images.getImage(GameData.columnShiftsB[type])).getWidth() / 2;
        perchHeight = perchImage.getHeight();
        // Nest sheet holds 3 animation frames across; right nests use the top row and left nests
        // the bottom one.
        nestWidth = (nestImage = images.getImage(GameData.rowShiftsA[type])).getWidth() / 3;
        nestHeight = nestImage.getHeight() / 2;
        // Egg sheet holds 8 rotation frames across and one row per egg type 0 to 2.
        eggWidth = (eggImage = images.getImage(GameData.rowShiftsD[type])).getWidth() / 8;
        eggHeight = eggImage.getHeight() / 3;
        animalSprite = new Sprite(images, GameData.rowShiftsB[type], GameData.rowShiftsC[type]);
        splashWidth = (splashImage = images.getImage(GameData.columnShiftsA[type])).getWidth() / 3;
        splashHeight = splashImage.getHeight();
        // Interpolates the path linearly between the type's start and end points in integer steps:
        // with start x 10 and end x 70, position 30 gives 10+60*30/60 = 40. rollFrame moves to the
        // next of 8 rotation frames every 5 positions, so positions 0 to 4 use frame 0 and
        // position 40 wraps back to frame 0.
        rollX = new int[60];
        rollY = new int[60];
        rollFrame = new int[60];
        int frameDelay = 4;
        int frame = 0;
        for (int pos = 0; pos < 60; pos++) {
            rollX[pos] = GameData.shiftF[type] + (GameData.shiftH[type] - GameData.shiftF[type]) * pos / 60;
            rollY[pos] = GameData.shiftG[type] + (GameData.shiftI[type] - GameData.shiftG[type]) * pos / 60;
            rollFrame[pos] = frame;
            if (--frameDelay < 0) {
                frameDelay = 4;
                if (++frame >= 8) {
                    frame -= 8;
                }
            }
        }
        laneState = new int[6];
        laneFrame = new int[6];
        laneEggType = new int[6];
        System.err.println("Game graphics loaded");
        for (int lane = 0; lane < 6; lane++) {
            // Only the first lanes*2 lanes are active. With 2 rows, lanes 0 to 3 start idle and 4
            // and 5 stay at -1; spawnEggs never picks them and render never draws them.
            laneState[lane] = lane < lanes << 1 ? 0 : -1;
            laneFrame[lane] = 0;
        }
        eggPos = new int[50];
        eggLane = new int[50];
        eggType = new int[50];
        for (int egg = 0; egg < 50; egg++) {
            eggType[egg] = -1;
        }
        fallX = new int[20];
        fallY = new int[20];
        fallDrift = new int[20];
        fallSpeed = new int[20];
        fallType = new int[20];
        fallLane = new int[50];
        fallFrame = new int[20];
        fallFrameTimer = new int[20];
        fallAge = new int[20];
        for (int fall = 0; fall < 20; fall++) {
            fallType[fall] = -1;
        }
        debrisX = new int[25];
        debrisY = new int[25];
        debrisState = new int[25];
        debrisCounter = new int[25];
        debrisDir = new int[25];
        debrisLife = new int[25];
        debrisFrame = new int[25];
        // Step arrays exist only for the scene types whose animals use them; the other types leave
        // them null.
        if (type == 1) {
            debrisHops = new int[25];
        }
        if (type == 2 || type == 3) {
            debrisDx = new int[25];
            debrisDy = new int[25];
        }
        for (int debris = 0; debris < 25; debris++) {
            debrisState[debris] = -1;
        }
        popupX = new int[3];
        popupY = new int[3];
        popupKind = new int[3];
        popupTimer = new int[3];
        for (int popup = 0; popup < 3; popup++) {
            popupTimer[popup] = -1;
        }
        // Each heart path stores x and y for every step, so it needs angleCount*2 entries.
        heartPaths = new int[3][GameData.angleCount << 1];
        heartProgress = new int[3];
        for (int heart = 0; heart < 3; heart++) {
            // -5 marks a free heart slot, matching the test used when a heart is caught.
            heartProgress[heart] = -5;
        }
        particleFrame = new int[20];
        particleX = new int[20];
        particleY = new int[20];
        particleDx = new int[20];
        particleDy = new int[20];
        for (int particle = 0; particle < 20; particle++) {
            particleFrame[particle] = -1;
        }
        selection = 0;
        playerSide = 0;
        playerRow = 0;
        lastLane = -1;
        eggsInPlay = 0;
        System.gc();
        System.err.println("Game inited");
        System.err.println("setting = " + type);
        images.freeImage(GameData.xOffsetsB[type]);
        System.err.println("Game inited 2");
    }

    /**
     * Drops every image, sprite and pool so the garbage collector can reclaim them, then clears
     * the media register. A new Game must be constructed before runGame is called again.
     */
    public static final void unload() {
        tileImage = null;
        popupImage = null;
        glowImage = null;
        sparkImage = null;
        bombImage = null;
        blastImage = null;
        heartImage = null;
        heartBreakImage = null;
        trailImage = null;
        starImage = null;
        iconImage = null;
        particleImage = null;
        speedIconImage = null;
        digitImage = null;
        explosionSprite.release();
        explosionSprite = null;
        background = null;
        playerSprite.release();
        playerSprite = null;
        // overlaySprite is null after a game over caused by a bomb, because runGame replaces it
        // only in the other branch; the empty catch absorbs the resulting exception.
        try {
            overlaySprite.release();
            overlaySprite = null;
        } catch (Exception e) {
        }
        nestImage = null;
        eggImage = null;
        animalSprite.release();
        animalSprite = null;
        perchImage = null;
        splashImage = null;
        images.release();
        images = null;
        rollX = null;
        rollY = null;
        rollFrame = null;
        laneState = null;
        laneFrame = null;
        eggPos = null;
        eggLane = null;
        eggType = null;
        fallX = null;
        fallY = null;
        fallDrift = null;
        fallSpeed = null;
        fallType = null;
        eggLane = null;
        fallFrame = null;
        fallFrameTimer = null;
        fallAge = null;
        debrisX = null;
        debrisY = null;
        debrisState = null;
        debrisCounter = null;
        debrisDir = null;
        debrisLife = null;
        debrisFrame = null;
        debrisHops = null;
        debrisDx = null;
        debrisDy = null;
        popupX = null;
        popupY = null;
        popupKind = null;
        popupTimer = null;
        heartPaths = null;
        heartProgress = null;
        particleFrame = null;
        particleX = null;
        particleY = null;
        particleDx = null;
        particleDy = null;
        endText = null;
        eggQueue = null;
        GameScreen.media.clear();
        System.gc();
    }

    // Splits the random roll range into slots for egg types 3, 2 and 1; the rest gives ordinary eggs.
    private static void setSlotRanges(int typeOneSlots, int typeTwoSlots, int typeThreeSlots) {
        // Ranges are laid out back to back from 0, in the order type 3, type 2, type 1. A count of
        // 0 sets that range to -1..-1, which no roll from 0 upward can hit.
        slotRange = 0;
        if (typeThreeSlots > 0) {
            typeThreeEnd = (typeThreeStart = slotRange) + typeThreeSlots - 1;
            slotRange += typeThreeSlots;
        } else {
            typeThreeStart = -1;
            typeThreeEnd = -1;
        }
        if (typeTwoSlots > 0) {
            typeTwoEnd = (typeTwoStart = slotRange) + typeTwoSlots - 1;
            slotRange += typeTwoSlots;
        } else {
            typeTwoStart = -1;
            typeTwoEnd = -1;
        }
        if (typeOneSlots > 0) {
            typeOneEnd = (typeOneStart = slotRange) + typeOneSlots - 1;
            slotRange += typeOneSlots;
        } else {
            typeOneStart = -1;
            typeOneEnd = -1;
        }
        // Totals below 99 are stretched to 100, so the unused rolls become ordinary eggs. Counts
        // 10, 10, 10 give type 3 on 0-9, type 2 on 10-19, type 1 on 20-29 and type 0 on 30-99, 70
        // percent. A total of 99 or more is kept, so counts 5, 5, 90 leave no ordinary rolls while
        // speedShift is 0.
        if (slotRange < 99) {
            slotRange = 100;
        }
    }

    /**
     * Classic rules: 5 lives, score 0, and 10 percent each of types 1, 2 and 3. Energy and
     * difficulty keep the constructor values until speed-ups and random mode change them.
     */
    public static final void setClassicMode() {
        System.err.println("setClassicMode");
        gameMode = 0;
        setSlotRanges(10, 10, 10);
        caughtCount = 0;
        speedUpCount = 0;
        score = 0;
        lives = 5;
        randomMode = false;
        lastRandomChoice = -1;
        speedShiftTimer = 0;
        speedShift = 0;
    }

    /**
     * Sets up a 30-egg target round for mode 2, 4 or 8, with 25 percent each of types 1, 2, 3 and
     * ordinary eggs; a win needs 20 counted catches. Mode 2 counts any egg, mode 4 one random type
     * from 0 to 2 for the whole round, and mode 8 a type that changes every 75 to 149 frames.
     * Score and lives are left unchanged.
     */
    public static final void setTargetMode(int mode) {
        gameMode = mode;
        setSlotRanges(25, 25, 25);
        randomMode = false;
        lastRandomChoice = -1;
        speedShiftTimer = 0;
        speedShift = 0;
        remainingHits = 30;
        normalHits = 0;
        specialHits = 0;
        missedHits = 0;
        if (mode == 2) {
            requiredCatches = 20;
            targetType = -1;
        } else if (mode == 4) {
            requiredCatches = 20;
            targetType = canvas.random(3);
            targetTimer = -1;
        } else if (mode == 8) {
            requiredCatches = 20;
            targetType = canvas.random(3);
            targetTimer = 75 + canvas.random(75);
        }
        catches = 0;
    }

    // The low 16 bits of count tell how many slots get the value; a count above 65536 also shuffles them.
    private static void fillSpread(int[] slots, int count, int value) {
        int length = slots.length;
        // The values are spaced evenly from the end of the array: for length 10 and amount 3 they
        // land at 9, 6 and 3. As long as amount is no larger than length the indexes are distinct,
        // so exactly amount slots get value and the rest stay -1.
        int amount = count & 0xffff;
        for (int i = 0; i < length; i++) {
            slots[i] = -1;
        }
        if (amount > 0) {
            for (int i = 0; i < amount; i++) {
                slots[length - 1 - length * i / amount] = value;
            }
            // The shuffle makes length random swaps, each between two random indexes that may
            // coincide.
            if (count > 65536) {
                for (int i = 0; i < length; i++) {
                    int first = canvas.random(length);
                    int second = canvas.random(length);
                    int swap = slots[first];
                    slots[first] = slots[second];
                    slots[second] = swap;
                }
            }
        }
    }

    /**
     * Level rules: a fixed queue of egg types replaces random rolls, and the round ends once the
     * queue is spent and the field is clear. target is the number of catches of eggs 0 to 2 needed
     * to win. Each count may carry the fillSpread shuffle flag above its low 16 bits.
     */
    public static final void setLevelMode(int type0Count, int type1Count, int type2Count, int type3Count, int type4Count, int type5Count, int target) {
        gameMode = 1;
        randomMode = false;
        lastRandomChoice = -1;
        queueIndex = 0;
        targetScore = target;
        hitsMade = 0;
        speedShiftTimer = 0;
        speedShift = 0;
        int total;
        // The queue length is the sum of the low 16 bits of the counts, so the shuffle flags do
        // not change it.
        eggQueue = new int[total = (type0Count & 0xffff) + (type1Count & 0xffff) + (type2Count & 0xffff) + (type3Count & 0xffff) + (type4Count & 0xffff) + (type5Count & 0xffff)];
        int[][] spread;
        fillSpread((spread = new int[6][total])[0], type0Count, 0);
        fillSpread(spread[1], type1Count, 1);
        fillSpread(spread[2], type2Count, 2);
        fillSpread(spread[3], type3Count, 3);
        // spread[4] holds type 5 and spread[5] type 4, so when both fall on the same slot the star
        // comes before the heart.
        fillSpread(spread[4], type5Count, 5);
        fillSpread(spread[5], type4Count, 4);
        System.err.println("---");
        // Walks the slots in order and, within a slot, the kinds in array order, merging the
        // evenly spaced entries into one sequence. For 2 ordinary eggs and 1 bomb, total is 3,
        // spread[0] is {-1,0,0} and spread[3] is {-1,-1,3}, giving a queue of 0, 0, 3. Each array
        // holds exactly its count of entries, so next ends at total.
        int next = 0;
        for (int slot = 0; slot < total; slot++) {
            for (int kind = 0; kind < 6; kind++) {
                if (spread[kind][slot] > -1) {
                    eggQueue[next++] = spread[kind][slot];
                }
            }
        }
        System.gc();
    }

    /**
     * Draws value as exactly four digits at y 5, right to left from x+4*digitWidth, with leading
     * zeros: 123 becomes 0123, and only the last four digits of larger values show. Each digit is
     * shown by clipping to one cell and shifting the strip left by digit*digitWidth.
     */
    private static void drawNumber(int x, int y, int digits, int value) {
        int rest = value;
        int digitX = x + 4 * digitWidth;
        for (int i = 0; i < 4; i++) {
            digitX -= digitWidth;
            int digit = rest % 10;
            rest /= 10;
            graphics.setClip(digitX, 5, digitWidth, digitHeight);
            graphics.drawImage(digitImage, digitX - digit * digitWidth, 5, 0);
        }
    }

    /**
     * Draws one frame back to front: background, perches, rolling eggs, falling objects behind the
     * player, the player, nearer falling objects, the hint, nests, ground debris, particles,
     * popups, HUD, flying hearts, explosion and end text. Particles, HUD, flying hearts and end
     * text ignore shakeX and shakeY; the rest is offset by them. Each sheet frame is drawn by
     * clipping to its target rectangle and shifting the whole sheet so the wanted cell lands
     * inside.
     */
    private static void render(boolean unused) {
        // Glow and spark effects, the life bar and the speed icon appear only in classic and level
        // modes.
        boolean classic = gameMode == 0 || gameMode == 1;
        graphics.setClip(0, 0, 128, 160);
        // A bomb flash replaces the background for exactly one frame, because the flag is cleared
        // as soon as it is drawn.
        if (flashScreen) {
            graphics.setColor(16711422);
            graphics.fillRect(0, 0, 128, 160);
            flashScreen = false;
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 160);
            graphics.drawImage(background, shakeX, shakeY, 0);
        }
        // The right perch is drawn one perch width further left, so the sheet's second half falls
        // in the clip. slideOffset pushes both perches outward.
        for (int row = 0; row < laneCount; row++) {
            int y = GameData.offsetTriples[row] + GameData.dropA[gameType];
            graphics.setClip(shakeX - slideOffset, shakeY + y, perchWidth, perchHeight);
            graphics.drawImage(perchImage, shakeX - slideOffset, shakeY + y, 0);
            graphics.setClip(128 - perchWidth + shakeX + slideOffset, y + shakeY, perchWidth, perchHeight);
            graphics.drawImage(perchImage, 128 - (perchWidth << 1) + shakeX + slideOffset, y + shakeY, 0);
        }
        // Odd lanes are on the right. There the left-side path x is mirrored as 128-x-width and
        // the frame reversed as 7-frame, so an egg 8 wide at path x 20 is drawn at x 100 and spins
        // the other way.
        for (int egg = 0; egg < 50; egg++) {
            if (eggType[egg] >= 0 && eggType[egg] <= 2) {
                int x = rollX[eggPos[egg]] + GameData.shiftD[gameType];
                int y = GameData.offsetTriples[eggLane[egg] / 2] + rollY[eggPos[egg]] + GameData.shiftE[gameType];
                int frame = rollFrame[eggPos[egg]];
                if (eggLane[egg] % 2 == 1) {
                    x = 128 - x - eggWidth;
                    frame = 7 - frame;
                }
                if (classic) {
                    if (eggType[egg] == 1) {
                        // The glow sits 3 pixels outside the egg on its outer side, and its sheet
                        // row follows the lane side.
                        int glowX = eggLane[egg] % 2 == 0 ? x - 3 : x + eggWidth + 3 - glowWidth + 1;
                        graphics.setClip(glowX + shakeX, y - 4 + shakeY, glowWidth, glowHeight);
                        graphics.drawImage(glowImage, glowX - frame % 2 * glowWidth + shakeX, y - eggLane[egg] % 2 * glowHeight - 4 + shakeY, 0);
                    } else if (eggType[egg] == 2) {
                        graphics.setClip(x - 3 + shakeX, y - 3 + shakeY, sparkWidth, sparkHeight);
                        graphics.drawImage(sparkImage, x - frame % 2 * sparkWidth - 3 + shakeX, y - 3 + shakeY, 0);
                    }
                }
                graphics.setClip(x + shakeX, y + shakeY, eggWidth, eggHeight);
                // The sheet column is the rotation frame and the row the egg type, 0 to 2.
                graphics.drawImage(eggImage, x - frame * eggWidth + shakeX, y - eggType[egg] * eggHeight + shakeY, 0);
            } else if (eggType[egg] == 3) {
                int x = rollX[eggPos[egg]] - 5;
                int y = GameData.offsetTriples[eggLane[egg] / 2] + rollY[eggPos[egg]] - 9;
                int frame = rollFrame[eggPos[egg]];
                int row;
                // Bombs pick their sheet row from the lane side, so left and right bombs use
                // different artwork rows.
                if ((row = eggLane[egg] % 2) == 1) {
                    x = 128 - x - bombWidth;
                    frame = 7 - frame;
                }
                graphics.setClip(x + shakeX, y + shakeY, bombWidth, bombHeight);
                graphics.drawImage(bombImage, x - frame * bombWidth + shakeX, y - row * bombHeight + shakeY, 0);
            } else if (eggType[egg] == 4) {
                int x = rollX[eggPos[egg]] - 4;
                int y = GameData.offsetTriples[eggLane[egg] / 2] + rollY[eggPos[egg]] - 8;
                int frame = rollFrame[eggPos[egg]];
                if (eggLane[egg] % 2 == 1) {
                    x = 128 - x - heartWidth;
                    frame = 7 - frame;
                }
                graphics.setClip(x + shakeX, y + shakeY, heartWidth, heartHeight);
                graphics.drawImage(heartImage, x - frame * heartWidth + shakeX, y + shakeY, 0);
            } else if (eggType[egg] == 5) {
                int x = rollX[eggPos[egg]] - 6;
                int y = GameData.offsetTriples[eggLane[egg] / 2] + rollY[eggPos[egg]] - 12;
                // Stars use 3 frames that change every 4 path steps instead of rollFrame: position
                // 13 gives 13/4%3 = 0, and a right-side star shows 2-0 = 2.
                int frame = eggPos[egg] / 4 % 3;
                if (eggLane[egg] % 2 == 1) {
                    x = 128 - x - starWidth;
                    frame = 2 - frame;
                }
                graphics.setClip(x + shakeX, y + shakeY, starWidth, starHeight);
                graphics.drawImage(starImage, x - frame * starWidth + shakeX, y + shakeY, 0);
            }
        }
        // Falling eggs behind the player.
        for (int fall = 0; fall < 20; fall++) {
            // Ages 7 and above are past the catch window and pass behind the player; the second
            // pass below draws younger objects in front.
            if (fallAge[fall] >= 7) {
                if (fallType[fall] >= 0 && fallType[fall] <= 2) {
                    int x = fallX[fall] + GameData.shiftD[gameType];
                    int y = fallY[fall] + GameData.shiftE[gameType];
                    if (classic) {
                        if (fallType[fall] == 1) {
                            int glowX = fallLane[fall] % 2 == 0 ? x - 3 : x + eggWidth + 3 - glowWidth + 1;
                            graphics.setClip(glowX + shakeX, y - 4 + shakeY, glowWidth, glowHeight);
                            graphics.drawImage(glowImage, glowX - fallFrame[fall] % 2 * glowWidth + shakeX, y - fallLane[fall] % 2 * glowHeight - 4 + shakeY, 0);
                        } else if (fallType[fall] == 2) {
                            graphics.setClip(x - 3 + shakeX, y - 3 + shakeY, sparkWidth, sparkHeight);
                            graphics.drawImage(sparkImage, x - fallFrame[fall] % 2 * sparkWidth - 3 + shakeX, y - 3 + shakeY, 0);
                        }
                    }
                    graphics.setClip(x + shakeX, y + shakeY, eggWidth, eggHeight);
                    graphics.drawImage(eggImage, x - fallFrame[fall] * eggWidth + shakeX, y - fallType[fall] * eggHeight + shakeY, 0);
                } else if (fallType[fall] == 3) {
                    int x = fallX[fall] - 5;
                    int y = fallY[fall] - 9;
                    int row = fallLane[fall] % 2;
                    graphics.setClip(x + shakeX, y + shakeY, bombWidth, bombHeight);
                    graphics.drawImage(bombImage, x - fallFrame[fall] * bombWidth + shakeX, y - row * bombHeight + shakeY, 0);
                } else if (fallType[fall] == 4) {
                    int x = fallX[fall] - 4;
                    int y = fallY[fall] - 8;
                    graphics.setClip(x + shakeX, y + shakeY, heartWidth, heartHeight);
                    graphics.drawImage(heartImage, x - fallFrame[fall] * heartWidth + shakeX, y + shakeY, 0);
                } else if (fallType[fall] == 5) {
                    int x = fallX[fall] - 6;
                    int y = fallY[fall] - 12;
                    graphics.setClip(x + shakeX, y + shakeY, starWidth, starHeight);
                    graphics.drawImage(starImage, x - fallFrame[fall] * starWidth + shakeX, y + shakeY, 0);
                }
            }
        }
        // During play and at level or target end, the player is drawn at the chosen side and row.
        // On game over (102), the game-over sprite set up by runGame is drawn on the left with its
        // blink frame, and its overlay may be null. On exit or restart nothing is drawn.
        if (screenState != 100 && screenState != 104 && screenState != 105 && screenState != 107 && screenState != 108) {
            if (screenState == 102) {
                playerSprite.draw(graphics, 0, 0, gameOverFrame, GameData.sideX[0] + shakeX, 66 + shakeY);
                if (overlaySprite != null) {
                    overlaySprite.draw(graphics, 0, 0, gameOverFrame, GameData.sideX[0] + shakeX, 66 + shakeY);
                }
            }
        } else {
            playerSprite.draw(graphics, 0, playerSide, playerRow, GameData.sideX[playerSide] + shakeX, 66 + shakeY);
            overlaySprite.draw(graphics, 0, playerSide, playerRow, GameData.sideX[playerSide] + shakeX, 66 + shakeY);
        }
        // Falling eggs in front of the player.
        for (int fall = 0; fall < 20; fall++) {
            if (fallAge[fall] < 7) {
                if (fallType[fall] >= 0 && fallType[fall] <= 2) {
                    int x = fallX[fall] + GameData.shiftD[gameType];
                    int y = fallY[fall] + GameData.shiftE[gameType];
                    if (classic) {
                        if (fallType[fall] == 1) {
                            int glowX = fallLane[fall] % 2 == 0 ? x - 3 : x + eggWidth + 3 - glowWidth + 1;
                            graphics.setClip(glowX + shakeX, y - 4 + shakeY, glowWidth, glowHeight);
                            graphics.drawImage(glowImage, glowX - fallFrame[fall] % 2 * glowWidth + shakeX, y - fallLane[fall] % 2 * glowHeight - 4 + shakeY, 0);
                        } else if (fallType[fall] == 2) {
                            graphics.setClip(x - 3 + shakeX, y - 3 + shakeY, sparkWidth, sparkHeight);
                            graphics.drawImage(sparkImage, x - fallFrame[fall] % 2 * sparkWidth - 3 + shakeX, y - 3 + shakeY, 0);
                        }
                    }
                    graphics.setClip(x + shakeX, y + shakeY, eggWidth, eggHeight);
                    graphics.drawImage(eggImage, x - fallFrame[fall] * eggWidth + shakeX, y - fallType[fall] * eggHeight + shakeY, 0);
                } else if (fallType[fall] == 3) {
                    int x = fallX[fall] - 5;
                    int y = fallY[fall] - 9;
                    graphics.setClip(x + shakeX, y + shakeY, bombWidth, bombHeight);
                    graphics.drawImage(bombImage, x - fallFrame[fall] * bombWidth + shakeX, y - fallLane[fall] % 2 * bombHeight + shakeY, 0);
                } else if (fallType[fall] == 4) {
                    int x = fallX[fall] - 4;
                    int y = fallY[fall] - 8;
                    graphics.setClip(x + shakeX, y + shakeY, heartWidth, heartHeight);
                    graphics.drawImage(heartImage, x - fallFrame[fall] * heartWidth + shakeX, y + shakeY, 0);
                } else if (fallType[fall] == 5) {
                    int x = fallX[fall] - 6;
                    int y = fallY[fall] - 12;
                    graphics.setClip(x + shakeX, y + shakeY, starWidth, starHeight);
                    graphics.drawImage(starImage, x - fallFrame[fall] * starWidth + shakeX, y + shakeY, 0);
                }
            }
        }
        // The hint frame is drawn over the player only while playing.
        if (screenState == 100) {
            hintSprite.draw(graphics, 0, playerSide, playerRow, GameData.sideX[playerSide] + shakeX, 66 + shakeY);
        }
        for (int row = 0; row < laneCount; row++) {
            int y = GameData.offsetTriples[row] + GameData.dropA[gameType];
            if (laneState[row << 1] > -1) {
                // While animFrame runs through the shared curve, every nest shows that curve's
                // frames instead of its own opening frame.
                int frame = animFrame < GameData.curveCount ? GameData.curveIndices[animFrame] : laneFrame[row << 1];
                graphics.setClip(GameData.dropB[gameType] + shakeX - slideOffset, y + GameData.shiftC[gameType] + shakeY, nestWidth, nestHeight);
                graphics.drawImage(nestImage, GameData.dropB[gameType] - nestWidth * frame + shakeX - slideOffset, y + GameData.shiftC[gameType] - nestHeight + shakeY, 0);
            }
            if (laneState[(row << 1) + 1] > -1) {
                int frame = animFrame < GameData.curveCount ? GameData.curveIndices[animFrame] : laneFrame[(row << 1) + 1];
                graphics.setClip(128 - GameData.dropB[gameType] - nestWidth + shakeX + slideOffset, y + GameData.shiftC[gameType] + shakeY, nestWidth, nestHeight);
                // Right nests mirror the left x position against the 128-pixel width and move
                // outward by slideOffset in the opposite direction.
                graphics.drawImage(nestImage, 128 - GameData.dropB[gameType] - nestWidth * (frame + 1) + shakeX + slideOffset, y + GameData.shiftC[gameType] + shakeY, 0);
            }
        }
        // Scene types 1 to 3 have only one animal row, so their debris ignores the walking
        // direction.
        boolean singleRow = gameType == 1 || gameType == 2 || gameType == 3;
        for (int debris = 0; debris < 25; debris++) {
            if (debrisState[debris] == 7) {
                graphics.setClip(debrisX[debris] + shakeX, debrisY[debris] + shakeY, heartBreakWidth, heartBreakHeight);
                graphics.drawImage(heartBreakImage, debrisX[debris] - debrisFrame[debris] * heartBreakWidth + shakeX, debrisY[debris] + shakeY, 0);
            } else if (debrisState[debris] == 9) {
                graphics.setClip(debrisX[debris] + shakeX, debrisY[debris] + shakeY, starWidth, starHeight);
                graphics.drawImage(starImage, debrisX[debris] - debrisFrame[debris] * starWidth + shakeX, debrisY[debris] + shakeY, 0);
            } else if (debrisState[debris] == 8) {
                graphics.setClip(debrisX[debris] + shakeX, debrisY[debris] + shakeY, blastWidth, blastHeight);
                graphics.drawImage(blastImage, debrisX[debris] - debrisFrame[debris] * blastWidth + shakeX, debrisY[debris] + shakeY, 0);
            } else if (debrisState[debris] == 6) {
                graphics.setClip(debrisX[debris] + shakeX, debrisY[debris] + shakeY, splashWidth, splashHeight);
                graphics.drawImage(splashImage, debrisX[debris] - debrisFrame[debris] * splashWidth + shakeX, debrisY[debris] + shakeY, 0);
            } else if (debrisState[debris] != -1) {
                animalSprite.draw(graphics, 0, singleRow ? 0 : debrisDir[debris], debrisFrame[debris], debrisX[debris] + shakeX, debrisY[debris] + shakeY);
                // In gameType 1, an animal in state 11 also shows a frame from
                // GameData.lengthGroups, indexed by its hop count, at fixed y 139 until the count
                // reaches lengthCount.
                if (gameType == 1 && debrisState[debris] == 11 && debrisHops[debris] < GameData.lengthCount) {
                    animalSprite.draw(graphics, 0, 0, GameData.lengthGroups[debrisHops[debris]], debrisX[debris] + shakeX, 139 + shakeY);
                }
            }
        }
        for (int particle = 0; particle < 20; particle++) {
            if (particleFrame[particle] > -1) {
                // Particles ignore the shake offset and cycle through 4 sheet frames.
                graphics.setClip(particleX[particle], particleY[particle], particleWidth, particleHeight);
                graphics.drawImage(particleImage, particleX[particle] - particleWidth * particleFrame[particle], particleY[particle], 0);
            }
        }
        for (int popup = 0; popup < 3; popup++) {
            if (popupTimer[popup] > -1) {
                // A popup shows frame 0 until its last two ticks, then frames 1 and 2: timer 2
                // gives frame 0, timer 1 frame 1, and timer 0 frame 2.
                int frame = popupTimer[popup] > 2 ? 0 : 2 - popupTimer[popup];
                graphics.setClip(popupX[popup] + shakeX, popupY[popup] + shakeY, popupWidth, popupHeight);
                graphics.drawImage(popupImage, popupX[popup] - frame * popupWidth + shakeX, popupY[popup] - popupKind[popup] * popupHeight + shakeY, 0);
            }
        }
        if (classic) {
            // One heart per life from x 5. The next cell then shows the lost heart sliding down
            // inside its clip until lifeLossAnim reaches heartHeight.
            int x = 5;
            for (int life = 0; life < lives; life++) {
                graphics.setClip(x, 5, heartWidth, heartHeight);
                graphics.drawImage(heartImage, x, 5, 0);
                x += heartWidth;
            }
            if (lifeLossAnim < heartHeight) {
                graphics.setClip(x, 5, heartWidth, heartHeight);
                graphics.drawImage(heartImage, x, 5 + lifeLossAnim, 0);
            }
            // The speed icon shows steadily until the last 30 frames of the boost, then only on
            // even frames. A positive shift shows the sheet's lower half, and a negative shift its
            // upper half.
            if (speedShift > 0) {
                if (speedShiftTimer > 30 || speedShiftTimer % 2 == 0) {
                    graphics.setClip(53, 12, speedIconWidth, speedIconHeight);
                    graphics.drawImage(speedIconImage, 53, 12 - speedIconHeight, 0);
                }
            } else if (speedShift < 0 && (speedShiftTimer > 30 || speedShiftTimer % 2 == 0)) {
                graphics.setClip(53, 12, speedIconWidth, speedIconHeight);
                graphics.drawImage(speedIconImage, 53, 12, 0);
            }
        }
        drawNumber(94, 5, 4, score);
        if (gameMode == 1) {
            // In level mode, icon cell n is shown when pressedKeys has the matching
            // GameData.stepSizes bit; the sheet is drawn at 45 so the clip selects cell n.
            for (int icon = 0; icon < 3; icon++) {
                if ((pressedKeys & GameData.stepSizes[icon]) != 0) {
                    graphics.setClip(45 + icon * iconWidth, 5, iconWidth, iconHeight);
                    graphics.drawImage(iconImage, 45, 5, 0);
                }
            }
        }
        // Target HUD: digit frame 10 to the left of a centered four-digit count of remaining
        // target eggs, and below it the target egg type when one is set.
        if (gameMode == 2 || gameMode == 4 || gameMode == 8) {
            int x = 5 + digitWidth * 3;
            graphics.setClip(x, 5, digitWidth, digitHeight);
            graphics.drawImage(digitImage, x - 10 * digitWidth, 5, 0);
            drawNumber((128 - (digitWidth << 2)) / 2, 5, 4, remainingHits);
            if (targetType > -1) {
                int eggX = (128 - eggWidth) / 2;
                graphics.setClip(eggX, 12, eggWidth, eggHeight);
                graphics.drawImage(eggImage, eggX, 12 - targetType * eggHeight, 0);
            }
        }
        // A heart is visible only while its progress lies from 0 to angleCount-1. Trail frame n is
        // drawn at path step progress+n, a point the heart has already passed, since progress
        // falls toward 0 at the bar. The trail is still drawn for the frames after arrival, while
        // progress runs from -1 to -4.
        for (int heart = 0; heart < 3; heart++) {
            if (heartProgress[heart] > -5) {
                if (heartProgress[heart] > -1 && heartProgress[heart] < GameData.angleCount) {
                    graphics.setClip(heartPaths[heart][heartProgress[heart] << 1], heartPaths[heart][(heartProgress[heart] << 1) + 1], heartWidth, heartHeight);
                    graphics.drawImage(heartImage, heartPaths[heart][heartProgress[heart] << 1], heartPaths[heart][(heartProgress[heart] << 1) + 1], 0);
                }
                for (int trail = 0; trail < 5; trail++) {
                    int step;
                    if ((step = heartProgress[heart] + trail) > -1 && step < GameData.angleCount) {
                        int x = heartPaths[heart][step << 1] + trailOffsetX;
                        int y = heartPaths[heart][(step << 1) + 1] + trailOffsetY;
                        graphics.setClip(x, y, trailWidth, trailHeight);
                        graphics.drawImage(trailImage, x - trail * trailWidth, y, 0);
                    }
                }
            }
        }
        if (explosionTimer > -1) {
            // The explosion stays on frame 0 while its timer is above 2, then shows frames 1 and 2
            // as the timer falls to 1 and 0.
            int frame = explosionTimer > 2 ? 0 : 2 - explosionTimer;
            explosionSprite.draw(graphics, 0, 0, frame, explosionX + shakeX, explosionY + shakeY);
        }
        // End text blinks with messageTimer on the end screens. It is absent after a level end,
        // which sets endText to null.
        if ((screenState == 102 || screenState == 104 || screenState == 105 || screenState == 107 || screenState == 108) && endText != null && messageTimer < 5) {
            int y = 34;
            for (int line = 0; line < endText.length; line++) {
                int x = (128 - GameScreen.textFont.width(endText[line])) / 2;
                GameScreen.textFont.draw(graphics, x, y, endText[line]);
                y += GameScreen.textFont.lineHeight();
            }
        }
    }

    /**
     * Takes one life in the classic modes and starts the life-bar slide. The round ends with state
     * 102 only when no lives remain and no heart is still flying in, since countLives includes
     * those hearts.
     */
    private static void loseLife() {
        if (lives > 0) {
            lives--;
            lifeLossAnim = 0;
            if (countLives() < 1) {
                screenState = 102;
            }
        }
    }

    // Lives plus the hearts still flying to the life bar.
    private static int countLives() {
        int count = lives;
        for (int heart = 0; heart < 3; heart++) {
            // A heart counts from launch until its progress drops below 0 after arrival.
            if (heartProgress[heart] > -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Advances the nest animation of every lane. An opening lane moves its egg into the first free
     * rolling slot, at path position 0, on its second update, then closes back to idle over two
     * more updates. eggsInPlay is counted only during play, so eggs created on end screens do not
     * affect it. If all 50 rolling slots are taken, the lane still closes.
     */
    private static void updateLanes() {
        for (int lane = 0; lane < 6; lane++) {
            if (laneState[lane] == 1) {
                laneFrame[lane]++;
                if (laneFrame[lane] >= 2) {
                    int egg = 0;
                    while (egg < 50) {
                        if (eggType[egg] != -1) {
                            egg++;
                            continue;
                        }
                        eggType[egg] = laneEggType[lane];
                        eggPos[egg] = 0;
                        eggLane[egg] = lane;
                        if (screenState == 100) {
                            eggsInPlay++;
                        }
                        GameScreen.media.playSound(1, 1, Eggz.sound);
                        break;
                    }
                    laneFrame[lane] = 2;
                    laneState[lane] = 2;
                }
            } else if (laneState[lane] == 2) {
                laneFrame[lane]--;
                if (laneFrame[lane] <= 0) {
                    laneFrame[lane] = 0;
                    laneState[lane] = 0;
                }
            }
        }
    }

    /**
     * Moves every rolling egg along the path by speed. Once an egg reaches position 60, it becomes
     * a falling object at the path's last point in the first free falling slot, and its rolling
     * slot is freed.
     */
    private static void updateRollingEggs() {
        for (int egg = 0; egg < 50; egg++) {
            if (eggType[egg] > -1) {
                eggPos[egg] += speed;
                if (eggPos[egg] >= 60) {
                    int fall = 0;
                    while (fall < 20) {
                        if (fallType[fall] != -1) {
                            fall++;
                            continue;
                        }
                        fallType[fall] = eggType[egg];
                        boolean leftSide = eggLane[egg] % 2 == 0;
                        if (eggType[egg] == 5) {
                            // Stars continue their 3-frame cycle one step further in their rolling
                            // direction: +1 mod 3 on the left, -1 mod 3 on the right.
                            fallFrame[fall] = eggPos[egg] / 4 % 3;
                            if (leftSide) {
                                fallFrame[fall] = (fallFrame[fall] + 1) % 3;
                            } else {
                                fallFrame[fall]--;
                                if (fallFrame[fall] < 0) {
                                    fallFrame[fall] += 3;
                                }
                            }
                        } else {
                            // eggPos-speed is the last drawn position, always below 60, so
                            // rollFrame is read in range. The frame then steps once more, +1 mod 8
                            // on the left and -1 mod 8 on the right, so frame 0 on the right
                            // becomes 7.
                            fallFrame[fall] = rollFrame[eggPos[egg] - speed];
                            if (leftSide) {
                                fallFrame[fall] = (fallFrame[fall] + 1) % 8;
                            } else {
                                fallFrame[fall]--;
                                if (fallFrame[fall] < 0) {
                                    fallFrame[fall] += 8;
                                }
                            }
                        }
                        // Falling starts at the path's last point, mirrored for right-side lanes
                        // and lowered by the lane row's offset.
                        fallX[fall] = leftSide ? rollX[59] : 128 - rollX[59];
                        fallY[fall] = GameData.offsetTriples[eggLane[egg] / 2] + rollY[59];
                        // Initial outward drift of 10 to 29 tenths of a pixel per frame, which
                        // decays to nothing within a few frames.
                        fallDrift[fall] = 10 + canvas.random(20);
                        fallSpeed[fall] = 0;
                        fallFrameTimer[fall] = 4;
                        fallLane[fall] = eggLane[egg];
                        fallAge[fall] = 0;
                        break;
                    }
                    eggType[egg] = -1;
                }
            }
        }
    }

    /**
     * Raises each live popup by a GameData.popupRise entry chosen by its timer, then counts the
     * timer down; at -1 the slot is free.
     */
    private static void updatePopups() {
        for (int popup = 0; popup < 3; popup++) {
            if (popupTimer[popup] > -1) {
                popupY[popup] += GameData.popupRise[popupTimer[popup] % GameData.popupRiseCount];
                popupTimer[popup]--;
            }
        }
    }

    /**
     * Ages each falling object. It is caught when the player covers its lane during ages 5 to 7
     * while playing; otherwise it moves under gravity until it reaches ground y 157, where it
     * becomes ground debris. A catch applies the speed, score, target and life rules of the
     * current mode for its type, and either outcome frees the falling slot.
     */
    private static void updateFallingEggs() {
        for (int fall = 0; fall < 20; fall++) {
            if (fallType[fall] > -1) {
                boolean leftSide = fallLane[fall] % 2 == 0;
                fallAge[fall]++;
                // The catch window is three updates long; catching stops outside state 100, so on
                // end screens every object lands.
                if (screenState == 100 && fallLane[fall] == selection && fallAge[fall] >= 5 && fallAge[fall] <= 7) {
                    eggsInPlay--;
                    // In classic mode without random rules, every 26th catch of any type shortens
                    // the spawn delay by 2 and plays the nest curve while energy is above 15. From
                    // 25 this gives 23, 21, 19, 17 and 15; the next speed-up starts random mode
                    // instead.
                    if (gameMode == 0 && !randomMode && ++speedUpCount > 25) {
                        speedUpCount = 0;
                        if (energy > 15) {
                            energy -= 2;
                            animFrame = 0;
                        } else {
                            randomMode = true;
                            randomTimer = 0;
                        }
                    }
                    lostByBomb = false;
                    if (fallType[fall] >= 0 && fallType[fall] <= 2) {
                        if (gameMode == 0) {
                            caughtCount++;
                        }
                        if (gameMode == 1 && (fallType[fall] == 0 || fallType[fall] == 1 || fallType[fall] == 2)) {
                            hitsMade++;
                        }
                        if (gameMode == 0 || gameMode == 1) {
                            // A type 1 egg shortens the delay by 5 in classic mode or 3 in level
                            // mode for 150 frames. Near the floor the shift shrinks so
                            // energy-shift stays at 5: energy 8 in level mode gives a shift of 3
                            // and a delay of 5.
                            if (fallType[fall] == 1) {
                                int bonus = gameMode == 0 ? 5 : 3;
                                if (energy - bonus >= 5) {
                                    speedShift = bonus;
                                } else {
                                    speedShift = energy - bonus;
                                }
                                speedShiftTimer = 150;
                            }
                            // A type 2 egg lengthens the delay by 10 for 150 frames, replacing any
                            // type 1 boost.
                            if (fallType[fall] == 2) {
                                speedShift = -10;
                                speedShiftTimer = 150;
                            }
                        }
                        // Points are added together with a popup in the first free popup slot.
                        // Classic mode gives 1 with row 0. Level mode gives 1 for type 0 and 2
                        // with row 1 for types 1 and 2. Target modes give 2 with row 1 once the
                        // required catches are reached, and 1 with row 0 before that.
                        int popup = 0;
                        while (popup < 3) {
                            if (popupTimer[popup] >= 0) {
                                popup++;
                                continue;
                            }
                            popupX[popup] = fallX[fall] - popupWidth / 2;
                            popupY[popup] = fallY[fall] - popupHeight / 2;
                            popupTimer[popup] = GameData.stunWidthCount;
                            if (gameMode == 0) {
                                popupKind[popup] = 0;
                                score++;
                            } else if (gameMode == 1) {
                                if (fallType[fall] == 0) {
                                    popupKind[popup] = 0;
                                    score++;
                                } else if (fallType[fall] != 1 && fallType[fall] != 2) {
                                    if (fallType[fall] == 5) {
                                        popupKind[popup] = 2;
                                        score += 3;
                                    }
                                } else {
                                    popupKind[popup] = 1;
                                    score += 2;
                                }
                            } else if (gameMode == 2 || gameMode == 4 || gameMode == 8) {
                                if (catches >= requiredCatches) {
                                    popupKind[popup] = 1;
                                    score += 2;
                                    specialHits++;
                                } else {
                                    popupKind[popup] = 0;
                                    score++;
                                    normalHits++;
                                }
                            }
                            break;
                        }
                        // Mode 2 counts every egg; modes 4 and 8 count only the current target
                        // type.
                        if (gameMode == 2) {
                            if (fallType[fall] == 0 || fallType[fall] == 1 || fallType[fall] == 2) {
                                catches++;
                            }
                        } else if (gameMode == 4 || gameMode == 8) {
                            if (fallType[fall] == targetType) {
                                catches++;
                            } else {
                                // A wrong egg costs 2 points, floored at 0, so a score of 1 drops
                                // to 0. It is counted as a miss even when the score is already 0.
                                if (score > 0) {
                                    score -= 2;
                                    if (score < 0) {
                                        score = 0;
                                    }
                                }
                                missedHits++;
                            }
                        }
                        // Outside classic and level modes every egg plays the same sound; in those
                        // two modes types 1 and 2 have their own sounds.
                        if (gameMode != 0 && gameMode != 1 || fallType[fall] == 0) {
                            GameScreen.media.playSound(7, 1, Eggz.sound);
                        } else if (fallType[fall] == 1) {
                            GameScreen.media.playSound(5, 1, Eggz.sound);
                        } else if (fallType[fall] == 2) {
                            GameScreen.media.playSound(6, 1, Eggz.sound);
                        }
                    } else if (fallType[fall] == 3) {
                        // A caught bomb flashes the screen, centers the explosion on the catch
                        // point, shakes by 10 and vibrates for 100. Only classic and level modes
                        // lose a life; target rounds end when the explosion timer runs out in
                        // updateEffects.
                        flashScreen = true;
                        lostByBomb = true;
                        explosionTimer = 6;
                        explosionX = fallX[fall] - explosionSprite.frameWidth(0) / 2;
                        explosionY = fallY[fall] - explosionSprite.frameHeight(0) / 2;
                        shake = 10;
                        Eggz.display.vibrate(100);
                        if (gameMode == 0 || gameMode == 1) {
                            loseLife();
                        }
                        GameScreen.media.playSound(8, 1, Eggz.sound);
                    } else if (fallType[fall] == 4) {
                        // A caught heart flies from the catch point to the life bar in the first
                        // free heart slot.
                        int fromX = fallX[fall];
                        int fromY = fallY[fall];
                        int free = -1;
                        for (int heart = 0; heart < 3; heart++) {
                            if (heartProgress[heart] <= -5) {
                                free = heart;
                                break;
                            }
                        }
                        if (free > -1) {
                            // The heart aims at the next free life-bar cell. With 3 lives, one
                            // heart already in flight and heartWidth 9, countLives is 4, so it
                            // aims at x 5+36 = 41.
                            int targetX = 5 + countLives() * heartWidth;
                            // The wobble offsets start at index 0 or 7 of GameData.angleSteps and
                            // rotate one entry per step, so the path sways across the straight
                            // line.
                            int wobble = canvas.random(2) * 7;
                            heartProgress[free] = GameData.angleCount + 5;
                            for (int step = 0; step < GameData.angleCount; step++) {
                                // Step 0 lies at the bar and higher steps lie closer to the catch
                                // point. Counting progress down therefore moves the heart toward
                                // the bar.
                                heartPaths[free][step << 1] = targetX + GameData.angleSteps[wobble] + (fromX - targetX) * step / GameData.angleCount;
                                heartPaths[free][(step << 1) + 1] = 5 + (fromY - 5) * step / GameData.angleCount;
                                wobble++;
                                if (wobble >= GameData.angleCount) {
                                    wobble -= GameData.angleCount;
                                }
                            }
                        } else if (countLives() < 5) {
                            lives++;
                        }
                        GameScreen.media.playSound(3, 1, Eggz.sound);
                    } else if (fallType[fall] == 5) {
                        // A caught star flags a sparkle on the screen and launches up to 9
                        // particles from free slots. Each gets a random start frame, a horizontal
                        // speed of -100 to 99 tenths and a vertical speed of -10 to 9.
                        GameScreen.sparkle = true;
                        int remaining = 9;
                        for (int particle = 0; particle < 20; particle++) {
                            if (particleFrame[particle] == -1) {
                                particleFrame[particle] = canvas.random(4);
                                particleX[particle] = fallX[fall] - particleWidth / 2;
                                particleY[particle] = fallY[fall] - particleHeight / 2;
                                particleDx[particle] = -100 + canvas.random(200);
                                particleDy[particle] = -10 + canvas.random(20);
                                if (--remaining <= 0) {
                                    break;
                                }
                            }
                        }
                        GameScreen.media.playSound(4, 1, Eggz.sound);
                    }
                    fallType[fall] = -1;
                } else {
                    // Falling objects keep spinning one frame every 4 updates in their rolling
                    // direction, over 3 frames for stars and 8 for the rest.
                    fallFrameTimer[fall]--;
                    if (fallFrameTimer[fall] <= 0) {
                        fallFrameTimer[fall] += 4;
                        if (leftSide) {
                            if (fallType[fall] == 5) {
                                fallFrame[fall] = (fallFrame[fall] + 1) % 3;
                            } else {
                                fallFrame[fall] = (fallFrame[fall] + 1) % 8;
                            }
                        } else if (fallType[fall] == 5) {
                            if (--fallFrame[fall] < 0) {
                                fallFrame[fall] += 3;
                            }
                        } else if (--fallFrame[fall] < 0) {
                            fallFrame[fall] += 8;
                        }
                    }
                    // Drift loses 5 tenths per frame before it is applied: starting at 23, it
                    // moves the object 1, 1, 0 and 0 pixels, then stops at 0.
                    if (fallDrift[fall] > 0) {
                        fallDrift[fall] -= 5;
                        if (fallDrift[fall] < 0) {
                            fallDrift[fall] = 0;
                        } else if (leftSide) {
                            fallX[fall] += fallDrift[fall] / 10;
                        } else {
                            fallX[fall] -= fallDrift[fall] / 10;
                        }
                    }
                    // Speed grows by 1 before it is added, so the object falls 1, 2, 3... pixels
                    // per frame and has dropped 15 pixels after 5 frames.
                    fallY[fall] += ++fallSpeed[fall];
                    if (fallY[fall] >= 157) {
                        fallY[fall] = 157;
                        lostByBomb = false;
                        // Only eggs 0 to 2 cost a life on landing, and only in classic and level
                        // modes.
                        if (fallType[fall] >= 0 && fallType[fall] <= 2 && (gameMode == 0 || gameMode == 1)) {
                            loseLife();
                        }
                        int debris = 0;
                        while (debris < 25) {
                            if (debrisState[debris] != -1) {
                                debris++;
                                continue;
                            }
                            // A landing heart breaks, a bomb blasts with a small shake, and a star
                            // slides away from the side it came from; eggs either splash or hatch
                            // an animal.
                            if (fallType[fall] == 4) {
                                debrisState[debris] = 7;
                                debrisCounter[debris] = 0;
                                debrisFrame[debris] = GameData.breakFrames[0];
                                debrisX[debris] = fallX[fall] - splashWidth / 2;
                                debrisY[debris] = fallY[fall] - splashHeight;
                                debrisLife[debris] = GameData.breakFrames.length << 1;
                            } else if (fallType[fall] == 3) {
                                debrisState[debris] = 8;
                                debrisCounter[debris] = 0;
                                debrisFrame[debris] = GameData.blastFrames[0];
                                debrisX[debris] = fallX[fall] - blastWidth / 2;
                                debrisY[debris] = fallY[fall] - blastHeight;
                                debrisLife[debris] = GameData.blastFrames.length << 1;
                                shake = 4;
                                GameScreen.media.playSound(0, 1, Eggz.sound);
                            } else if (fallType[fall] == 5) {
                                debrisState[debris] = 9;
                                debrisDir[debris] = fallLane[fall] % 2 == 0 ? 1 : 0;
                                debrisCounter[debris] = 0;
                                debrisFrame[debris] = 0;
                                debrisX[debris] = fallX[fall] - starWidth / 2;
                                debrisY[debris] = fallY[fall] - starHeight;
                                debrisLife[debris] = 128;
                            } else {
                                // Types 1 and 2 always splash, and an ordinary egg splashes one
                                // time in three; the other ordinary eggs hatch an animal for the
                                // scene type.
                                boolean splash = fallType[fall] == 1 || fallType[fall] == 2 || (fallType[fall] == 0 && canvas.random(3) == 1);
                                if (splash) {
                                    debrisCounter[debris] = 0;
                                    debrisX[debris] = fallX[fall] - splashWidth / 2;
                                    debrisY[debris] = fallY[fall] - splashHeight;
                                    debrisState[debris] = 6;
                                    debrisFrame[debris] = GameData.breakFrames[0];
                                    debrisLife[debris] = GameData.breakFrames.length << 1;
                                } else {
                                    debrisCounter[debris] = 0;
                                    debrisLife[debris] = 150;
                                    // Types 0 and 4 start a pecking animal with a random direction
                                    // and 150 frames of life; types 1 to 3 start their own hatch
                                    // states, with randomized lifetimes for 2 and 3.
                                    if (gameType != 0 && gameType != 4) {
                                        if (gameType == 1) {
                                            debrisState[debris] = 10;
                                            debrisFrame[debris] = GameData.hatchFrames[0];
                                            debrisX[debris] = fallX[fall] - animalSprite.frameWidth(0) / 2;
                                            debrisY[debris] = fallY[fall] - animalSprite.frameHeight(0);
                                        } else if (gameType == 2) {
                                            debrisState[debris] = 14;
                                            debrisFrame[debris] = GameData.hopFrames[0];
                                            debrisX[debris] = fallX[fall] - animalSprite.frameWidth(0) / 2;
                                            debrisY[debris] = fallY[fall] - animalSprite.frameHeight(0);
                                            debrisLife[debris] = (GameData.hopFrameCount << 1) + canvas.random(GameData.hopFrameCount * 3);
                                        } else if (gameType == 3) {
                                            debrisState[debris] = 18;
                                            debrisFrame[debris] = GameData.swimFrames[0];
                                            debrisX[debris] = fallX[fall] - animalSprite.frameWidth(0) / 2;
                                            debrisY[debris] = fallY[fall] - animalSprite.frameHeight(0);
                                            debrisLife[debris] = (GameData.swimFrameCount << 1) + canvas.random(GameData.swimFrameCount * 3);
                                        }
                                    } else {
                                        debrisState[debris] = 0;
                                        debrisFrame[debris] = GameData.idleFrames[0];
                                        debrisDir[debris] = canvas.random(2);
                                        debrisX[debris] = fallX[fall] - eggWidth / 2;
                                        debrisY[debris] = fallY[fall] - animalSprite.frameHeight(0);
                                    }
                                }
                                // Eggs 0 to 2 stop counting as in play here, whether they splash
                                // or hatch. Bombs, hearts and stars are counted off in
                                // updateDebris when their animation ends.
                                eggsInPlay--;
                                GameScreen.media.playSound(2, 1, Eggz.sound);
                            }
                            break;
                        }
                        fallType[fall] = -1;
                    }
                }
            }
        }
    }

    /**
     * Picks the next animal state for a debris slot once its current state ends. gameType 1 runs
     * the fixed chain 10, 11, 12, 13. Types 2 and 3 alternate between a still state and a moving
     * state with random steps. Types 0 and 4 pick a random state from 1 to 5 that differs from the
     * current one.
     */
    private static void nextDebrisState(int debris) {
        if (gameType != 0 && gameType != 4) {
            if (gameType == 1) {
                debrisCounter[debris] = 0;
                debrisState[debris]++;
                if (debrisState[debris] == 11) {
                    // State 11 rises by its counter each frame while the counter falls: a counter
                    // of 4 lifts the animal 4+3+2+1 = 10 pixels over 4 frames.
                    debrisCounter[debris] = 3 + canvas.random(6);
                    debrisHops[debris] = 0;
                }
                if (debrisState[debris] == 12) {
                    debrisDir[debris] = canvas.random(2);
                    debrisFrame[debris] = 6;
                    // State 12 lasts a random whole number of deltaSteps cycles, from 0 to 4; with
                    // 0 it ends after its first step.
                    debrisCounter[debris] = canvas.random(5) * GameData.deltaCount;
                }
                if (debrisState[debris] == 13) {
                    // State 13 starts on the jumpTable frame for the chosen direction, using the
                    // counter left over from state 12.
                    debrisFrame[debris] = GameData.jumpTable[debrisDir[debris]][debrisCounter[debris]];
                }
                if (debrisState[debris] > 13) {
                    debrisState[debris] = -1;
                    return;
                }
            } else if (gameType == 2) {
                // From state 14 a coin picks which handler below runs. Setting 16 lets the 16
                // handler switch to still state 15 for 1 to 3 cycles; setting 15 lets the 15
                // handler switch to moving state 16 for 1 to 5 cycles, with dx from -3 to 3 and an
                // upward dy from 1 to 4. The returns keep the two handlers from undoing each
                // other.
                if (debrisState[debris] == 14) {
                    if (canvas.random(2) == 0) {
                        debrisState[debris] = 16;
                    } else {
                        debrisState[debris] = 15;
                    }
                }
                if (debrisState[debris] == 15) {
                    debrisCounter[debris] = (1 + canvas.random(5)) * GameData.edgeCount;
                    debrisState[debris] = 16;
                    debrisDx[debris] = canvas.random(4);
                    if (canvas.random(2) == 0) {
                        debrisDx[debris] = -debrisDx[debris];
                    }
                    debrisDy[debris] = 1 + canvas.random(4);
                    return;
                }
                if (debrisState[debris] == 16) {
                    debrisState[debris] = 15;
                    debrisCounter[debris] = (1 + canvas.random(3)) * GameData.edgeCount;
                    return;
                }
            } else if (gameType == 3) {
                // Same still-and-move alternation as type 2, using states 19 and 20 and cycles of
                // GameData.finalCount frames.
                if (debrisState[debris] == 18) {
                    if (canvas.random(2) == 0) {
                        debrisState[debris] = 20;
                    } else {
                        debrisState[debris] = 19;
                    }
                }
                if (debrisState[debris] == 19) {
                    debrisCounter[debris] = (1 + canvas.random(5)) * GameData.finalCount;
                    debrisState[debris] = 20;
                    debrisDx[debris] = canvas.random(4);
                    if (canvas.random(2) == 0) {
                        debrisDx[debris] = -debrisDx[debris];
                    }
                    debrisDy[debris] = 1 + canvas.random(4);
                    return;
                }
                if (debrisState[debris] == 20) {
                    debrisState[debris] = 19;
                    debrisCounter[debris] = (1 + canvas.random(3)) * GameData.finalCount;
                }
            }
        } else {
            // Redraws until the new state differs from the current one, so state 2 is never
            // followed by state 2, while from state 0 any of 1 to 5 can follow.
            int next;
            do {
                next = 1 + canvas.random(5);
            } while (next == debrisState[debris]);
            debrisState[debris] = next;
            debrisCounter[debris] = 0;
            if (next == 1) {
                debrisFrame[debris] = GameData.peckFrames[0];
            } else if (next == 2) {
                debrisFrame[debris] = GameData.walkFrames[0];
                // State 2 walks one pixel per frame for 12 to 75 frames.
                debrisCounter[debris] = 12 + canvas.random(64);
            } else if (next == 5) {
                debrisFrame[debris] = GameData.walkFrames[0];
                debrisCounter[debris] = 0;
            } else if (next == 3) {
                debrisFrame[debris] = GameData.turnFramesA[0];
            } else if (next == 4) {
                debrisFrame[debris] = GameData.turnFramesB[0];
            }
        }
    }

    /**
     * Updates every debris slot once per frame. First a life countdown sends an animal into its
     * leaving state: 17 for type 2, 21 for type 3, 5 for types 0 and 4, none for type 1. Then the
     * slot's current state is animated. Splashes, heart breaks and blasts end with their
     * animation, and stars and animals end by leaving the screen.
     */
    private static void updateDebris() {
        for (int debris = 0; debris < 25; debris++) {
            if (gameType != 0 && gameType != 4) {
                if (gameType == 2) {
                    if (debrisState[debris] > -1 && debrisState[debris] != 17) {
                        debrisLife[debris]--;
                        if (debrisLife[debris] <= 0) {
                            debrisState[debris] = 17;
                            debrisDx[debris] = canvas.random(4);
                            if (canvas.random(2) == 0) {
                                debrisDx[debris] = -debrisDx[debris];
                            }
                            debrisDy[debris] = 1 + canvas.random(4);
                            debrisCounter[debris] = 0;
                            debrisFrame[debris] = GameData.flyFrames[0];
                            // On the switch frame the animation step is skipped, so the leaving
                            // state starts moving on the next frame.
                            continue;
                        }
                    }
                } else if (gameType == 3 && debrisState[debris] > -1 && debrisState[debris] != 21) {
                    debrisLife[debris]--;
                    if (debrisLife[debris] <= 0) {
                        debrisState[debris] = 21;
                        debrisDx[debris] = canvas.random(4);
                        if (canvas.random(2) == 0) {
                            debrisDx[debris] = -debrisDx[debris];
                        }
                        debrisDy[debris] = 1 + canvas.random(4);
                        debrisCounter[debris] = 0;
                        debrisFrame[debris] = GameData.driftFrames[0];
                        continue;
                    }
                }
            } else if (debrisState[debris] > -1 && debrisState[debris] != 5) {
                // For types 0 and 4 this countdown also runs for splash and blast slots, but their
                // life is twice their animation length, so their animation ends first.
                debrisLife[debris]--;
                if (debrisLife[debris] <= 0) {
                    debrisState[debris] = 5;
                    debrisCounter[debris] = 0;
                    debrisFrame[debris] = GameData.walkFrames[0];
                    continue;
                }
            }
            if (debrisState[debris] != 6 && debrisState[debris] != 7) {
                if (debrisState[debris] == 8) {
                    // A blast frees its slot after its last frame and only then stops counting as
                    // in play.
                    if (++debrisCounter[debris] >= GameData.blastFrames.length) {
                        debrisState[debris] = -1;
                        eggsInPlay--;
                    } else {
                        debrisFrame[debris] = GameData.blastFrames[debrisCounter[debris]];
                    }
                } else if (debrisState[debris] == 9) {
                    // A star slides 3 pixels per frame toward its side's screen edge. It stops
                    // counting as in play once it is fully off screen.
                    debrisCounter[debris]++;
                    debrisFrame[debris] = debrisCounter[debris] % 3;
                    if (debrisDir[debris] == 0) {
                        debrisFrame[debris] = 2 - debrisFrame[debris];
                        debrisX[debris] -= 3;
                    } else {
                        debrisX[debris] += 3;
                    }
                    if (debrisX[debris] + starWidth < 0 || debrisX[debris] > 128) {
                        debrisState[debris] = -1;
                        eggsInPlay--;
                    }
                } else if (gameType != 0 && gameType != 4) {
                    if (gameType == 1) {
                        if (debrisState[debris] == 10) {
                            // Hatching plays GameData.hatchFrames once and then starts the jump.
                            if (++debrisCounter[debris] >= GameData.hatchFrames.length) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = GameData.hatchFrames[debrisCounter[debris]];
                            }
                        } else if (debrisState[debris] == 11) {
                            debrisHops[debris]++;
                            debrisY[debris] -= debrisCounter[debris];
                            if (--debrisCounter[debris] < 1) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = 5;
                            }
                        } else if (debrisState[debris] == 12) {
                            // Vertical steps cycle through GameData.deltaSteps while the counter
                            // runs down to 0.
                            debrisY[debris] += GameData.deltaSteps[debrisCounter[debris] % GameData.deltaCount];
                            if (--debrisCounter[debris] <= 0) {
                                nextDebrisState(debris);
                            }
                        } else if (debrisState[debris] == 13) {
                            // Walks off screen with GameData.lowSteps, looping its counter; state
                            // 13 ends only when the animal leaves the screen.
                            if (++debrisCounter[debris] >= GameData.lowCount) {
                                debrisCounter[debris] -= GameData.lowCount;
                            }
                            debrisFrame[debris] = GameData.jumpTable[debrisDir[debris]][debrisCounter[debris]];
                            if (debrisDir[debris] == 0) {
                                debrisX[debris] -= GameData.lowSteps[debrisCounter[debris]];
                            } else {
                                debrisX[debris] += GameData.lowSteps[debrisCounter[debris]];
                            }
                            if (debrisX[debris] < -animalSprite.frameWidth(0) || debrisX[debris] > 128) {
                                debrisState[debris] = -1;
                            }
                        }
                    } else if (gameType == 2) {
                        if (debrisState[debris] == 14) {
                            if (++debrisCounter[debris] >= GameData.hopFrameCount) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = GameData.hopFrames[debrisCounter[debris]];
                            }
                        } else if (debrisState[debris] == 16) {
                            // Moves by the random step each frame; the slot is freed if the animal
                            // leaves the left, right or top edge.
                            debrisX[debris] += debrisDx[debris];
                            debrisY[debris] -= debrisDy[debris];
                            if (--debrisCounter[debris] <= 0) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = GameData.flyFrames[debrisCounter[debris] % GameData.edgeCount];
                            }
                            if (debrisX[debris] < -animalSprite.frameWidth(0) || debrisX[debris] > 128 || debrisY[debris] < -animalSprite.frameHeight(0)) {
                                debrisState[debris] = -1;
                            }
                        } else if (debrisState[debris] == 15) {
                            if (--debrisCounter[debris] <= 0) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = GameData.flyFrames[debrisCounter[debris] % GameData.edgeCount];
                            }
                        } else if (debrisState[debris] == 17) {
                            // The leaving flight loops its counter so the wing frames keep cycling
                            // until the animal is off screen.
                            debrisX[debris] += debrisDx[debris];
                            debrisY[debris] -= debrisDy[debris];
                            if (--debrisCounter[debris] <= 0) {
                                debrisCounter[debris] += GameData.edgeCount;
                            }
                            debrisFrame[debris] = GameData.flyFrames[debrisCounter[debris] % GameData.edgeCount];
                            if (debrisX[debris] < -animalSprite.frameWidth(0) || debrisX[debris] > 128 || debrisY[debris] < -animalSprite.frameHeight(0)) {
                                debrisState[debris] = -1;
                            }
                        }
                    } else if (gameType == 3) {
                        if (debrisState[debris] == 18) {
                            if (++debrisCounter[debris] >= GameData.swimFrameCount) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = GameData.swimFrames[debrisCounter[debris]];
                            }
                        } else if (debrisState[debris] == 20) {
                            debrisX[debris] += debrisDx[debris];
                            debrisY[debris] -= debrisDy[debris];
                            if (--debrisCounter[debris] <= 0) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = GameData.driftFrames[debrisCounter[debris] % GameData.finalCount];
                            }
                            if (debrisX[debris] < -animalSprite.frameWidth(0) || debrisX[debris] > 128 || debrisY[debris] < -animalSprite.frameHeight(0)) {
                                debrisState[debris] = -1;
                            }
                        } else if (debrisState[debris] == 19) {
                            if (--debrisCounter[debris] <= 0) {
                                nextDebrisState(debris);
                            } else {
                                debrisFrame[debris] = GameData.driftFrames[debrisCounter[debris] % GameData.finalCount];
                            }
                        } else if (debrisState[debris] == 21) {
                            debrisX[debris] += debrisDx[debris];
                            debrisY[debris] -= debrisDy[debris];
                            if (--debrisCounter[debris] <= 0) {
                                debrisCounter[debris] += GameData.finalCount;
                            }
                            debrisFrame[debris] = GameData.driftFrames[debrisCounter[debris] % GameData.finalCount];
                            if (debrisX[debris] < -animalSprite.frameWidth(0) || debrisX[debris] > 128 || debrisY[debris] < -animalSprite.frameHeight(0)) {
                                debrisState[debris] = -1;
                            }
                        }
                    }
                } else if (debrisState[debris] == 0) {
                    // Plays the idleFrames animation once, then picks a new state.
                    if (++debrisCounter[debris] >= GameData.idleFrames.length) {
                        nextDebrisState(debris);
                    } else {
                        debrisFrame[debris] = GameData.idleFrames[debrisCounter[debris]];
                    }
                } else if (debrisState[debris] == 1) {
                    if (++debrisCounter[debris] >= GameData.peckFrames.length) {
                        nextDebrisState(debris);
                    } else {
                        debrisFrame[debris] = GameData.peckFrames[debrisCounter[debris]];
                    }
                } else if (debrisState[debris] == 2) {
                    // Walks one pixel per frame in its direction, picking the walk frame from the
                    // counter, until the counter runs out.
                    if (--debrisCounter[debris] > 0) {
                        if (debrisDir[debris] == 0) {
                            debrisX[debris]--;
                        } else {
                            debrisX[debris]++;
                        }
                        int frame = debrisCounter[debris] % GameData.walkFrames.length;
                        debrisFrame[debris] = GameData.walkFrames[frame];
                    } else {
                        nextDebrisState(debris);
                    }
                } else if (debrisState[debris] == 3) {
                    // Both turn animations flip the direction after picking the next state, so a
                    // walk chosen there already uses the new direction.
                    if (++debrisCounter[debris] >= GameData.turnFramesA.length) {
                        nextDebrisState(debris);
                        debrisDir[debris] = 1 - debrisDir[debris];
                    } else {
                        debrisFrame[debris] = GameData.turnFramesA[debrisCounter[debris]];
                    }
                } else if (debrisState[debris] == 4) {
                    if (++debrisCounter[debris] >= GameData.turnFramesB.length) {
                        nextDebrisState(debris);
                        debrisDir[debris] = 1 - debrisDir[debris];
                    } else {
                        debrisFrame[debris] = GameData.turnFramesB[debrisCounter[debris]];
                    }
                } else if (debrisState[debris] == 5) {
                    // The leaving walk loops the walk frames backwards and moves one pixel per
                    // frame until the animal is off screen.
                    if (--debrisCounter[debris] < 0) {
                        debrisCounter[debris] += GameData.walkFrames.length;
                    }
                    debrisFrame[debris] = GameData.walkFrames[debrisCounter[debris]];
                    if (debrisDir[debris] == 0) {
                        debrisX[debris]--;
                    } else {
                        debrisX[debris]++;
                    }
                    if (debrisX[debris] < -animalSprite.frameWidth(0) || debrisX[debris] > 128) {
                        debrisState[debris] = -1;
                    }
                }
            } else if (++debrisCounter[debris] >= GameData.breakFrames.length) {
                if (debrisState[debris] == 7) {
                    eggsInPlay--;
                }
                debrisState[debris] = -1;
            } else {
                debrisFrame[debris] = GameData.breakFrames[debrisCounter[debris]];
            }
        }
    }

    /**
     * Spawns one egg every delay+1 frames while playing, where delay is energy-speedShift but at
     * least 5: energy 20 with a +5 boost spawns every 16 frames. It picks an active lane that
     * obeys the distance and repeat rules, then opens it with a queued type in level mode or a
     * rolled type otherwise. It also ends level and target rounds once nothing is left to spawn or
     * resolve.
     */
    private static void spawnEggs() {
        int delay = energy - speedShift;
        if (energy - speedShift < 5) {
            delay = 5;
        }
        if (++spawnTimer > delay && screenState == 100) {
            spawnTimer = 0;
            int lane;
            boolean allowed;
            // Distance is 1 for a side change plus the row difference: from lane 1, row 0 right,
            // to lane 4, row 2 left, it is 1+2 = 3, which difficulty 2 rejects. The first spawn
            // has distance -1 and always passes.
            do {
                lane = canvas.random(laneCount << 1);
                int previous = lastLane;
                int distance;
                if (previous < 0) {
                    distance = -1;
                } else {
                    distance = 0;
                    if (previous != lane) {
                        if (previous % 2 != lane % 2) {
                            distance++;
                        }
                        if (previous / 2 < lane / 2) {
                            distance += lane / 2 - previous / 2;
                        } else if (lane / 2 < previous / 2) {
                            distance += previous / 2 - lane / 2;
                        }
                    }
                }
                allowed = distance <= difficulty;
                if (!allowRepeat && lane == lastLane) {
                    allowed = false;
                }
            } while (!allowed);
            if (gameMode != 0 && gameMode != 2 && gameMode != 4 && gameMode != 8) {
                if (gameMode == 1) {
                    // Level mode takes types from the queue in order.
                    if (queueIndex < eggQueue.length) {
                        lastLane = lane;
                        laneState[lane] = 1;
                        laneFrame[lane] = 0;
                        laneEggType[lane] = eggQueue[queueIndex++];
                        return;
                    }
                    // After the queue is spent, the level ends once every object is resolved and
                    // no explosion is running: 105 if fewer than targetScore catches were made,
                    // otherwise 104.
                    if (eggsInPlay < 1 && explosionTimer < 0) {
                        screenState = targetScore > hitsMade ? 105 : 104;
                    }
                }
            } else {
                // Classic mode spawns without limit; target modes spawn only while target eggs
                // remain.
                if (gameMode == 0 || remainingHits > 0) {
                    lastLane = lane;
                    laneState[lane] = 1;
                    laneFrame[lane] = 0;
                    int roll = canvas.random(slotRange);
                    laneEggType[lane] = 0;
                    // While a speed shift is active, rolls in the type 1 and type 2 ranges give
                    // ordinary eggs instead; bombs are unaffected.
                    if (roll >= typeOneStart && roll <= typeOneEnd && speedShift == 0) {
                        laneEggType[lane] = 1;
                    }
                    if (roll >= typeTwoStart && roll <= typeTwoEnd && speedShift == 0) {
                        laneEggType[lane] = 2;
                    }
                    if (roll >= typeThreeStart && roll <= typeThreeEnd) {
                        laneEggType[lane] = 3;
                    }
                    // In classic mode, every 100 catches turn the next spawn into a heart when
                    // fewer than 5 lives are held. The 100 catches are used up even at full lives.
                    if (gameMode == 0 && caughtCount > 100) {
                        if (lives < 5) {
                            laneEggType[lane] = 4;
                        }
                        caughtCount -= 100;
                    }
                    // Only spawns of the target type use up the round's budget; in mode 2 every
                    // spawn does, bombs included.
                    if ((gameMode == 2 || gameMode == 4 || gameMode == 8) && (laneEggType[lane] == targetType || targetType == -1)) {
                        remainingHits--;
                    }
                }
                // Once the budget is spent and the field is clear, the target round ends: 108 if
                // fewer than requiredCatches were counted, otherwise 107.
                if (remainingHits < 1 && (gameMode == 2 || gameMode == 4 || gameMode == 8) && eggsInPlay < 1 && explosionTimer < 0) {
                    screenState = requiredCatches > catches ? 108 : 107;
                    return;
                }
            }
        }
    }

    /**
     * Counts each active heart down by one frame. The frame it reaches 0 is its arrival at the
     * bar, where a life is added unless 5 are held. It keeps counting to -5 so render can finish
     * the trail, and the slot is free again at -5.
     */
    private static void updateHearts() {
        for (int heart = 0; heart < 3; heart++) {
            if (heartProgress[heart] > -5 && (--heartProgress[heart] == 0 && lives < 5)) {
                lives++;
            }
        }
    }

    /**
     * Advances the frame-based effects and timers shared by play and the end screens: shake,
     * explosion, life-bar slide, speed boost, nest curve, random rule changes and the mode 8
     * target switch.
     */
    private static void updateEffects() {
        if (shake > 0) {
            int direction;
            // Two random bits choose the sign on each axis. A shake of 10 jumps 10 pixels
            // diagonally, then the pull-back below removes 2 per axis, so the offset is 8 after
            // the first frame.
            if (((direction = canvas.random(4)) & 1) == 0) {
                shakeX -= shake;
            } else {
                shakeX += shake;
            }
            if ((direction & 2) == 0) {
                shakeY -= shake;
            } else {
                shakeY += shake;
            }
            shake--;
        }
        for (int step = 0; step < 2; step++) {
            if (shakeX > 0) {
                shakeX--;
            } else if (shakeX < 0) {
                shakeX++;
            }
            if (shakeY > 0) {
                shakeY--;
            } else if (shakeY < 0) {
                shakeY++;
            }
        }
        // In target modes, a caught bomb ends the round when its explosion finishes: 107 if enough
        // catches were made, otherwise 108.
        if (explosionTimer > -1 && --explosionTimer < 0 && (gameMode == 2 || gameMode == 4 || gameMode == 8)) {
            screenState = catches >= requiredCatches ? 107 : 108;
        }
        if (lifeLossAnim < heartHeight) {
            lifeLossAnim += 2;
        }
        if (speedShiftTimer > 0 && --speedShiftTimer < 1) {
            speedShift = 0;
        }
        if (animFrame < GameData.curveCount) {
            animFrame++;
        }
        // Every 450 frames, starting the frame after random mode begins, a rule set different from
        // the last is picked, energy is reset to 10-29 and difficulty to 1-3. Choice 0 rolls
        // random shares, 1 makes 90 percent bombs, and 2 removes bombs and gives 45 percent each
        // of types 1 and 2.
        if (randomMode && --randomTimer < 0) {
            System.err.println("makeRandomGame");
            randomTimer = 450;
            animFrame = 0;
            int choice;
            do {
                choice = canvas.random(3);
            } while (choice == lastRandomChoice);
            lastRandomChoice = choice;
            energy = 10 + canvas.random(20);
            difficulty = 1 + canvas.random(3);
            if (choice == 0) {
                setSlotRanges(5 + canvas.random(25), 5 + canvas.random(25), 5 + canvas.random(25));
            } else if (choice == 1) {
                setSlotRanges(5, 5, 90);
            } else if (choice == 2) {
                setSlotRanges(45, 45, 0);
            } else if (choice == 3) {
                setSlotRanges(0, 0, 0);
            }
        }
        // Mode 8 picks a new target type different from the current one every 75 to 149 frames.
        if (gameMode == 8 && targetTimer > -1 && --targetTimer < 0) {
            int previous = targetType;
            do {
                targetType = canvas.random(3);
            } while (previous == targetType);
            targetTimer = 75 + canvas.random(75);
        }
    }

    /**
     * Runs the round until screenState leaves 100, then plays the matching end sequence. Each
     * frame it reads keys, moves the player, updates effects, popups, debris, falling eggs,
     * rolling eggs, lanes, hearts and particles in that order, spawns, and renders when the canvas
     * is ready. Because each pool is updated before the one that feeds it, a newly moved object is
     * first drawn in its starting state. The pause menu runs inside the same loop.
     */
    public static final void runGame() {
        System.err.println("Game execute");
        canvas.resetInput(false);
        canvas.gameRunning = true;
        GameScreen.setSlot(GameData.menuKeyLabels[gameType], true);
        GameScreen.setSlot(-1, false);
        canvas.startTimer();
        int lastKeys = 0;
        int lastKeyCode = 0;
        slideOffset = 0;
        screenState = 100;
        boolean openMenu = false;
        boolean finished;
        do {
            canvas.beginFrame();
            int keyStates = canvas.getKeyStates();
            // Keys count only on change: while the key state and the last key code stay as they
            // were, the frame sees no keys, so a held key moves the player once.
            if (lastKeys == keyStates && lastKeyCode == canvas.lastKeyCode) {
                keyStates = 0;
            } else {
                // Either of the bits in 0x6000 opens the pause menu after this frame's update, as
                // does a menu request from the screen.
                if ((keyStates & 0x6000) != 0) {
                    openMenu = true;
                }
                lastKeys = keyStates;
                lastKeyCode = canvas.lastKeyCode;
            }
            if (canvas.menuRequested) {
                openMenu = true;
            }
            // Only one arrow acts per frame, in the order left, right, up, down; up and down stop
            // at the first and last rows.
            if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
                playerSide = 0;
            } else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
                playerSide = 1;
            } else if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                if (playerRow > 0) {
                    playerRow--;
                }
            } else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && playerRow < laneCount - 1) {
                playerRow++;
            }
            // 49, 51, 52, 54, 55 and 57 are the character codes of keys 1, 3, 4, 6, 7 and 9, so
            // the keypad's left and right columns jump straight to a row and side. Rows beyond
            // laneCount are ignored.
            if ((keyStates & 0x8000) != 0) {
                if (canvas.lastKeyCode == 49) {
                    playerSide = 0;
                    playerRow = 0;
                } else if (canvas.lastKeyCode == 51) {
                    playerSide = 1;
                    playerRow = 0;
                } else if (canvas.lastKeyCode == 52 && laneCount > 1) {
                    playerSide = 0;
                    playerRow = 1;
                } else if (canvas.lastKeyCode == 54 && laneCount > 1) {
                    playerSide = 1;
                    playerRow = 1;
                } else if (canvas.lastKeyCode == 55 && laneCount > 2) {
                    playerSide = 0;
                    playerRow = 2;
                } else if (canvas.lastKeyCode == 57 && laneCount > 2) {
                    playerSide = 1;
                    playerRow = 2;
                }
            }
            selection = (playerRow << 1) + playerSide;
            updateEffects();
            updatePopups();
            updateDebris();
            updateFallingEggs();
            updateRollingEggs();
            updateLanes();
            updateHearts();
            // Particles spin through their 4 frames backwards. Their horizontal speed decays by 3
            // tenths toward 0, gravity adds 1 to the vertical speed, and they are freed once
            // outside the screen.
            for (int particle = 0; particle < 20; particle++) {
                if (particleFrame[particle] > -1) {
                    if (--particleFrame[particle] < 0) {
                        particleFrame[particle] += 4;
                    }
                    if (particleDx[particle] < 0) {
                        particleDx[particle] += 3;
                        if (particleDx[particle] > 0) {
                            particleDx[particle] = 0;
                        }
                    } else if (particleDx[particle] > 0) {
                        particleDx[particle] -= 3;
                        if (particleDx[particle] < 0) {
                            particleDx[particle] = 0;
                        }
                    }
                    particleDy[particle]++;
                    particleX[particle] += particleDx[particle] / 10;
                    particleY[particle] += particleDy[particle];
                    if (particleX[particle] < -particleWidth || particleX[particle] > 128 || particleY[particle] < -particleHeight || particleY[particle] > 160) {
                        particleFrame[particle] = -1;
                    }
                }
            }
            spawnEggs();
            if (openMenu) {
                openMenu = false;
                // Waits until the menu request is released, so the same request does not
                // immediately close the menu again.
                do {
                    GameScreen.idle();
                } while (canvas.menuRequested);
                int menuIndex = 0;
                GameScreen.setSlot(0, true);
                GameScreen.setSlot(1, false);
                TextResource text = TextResource.open("/text.uts");
                int[] title = GameScreen.textFont.toGlyphs(text.get(70));
                int[][] items = new int[4][];
                int[][] soundLabels;
                (soundLabels = new int[2][])[0] = GameScreen.textFont.toGlyphs(text.get(21));
                soundLabels[1] = GameScreen.textFont.toGlyphs(text.get(20));
                items[0] = GameScreen.textFont.toGlyphs(text.get(10));
                items[1] = soundLabels[Eggz.sound];
                items[2] = GameScreen.textFont.toGlyphs(text.get(50));
                items[3] = GameScreen.textFont.toGlyphs(text.get(60));
                // The restart and exit confirmations use text chosen by the current game mode.
                int[][] restartPrompt = GameScreen.textFont.wrap(GameScreen.textFont.toGlyphs(text.get(51 + gameMode)), 120, true);
                int[][] exitPrompt = GameScreen.textFont.wrap(GameScreen.textFont.toGlyphs(text.get(61 + gameMode)), 120, true);
                text.close();
                System.gc();
                int lineHeight = GameScreen.textFont.lineHeight();
                // The title and 4 items spaced two lines apart take 11 line heights. The block is
                // centered vertically, and the items start 4 lines below the title.
                int menuHeight = lineHeight * 11;
                int titleX = (128 - GameScreen.textFont.width(title)) / 2;
                int titleY = (160 - menuHeight) / 2;
                int cursorOffsetY = (lineHeight - eggHeight) / 2;
                int cursorFrame = 0;
                int itemsY = titleY + lineHeight * 4;
                canvas.gameRunning = false;
                canvas.resetInput(false);
                boolean closeMenu = false;
                int lastMenuKeys = 0;
                canvas.startTimer();
                do {
                    canvas.beginFrame();
                    int menuKeys = canvas.getKeyStates();
                    if (lastMenuKeys != menuKeys) {
                        if ((menuKeys & GameCanvas.UP_PRESSED) != 0 && menuIndex > 0) {
                            menuIndex--;
                        }
                        if ((menuKeys & GameCanvas.DOWN_PRESSED) != 0 && menuIndex < 3) {
                            menuIndex++;
                        }
                        // Either bit in 0x2100 activates the item: resume, toggle sound, or
                        // restart and exit after a confirmation; a declined confirmation keeps the
                        // menu open.
                        if ((menuKeys & 0x2100) != 0) {
                            if (menuIndex == 0) {
                                closeMenu = true;
                            } else if (menuIndex == 1) {
                                // Flips the shared sound flag between 0 and 1 and swaps the item's
                                // label to match.
                                Eggz.sound = (byte) (1 - Eggz.sound);
                                items[1] = soundLabels[Eggz.sound];
                            } else if (menuIndex == 2) {
                                if (canvas.showText(restartPrompt, false)) {
                                    closeMenu = true;
                                }
                            } else if (menuIndex == 3 && canvas.showText(exitPrompt, false)) {
                                closeMenu = true;
                            }
                        }
                        // The 0x4000 bit resumes the game from any item.
                        if ((menuKeys & 0x4000) != 0) {
                            menuIndex = 0;
                            closeMenu = true;
                        }
                        lastMenuKeys = menuKeys;
                    }
                    if (++cursorFrame > 7) {
                        cursorFrame -= 8;
                    }
                    // The frozen game is drawn first, then the tile image covers the whole screen
                    // before the menu text is drawn.
                    if (canvas.readyToDraw() && !closeMenu) {
                        render(false);
                        graphics.setClip(0, 0, 128, 160);
                        for (int y = 0; y < 160; y += tileHeight) {
                            for (int x = 0; x < 128; x += tileWidth) {
                                graphics.drawImage(tileImage, x, y, 0);
                            }
                        }
                        GameScreen.textFont.draw(graphics, titleX, titleY, title);
                        int itemY = itemsY;
                        for (int item = 0; item < 4; item++) {
                            int itemWidth = GameScreen.textFont.width(items[item]);
                            int itemX = (128 - itemWidth) / 2;
                            GameScreen.textFont.draw(graphics, itemX, itemY, items[item]);
                            if (item == menuIndex) {
                                int cursorY = itemY + cursorOffsetY;
                                // Two eggs spin in opposite directions on either side of the
                                // selected item, each one egg width from the text; the right egg's
                                // frame is 7-cursorFrame.
                                int leftX = itemX - (eggWidth << 1);
                                graphics.setClip(leftX, cursorY, eggWidth, eggHeight);
                                graphics.drawImage(eggImage, leftX - cursorFrame * eggWidth, cursorY, 0);
                                int rightX = leftX + (itemWidth + eggWidth * 3);
                                graphics.setClip(rightX, cursorY, eggWidth, eggHeight);
                                graphics.drawImage(eggImage, rightX - (7 - cursorFrame) * eggWidth, cursorY, 0);
                            }
                            itemY += lineHeight << 1;
                        }
                        canvas.drawOverlay();
                        canvas.flushGraphics();
                    }
                    canvas.endFrame();
                } while (!closeMenu);
                // Restores the in-game key labels and input state before play resumes.
                canvas.gameRunning = true;
                GameScreen.setSlot(GameData.menuKeyLabels[gameType], true);
                GameScreen.setSlot(-1, false);
                canvas.resetInput(false);
                canvas.startTimer();
                System.gc();
                // Exit and restart end the round through screenState, which the check below turns
                // into the end of the loop.
                if (menuIndex == 3) {
                    screenState = 103;
                }
                if (menuIndex == 2) {
                    screenState = 106;
                }
            }
            // Any state other than 100 ends the loop, and that frame is not drawn.
            finished = screenState == 102 || screenState == 103 || screenState == 106 || screenState == 104 || screenState == 105 || screenState == 107 || screenState == 108;
            if (canvas.readyToDraw() && !finished) {
                render(false);
                canvas.drawOverlay();
                canvas.flushGraphics();
            }
            canvas.endFrame();
        } while (!finished);
        // Game over swaps the player for the bomb game-over sprite, or for the normal game-over
        // sprite and its per-type overlay, and runs until any key is pressed. The world keeps
        // updating, but nothing is caught or spawned because the state is no longer 100.
        if (screenState == 102) {
            playerSprite = null;
            overlaySprite = null;
            System.gc();
            if (lostByBomb) {
                playerSprite = new Sprite(images, 29, 28);
            } else {
                playerSprite = new Sprite(images, 31, 30);
                overlaySprite = new Sprite(images, GameData.yOffsetsA[gameType], GameData.yOffsetsB[gameType]);
            }
            gameOverFrame = 1;
            // The sprite stays on frame 1 for 15 to 59 frames, then shows frame 0 for 5 frames,
            // and repeats.
            int blinkTimer = 15 + canvas.random(45);
            boolean done = false;
            canvas.resetInput(false);
            canvas.startTimer();
            do {
                canvas.beginFrame();
                if (canvas.getKeyStates() != 0) {
                    done = true;
                }
                if (--blinkTimer < 1) {
                    if (gameOverFrame == 0) {
                        blinkTimer = 15 + canvas.random(45);
                    } else {
                        blinkTimer = 5;
                    }
                    gameOverFrame = 1 - gameOverFrame;
                }
                // Cycles messageTimer from 0 to 10, so render shows the end text on 5 of every 11
                // frames.
                if (++messageTimer > 10) {
                    messageTimer = 0;
                }
                updateEffects();
                updatePopups();
                updateDebris();
                updateFallingEggs();
                updateRollingEggs();
                updateLanes();
                updateHearts();
                spawnEggs();
                if (canvas.readyToDraw()) {
                    render(false);
                    canvas.drawOverlay();
                    canvas.flushGraphics();
                }
                canvas.endFrame();
            } while (!done);
            canvas.resetInput(false);
        }
        // A level end slides the perches and nests outward by 3 pixels per frame. After 14 frames
        // the offset reaches 42, and the sequence returns without waiting for a key.
        if (screenState == 104 || screenState == 105) {
            canvas.resetInput(false);
            endText = null;
            messageTimer = 15;
            canvas.startTimer();
            do {
                canvas.beginFrame();
                updateEffects();
                updatePopups();
                updateDebris();
                updateFallingEggs();
                updateRollingEggs();
                updateLanes();
                updateHearts();
                spawnEggs();
                slideOffset += 3;
                if (canvas.readyToDraw()) {
                    render(false);
                    canvas.flushGraphics();
                }
                canvas.endFrame();
            } while (slideOffset < 40);
            canvas.resetInput(false);
        }
        // The target summary lists normal, special and missed catches and a total of
        // normal+2*special-missed: 12, 5 and 3 give 12+10-3 = 19.
        if (screenState == 107 || screenState == 108) {
            TextResource text = TextResource.open("/text.uts");
            (endText = new int[5][])[0] = GameScreen.textFont.toGlyphs(text.get(90).concat(" ").concat(Integer.toString(normalHits)));
            endText[1] = GameScreen.textFont.toGlyphs(text.get(91).concat(" ").concat(Integer.toString(specialHits)));
            endText[2] = GameScreen.textFont.toGlyphs(text.get(92).concat(" ").concat(Integer.toString(missedHits)));
            endText[3] = GameScreen.textFont.toGlyphs(" ");
            endText[4] = GameScreen.textFont.toGlyphs(text.get(93).concat(" ").concat(Integer.toString(normalHits + (specialHits << 1) - missedHits)));
            text.close();
            boolean done = false;
            canvas.resetInput(false);
            canvas.startTimer();
            do {
                canvas.beginFrame();
                // Only the key bits in 0x6100 close the summary.
                if ((canvas.getKeyStates() & 0x6100) != 0) {
                    done = true;
                }
                if (++messageTimer > 10) {
                    messageTimer = 0;
                }
                updateEffects();
                updatePopups();
                updateDebris();
                updateFallingEggs();
                updateRollingEggs();
                updateLanes();
                updateHearts();
                spawnEggs();
                if (canvas.readyToDraw()) {
                    render(false);
                    canvas.drawOverlay();
                    canvas.flushGraphics();
                }
                canvas.endFrame();
            } while (!done);
            canvas.resetInput(false);
        }
        // Clears the running flag whichever way the round ended.
        canvas.gameRunning = false;
    }
}
