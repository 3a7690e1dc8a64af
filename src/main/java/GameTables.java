public final class GameTables {

    /**
     * Laid out as ten 13-int records, 130 values in all. The text lines are offset by one: each
     * record begins with the last number of the line above (the first with the leading 0), so that
     * field runs 0-4 twice. Keep the total a multiple of 13 when editing.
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
    public static final int[] levelOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static final String[] recordStoreNames = {"NP.CLASSIC4", "NP.CLASSIC6", "NP.STORYMODE"};
    public static final int[] difficultyScaling = {2, 4, 8};
    public static final int[] stageCounts = {3, 4, 5, 3, 6};
    public static final int[] bounceFrames = {0, 1, 2, 3, 2, 1};
    /**
     * Counts are taken from the array lengths so they stay in step when a table is edited.
     */
    public static final int bounceFrameCount = bounceFrames.length;
    /**
     * Per-stage tables hold five entries, indexed by stage 0-4. Stage 3 reuses stage 0's backdrop
     * and enemy ids.
     */
    public static final int[] stageBackdropImageIds = {46, 55, 64, 46, 80};
    public static final int[] stageBackdropFrameIds = {45, 54, 63, 45, 79};
    /**
     * Image and frame ids pair up by position, each image id one above its frame id, like the
     * player's Sprite(bundle, 31, 30).
     */
    public static final int[] stageEnemyImageIds = {33, 35, 37, 33, 39};
    public static final int[] stageEnemyFrameIds = {32, 34, 36, 32, 38};
    public static final int[] stageTitleImageIds = {52, 61, 70, 77, 86};
    public static final int[] stageTileImageIds = {47, 56, 65, 72, 81};
    public static final int[] stageBlockImageIds = {48, 57, 66, 73, 82};
    public static final int[] stageItemImageIds = {50, 59, 68, 75, 84};
    public static final int[] stageBonusImageIds = {51, 60, 69, 76, 85};
    public static final int[] stageWallImageIds = {49, 58, 67, 74, 83};
    public static final int[] stageBorderImageIds = {44, 53, 62, 71, 78};
    public static final int[] rowSpacing = {1, 0};
    public static final int[] stepSizes = {1, 2};
    public static final int[] levelGroupSizes = {3, 3, 3, 4, 4, 4, 5, 5, 5};
    public static final int[] walkFrames = {6, 6, 1, 1, 7, 7, 1, 1};
    public static final int[] idleFrames = {1, 1, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9};
    public static final int[] spinFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 6, 6, 6};
    /**
     * One cycle of 22 offsets ranging from -2 to 2, starting and ending at 0 so wrapping around
     * does not jump.
     */
    public static final int[] bobOffsets = {0, -1, -1, -1, -2, -2, -1, -1, -1,  0,  0,  0,  1,  1,  1,  2,  2,  1,  1,  1,  0,  0};
    public static final int bobOffsetCount = bobOffsets.length;
    public static final int[][] blinkFrames = new int[][]{
        {9, 9, 9, 9, 9, 10, 10, 10},
        {8, 8, 8, 8, 8,  7,  7,  7}
    };
    public static final int[] hatchFrames = {11, 11, 12, 12, 13, 13, 12, 13, 12, 13, 13, 13};
    public static final int hatchFrameCount = hatchFrames.length;
    public static final int[] fallFrames = {3, 3, 2, 2, 1, 1, 1, 1};
    public static final int fallFrameCount = fallFrames.length;
    public static final int[] crackFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
    public static final int crackFrameCount = crackFrames.length;
    public static final int[] flyFrames = {8, 8, 9, 9, 10, 10, 11, 11, 12, 12};
    public static final int flyFrameCount = flyFrames.length;
    public static final int[] breakFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static final int breakFrameCount = breakFrames.length;
    public static final int[] jumpFrames = {6, 7, 8, 7};
    public static final int jumpFrameCount = jumpFrames.length;
    public static final int[] fadeFrames = {0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    public static final int[] popFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5, 5};
    /**
     * One 16-entry cycle repeated three times, 48 entries, with each value held for four entries.
     */
    public static final int[] animPattern = {
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1,
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1,
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1
    };
    public static final int animPatternLength = animPattern.length;
    public static final int[] animTable = {5, 4, 3};
    /**
     * Swings out to +14 and back through -14 over 14 entries, ending at -5 so the wrap back to 0
     * is a small step.
     */
    public static final int[] swingOffsets = {0, 5, 11, 14, 14, 9, 5, 0, -5, -9, -14, -14, -11, -5};
    public static final int swingOffsetCount = swingOffsets.length;
    /**
     * Both lengths equal 3.
     */
    public static final int animTableLength = animTable.length;
    public static final int animTableSize = animTable.length;
    public static final int[] stageEnemyOffsetX = {0, 0, 0, -11, 0};
    public static final int[] stageEnemyOffsetY = {0, 0, -2, 0, 0};
    public static final int[] stageTopOffsets = {-28, -28, -28, -28, -28};
    public static final int[] stageLeftOffsets = {-7, -5, -5, -7, -7};
    public static final int[] stageBaseOffsets = {-11, -11, -11, -11, -11};
    public static final int[] stageMargins = {12, 12, 12, 12, 12};
    public static final int[] stageSpeeds = {8, 8, 9, 5, 8};
    public static final int[] stageGroundLevels = {55, 55, 55, 55, 57};
    public static final int[] stageHeights = {19, 19, 20, 19, 19};
    public static final int[] menuPositions = {12, 165};
    public static final int[] menuSizes = {43, 55};
    public static final int[] buttonRows = {74, 111, 148};
}
