/**
 * Holds constant lookup tables. GameScene indexes STAGE_ENEMY_IMAGE_IDS and STAGE_ENEMY_FRAME_IDS
 * by stage type to build the enemy sprite from the image bundle. Many other tables have the same
 * five entries. Several arrays are followed by a constant set to their length.
 */
public final class SpriteTables {

    public static final int[] SPRITE_FRAME_DATA = new int[]{
        0, 2, 2, 1, 20, 1, 100, 5, 4, 65538, 65538, 1, 100, 1, 2, 2, 1, 15, 0, 110, 6, 4,
        65538, 65538, 1, 110, 2, 2, 2, 1, 15, 0, 120, 7, 5, 65539, 65538, 1, 120, 3, 2,
        3, 1, 15, 0, 130, 8, 5, 65540, 65538, 1, 130, 4, 2, 3, 1, 13, 1, 140, 8, 5,
        65540, 65539, 1, 140, 0, 3, 3, 1, 10, 1, 150, 8, 5, 65540, 65539, 1, 150, 1,
        3, 3, 1, 10, 1, 160, 9, 6, 65541, 65540, 1, 160, 2, 3, 3, 1, 10, 0, 170, 9,
        6, 65541, 65540, 1, 170, 3, 3, 4, 1, 10, 0, 180, 10, 7, 65542, 65541, 1, 180,
        4, 3, 4, 1, 7, 0, 190, 10, 7, 65542, 65543, 1, 190
    };
    /**
     * Maps each index from 0 to 8 to itself.
     */
    public static final int[] FRAME_INDEX_ORDER = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Three names, the same count as STEP_SIZES.
     */
    public static final String[] MODE_NAMES = new String[]{"NP.CLASSIC4", "NP.CLASSIC6", "NP.STORYMODE"};
    public static final int[] STEP_SIZES = new int[]{2, 4, 8};
    public static final int[] PIECE_COUNTS = new int[]{3, 4, 5, 3, 6};
    public static final int[] PATTERN_INDICES = new int[]{0, 1, 2, 3, 2, 1};
    /**
     * Set to 6 from the array length during class initialisation. Static fields initialise top to
     * bottom, so each length constant in this class must stay below its array, or class loading
     * fails on a null array.
     */
    public static final int PATTERN_COUNT = PATTERN_INDICES.length;
    public static final int[] X_OFFSETS_A = new int[]{46, 55, 64, 46, 80};
    public static final int[] X_OFFSETS_B = new int[]{45, 54, 63, 45, 79};
    /**
     * GameScene indexes this and STAGE_ENEMY_FRAME_IDS by stage type, so both need an entry for
     * every type from 0 to 4.
     */
    public static final int[] STAGE_ENEMY_IMAGE_IDS = new int[]{33, 35, 37, 33, 39};
    /**
     * Types 0 and 3 share image 33 and frame 32, so those two stages build the same enemy sprite.
     */
    public static final int[] STAGE_ENEMY_FRAME_IDS = new int[]{32, 34, 36, 32, 38};
    public static final int[] COLUMN_SHIFTS_A = new int[]{52, 61, 70, 77, 86};
    public static final int[] COLUMN_SHIFTS_B = new int[]{47, 56, 65, 72, 81};
    public static final int[] ROW_SHIFTS_A = new int[]{48, 57, 66, 73, 82};
    public static final int[] ROW_SHIFTS_B = new int[]{50, 59, 68, 75, 84};
    public static final int[] ROW_SHIFTS_C = new int[]{51, 60, 69, 76, 85};
    public static final int[] ROW_SHIFTS_D = new int[]{49, 58, 67, 74, 83};
    public static final int[] ROW_SHIFTS_E = new int[]{44, 53, 62, 71, 78};
    /**
     * Maps 0 to 1 and 1 to 0.
     */
    public static final int[] PAIR_SWAP = new int[]{1, 0};
    public static final int[] PAIR_STEPS = new int[]{1, 2};
    public static final int[] TRIPLE_GROUPS = new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5};
    public static final int[] PAIR_GROUPS = new int[]{6, 6, 1, 1, 7, 7, 1, 1};
    public static final int[] ALTERNATING_GROUPS = new int[]{1, 1, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9};
    public static final int[] GROUP_INDEX_RAMP = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 6, 6, 6};
    /**
     * The 22 steps sum to zero, because the -10 of the first half cancels the +10 of the second.
     * Adding all of them in order returns a value to its start.
     */
    public static final int[] DELTA_STEPS = new int[]{0, -1, -1, -1, -2, -2, -1, -1, -1, 0, 0, 0, 1, 1, 1, 2, 2, 1, 1, 1, 0, 0};
    public static final int DELTA_COUNT = DELTA_STEPS.length;
    /**
     * Two rows, each of eight entries.
     */
    public static final int[][] JUMP_TABLE = new int[][]{
        {9, 9, 9, 9, 9, 10, 10, 10},
        {8, 8, 8, 8, 8, 7, 7, 7}
    };
    public static final int[] LENGTH_GROUPS = new int[]{11, 11, 12, 12, 13, 13, 12, 13, 12, 13, 13, 13};
    public static final int LENGTH_COUNT = LENGTH_GROUPS.length;
    public static final int[] LOW_STEPS = new int[]{3, 2, 2, 1, 1, 1, 1, 1};
    public static final int LOW_COUNT = LOW_STEPS.length;
    public static final int[] TIER_INDICES = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
    public static final int TIER_COUNT = TIER_INDICES.length;
    public static final int[] EDGE_BANDS = new int[]{8, 8, 9, 9, 10, 10, 11, 11, 12, 12};
    public static final int EDGE_COUNT = EDGE_BANDS.length;
    public static final int[] BAND_INDICES = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static final int BAND_COUNT = BAND_INDICES.length;
    public static final int[] FINAL_STEPS = new int[]{6, 7, 8, 7};
    public static final int FINAL_COUNT = FINAL_STEPS.length;
    public static final int[] SLOPE_INDICES = new int[]{0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    public static final int[] STEP_INDICES = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5, 5};
    /**
     * Cycles 0, 1, 2, 1, holding each value for four entries, and repeats that cycle three times
     * for 48 entries.
     */
    public static final int[] CURVE_INDICES = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1};
    public static final int CURVE_COUNT = CURVE_INDICES.length;
    public static final int[] BASE_STEPS = new int[]{4, 3, 2};
    /**
     * The six positive steps total 45 and the six negative steps total -45, so one pass over all
     * 14 entries nets zero.
     */
    public static final int[] ANGLE_STEPS = new int[]{0, 4, 8, 11, 11, 7, 4, 0, -4, -7, -11, -11, -8, -4};
    public static final int ANGLE_COUNT = ANGLE_STEPS.length;
    public static final int BASE_STEP_COUNT = BASE_STEPS.length;
    /**
     * Equal to BASE_STEP_COUNT, which is 3.
     */
    public static final int BASE_STEP_LIMIT = BASE_STEP_COUNT;
    public static final int[] DROP_A = new int[]{0, 0, 0, -8, 0};
    public static final int[] DROP_B = new int[]{0, 0, -2, 0, 0};
    /**
     * Every entry is -22, so the stage index does not change the result.
     */
    public static final int[] SHIFT_C = new int[]{-22, -22, -22, -22, -22};
    public static final int[] SHIFT_D = new int[]{-5, -4, -4, -5, -5};
    public static final int[] SHIFT_E = new int[]{-8, -8, -8, -8, -8};
    public static final int[] SHIFT_F = new int[]{9, 9, 9, 9, 9};
    public static final int[] SHIFT_G = new int[]{6, 6, 7, 4, 6};
    public static final int[] SHIFT_H = new int[]{42, 42, 42, 42, 44};
    public static final int[] SHIFT_I = new int[]{15, 15, 15, 15, 15};
    public static final int[] PAIR_OFFSETS = new int[]{35, 40};
    public static final int[] OFFSET_TRIPLES = new int[]{54, 80, 106};
}
