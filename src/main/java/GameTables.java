/**
 * Holds constant lookup tables as static arrays: image and data ids, screen offsets and path
 * points, level records, and animation sequences that list one frame index per entry. Most of the
 * id and offset arrays have five entries, matching the stage values 0 to 4 that Stage uses to
 * index stageEnemyImageIds and stageEnemyFrameIds. Each length or count constant is read from its
 * array's length, so editing an array keeps the constant in step.
 */
public final class GameTables {

    /**
     * Holds 130 values over ten rows, but the first row has 14 and the last has 12, so the row
     * breaks do not mark record edges, though 130 is ten times 13. Each hex literal keeps 1 in its
     * upper 16 bits and a small value in its lower 16 bits, so 0x0001_0003 is 65539.
     */
    public static final int[] levelData = {
         0,  2,  2,  1, 20,  1,100,  5,  4, 0x0001_0002,0x0001_0002,  1,100,  1,
         2,  2,  1, 15,  0,110,  6,  4,     0x0001_0002,0x0001_0002,  1,110,  2,
         2,  2,  1, 15,  0,120,  7,  5,     0x0001_0003,0x0001_0002,  1,120,  3,
         2,  3,  1, 15,  0,130,  8,  5,     0x0001_0004,0x0001_0002,  1,130,  4,
         2,  3,  1, 13,  1,140,  8,  5,     0x0001_0004,0x0001_0003,  1,140,  0,
         3,  3,  1, 10,  1,150,  8,  5,     0x0001_0004,0x0001_0003,  1,150,  1,
         3,  3,  1, 10,  1,160,  9,  6,     0x0001_0005,0x0001_0004,  1,160,  2,
         3,  3,  1, 10,  0,170,  9,  6,     0x0001_0005,0x0001_0004,  1,170,  3,
         3,  4,  1, 10,  0,180, 10,  7,     0x0001_0006,0x0001_0005,  1,180,  4,
         3,  4,  1,  7,  0,190, 10,  7,     0x0001_0006,0x0001_0007,  1,190
    };
    public static final int[] soundIds = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static final String[] modeNames = {"NP.CLASSIC4", "NP.CLASSIC6", "NP.STORYMODE"};
    public static final int[] bonusBits = {2, 4, 8};
    public static final int[] playSlots = {3, 4, 5, 3, 6};
    /**
     * Counts up from 0 to 3 and back down, so wrapping an index at cycleLength (6) gives
     * 0,1,2,3,2,1,0,1 and never repeats 3 or 0 at a turn.
     */
    public static final int[] cycleSteps = {0, 1, 2, 3, 2, 1};
    public static final int cycleLength = cycleSteps.length;
    public static final int[] playerOverlayImage = {46, 55, 64, 46, 80};
    public static final int[] playerOverlayData = {45, 54, 63, 45, 79};
    /**
     * Entries 0 and 3 are equal here, in stageEnemyFrameIds, in both playerOverlay arrays and in
     * playSlots, so stage 3 reuses stage 0's ids.
     */
    public static final int[] stageEnemyImageIds = {33, 35, 37, 33, 39};
    public static final int[] stageEnemyFrameIds = {32, 34, 36, 32, 38};
    public static final int[] splashImage = {52, 61, 70, 77, 86};
    public static final int[] basketImage = {47, 56, 65, 72, 81};
    public static final int[] avatarImage = {48, 57, 66, 73, 82};
    public static final int[] critterImage = {50, 59, 68, 75, 84};
    public static final int[] critterData = {51, 60, 69, 76, 85};
    public static final int[] eggImage = {49, 58, 67, 74, 83};
    public static final int[] backgroundImage = {44, 53, 62, 71, 78};
    public static final int[] turnFramesA = {1, 0};
    public static final int[] turnFramesB = {1, 2};
    /**
     * Each frame index repeats three times in a row, so one index fills three consecutive entries;
     * the other frame arrays below repeat their indices in pairs or triples in the same way.
     */
    public static final int[] hatchFrames = {3, 3, 3, 4, 4, 4, 5, 5, 5};
    public static final int[] walkFrames = {6, 6, 1, 1, 7, 7, 1, 1};
    public static final int[] standFrames = {1, 1, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9};
    public static final int[] riseFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 6, 6, 6};
    /**
     * The 22 offsets sum to zero, ten units down and ten units up, so adding them one after
     * another ends at the starting value.
     */
    public static final int[] hopOffsets = {0, -1, -1, -1, -2, -2, -1, -1, -1,  0,  0,  0,  1,  1,  1,  2,  2,  1,  1,  1,  0,  0};
    public static final int hopLength = hopOffsets.length;
    /**
     * Both rows have eight entries, the same as runStep, so an index below runLength fits either
     * row.
     */
    public static final int[][] runFrames = new int[][]{
        {9, 9, 9, 9, 9, 10, 10, 10},
        {8, 8, 8, 8, 8,  7,  7,  7}
    };
    public static final int[] shadowFrames = {11, 11, 12, 12, 13, 13, 12, 13, 12, 13, 13, 13};
    public static final int shadowLength = shadowFrames.length;
    public static final int[] runStep = {3, 3, 2, 2, 1, 1, 1, 1};
    public static final int runLength = runStep.length;
    public static final int[] crackFramesA = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
    public static final int crackLengthA = crackFramesA.length;
    public static final int[] flyFramesA = {8, 8, 9, 9, 10, 10, 11, 11, 12, 12};
    public static final int flyLengthA = flyFramesA.length;
    /**
     * Has 24 entries like crackFramesA, but it stops at index 5 and holds it for the last nine
     * entries instead of going on to 7.
     */
    public static final int[] crackFramesB = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static final int crackLengthB = crackFramesB.length;
    public static final int[] flyFramesB = {6, 7, 8, 7};
    public static final int flyLengthB = flyFramesB.length;
    public static final int[] splashFrames = {0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    public static final int[] blastFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5, 5};
    /**
     * Has 48 entries: the 16-entry cycle 0,1,2,1, with each index held for four entries, written
     * out three times.
     */
    public static final int[] avatarFrames = {
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1,
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1,
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1
    };
    public static final int avatarFrameCount = avatarFrames.length;
    public static final int[] popupRise = {5, 4, 3};
    /**
     * Climbs to 14, swings down through 0 to -14 and comes back toward 0 over 14 entries, so
     * wrapping at lifePathLength gives a continuous swing.
     */
    public static final int[] lifeWobble = {0, 5, 11, 14, 14, 9, 5, 0, -5, -9, -14, -14, -11, -5};
    public static final int lifePathLength = lifeWobble.length;
    /**
     * popupRiseLength and popupDuration are both 3, because both read popupRise.length.
     */
    public static final int popupRiseLength = popupRise.length;
    public static final int popupDuration = popupRise.length;
    public static final int[] basketOffsetY = {0, 0, 0, -11, 0};
    public static final int[] avatarOffsetX = {0, 0, -2, 0, 0};
    public static final int[] avatarOffsetY = {-28, -28, -28, -28, -28};
    public static final int[] eggOffsetX = {-7, -5, -5, -7, -7};
    public static final int[] eggOffsetY = {-11, -11, -11, -11, -11};
    public static final int[] pathStartX = {12, 12, 12, 12, 12};
    public static final int[] pathStartY = {8, 8, 9, 5, 8};
    public static final int[] pathEndX = {55, 55, 55, 55, 57};
    public static final int[] pathEndY = {19, 19, 20, 19, 19};
    public static final int[] listRowY = {12, 165};
    public static final int[] playerX = {43, 55};
    public static final int[] laneY = {74, 111, 148};
}
