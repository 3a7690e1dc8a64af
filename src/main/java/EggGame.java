/*
 * Runs one round of a falling-egg catching game on a 176x220 canvas, keeping all of its state in
 * static fields shared by every method. The constructor loads the images for one skin, builds a
 * 60-step chute path and sizes fixed pools. One of makeClassic, makeGame or makeLevel must then
 * pick the mode and the egg mix, and runGame loops until state leaves the playing values, after
 * which release drops everything. Each item passes through the pools in order: a chute launches it
 * onto the path (egg pool), the path end hands it to the falling pool, and it is either caught or
 * lands and becomes a splash, blast or creature entry in the critter pool. Each tick runGame reads
 * the keys, advances these pools in a fixed order, spawns, and draws the scene through drawScene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class EggGame
{
	/**
	 * Graphics context of the shared canvas; every drawing call in this class goes through it and
	 * changes its clip.
	 */
	private static Graphics g;
	private static GameScreen canvas;

	/**
	 * Index into the per-skin tables of GameTables; it also chooses the creature behaviour: skins
	 * 0 and 4 share one walking scheme, while 1, 2 and 3 each have their own states.
	 */
	private static int skinIndex;
	/**
	 * Number of rows; each row has a left chute (even index) and a right chute (odd index), so the
	 * six-entry chute arrays allow up to three rows.
	 */
	private static int laneCount;
	/**
	 * Largest allowed distance, in sides switched plus rows moved, between two chutes picked one
	 * after the other by spawnEgg.
	 */
	private static int maxLaneJump;
	/**
	 * Base number of ticks between spawns; classic mode lowers it by 2 after every 26 catches
	 * until it is 15 or less, and random mode rerolls it.
	 */
	private static int spawnDelay;
	/**
	 * Subtracted from spawnDelay in spawnEgg: a caught flame egg makes it positive (faster
	 * spawning), a caught glow egg sets -10 (slower); while it is non-zero no flame or glow egg is
	 * rolled.
	 */
	private static int delayBonus;
	/**
	 * Ticks left before delayBonus returns to 0; the speed icon blinks during the last 30.
	 */
	private static int bonusTimer;
	/**
	 * Path steps an egg moves per tick out of the 60-step path.
	 */
	private static int eggSpeed = 2;
	/**
	 * When false, spawnEgg never picks the same chute twice in a row.
	 */
	private static boolean allowRepeat;
	/**
	 * 0 is set by makeClassic, 1 by makeLevel, and 2, 4 or 8 by makeGame for the target modes;
	 * most scoring, drawing and ending rules branch on it.
	 */
	private static int gameMode;

	/**
	 * 100 while playing; 102 once no lives are left, 103 and 106 from the pause menu, 104 and 105
	 * at the end of a level, 107 and 108 at the end of a target round; drawScene reads it too.
	 */
	static int state;
	static int score;
	static int lives;

	/**
	 * Source of every image and sprite below; release() releases it after the sprites.
	 */
	private static ImageBundle imagesBundle;
	private static Sprite playerSprite;
	private static Sprite playerOverlaySprite;
	private static Sprite playerActiveSprite;
	private static Sprite critterSprite;
	private static Sprite blastSprite;

	/**
	 * Frames are stored as grids in one image; drawing clips to one cell and shifts the image left
	 * or up by cell index times cell size.
	 */
	static Image background;
	private static Image avatar;
	private static Image eggImg;
	private static Image basket;
	private static Image splashImg;
	private static Image arrowImg;
	private static Image bombImg;
	private static Image bombBlastImg;
	private static Image lifeImg;
	private static Image starImg;
	private static Image medalImg;
	private static Image sparkImg;
	private static Image flameImg;
	private static Image glowImg;
	private static Image heartSplashImg;
	private static Image trailImg;
	private static Image speedImg;
	private static Image digitsImg;
	private static Image tileImg;

	/**
	 * Cell sizes, each the image size divided by the column or row count chosen in the
	 * constructor.
	 */
	private static int avatarW, avatarH;
	private static int eggW, eggH;
	private static int basketW, basketH;
	private static int splashW, splashH;
	private static int arrowW, arrowH;
	private static int bombW, bombH;
	private static int bombBlastW, bombBlastH;
	private static int lifeW, lifeH;
	private static int starW, starH;
	private static int medalW, medalH;
	private static int sparkW, sparkH;
	private static int flameW, flameH;
	private static int glowW, glowH;
	private static int heartSplashW, heartSplashH;
	private static int speedW, speedH;
	private static int trailW, trailH;
	/**
	 * Offsets that centre one trail cell on a life icon; e.g. lifeW 16 and trailW 10 give
	 * trailOffX 3.
	 */
	private static int trailOffX, trailOffY;
	private static int digitW, digitH;
	private static int tileW, tileH;
	/**
	 * Pushes baskets and avatars outward off both screen edges; grows by 4 per tick to 52 during
	 * the level-end slide.
	 */
	private static int slideOffset;
	/**
	 * Chute the player covers, row * 2 + side, compared with fallChute to detect a catch.
	 */
	private static int selectedLane;
	private static int playerSide;
	private static int playerRow;

	// egg path along a chute: position, offset and rotation frame per step
	private static int[] pathX;
	private static int[] pathY;
	/**
	 * Rotation frame 0..7 for each path step, mirrored as 7 - frame on right-hand chutes.
	 */
	private static int[] pathFrame;

	/**
	 * Per chute: -1 unused, 0 idle, 1 launching, 2 cooling down; chuteTimer counts through the
	 * launch and cooldown, and chuteKind holds the kind waiting to be released.
	 */
	private static int[] chuteState;
	private static int[] chuteTimer;
	private static int[] chuteKind;
	/**
	 * While below GameTables.avatarFrameCount the avatars play the shared avatarFrames sequence;
	 * starting at the count keeps it idle until a speed-up or a new random preset resets it to 0.
	 */
	private static int avatarAnimTick = GameTables.avatarFrameCount;

	/**
	 * Egg pool of 50 slots; eggKind -1 marks a free slot, 0..2 are egg kinds drawn from rows of
	 * one sheet, 3 a bomb, 4 a life and 5 a star; eggPos is the path step and eggChute the
	 * launching chute.
	 */
	private static int[] eggPos;
	private static int[] eggChute;
	private static int[] eggKind;

	/**
	 * Falling pool of 20 slots (fallKind -1 free): fallPush is a sideways push in tenths of a
	 * pixel that decays by 5 a tick, fallSpeed grows by 1 a tick, and fallAge counts ticks since
	 * leaving the path, with 6..8 the catch window.
	 */
	private static int[] fallX;
	private static int[] fallY;
	private static int[] fallPush;
	private static int[] fallSpeed;
	private static int[] fallKind;
	private static int[] fallChute;
	private static int[] fallFrame;
	private static int[] fallFrameTimer;
	private static int[] fallAge;

	/**
	 * Critter pool of 25 slots, critterState -1 free: 0..5 creatures for skins 0 and 4, 6 an egg
	 * splash, 7 a life splash, 8 a bomb blast, 9 a rolling star, 10..13 skin 1, 14..17 skin 2 and
	 * 18..21 skin 3.
	 */
	private static int[] critterX;
	private static int[] critterY;
	private static int[] critterState;
	private static int[] critterCounter;
	private static int[] critterDir;
	private static int[] critterLife;
	private static int[] critterFrame;
	/**
	 * Only allocated for skin 1; critterDX and critterDY only for skins 2 and 3, so only the
	 * branches for those skins touch them.
	 */
	private static int[] critterTicks;
	private static int[] critterDX;
	private static int[] critterDY;

	/**
	 * Up to three score arrows at once; popupTimer -1 marks a free slot and counts down from
	 * GameTables.popupDuration.
	 */
	private static int[] popupX;
	private static int[] popupY;
	private static int[] popupKind;
	private static int[] popupTimer;

	/**
	 * Ticks since the last spawn, compared with the effective delay in spawnEgg.
	 */
	private static int spawnTick;
	/**
	 * Chute of the previous spawn; -1 until the first one, which turns off the distance rule for
	 * that spawn.
	 */
	private static int lastChute;
	/**
	 * Whether the last catch or landing was a caught bomb; it picks the loss animation sprite.
	 */
	private static boolean killedByBomb;
	/**
	 * Items launched during play and not yet resolved; level and target rounds only end once it is
	 * below 1.
	 */
	private static int eggsInPlay;
	/**
	 * Paints one white frame instead of the background, then clears itself in drawScene.
	 */
	private static boolean flash = false;
	private static int blastX;
	private static int blastY;
	/**
	 * -1 when idle; a caught bomb sets 6 and updateEffects counts it down, drawing blast frames at
	 * 2, 1 and 0.
	 */
	private static int blastTimer = -1;
	/**
	 * Vertical offset of the icon just lost; loseLife sets 0 and it grows by 2 per tick, sliding
	 * the icon down out of its clip until it reaches lifeH.
	 */
	private static int lifeDrop = 100;

	/**
	 * Per flying life, lifePathLength points stored as interleaved x,y pairs; lifeStep is -5 when
	 * the flight is free.
	 */
	private static int[][] lifePaths;
	private static int[] lifeStep;

	/**
	 * Spark particles; sparkFrame -1 marks a free slot, and sparkVX is in tenths of a pixel.
	 */
	private static int[] sparkX;
	private static int[] sparkY;
	private static int[] sparkVX;
	private static int[] sparkVY;
	private static int[] sparkFrame;

	/**
	 * Current shake strength; shakeX and shakeY are the screen offset it produces, decaying back
	 * to 0.
	 */
	private static int shake = 0;
	private static int shakeX = 0;
	private static int shakeY = 0;
	/**
	 * Frame of the loss animation in state 102, toggled between 0 and 1.
	 */
	private static int catcherFrame = 0;
	/**
	 * Wrapped text lines shown in the end states; the text is only drawn while messageBlink is
	 * below 5 in its 0..10 cycle.
	 */
	private static int[][] messageLines;
	private static int messageBlink;

	// weighted ranges for random egg kinds
	private static int weightTotal;
	/**
	 * Inclusive ranges inside 0..weightTotal-1 for flame (type1), glow (type2) and bomb rolls;
	 * -1..-1 when a weight is zero.
	 */
	private static int type1Min;
	private static int type1Max;
	private static int type2Min;
	private static int type2Max;
	private static int bombMin;
	private static int bombMax;

	/**
	 * Classic-mode catches of eggs; once above 100 the next spawn becomes a life if lives are
	 * below 5, and 100 is subtracted.
	 */
	private static int caughtSinceLife;
	/**
	 * Classic-mode catches since the last speed-up step.
	 */
	private static int caughtSinceSpeedup;
	/**
	 * Ticks left in the current random preset; each preset lasts 450 ticks.
	 */
	private static int randomTimer;
	/**
	 * Preset picked last time, excluded from the next pick; -1 means none yet.
	 */
	private static int randomPreset;
	private static boolean randomMode;

	/**
	 * Kinds to spawn in order in mode 1, built by makeLevel and walked by sequenceIndex.
	 */
	private static int[] sequence;
	private static int sequenceIndex;
	/**
	 * Mode 1 needs caughtCount to reach targetCount, else state 105 instead of 104.
	 */
	private static int targetCount;
	private static int caughtCount;
	/**
	 * Bits matched against GameTables.bonusBits to draw up to three medals in mode 1.
	 */
	public static int bonusFlags;

	/**
	 * Target modes: catchCount counts catches that match targetKind (any egg kind when targetKind
	 * is -1), and reaching targetCatch makes later catches bonus catches.
	 */
	private static int targetCatch;
	private static int catchCount;
	private static int targetKind;
	/**
	 * Mode 8 only: ticks until targetKind changes; -1 disables it.
	 */
	private static int targetTimer;
	/**
	 * Target-mode eggs still to spawn; only eggs of the target kind, or all when targetKind is -1,
	 * count it down.
	 */
	private static int eggsLeft;
	/**
	 * Tallies for the result lines shown in states 107 and 108.
	 */
	private static int plainCatches;
	private static int bonusCatches;
	private static int wrongCatches;

	/**
	 * Loads the text and images for skin setting, derives each sheet's cell size, builds the chute
	 * path and allocates the pools with every slot marked free. All state is static, so a new
	 * instance resets the shared game and the object itself carries nothing; lanes times two
	 * chutes are made usable.
	 */
	public EggGame(int setting, int lanes, int speed, int jump, int delay, boolean repeat)
	{
		System.err.println("Game init");
		skinIndex = setting;
		laneCount = lanes;
		maxLaneJump = jump;
		eggSpeed = speed;
		spawnDelay = delay;
		allowRepeat = repeat;

		// Draws through the main screen's canvas and its graphics object.
		canvas = Eggz.main;
		g = canvas.graphics;

		TextFile text = TextFile.open("/text.uts");
		// The message for the end states is wrapped to 144 pixels so it fits the 176-pixel screen
		// with margins.
		messageLines = GameScreen.font.wrapLines(GameScreen.font.decode(text.getString(40)), 144, true);
		text.close();

		imagesBundle = new ImageBundle("game");
		// The tick thread is given this bundle and the sound id table before any playSound call.
		GameScreen.tickThread.init(imagesBundle, GameTables.soundIds);

		tileImg = imagesBundle.getImage(12);
		tileW = tileImg.getWidth();
		tileH = tileImg.getHeight();

		arrowImg = imagesBundle.getImage(13);
		arrowW = arrowImg.getWidth() / 3;
		arrowH = arrowImg.getHeight() / 3;

		flameImg = imagesBundle.getImage(14);
		flameW = flameImg.getWidth() / 2;
		flameH = flameImg.getHeight() / 2;

		glowImg = imagesBundle.getImage(15);
		glowW = glowImg.getWidth() / 2;
		glowH = glowImg.getHeight();

		lifeImg = imagesBundle.getImage(16);
		lifeW = lifeImg.getWidth() / 8;
		lifeH = lifeImg.getHeight();

		bombImg = imagesBundle.getImage(17);
		bombW = bombImg.getWidth() / 8;
		bombH = bombImg.getHeight() / 2;

		bombBlastImg = imagesBundle.getImage(18);
		bombBlastW = bombBlastImg.getWidth() / 6;
		bombBlastH = bombBlastImg.getHeight();

		heartSplashImg = imagesBundle.getImage(19);
		heartSplashW = heartSplashImg.getWidth() / 3;
		heartSplashH = heartSplashImg.getHeight();

		trailImg = imagesBundle.getImage(20);
		trailW = trailImg.getWidth() / 5;
		trailH = trailImg.getHeight();

		// trailOffX and trailOffY need lifeW and trailW loaded first, which is why they follow
		// both images.
		trailOffX = (lifeW - trailW) / 2;
		trailOffY = (lifeH - trailH) / 2;

		starImg = imagesBundle.getImage(21);
		starW = starImg.getWidth() / 3;
		starH = starImg.getHeight();

		medalImg = imagesBundle.getImage(23);
		medalW = medalImg.getWidth() / 3;
		medalH = medalImg.getHeight();

		sparkImg = imagesBundle.getImage(22);
		sparkW = sparkImg.getWidth() / 4;
		sparkH = sparkImg.getHeight();

		blastSprite = new Sprite(imagesBundle, 24, 25);

		speedImg = imagesBundle.getImage(26);
		speedW = speedImg.getWidth();
		speedH = speedImg.getHeight() / 2;

		digitsImg = imagesBundle.getImage(27);
		digitW = digitsImg.getWidth() / 11;
		digitH = digitsImg.getHeight();

		playerSprite = new Sprite(imagesBundle, 41, 40);
		playerActiveSprite = new Sprite(imagesBundle, 43, 42);
		// The overlay sprite comes from per-skin table entries instead of fixed bundle indices.
		playerOverlaySprite = new Sprite(imagesBundle, GameTables.playerOverlayImage[setting], GameTables.playerOverlayData[setting]);

		System.err.println("Mem: ".concat("" + Runtime.getRuntime().freeMemory()));

		background = imagesBundle.getImage(GameTables.backgroundImage[setting]);

		basket = imagesBundle.getImage(GameTables.basketImage[setting]);
		basketW = basket.getWidth() / 2;
		basketH = basket.getHeight();

		avatar = imagesBundle.getImage(GameTables.avatarImage[setting]);
		avatarW = avatar.getWidth() / 3;
		avatarH = avatar.getHeight() / 2;

		eggImg = imagesBundle.getImage(GameTables.eggImage[setting]);
		eggW = eggImg.getWidth() / 8;
		eggH = eggImg.getHeight() / 3;

		critterSprite = new Sprite(imagesBundle, GameTables.critterImage[setting], GameTables.critterData[setting]);

		splashImg = imagesBundle.getImage(GameTables.splashImage[setting]);
		splashW = splashImg.getWidth() / 3;
		splashH = splashImg.getHeight();

		// Straight-line path between the skin's start and end points; e.g. start x 0 and end x 60
		// give pathX[30] = 60 * 30 / 60 = 30, and step 59 stays one step short of the end.
		pathX = new int[60];
		pathY = new int[60];
		pathFrame = new int[60];

		// The rotation frame advances after every five steps (frameDelay counts 4 down to -1), so
		// steps 0..4 show frame 0 and steps 5..9 frame 1, a full turn every 40 steps.
		int frameDelay = 4, frame = 0;
		for (int i = 0; i < 60; i++)
		{
			pathX[i] = GameTables.pathStartX[setting] + (GameTables.pathEndX[setting] - GameTables.pathStartX[setting]) * i / 60;
			pathY[i] = GameTables.pathStartY[setting] + (GameTables.pathEndY[setting] - GameTables.pathStartY[setting]) * i / 60;
			pathFrame[i] = frame;
			if (--frameDelay < 0)
			{
				frameDelay = 4;
				if (++frame >= 8) frame -= 8;
			}
		}

		chuteState = new int[6];
		chuteTimer = new int[6];
		chuteKind = new int[6];
		System.err.println("Game graphics loaded");

		for (int i = 0; i < 6; i++)
		{
			// Only the first lanes * 2 chutes start idle; e.g. two lanes leave chutes 4 and 5 at
			// -1, and both spawning and avatar drawing skip them.
			chuteState[i] = (i < (lanes << 1) ? 0 : -1);
			chuteTimer[i] = 0;
		}

		eggPos = new int[50];
		eggChute = new int[50];
		eggKind = new int[50];
		// Every egg, falling and critter slot starts free (-1); these markers, not counters, tell
		// which slots are in use.
		for (int i = 0; i < 50; i++) eggKind[i] = -1;

		fallX = new int[20];
		fallY = new int[20];
		fallPush = new int[20];
		fallSpeed = new int[20];
		fallKind = new int[20];
		fallChute = new int[50];
		fallFrame = new int[20];
		fallFrameTimer = new int[20];
		fallAge = new int[20];
		for (int i = 0; i < 20; i++) fallKind[i] = -1;

		critterX = new int[25];
		critterY = new int[25];
		critterState = new int[25];
		critterCounter = new int[25];
		critterDir = new int[25];
		critterLife = new int[25];
		critterFrame = new int[25];

		// Extra per-critter arrays exist only for the skins whose behaviour reads them.
		if (setting == 1) critterTicks = new int[25];
		if (setting == 2 || setting == 3)
		{
			critterDX = new int[25];
			critterDY = new int[25];
		}
		for (int i = 0; i < 25; i++) critterState[i] = -1;

		popupX = new int[3];
		popupY = new int[3];
		popupKind = new int[3];
		popupTimer = new int[3];
		// Popups, life flights and sparks start free: -1, -5 and -1 are their free markers.
		for (int i = 0; i < 3; i++) popupTimer[i] = -1;

		lifePaths = new int[3][GameTables.lifePathLength << 1];
		lifeStep = new int[3];
		for (int i = 0; i < 3; i++) lifeStep[i] = -5;

		sparkFrame = new int[20];
		sparkX = new int[20];
		sparkY = new int[20];
		sparkVX = new int[20];
		sparkVY = new int[20];
		for (int i = 0; i < 20; i++) sparkFrame[i] = -1;

		selectedLane = 0;
		playerSide = 0;
		playerRow = 0;
		lastChute = -1;
		eggsInPlay = 0;

		System.gc();

		System.err.println("Game inited");
		System.err.println("setting = " + setting);
		// The overlay sprite is built by now, so its data entry in the bundle is discarded.
		imagesBundle.discard(GameTables.playerOverlayData[setting]);
		System.err.println("Game inited 2");
	}

	/**
	 * Drops references to every image, sprite and pool, releases the sprites and the bundle, and
	 * stops the tick thread. The overlay release sits in a try block because runGame leaves
	 * playerOverlaySprite null after a loss caused by a bomb, and calling release on it then
	 * throws.
	 */
	public static final void release()
	{
		tileImg = null;
		arrowImg = null;
		flameImg = null;
		glowImg = null;
		bombImg = null;
		bombBlastImg = null;
		lifeImg = null;
		heartSplashImg = null;
		trailImg = null;
		starImg = null;
		medalImg = null;
		sparkImg = null;
		speedImg = null;
		digitsImg = null;
		blastSprite.release();
		blastSprite = null;
		background = null;
		playerSprite.release();
		playerSprite = null;
		try
		{
			playerOverlaySprite.release();
			playerOverlaySprite = null;
		}
		catch (Exception ignored)
		{
		}
		avatar = null;
		eggImg = null;
		critterSprite.release();
		critterSprite = null;
		basket = null;
		splashImg = null;
		imagesBundle.release();
		imagesBundle = null;
		pathX = null;
		pathY = null;
		pathFrame = null;
		chuteState = null;
		chuteTimer = null;
		eggPos = null;
		eggChute = null;
		eggKind = null;
		fallX = null;
		fallY = null;
		fallPush = null;
		fallSpeed = null;
		fallKind = null;
		eggChute = null;
		fallFrame = null;
		fallFrameTimer = null;
		fallAge = null;
		critterX = null;
		critterY = null;
		critterState = null;
		critterCounter = null;
		critterDir = null;
		critterLife = null;
		critterFrame = null;
		critterTicks = null;
		critterDX = null;
		critterDY = null;
		popupX = null;
		popupY = null;
		popupKind = null;
		popupTimer = null;
		lifePaths = null;
		lifeStep = null;
		sparkFrame = null;
		sparkX = null;
		sparkY = null;
		sparkVX = null;
		sparkVY = null;
		messageLines = null;
		sequence = null;
		GameScreen.tickThread.stop();

		System.gc();
	}

	/**
	 * Lays the weights out from 0 in the order bomb, type2, type1 as inclusive ranges for
	 * spawnEgg's roll. E.g. (10, 10, 10) gives bombs 0..9, glow 10..19, flame 20..29 and a total
	 * of 30, which is raised to 100 so rolls 30..99 stay plain eggs; (5, 5, 90) gives bombs 0..89,
	 * glow 90..94, flame 95..99 with the total left at 100.
	 */
	private static void setWeights(int type1, int type2, int bombs)
	{
		weightTotal = 0;
		if (bombs > 0)
		{
			bombMax = (bombMin = weightTotal) + bombs - 1;
			weightTotal += bombs;
		}
		else
		{
			// Zero-weight kinds get -1..-1, so no roll of 0 or more falls inside.
			bombMin = -1;
			bombMax = -1;
		}
		if (type2 > 0)
		{
			type2Max = (type2Min = weightTotal) + type2 - 1;
			weightTotal += type2;
		}
		else
		{
			type2Min = -1;
			type2Max = -1;
		}
		if (type1 > 0)
		{
			type1Max = (type1Min = weightTotal) + type1 - 1;
			weightTotal += type1;
		}
		else
		{
			type1Min = -1;
			type1Max = -1;
		}
		// Totals under 99 become 100, leaving the rest of the roll for plain eggs.
		if (weightTotal < 99) weightTotal = 100;
	}

	/**
	 * Sets classic mode: 5 lives, score 0, 10% chance each for flame, glow and bomb, and cleared
	 * bonus and random-mode state.
	 */
	public static final void makeClassic()
	{
		System.err.println("setClassicMode");
		gameMode = 0;
		setWeights(10, 10, 10);
		caughtSinceLife = 0;
		caughtSinceSpeedup = 0;
		score = 0;
		lives = 5;
		randomMode = false;
		randomPreset = -1;
		bonusTimer = 0;
		delayBonus = 0;
	}

	/**
	 * Sets a target mode with 30 eggs to spawn and 25% chance each for flame, glow and bomb. Mode
	 * 2 counts any egg kind toward the target of 20, mode 4 picks one kind for the whole round,
	 * and mode 8 picks a kind that spawnEgg's companion timer in updateEffects changes every 75 +
	 * canvas.random(75) ticks.
	 */
	public static final void makeGame(int mode)
	{
		gameMode = mode;
		setWeights(25, 25, 25);
		randomMode = false;
		randomPreset = -1;
		bonusTimer = 0;
		delayBonus = 0;
		eggsLeft = 30;
		plainCatches = 0;
		bonusCatches = 0;
		wrongCatches = 0;
		if (mode == 2)
		{
			targetCatch = 20;
			targetKind = -1;
		}
		else if (mode == 4)
		{
			targetCatch = 20;
			targetKind = canvas.random(3);
			targetTimer = -1;
		}
		else if (mode == 8)
		{
			targetCatch = 20;
			targetKind = canvas.random(3);
			targetTimer = 75 + canvas.random(75);
		}
		catchCount = 0;
	}

	// low 16 bits: how many slots get the kind; a value above 65536 also shuffles the slots
	private static void fillKind(int[] slots, int packed, int kind)
	{
		int length = slots.length;
		int count = packed & 0xffff;
		for (int i = 0; i < length; i++) slots[i] = -1;
		if (count > 0)
		{
			// Spreads count slots evenly from the end; e.g. length 10 and count 3 fill indices 9,
			// 6 and 3, which never collide since the step is at least 1 when count is at most
			// length.
			for (int i = 0; i < count; i++) slots[length - 1 - length * i / count] = kind;
			// The shuffle makes length random pairwise swaps, which can also swap a slot with
			// itself.
			if (packed > 65536)
				for (int i = 0; i < length; i++)
				{
					int first = canvas.random(length);
					int second = canvas.random(length);
					int swap = slots[first];
					slots[first] = slots[second];
					slots[second] = swap;
				}
		}
	}

	/**
	 * Builds the mode 1 spawn sequence from per-kind counts packed as in fillKind, with target
	 * catches needed to win. Each kind gets its own row spread over total columns, then the rows
	 * are read column by column, so kinds mix along the sequence instead of coming in blocks.
	 */
	public static final void makeLevel(int eggs, int flameEggs, int glowEggs, int bombs, int lifeEggs, int starEggs, int target)
	{
		gameMode = 1;
		randomMode = false;
		randomPreset = -1;
		sequenceIndex = 0;
		targetCount = target;
		caughtCount = 0;
		bonusTimer = 0;
		delayBonus = 0;
		// The low 16 bits of each argument are the counts, so their sum is exactly the number of
		// filled slots and fills sequence completely.
		int total = (eggs & 0xffff) + (flameEggs & 0xffff) + (glowEggs & 0xffff) + (bombs & 0xffff) + (lifeEggs & 0xffff) + (starEggs & 0xffff);
		sequence = new int[total];
		int[][] slots = new int[6][total];
		fillKind(slots[0], eggs, 0);
		fillKind(slots[1], flameEggs, 1);
		fillKind(slots[2], glowEggs, 2);
		fillKind(slots[3], bombs, 3);
		// Star eggs go in row 4 and life eggs in row 5, so in a shared column a star comes before
		// a life.
		fillKind(slots[4], starEggs, 5);
		fillKind(slots[5], lifeEggs, 4);
		System.err.println("---");

		// E.g. eggs 2 and bombs 1 give total 3, row 0 [-1,0,0] and row 3 [-1,-1,3], read out as
		// sequence 0, 0, 3.
		int k = 0;
		for (int j = 0; j < total; j++)
			for (int n = 0; n < 6; n++)
				if (slots[n][j] > -1)
					sequence[k++] = slots[n][j];
		System.gc();
	}

	/**
	 * Draws four digits right to left, leading zeros included, starting one digit width left of x
	 * + 4 * digitW; value 57 shows 0057 and values of 10000 or more show only their last four
	 * digits. The row is fixed at y 8.
	 */
	private static void drawNumber(int x, int y, int digits, int value)
	{
		int n = value;
		int x0 = x + 4 * digitW;
		for (int i = 0; i < 4; i++)
		{
			x0 -= digitW;
			int d = n % 10;
			n /= 10;
			// Each digit is a cell of the digit strip: the clip shows one cell and the image is
			// shifted left by d cells.
			g.setClip(x0, 8, digitW, digitH);
			g.drawImage(digitsImg, x0 - d * digitW, 8, 0);
		}
	}

	/**
	 * Paints the whole frame in layers: background or flash, baskets, path items, items already
	 * past the catch window, the player, younger falling items, the active player sprite, avatars,
	 * critters, sparks, popups, HUD, life flights, blast and message. Scene layers are offset by
	 * shakeX and shakeY; sparks, the HUD and the message are not.
	 */
	private static void drawScene(boolean overlay)
	{
		// Flame and glow effects, the lives row and the speed icon only appear in modes 0 and 1.
		boolean showEffects = gameMode == 0 || gameMode == 1;
		g.setClip(0, 0, 176, 220);
		if (flash)
		{
			g.setColor(0xfefefe);
			g.fillRect(0, 0, 176, 220);
			flash = false;
		}
		else
		{
			g.setColor(0);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(background, shakeX, shakeY, 0);
		}
		for (int i = 0; i < laneCount; i++)
		{
			int y = GameTables.laneY[i] + GameTables.basketOffsetY[skinIndex];

			// Left basket uses the sheet's first cell; the right basket draws the image at 176 - 2
			// * basketW so its second cell lands in the clip at the right edge.
			g.setClip(shakeX - slideOffset, shakeY + y, basketW, basketH);
			g.drawImage(basket, shakeX - slideOffset, shakeY + y, 0);

			g.setClip(176 - basketW + shakeX + slideOffset, y + shakeY, basketW, basketH);
			g.drawImage(basket, 176 - (basketW << 1) + shakeX + slideOffset, y + shakeY, 0);
		}
		for (int k = 0; k < 50; k++)
		{
			// Kinds 0..2 share one egg sheet with one row per kind; right-hand chutes mirror x
			// across the 176-pixel width and reverse the frame so the egg spins the other way.
			if (eggKind[k] >= 0 && eggKind[k] <= 2)
			{
				int x = pathX[eggPos[k]] + GameTables.eggOffsetX[skinIndex];
				int y = GameTables.laneY[eggChute[k] / 2] + pathY[eggPos[k]] + GameTables.eggOffsetY[skinIndex];
				int frame = pathFrame[eggPos[k]];
				if (eggChute[k] % 2 == 1)
				{
					x = 176 - x - eggW;
					frame = 7 - frame;
				}
				if (showEffects)
				{
					if (eggKind[k] == 1)
					{
						// The flame sits 3 pixels behind the egg on the side it came from, and its
						// sheet row is picked by side.
						int flameX = (eggChute[k] % 2 == 0) ? (x - 3) : (x + eggW + 3 - flameW + 1);
						g.setClip(flameX + shakeX, y - 5 + shakeY, flameW, flameH);
						g.drawImage(flameImg, flameX - frame % 2 * flameW + shakeX, y - eggChute[k] % 2 * flameH - 5 + shakeY, 0);
					}
					else if (eggKind[k] == 2)
					{
						g.setClip(x - 3 + shakeX, y - 3 + shakeY, glowW, glowH);
						g.drawImage(glowImg, x - frame % 2 * glowW - 3 + shakeX, y - 3 + shakeY, 0);
					}
				}
				g.setClip(x + shakeX, y + shakeY, eggW, eggH);
				g.drawImage(eggImg, x - frame * eggW + shakeX, y - eggKind[k] * eggH + shakeY, 0);
			}
			else if (eggKind[k] == 3)
			{
				// Bombs use the fixed offsets -7 and -12 to centre on the path point, and their
				// sheet row is the chute side.
				int x = pathX[eggPos[k]] - 7;
				int y = GameTables.laneY[eggChute[k] / 2] + pathY[eggPos[k]] - 12;
				int frame = pathFrame[eggPos[k]];
				int row;
				if ((row = eggChute[k] % 2) == 1)
				{
					x = 176 - x - bombW;
					frame = 7 - frame;
				}
				g.setClip(x + shakeX, y + shakeY, bombW, bombH);
				g.drawImage(bombImg, x - frame * bombW + shakeX, y - row * bombH + shakeY, 0);
			}
			else if (eggKind[k] == 4)
			{
				int x = pathX[eggPos[k]] - 5;
				int y = GameTables.laneY[eggChute[k] / 2] + pathY[eggPos[k]] - 11;
				int frame = pathFrame[eggPos[k]];
				if (eggChute[k] % 2 == 1)
				{
					x = 176 - x - lifeW;
					frame = 7 - frame;
				}
				g.setClip(x + shakeX, y + shakeY, lifeW, lifeH);
				g.drawImage(lifeImg, x - frame * lifeW + shakeX, y + shakeY, 0);
			}
			else if (eggKind[k] == 5)
			{
				int x = pathX[eggPos[k]] - 8;
				int y = GameTables.laneY[eggChute[k] / 2] + pathY[eggPos[k]] - 16;
				// Stars cycle three frames every four path steps instead of using pathFrame.
				int frame = eggPos[k] / 4 % 3;
				if (eggChute[k] % 2 == 1)
				{
					x = 176 - x - starW;
					frame = 2 - frame;
				}
				g.setClip(x + shakeX, y + shakeY, starW, starH);
				g.drawImage(starImg, x - frame * starW + shakeX, y + shakeY, 0);
			}
		}

		// items that fell past the catcher line are drawn behind the player
		for (int i = 0; i < 20; i++)
		{
			// Items with fallAge 8 or more are past the catch window and drawn here behind the
			// player.
			if (fallAge[i] < 8) continue;

			if (fallKind[i] >= 0 && fallKind[i] <= 2)
			{
				int x = fallX[i] + GameTables.eggOffsetX[skinIndex], y = fallY[i] + GameTables.eggOffsetY[skinIndex];
				if (showEffects)
				{
					if (fallKind[i] == 1)
					{
						int flameX = ((fallChute[i] % 2) == 0) ? (x - 3) : (x + eggW + 3 - flameW + 1);
						g.setClip(flameX + shakeX, y - 5 + shakeY, flameW, flameH);
						g.drawImage(flameImg, flameX - fallFrame[i] % 2 * flameW + shakeX, y - fallChute[i] % 2 * flameH - 5 + shakeY, 0);
					}
					else if (fallKind[i] == 2)
					{
						g.setClip(x - 3 + shakeX, y - 3 + shakeY, glowW, glowH);
						g.drawImage(glowImg, x - fallFrame[i] % 2 * glowW - 3 + shakeX, y - 3 + shakeY, 0);
					}
				}
				g.setClip(x + shakeX, y + shakeY, eggW, eggH);
				g.drawImage(eggImg, x - fallFrame[i] * eggW + shakeX, y - fallKind[i] * eggH + shakeY, 0);
			}
			else if (fallKind[i] == 3)
			{
				int x = fallX[i] - 7;
				int y = fallY[i] - 12;
				int row = fallChute[i] % 2;
				g.setClip(x + shakeX, y + shakeY, bombW, bombH);
				g.drawImage(bombImg, x - fallFrame[i] * bombW + shakeX, y - row * bombH + shakeY, 0);
			}
			else if (fallKind[i] == 4)
			{
				int x = fallX[i] - 5;
				int y = fallY[i] - 11;
				g.setClip(x + shakeX, y + shakeY, lifeW, lifeH);
				g.drawImage(lifeImg, x - fallFrame[i] * lifeW + shakeX, y + shakeY, 0);
			}
			else if (fallKind[i] == 5)
			{
				int x = fallX[i] - 8;
				int y = fallY[i] - 16;
				g.setClip(x + shakeX, y + shakeY, starW, starH);
				g.drawImage(starImg, x - fallFrame[i] * starW + shakeX, y + shakeY, 0);
			}
		}

		// Playing and level-end states draw the player at its side and row; state 102 draws the
		// loss animation at the left position; any other state draws no player. Only the 102
		// branch checks the overlay for null because the loss branch in runGame may clear it.
		if (!(state == 100 || state == 104 || state == 105 || state == 107 || state == 108))
		{
			if (state == 102)
			{
				playerSprite.draw(g, 0, 0, catcherFrame, GameTables.playerX[0] + shakeX, 87 + shakeY);
				if (playerOverlaySprite != null)
					playerOverlaySprite.draw(g, 0, 0, catcherFrame, GameTables.playerX[0] + shakeX, 87 + shakeY);
			}
		}
		else
		{
			playerSprite.draw(g, 0, playerSide, playerRow, GameTables.playerX[playerSide] + shakeX, 87 + shakeY);
			playerOverlaySprite.draw(g, 0, playerSide, playerRow, GameTables.playerX[playerSide] + shakeX, 87 + shakeY);
		}

		// Items still younger than 8 ticks are drawn over the player, so they appear to enter the
		// basket.
		for (int i = 0; i < 20; i++)
		{
			if (fallAge[i] >= 8) continue;
			if (fallKind[i] >= 0 && fallKind[i] <= 2)
			{
				int x = fallX[i] + GameTables.eggOffsetX[skinIndex];
				int y = fallY[i] + GameTables.eggOffsetY[skinIndex];
				if (showEffects)
				{
					if (fallKind[i] == 1)
					{
						int flameX = ((fallChute[i] % 2) == 0) ? (x - 3) : (x + eggW + 3 - flameW + 1);
						g.setClip(flameX + shakeX, y - 5 + shakeY, flameW, flameH);
						g.drawImage(flameImg, flameX - fallFrame[i] % 2 * flameW + shakeX, y - fallChute[i] % 2 * flameH - 5 + shakeY, 0);
					}
					else if (fallKind[i] == 2)
					{
						g.setClip(x - 3 + shakeX, y - 3 + shakeY, glowW, glowH);
						g.drawImage(glowImg, x - fallFrame[i] % 2 * glowW - 3 + shakeX, y - 3 + shakeY, 0);
					}
				}
				g.setClip(x + shakeX, y + shakeY, eggW, eggH);
				g.drawImage(eggImg, x - fallFrame[i] * eggW + shakeX, y - fallKind[i] * eggH + shakeY, 0);
			}
			else if (fallKind[i] == 3)
			{
				int x = fallX[i] - 7;
				int y = fallY[i] - 12;
				g.setClip(x + shakeX, y + shakeY, bombW, bombH);
				g.drawImage(bombImg, x - fallFrame[i] * bombW + shakeX, y - fallChute[i] % 2 * bombH + shakeY, 0);
			}
			else if (fallKind[i] == 4)
			{
				int x = fallX[i] - 5;
				int y = fallY[i] - 11;
				g.setClip(x + shakeX, y + shakeY, lifeW, lifeH);
				g.drawImage(lifeImg, x - fallFrame[i] * lifeW + shakeX, y + shakeY, 0);
			}
			else if (fallKind[i] == 5)
			{
				int x = fallX[i] - 8;
				int y = fallY[i] - 16;
				g.setClip(x + shakeX, y + shakeY, starW, starH);
				g.drawImage(starImg, x - fallFrame[i] * starW + shakeX, y + shakeY, 0);
			}
		}

		if (state == 100)
		{
			// During play the active sprite is layered over the young falling items.
			playerActiveSprite.draw(g, 0, playerSide, playerRow, GameTables.playerX[playerSide] + shakeX, 87 + shakeY);
		}

		for (int lane = 0; lane < laneCount; lane++)
		{
			int y = GameTables.laneY[lane] + GameTables.basketOffsetY[skinIndex];

			if (chuteState[lane << 1] > -1)
			{
				// While avatarAnimTick runs every avatar plays the shared sequence; otherwise each
				// shows its chute's timer (0..2) as frame, animating launches.
				int f = avatarAnimTick < GameTables.avatarFrameCount ? GameTables.avatarFrames[avatarAnimTick] : chuteTimer[lane << 1];
				g.setClip(GameTables.avatarOffsetX[skinIndex] + shakeX - slideOffset, y + GameTables.avatarOffsetY[skinIndex] + shakeY, avatarW, avatarH);
				g.drawImage(avatar, GameTables.avatarOffsetX[skinIndex] - avatarW * f + shakeX - slideOffset, y + GameTables.avatarOffsetY[skinIndex] - avatarH + shakeY, 0);
			}

			if (chuteState[(lane << 1) + 1] > -1)
			{
				int f = avatarAnimTick < GameTables.avatarFrameCount ? GameTables.avatarFrames[avatarAnimTick] : chuteTimer[(lane << 1) + 1];
				// The right avatar's image lands cell f in the clip and uses the sheet's top row,
				// while the left one draws avatarH higher and so shows the bottom row.
				g.setClip(176 - GameTables.avatarOffsetX[skinIndex] - avatarW + shakeX + slideOffset, y + GameTables.avatarOffsetY[skinIndex] + shakeY, avatarW, avatarH);
				g.drawImage(avatar, 176 - GameTables.avatarOffsetX[skinIndex] - avatarW * (f + 1) + shakeX + slideOffset, y + GameTables.avatarOffsetY[skinIndex] + shakeY, 0);
			}
		}

		// These skins have one sprite row, so direction does not change the row.
		boolean singleRow = (skinIndex == 1 || skinIndex == 2 || skinIndex == 3);
		for (int m = 0; m < 25; m++)
		{
			if (critterState[m] == 7)
			{
				g.setClip(critterX[m] + shakeX, critterY[m] + shakeY, heartSplashW, heartSplashH);
				g.drawImage(heartSplashImg, critterX[m] - critterFrame[m] * heartSplashW + shakeX, critterY[m] + shakeY, 0);
			}
			else if (critterState[m] == 9)
			{
				g.setClip(critterX[m] + shakeX, critterY[m] + shakeY, starW, starH);
				g.drawImage(starImg, critterX[m] - critterFrame[m] * starW + shakeX, critterY[m] + shakeY, 0);
			}
			else if (critterState[m] == 8)
			{
				g.setClip(critterX[m] + shakeX, critterY[m] + shakeY, bombBlastW, bombBlastH);
				g.drawImage(bombBlastImg, critterX[m] - critterFrame[m] * bombBlastW + shakeX, critterY[m] + shakeY, 0);
			}
			else if (critterState[m] == 6)
			{
				g.setClip(critterX[m] + shakeX, critterY[m] + shakeY, splashW, splashH);
				g.drawImage(splashImg, critterX[m] - critterFrame[m] * splashW + shakeX, critterY[m] + shakeY, 0);
			}
			else if (critterState[m] != -1)
			{
				critterSprite.draw(g, 0, (singleRow ? 0 : critterDir[m]), critterFrame[m], critterX[m] + shakeX, critterY[m] + shakeY);
				// Skin 1 creatures in their upward jump (state 11) get a shadow at y 206 for the
				// first GameTables.shadowLength ticks.
				if (skinIndex == 1 && critterState[m] == 11 && critterTicks[m] < GameTables.shadowLength)
					critterSprite.draw(g, 0, 0, GameTables.shadowFrames[critterTicks[m]], critterX[m] + shakeX, 206 + shakeY);
			}
		}

		for (int m = 0; m < 20; m++)
		{
			if (sparkFrame[m] > -1)
			{
				g.setClip(sparkX[m], sparkY[m], sparkW, sparkH);
				g.drawImage(sparkImg, sparkX[m] - sparkW * sparkFrame[m], sparkY[m], 0);
			}
		}
		for (int i = 0; i < 3; i++)
		{
			if (popupTimer[i] > -1)
			{
				// Popup frame stays 0 while the timer is above 2, then shows 0, 1 and 2 as it
				// counts 2, 1, 0; popupKind picks the row.
				int v = popupTimer[i] > 2 ? 0 : 2 - popupTimer[i];
				g.setClip(popupX[i] + shakeX, popupY[i] + shakeY, arrowW, arrowH);
				g.drawImage(arrowImg, popupX[i] - v * arrowW + shakeX, popupY[i] - popupKind[i] * arrowH + shakeY, 0);
			}
		}

		if (showEffects)
		{
			int t = 8;
			for (int j = 0; j < lives; j++)
			{
				g.setClip(t, 8, lifeW, lifeH);
				g.drawImage(lifeImg, t, 8, 0);
				t += lifeW;
			}
			// The icon just lost is drawn in the slot after the remaining lives, offset down by
			// lifeDrop until it leaves its clip.
			if (lifeDrop < lifeH)
			{
				g.setClip(t, 8, lifeW, lifeH);
				g.drawImage(lifeImg, t, 8 + lifeDrop, 0);
			}
			// The speed icon shows its top half for a positive bonus and its lower half for a
			// negative one, blinking on odd ticks during the last 30.
			if (delayBonus > 0)
			{
				if (bonusTimer > 30 || bonusTimer % 2 == 0)
				{
					g.setClip(86, 20, speedW, speedH);
					g.drawImage(speedImg, 86, 20 - speedH, 0);
				}
			}
			else if (delayBonus < 0 && (bonusTimer > 30 || bonusTimer % 2 == 0))
			{
				g.setClip(86, 20, speedW, speedH);
				g.drawImage(speedImg, 86, 20, 0);
			}
		}

		drawNumber(148, 8, 4, score);

		if (gameMode == 1)
		{
			// Medal slot i clips to cell i of the medal strip, since the image origin stays at 74
			// while the clip moves.
			for (int i = 0; i < 3; i++)
			{
				if ((bonusFlags & GameTables.bonusBits[i]) != 0)
				{
					g.setClip(74 + i * medalW, 8, medalW, medalH);
					g.drawImage(medalImg, 74, 8, 0);
				}
			}
		}

		if (gameMode == 2 || gameMode == 4 || gameMode == 8)
		{
			// Cell 10 of the digit strip, after the ten digit cells, is drawn at 8 + 3 * digitW
			// before the centred eggsLeft counter.
			int signX = 8 + digitW * 3;
			g.setClip(signX, 8, digitW, digitH);
			g.drawImage(digitsImg, signX - 10 * digitW, 8, 0);
			drawNumber((176 - (digitW << 2)) / 2, 8, 4, eggsLeft);
			// The target kind is shown as its egg row below the counter when one is set.
			if (targetKind > -1)
			{
				int homX = (176 - eggW) / 2;
				g.setClip(homX, 20, eggW, eggH);
				g.drawImage(eggImg, homX, 20 - targetKind * eggH, 0);
			}
		}

		for (int flight = 0; flight < 3; flight++)
		{
			if (lifeStep[flight] > -5)
			{
				// The icon is drawn only while the step is inside the path; the first five ticks
				// after a catch (lifeStep above the last index) draw nothing, and steps -1..-4
				// draw only the trail's tail.
				if (lifeStep[flight] > -1 && lifeStep[flight] < GameTables.lifePathLength)
				{
					g.setClip(lifePaths[flight][lifeStep[flight] << 1], lifePaths[flight][(lifeStep[flight] << 1) + 1], lifeW, lifeH);
					g.drawImage(lifeImg, lifePaths[flight][lifeStep[flight] << 1], lifePaths[flight][(lifeStep[flight] << 1) + 1], 0);
				}
				// The trail covers the five steps behind the icon, using strip column s for step
				// offset s.
				for (int s = 0; s < 5; s++)
				{
					int step = lifeStep[flight] + s;
					if (step > -1 && step < GameTables.lifePathLength)
					{
						int tx = lifePaths[flight][step << 1] + trailOffX;
						int ty = lifePaths[flight][(step << 1) + 1] + trailOffY;
						g.setClip(tx, ty, trailW, trailH);
						g.drawImage(trailImg, tx - s * trailW, ty, 0);
					}
				}
			}
		}

		if (blastTimer > -1)
		{
			// The blast sprite shows frame 0 while the timer is above 2, then 0, 1, 2 as it counts
			// 2, 1, 0.
			int i = blastTimer > 2 ? 0 : 2 - blastTimer;
			blastSprite.draw(g, 0, 0, i, blastX + shakeX, blastY + shakeY);
		}

		// End-state text blinks: visible for messageBlink 0..4 of its 0..10 cycle.
		if ((state == 102 || state == 104 || state == 105 || state == 107 || state == 108) && messageLines != null && messageBlink < 5)
		{
			int ty = 46;
			for (int i = 0; i < messageLines.length; i++)
			{
				int tx = (176 - GameScreen.font.width(messageLines[i])) / 2;
				GameScreen.font.draw(g, tx, ty, messageLines[i]);
				ty += GameScreen.font.lineHeight();
			}
		}
	}

	/**
	 * Takes one life if any remain and starts the slide of the lost icon. Game over (state 102)
	 * only follows when lives plus lives still flying to the counter is below 1, so a caught life
	 * in flight keeps the round going.
	 */
	private static void loseLife()
	{
		if (lives > 0)
		{
			lives--;
			lifeDrop = 0;
			if (livesTotal() < 1)
				state = 102;
		}
	}

	// lives plus those still flying to the counter
	private static int livesTotal()
	{
		// E.g. lives 0 with one flight at step 3 gives 1; a flight past step 0 has already added
		// its life and no longer counts.
		int total = lives;
		for (int i = 0; i < 3; i++)
			if (lifeStep[i] > -1)
				total++;
		return total;
	}

	/**
	 * Runs the launch cycle of each chute: state 1 counts its timer up to 2, then moves the queued
	 * kind into the first free egg slot and switches to state 2, which counts back down to 0 and
	 * idles. A launch thus takes two ticks and the cooldown two more, and the timer doubles as the
	 * avatar frame.
	 */
	private static void updateChutes()
	{
		for (int i = 0; i < 6; i++)
		{
			if (chuteState[i] == 1)
			{
				chuteTimer[i]++;

				if (chuteTimer[i] >= 2)
				{
					for (int k = 0; k < 50; k++)
					{
						// With all 50 egg slots in use the kind is not placed, but the chute still
						// goes into cooldown.
						if (eggKind[k] != -1) continue;
						eggKind[k] = chuteKind[i];
						eggPos[k] = 0;
						eggChute[k] = i;
						// Only launches during play count toward eggsInPlay, matching the
						// decrements that happen while items resolve.
						if (state == 100) eggsInPlay++;
						GameScreen.tickThread.playSound(1, 1, Eggz.sound);
						break;
					}
					chuteTimer[i] = 2;
					chuteState[i] = 2;
				}
			}
			else if (chuteState[i] == 2)
			{
				chuteTimer[i]--;
				if (chuteTimer[i] <= 0)
				{
					chuteTimer[i] = 0;
					chuteState[i] = 0;
				}
			}
		}
	}

	/**
	 * Moves every path item eggSpeed steps; once it passes step 59 it is copied into the first
	 * free falling slot at the path end and its egg slot is freed, even if no falling slot was
	 * free.
	 */
	private static void updateEggs()
	{
		for (int i = 0; i < 50; i++)
		{
			if (eggKind[i] > -1)
			{
				eggPos[i] += eggSpeed;
				if (eggPos[i] >= 60)
				{
					for (int k = 0; k < 20; k++)
					{
						if (fallKind[k] != -1) continue;
						fallKind[k] = eggKind[i];
						boolean leftFlag = (eggChute[i] % 2) == 0;

						// Stars continue the three-frame cycle one frame further in their spin
						// direction.
						if (eggKind[i] == 5)
						{
							fallFrame[k] = eggPos[i] / 4 % 3;
							if (leftFlag) fallFrame[k] = (fallFrame[k] + 1) % 3;
							else
							{
								fallFrame[k]--;
								if (fallFrame[k] < 0) fallFrame[k] += 3;
							}
						}
						else
						{
							// Other kinds take the frame of the previous step (always below 60)
							// and turn one more; e.g. eggSpeed 2 moving 58 to 60 starts from
							// pathFrame[58].
							fallFrame[k] = pathFrame[eggPos[i] - eggSpeed];
							if (leftFlag) fallFrame[k] = (fallFrame[k] + 1) % 8;
							else
							{
								fallFrame[k]--;
								if (fallFrame[k] < 0) fallFrame[k] += 8;
							}
						}
						// The start x is the last path point, mirrored across the screen width for
						// right-hand chutes.
						fallX[k] = leftFlag ? pathX[59] : (176 - pathX[59]);
						fallY[k] = GameTables.laneY[eggChute[i] / 2] + pathY[59];
						// Each falling item gets a sideways push of 10 plus canvas.random(20)
						// tenths, decaying in updateFalling.
						fallPush[k] = 10 + canvas.random(20);
						fallSpeed[k] = 0;
						fallFrameTimer[k] = 4;
						fallChute[k] = eggChute[i];
						fallAge[k] = 0;
						break;
					}
					eggKind[i] = -1;
				}
			}
		}
	}

	/**
	 * Moves each live popup by the rise table entry for its timer, wrapping the index by the table
	 * length, and counts it down to -1, which frees it.
	 */
	private static void updatePopups()
	{
		for (int i = 0; i < 3; i++)
		{
			if (popupTimer[i] > -1)
			{
				popupY[i] += GameTables.popupRise[popupTimer[i] % GameTables.popupRiseLength];
				popupTimer[i]--;
			}
		}
	}

	/**
	 * Advances each falling item: a catch resolves it during play when it is in the player's chute
	 * on ticks 6..8 of its fall; otherwise it spins, drifts, accelerates and on reaching y 215
	 * lands. Catches change score, lives, bonuses and the mode counters; landings cost lives for
	 * eggs in modes 0 and 1 and leave an entry in the critter pool.
	 */
	private static void updateFalling()
	{
		for (int k = 0; k < 20; k++)
		{
			if (fallKind[k] > -1)
			{
				boolean leftFlag = (fallChute[k] % 2) == 0;
				fallAge[k]++;
				// Catching needs state 100, so items still falling after the round ends only land.
				if (state == 100 && fallChute[k] == selectedLane && fallAge[k] >= 6 && fallAge[k] <= 8)
				{
					// caught by the player
					eggsInPlay--;
					// Every 26th classic catch (counter above 25) lowers spawnDelay by 2 while it
					// is above 15, e.g. 21 to 19 to 17 to 15; at 15 or less it switches to random
					// mode instead.
					if (gameMode == 0 && !randomMode && ++caughtSinceSpeedup > 25)
					{
						caughtSinceSpeedup = 0;
						if (spawnDelay > 15)
						{
							spawnDelay -= 2;
							avatarAnimTick = 0;
						}
						else
						{
							randomMode = true;
							randomTimer = 0;
						}
					}

					killedByBomb = false;
					if (fallKind[k] >= 0 && fallKind[k] <= 2)
					{
						if (gameMode == 0) caughtSinceLife++;
						if (gameMode == 1 && (fallKind[k] == 0 || fallKind[k] == 1 || fallKind[k] == 2))
							caughtCount++;

						if (gameMode == 0 || gameMode == 1)
						{
							if (fallKind[k] == 1)
							{
								// Flame catches speed spawning by 5 in mode 0 or 3 in mode 1,
								// capped so the effective delay stays near 5; e.g. spawnDelay 7 in
								// mode 0 gives delayBonus 2 and an effective delay of 5.
								int bonus = gameMode == 0 ? 5 : 3;
								if (spawnDelay - bonus >= 5)
									delayBonus = bonus;
								else
									delayBonus = spawnDelay - bonus;
								bonusTimer = 150;
							}
							if (fallKind[k] == 2)
							{
								// Glow catches add 10 ticks to the effective delay for 150 ticks.
								delayBonus = -10;
								bonusTimer = 150;
							}
						}

						// Score is added inside the first free popup slot, so a catch while all
						// three popups are showing adds no points.
						for (int a = 0; a < 3; a++)
						{
							if (popupTimer[a] >= 0) continue;
							popupX[a] = fallX[k] - arrowW / 2;
							popupY[a] = fallY[k] - arrowH / 2;
							popupTimer[a] = GameTables.popupDuration;

							if (gameMode == 0)
							{
								popupKind[a] = 0;
								score++;
							}
							else if (gameMode == 1)
							{
								if (fallKind[k] == 0)
								{
									popupKind[a] = 0;
									score++;
								}
								else if (fallKind[k] != 1 && fallKind[k] != 2)
								{
									if (fallKind[k] == 5)
									{
										popupKind[a] = 2;
										score += 3;
									}
								}
								else
								{
									popupKind[a] = 1;
									score += 2;
								}
							}
							else if (gameMode == 2 || gameMode == 4 || gameMode == 8)
							{
								// Once catchCount reaches targetCatch every further catch scores 2
								// and counts as a bonus catch.
								if (catchCount >= targetCatch)
								{
									popupKind[a] = 1;
									score += 2;
									bonusCatches++;
								}
								else
								{
									popupKind[a] = 0;
									score++;
									plainCatches++;
								}
							}
							break;
						}

						// The target count is updated after scoring, so the catch that reaches the
						// target still scores 1.
						if (gameMode == 2)
						{
							if (fallKind[k] == 0 || fallKind[k] == 1 || fallKind[k] == 2) catchCount++;
						}
						else if (gameMode == 4 || gameMode == 8)
						{
							// In modes 4 and 8 a wrong kind costs 2 points, floored at 0.
							if (fallKind[k] == targetKind) catchCount++;
							else
							{
								// The popup point is already added, so a wrong kind nets -1; e.g.
								// score 5 becomes 6, then 4.
								if (score > 0) score -= 2;
								if (score < 0) score = 0;
								wrongCatches++;
							}
						}

						// Outside modes 0 and 1 every caught egg plays the same sound; there the
						// flame and glow kinds have their own.
						if ((gameMode != 0 && gameMode != 1) || fallKind[k] == 0)
							GameScreen.tickThread.playSound(7, 1, Eggz.sound);
						else if (fallKind[k] == 1)
							GameScreen.tickThread.playSound(5, 1, Eggz.sound);
						else if (fallKind[k] == 2)
							GameScreen.tickThread.playSound(6, 1, Eggz.sound);
					}
					else if (fallKind[k] == 3)
					{
						// A caught bomb flashes, starts the blast and a shake of 10, and vibrates
						// the display; lives are only lost in modes 0 and 1.
						flash = true;
						killedByBomb = true;
						blastTimer = 6;
						blastX = fallX[k] - blastSprite.getWidth(0) / 2;
						blastY = fallY[k] - blastSprite.getHeight(0) / 2;
						shake = 10;
						Eggz.display.vibrate(100);
						if (gameMode == 0 || gameMode == 1)
						{
							loseLife();
						}
						GameScreen.tickThread.playSound(8, 1, Eggz.sound);
					}
					else if (fallKind[k] == 4)
					{
						// A caught life flies to the lives row if a flight slot is free; with none
						// free it is added at once, up to 5.
						int targetX = fallX[k];
						int targetY = fallY[k];
						int q = -1;
						for (int a = 0; a < 3; a++)
							if (lifeStep[a] <= -5)
							{
								q = a;
								break;
							}

						if (q > -1)
						{
							// the caught life flies along a wobbling path to the lives counter
							int x0 = 8 + livesTotal() * lifeW;
							// The wobble table is entered at offset 0 or 7 so flights differ.
							int wobble = canvas.random(2) * 7;

							// Starting five steps past the path end keeps the icon hidden for five
							// ticks; the step then counts down toward the counter.
							lifeStep[q] = GameTables.lifePathLength + 5;
							for (int m = 0; m < GameTables.lifePathLength; m++)
							{
								// Step m interpolates from the counter slot (m 0) toward the catch
								// point, so counting lifeStep down moves the icon from the catch
								// toward the counter.
								lifePaths[q][m << 1] = x0 + GameTables.lifeWobble[wobble] + (targetX - x0) * m / GameTables.lifePathLength;
								lifePaths[q][(m << 1) + 1] = 8 + (targetY - 8) * m / GameTables.lifePathLength;
								wobble++;
								if (wobble >= GameTables.lifePathLength) wobble -= GameTables.lifePathLength;
							}
						}
						else if (livesTotal() < 5)
						{
							lives++;
						}
						GameScreen.tickThread.playSound(3, 1, Eggz.sound);
					}
					else if (fallKind[k] == 5)
					{
						// A caught star sets GameScreen.levelWon and throws up to nine sparks into
						// free slots.
						GameScreen.levelWon = true;

						int particles = 9;
						for (int i = 0; i < 20; i++)
						{
							if (sparkFrame[i] == -1)
							{
								sparkFrame[i] = canvas.random(4);
								sparkX[i] = fallX[k] - sparkW / 2;
								sparkY[i] = fallY[k] - sparkH / 2;
								// Sparks get a sideways speed in tenths around 0 and a small
								// vertical speed; gravity in runGame bends them down.
								sparkVX[i] = -100 + canvas.random(200);
								sparkVY[i] = -10 + canvas.random(20);

								if (--particles <= 0) break;
							}
						}
						GameScreen.tickThread.playSound(4, 1, Eggz.sound);
					}
					fallKind[k] = -1;
				}
				else
				{
					// Falling items change frame every four ticks, in the direction their side
					// spins.
					fallFrameTimer[k]--;
					if (fallFrameTimer[k] <= 0)
					{
						fallFrameTimer[k] += 4;
						if (leftFlag)
						{
							if (fallKind[k] == 5)
								fallFrame[k] = (fallFrame[k] + 1) % 3;
							else
								fallFrame[k] = (fallFrame[k] + 1) % 8;
						}
						else if (fallKind[k] == 5)
						{
							if (--fallFrame[k] < 0) fallFrame[k] += 3;
						}
						else if (--fallFrame[k] < 0)
						{
							fallFrame[k] += 8;
						}
					}
					// The push decays by 5 before use; e.g. 25 moves 2, 1, 1, then 0 pixels on
					// later ticks.
					if (fallPush[k] > 0)
					{
						fallPush[k] -= 5;
						if (fallPush[k] < 0) fallPush[k] = 0;
						else if (leftFlag) fallX[k] += fallPush[k] / 10;
						else fallX[k] -= fallPush[k] / 10;
					}
					// Speed grows by 1 before it is added, so the drop per tick is 1, 2, 3, and so
					// on.
					fallY[k] += ++fallSpeed[k];
					if (fallY[k] >= 215)
					{
						// reached the floor
						fallY[k] = 215;
						killedByBomb = false;
						// Only eggs cost a life on landing, and only in modes 0 and 1.
						if (fallKind[k] >= 0 && fallKind[k] <= 2 && (gameMode == 0 || gameMode == 1))
							loseLife();

						// The landed item takes the first free critter slot; with all 25 in use it
						// leaves no trace.
						for (int a = 0; a < 25; a++)
						{
							if (critterState[a] != -1) continue;
							// A life leaves a heart splash for GameTables.splashFrames.length
							// ticks.
							if (fallKind[k] == 4)
							{
								critterState[a] = 7;
								critterCounter[a] = 0;
								critterFrame[a] = GameTables.splashFrames[0];
								critterX[a] = fallX[k] - splashW / 2;
								critterY[a] = fallY[k] - splashH;
								critterLife[a] = GameTables.splashFrames.length << 1;
							}
							else if (fallKind[k] == 3)
							{
								// A landed bomb leaves a blast, a smaller shake of 4 and a sound.
								critterState[a] = 8;
								critterCounter[a] = 0;
								critterFrame[a] = GameTables.blastFrames[0];
								critterX[a] = fallX[k] - bombBlastW / 2;
								critterY[a] = fallY[k] - bombBlastH;
								critterLife[a] = GameTables.blastFrames.length << 1;
								shake = 4;
								GameScreen.tickThread.playSound(0, 1, Eggz.sound);
							}
							else if (fallKind[k] == 5)
							{
								// A landed star rolls away from its side: a left chute (even)
								// rolls right.
								critterState[a] = 9;
								critterDir[a] = (fallChute[k] % 2 == 0) ? 1 : 0;
								critterCounter[a] = 0;
								critterFrame[a] = 0;
								critterX[a] = fallX[k] - starW / 2;
								critterY[a] = fallY[k] - starH;
								critterLife[a] = 176;
							}
							else
							{
								// Flame and glow eggs always break; a plain egg breaks only when
								// canvas.random(3) returns 1, otherwise it hatches into a creature
								// for the skin.
								boolean broken = fallKind[k] == 1 || fallKind[k] == 2 || (fallKind[k] == 0 && canvas.random(3) == 1);
								if (broken)
								{
									critterCounter[a] = 0;
									critterX[a] = fallX[k] - splashW / 2;
									critterY[a] = fallY[k] - splashH;
									critterState[a] = 6;
									critterFrame[a] = GameTables.splashFrames[0];
									critterLife[a] = GameTables.splashFrames.length << 1;
								}
								else
								{
									// Hatched creatures start with critterLife 150; skins 2 and 3
									// override it with a random crack time.
									critterCounter[a] = 0;
									critterLife[a] = 150;
									if (skinIndex != 0 && skinIndex != 4)
									{
										if (skinIndex == 1)
										{
											critterState[a] = 10;
											critterFrame[a] = GameTables.riseFrames[0];
											critterX[a] = fallX[k] - critterSprite.getWidth(0) / 2;
											critterY[a] = fallY[k] - critterSprite.getHeight(0);
										}
										else if (skinIndex == 2)
										{
											critterState[a] = 14;
											critterFrame[a] = GameTables.crackFramesA[0];
											critterX[a] = fallX[k] - critterSprite.getWidth(0) / 2;
											critterY[a] = fallY[k] - critterSprite.getHeight(0);
											critterLife[a] = (GameTables.crackLengthA << 1) + canvas.random(GameTables.crackLengthA * 3);
										}
										else if (skinIndex == 3)
										{
											critterState[a] = 18;
											critterFrame[a] = GameTables.crackFramesB[0];
											critterX[a] = fallX[k] - critterSprite.getWidth(0) / 2;
											critterY[a] = fallY[k] - critterSprite.getHeight(0);
											critterLife[a] = (GameTables.crackLengthB << 1) + canvas.random(GameTables.crackLengthB * 3);
										}
									}
									else
									{
										critterState[a] = 0;
										critterFrame[a] = GameTables.hatchFrames[0];
										critterDir[a] = canvas.random(2);
										critterX[a] = fallX[k] - eggW / 2;
										critterY[a] = fallY[k] - critterSprite.getHeight(0);
									}
								}
								// Eggs leave eggsInPlay on landing; bombs, lives and stars leave
								// it only when their critter entry ends.
								eggsInPlay--;
								GameScreen.tickThread.playSound(2, 1, Eggz.sound);
							}
							break;
						}
						fallKind[k] = -1;
					}
				}
			}
		}
	}

	/**
	 * Moves creature i to its next behaviour state, choosing random timings and directions. Skin 1
	 * steps in order: rise (10), jump (11), hop (12), run off (13), then free. Skins 2 and 3
	 * alternate between flying and hovering after the crack, and skins 0 and 4 pick any other
	 * state from 1 to 5.
	 */
	private static void nextCritterState(int i)
	{
		if (skinIndex != 0 && skinIndex != 4)
		{
			if (skinIndex == 1)
			{
				critterCounter[i] = 0;
				critterState[i]++;
				if (critterState[i] == 11)
				{
					// The jump starts with an upward speed of 4 plus canvas.random(8) that
					// updateCritters lowers by 1 each tick.
					critterCounter[i] = 4 + canvas.random(8);
					critterTicks[i] = 0;
				}
				if (critterState[i] == 12)
				{
					critterDir[i] = canvas.random(2);
					critterFrame[i] = 6;
					// The hop lasts a random whole number of hop cycles, including none.
					critterCounter[i] = canvas.random(5) * GameTables.hopLength;
				}
				if (critterState[i] == 13)
				{
					critterFrame[i] = GameTables.runFrames[critterDir[i]][critterCounter[i]];
				}
				if (critterState[i] > 13)
				{
					critterState[i] = -1;
					return;
				}
			}
			else if (skinIndex == 2)
			{
				// After the crack one of 15 or 16 is picked, and the blocks below turn it into the
				// opposite action.
				if (critterState[i] == 14)
				{
					if (canvas.random(2) == 0)
						critterState[i] = 16;
					else
						critterState[i] = 15;
				}
				// Arriving here with 15 starts a flight: state 16, a random sideways speed of
				// either sign and an upward speed of at least 1.
				if (critterState[i] == 15)
				{
					critterCounter[i] = (1 + canvas.random(5)) * GameTables.flyLengthA;
					critterState[i] = 16;
					critterDX[i] = canvas.random(5);
					if (canvas.random(2) == 0)
						critterDX[i] = -critterDX[i];
					critterDY[i] = 1 + canvas.random(5);
					return;
				}
				// Arriving here with 16 starts a hover in state 15 for one to three fly cycles.
				if (critterState[i] == 16)
				{
					critterState[i] = 15;
					critterCounter[i] = (1 + canvas.random(3)) * GameTables.flyLengthA;
					return;
				}
			}
			else if (skinIndex == 3)
			{
				// Same scheme as skin 2 using states 18..20 and the skin 3 fly tables.
				if (critterState[i] == 18)
				{
					if (canvas.random(2) == 0)
						critterState[i] = 20;
					else
						critterState[i] = 19;
				}
				if (critterState[i] == 19)
				{
					critterCounter[i] = (1 + canvas.random(5)) * GameTables.flyLengthB;
					critterState[i] = 20;
					critterDX[i] = canvas.random(5);
					if (canvas.random(2) == 0)
						critterDX[i] = -critterDX[i];
					critterDY[i] = 1 + canvas.random(5);
					return;
				}
				if (critterState[i] == 20)
				{
					critterState[i] = 19;
					critterCounter[i] = (1 + canvas.random(3)) * GameTables.flyLengthB;
				}
			}
		}
		else
		{
			// Retries until the pick differs from the current state, so a creature never repeats a
			// state.
			int next;
			while ((next = 1 + canvas.random(5)) == critterState[i])
			{
			}
			critterState[i] = next;
			critterCounter[i] = 0;
			if (next == 1)
			{
				critterFrame[i] = GameTables.standFrames[0];
			}
			else if (next == 2)
			{
				// Walking lasts 17 + canvas.random(88) ticks.
				critterFrame[i] = GameTables.walkFrames[0];
				critterCounter[i] = 17 + canvas.random(88);
			}
			else if (next == 5)
			{
				critterFrame[i] = GameTables.walkFrames[0];
				critterCounter[i] = 0;
			}
			else
			{
				// State 4 only sets its turn frame; state 3 falls through to set the other turn
				// table.
				if (next != 3)
				{
					if (next == 4)
						critterFrame[i] = GameTables.turnFramesB[0];
					return;
				}
				critterFrame[i] = GameTables.turnFramesA[0];
			}
		}
	}

	/**
	 * Advances every critter slot one tick. A countdown first sends creatures whose life runs out
	 * into their leaving state (fly away for skins 2 and 3, walk off for 0 and 4), then each state
	 * runs its animation and movement, freeing the slot when the animation ends or the sprite
	 * leaves the screen. Splash, blast and star endings also reduce eggsInPlay as updateFalling
	 * expects.
	 */
	private static void updateCritters()
	{
		for (int i = 0; i < 25; i++)
		{
			if (skinIndex != 0 && skinIndex != 4)
			{
				if (skinIndex == 2)
				{
					// The countdown covers every used slot except the leaving state itself, so a
					// creature gets there from any state once critterLife reaches 0.
					if (critterState[i] > -1 && critterState[i] != 17)
					{
						critterLife[i]--;
						if (critterLife[i] <= 0)
						{
							critterState[i] = 17;
							critterDX[i] = canvas.random(5);
							if (canvas.random(2) == 0)
								critterDX[i] = -critterDX[i];
							critterDY[i] = 1 + canvas.random(5);
							critterCounter[i] = 0;
							critterFrame[i] = GameTables.flyFramesA[0];
							continue;
						}
					}
				}
				else if (skinIndex == 3 && critterState[i] > -1 && critterState[i] != 21)
				{
					critterLife[i]--;
					if (critterLife[i] <= 0)
					{
						critterState[i] = 21;
						critterDX[i] = canvas.random(5);
						if (canvas.random(2) == 0)
							critterDX[i] = -critterDX[i];
						critterDY[i] = 1 + canvas.random(5);
						critterCounter[i] = 0;
						critterFrame[i] = GameTables.flyFramesB[0];
						continue;
					}
				}
			}
			else if (critterState[i] > -1 && critterState[i] != 5)
			{
				// Skins 0 and 4 use walk-off state 5; skin 1 has no countdown and leaves only by
				// running off.
				critterLife[i]--;
				if (critterLife[i] <= 0)
				{
					critterState[i] = 5;
					critterCounter[i] = 0;
					critterFrame[i] = GameTables.walkFrames[0];
					continue;
				}
			}

			// States 6 and 7 (splashes) are handled in the final else below.
			if (critterState[i] != 6 && critterState[i] != 7)
			{
				if (critterState[i] == 8)
				{
					// The blast plays GameTables.blastFrames once, then frees the slot and the
					// bomb's count in eggsInPlay.
					if (++critterCounter[i] >= GameTables.blastFrames.length)
					{
						critterState[i] = -1;
						eggsInPlay--;
					}
					else
					{
						critterFrame[i] = GameTables.blastFrames[critterCounter[i]];
					}
				}
				else if (critterState[i] == 9)
				{
					// A star rolls 3 pixels a tick, its three frames reversed when rolling left,
					// until fully off screen.
					critterCounter[i]++;
					critterFrame[i] = critterCounter[i] % 3;
					if (critterDir[i] == 0)
					{
						critterFrame[i] = 2 - critterFrame[i];
						critterX[i] -= 3;
					}
					else
					{
						critterX[i] += 3;
					}
					if (critterX[i] + starW < 0 || critterX[i] > 176)
					{
						critterState[i] = -1;
						eggsInPlay--;
					}
				}
				else if (skinIndex != 0 && skinIndex != 4)
				{
					if (skinIndex == 1)
					{
						if (critterState[i] == 10)
						{
							if (++critterCounter[i] >= GameTables.riseFrames.length)
								nextCritterState(i);
							else
								critterFrame[i] = GameTables.riseFrames[critterCounter[i]];
						}
						else if (critterState[i] == 11)
						{
							critterTicks[i]++;
							// The jump rises by the current speed and slows by 1 a tick; e.g.
							// speed 5 rises 5, 4, 3, 2, 1 pixels.
							critterY[i] -= critterCounter[i];
							if (--critterCounter[i] < 1)
								nextCritterState(i);
							else
								critterFrame[i] = 5;
						}
						else if (critterState[i] == 12)
						{
							// Hop offsets are read cyclically from the hop table while the counter
							// runs down.
							critterY[i] += GameTables.hopOffsets[critterCounter[i] % GameTables.hopLength];
							if (--critterCounter[i] <= 0)
								nextCritterState(i);
						}
						else if (critterState[i] == 13)
						{
							// The run cycle repeats its frame and step tables, moving left for
							// direction 0, until the sprite leaves either edge.
							if (++critterCounter[i] >= GameTables.runLength)
								critterCounter[i] -= GameTables.runLength;
							critterFrame[i] = GameTables.runFrames[critterDir[i]][critterCounter[i]];
							if (critterDir[i] == 0)
								critterX[i] -= GameTables.runStep[critterCounter[i]];
							else
								critterX[i] += GameTables.runStep[critterCounter[i]];
							if (critterX[i] < -critterSprite.getWidth(0) || critterX[i] > 176)
								critterState[i] = -1;
						}
					}
					else if (skinIndex == 2)
					{
						if (critterState[i] == 14)
						{
							if (++critterCounter[i] >= GameTables.crackLengthA)
								nextCritterState(i);
							else
								critterFrame[i] = GameTables.crackFramesA[critterCounter[i]];
						}
						else if (critterState[i] == 16)
						{
							// Flying moves by DX sideways and DY upward; leaving the left, right
							// or top edge frees the slot.
							critterX[i] += critterDX[i];
							critterY[i] -= critterDY[i];
							if (--critterCounter[i] <= 0)
								nextCritterState(i);
							else
								critterFrame[i] = GameTables.flyFramesA[critterCounter[i] % GameTables.flyLengthA];
							if (critterX[i] < -critterSprite.getWidth(0) || critterX[i] > 176 || critterY[i] < -critterSprite.getHeight(0))
								critterState[i] = -1;
						}
						else if (critterState[i] == 15)
						{
							if (--critterCounter[i] <= 0)
								nextCritterState(i);
							else
								critterFrame[i] = GameTables.flyFramesA[critterCounter[i] % GameTables.flyLengthA];
						}
						else if (critterState[i] == 17)
						{
							// The leaving flight never ends on its counter, which just wraps to
							// loop the animation; only leaving the screen frees the slot.
							critterX[i] += critterDX[i];
							critterY[i] -= critterDY[i];
							if (--critterCounter[i] <= 0)
								critterCounter[i] += GameTables.flyLengthA;
							critterFrame[i] = GameTables.flyFramesA[critterCounter[i] % GameTables.flyLengthA];
							if (critterX[i] < -critterSprite.getWidth(0) || critterX[i] > 176 || critterY[i] < -critterSprite.getHeight(0))
								critterState[i] = -1;
						}
					}
					else if (skinIndex == 3)
					{
						if (critterState[i] == 18)
						{
							if (++critterCounter[i] >= GameTables.crackLengthB)
								nextCritterState(i);
							else
								critterFrame[i] = GameTables.crackFramesB[critterCounter[i]];
						}
						else if (critterState[i] == 20)
						{
							critterX[i] += critterDX[i];
							critterY[i] -= critterDY[i];
							if (--critterCounter[i] <= 0)
								nextCritterState(i);
							else
								critterFrame[i] = GameTables.flyFramesB[critterCounter[i] % GameTables.flyLengthB];
							if (critterX[i] < -critterSprite.getWidth(0) || critterX[i] > 176 || critterY[i] < -critterSprite.getHeight(0))
								critterState[i] = -1;
						}
						else if (critterState[i] == 19)
						{
							if (--critterCounter[i] <= 0)
								nextCritterState(i);
							else
								critterFrame[i] = GameTables.flyFramesB[critterCounter[i] % GameTables.flyLengthB];
						}
						else if (critterState[i] == 21)
						{
							critterX[i] += critterDX[i];
							critterY[i] -= critterDY[i];
							if (--critterCounter[i] <= 0)
								critterCounter[i] += GameTables.flyLengthB;
							critterFrame[i] = GameTables.flyFramesB[critterCounter[i] % GameTables.flyLengthB];
							if (critterX[i] < -critterSprite.getWidth(0) || critterX[i] > 176 || critterY[i] < -critterSprite.getHeight(0))
								critterState[i] = -1;
						}
					}
				}
				else if (critterState[i] == 0)
				{
					if (++critterCounter[i] >= GameTables.hatchFrames.length)
						nextCritterState(i);
					else
						critterFrame[i] = GameTables.hatchFrames[critterCounter[i]];
				}
				else if (critterState[i] == 1)
				{
					if (++critterCounter[i] >= GameTables.standFrames.length)
						nextCritterState(i);
					else
						critterFrame[i] = GameTables.standFrames[critterCounter[i]];
				}
				else if (critterState[i] == 2)
				{
					// Walking moves 1 pixel a tick in its direction for the chosen number of
					// ticks.
					if (--critterCounter[i] > 0)
					{
						if (critterDir[i] == 0)
							critterX[i]--;
						else
							critterX[i]++;
						critterFrame[i] = GameTables.walkFrames[critterCounter[i] % GameTables.walkFrames.length];
					}
					else
					{
						nextCritterState(i);
					}
				}
				else if (critterState[i] == 3)
				{
					// After a turn the direction flips; it is flipped after nextCritterState, so
					// the new state already began with the old direction.
					if (++critterCounter[i] >= GameTables.turnFramesA.length)
					{
						nextCritterState(i);
						critterDir[i] = 1 - critterDir[i];
					}
					else
					{
						critterFrame[i] = GameTables.turnFramesA[critterCounter[i]];
					}
				}
				else if (critterState[i] == 4)
				{
					if (++critterCounter[i] >= GameTables.turnFramesB.length)
					{
						nextCritterState(i);
						critterDir[i] = 1 - critterDir[i];
					}
					else
					{
						critterFrame[i] = GameTables.turnFramesB[critterCounter[i]];
					}
				}
				else if (critterState[i] == 5)
				{
					// Walk-off cycles the walk frames backwards and moves 1 pixel a tick until the
					// sprite leaves the screen.
					if (--critterCounter[i] < 0)
						critterCounter[i] += GameTables.walkFrames.length;
					critterFrame[i] = GameTables.walkFrames[critterCounter[i]];
					if (critterDir[i] == 0)
						critterX[i]--;
					else
						critterX[i]++;
					if (critterX[i] < -critterSprite.getWidth(0) || critterX[i] > 176)
						critterState[i] = -1;
				}
			}
			else if (++critterCounter[i] >= GameTables.splashFrames.length)
			{
				// Only the life splash reduces eggsInPlay here; the egg splash was already counted
				// when it landed.
				if (critterState[i] == 7)
					eggsInPlay--;
				critterState[i] = -1;
			}
			else
			{
				critterFrame[i] = GameTables.splashFrames[critterCounter[i]];
			}
		}
	}

	/**
	 * Counts ticks and, during play, launches a new item from a chosen chute once the count passes
	 * the effective delay. The kind comes from the mode 1 sequence or from a weighted roll; when
	 * nothing is left to spawn and the field is clear it ends the level or target round.
	 */
	private static void spawnEgg()
	{
		int delay = spawnDelay - delayBonus;
		// The effective delay never falls below 5; e.g. spawnDelay 20 gives 15 with a flame bonus
		// of 5 and 30 with a glow bonus of -10.
		if (spawnDelay - delayBonus < 5) delay = 5;

		// Outside state 100 the tick count keeps growing but nothing spawns and no ending is
		// checked.
		if (++spawnTick > delay && state == 100)
		{
			spawnTick = 0;
			int chute;
			boolean allowed;
			do
			{
				// Chutes are redrawn until one passes the distance and repeat rules.
				chute = canvas.random(laneCount << 1);
				int distance;
				if (lastChute < 0)
				{
					distance = -1;
				}
				else
				{
					// sides switched plus rows travelled from the last chute
					distance = 0;
					// E.g. last chute 1 (row 0, right) and chute 4 (row 2, left) give 1 for the
					// side plus 2 rows, 3 in all.
					if (lastChute != chute)
					{
						if (lastChute % 2 != chute % 2)
							distance++;
						if (lastChute / 2 < chute / 2)
							distance += chute / 2 - lastChute / 2;
						else if (chute / 2 < lastChute / 2)
							distance += lastChute / 2 - chute / 2;
					}
				}
				allowed = distance <= maxLaneJump;
				if (!allowRepeat && chute == lastChute)
					allowed = false;
			}
			while (!allowed);

			// Mode 1 takes kinds from the sequence; modes 0, 2, 4 and 8 roll them.
			if (gameMode != 0 && gameMode != 2 && gameMode != 4 && gameMode != 8)
			{
				if (gameMode == 1)
				{
					if (sequenceIndex < sequence.length)
					{
						lastChute = chute;
						chuteState[chute] = 1;
						chuteTimer[chute] = 0;
						chuteKind[chute] = sequence[sequenceIndex++];
						return;
					}
					// The level ends only after the sequence is used up, nothing is in play and no
					// blast is running: 105 when short of the target, else 104.
					if (eggsInPlay < 1 && blastTimer < 0)
						state = targetCount > caughtCount ? 105 : 104;
				}
			}
			else
			{
				if (gameMode == 0 || eggsLeft > 0)
				{
					lastChute = chute;
					chuteState[chute] = 1;
					chuteTimer[chute] = 0;
					// Later checks overwrite earlier ones, and flame and glow are skipped while a
					// speed bonus is active, which leaves those rolls as plain eggs.
					int roll = canvas.random(weightTotal);
					chuteKind[chute] = 0;
					if (roll >= type1Min && roll <= type1Max && delayBonus == 0)
						chuteKind[chute] = 1;
					if (roll >= type2Min && roll <= type2Max && delayBonus == 0)
						chuteKind[chute] = 2;
					if (roll >= bombMin && roll <= bombMax)
						chuteKind[chute] = 3;
					// In classic mode every 100 egg catches queue a life instead of the rolled
					// kind, unless lives are already at 5; the counter drops by 100 either way.
					if (gameMode == 0 && caughtSinceLife > 100)
					{
						if (lives < 5)
							chuteKind[chute] = 4;
						caughtSinceLife -= 100;
					}
					// E.g. mode 4 with targetKind 1 counts down only on flame eggs; bombs never
					// count.
					if ((gameMode == 2 || gameMode == 4 || gameMode == 8) && (chuteKind[chute] == targetKind || targetKind == -1))
						eggsLeft--;
				}
				// After the last counted egg, the round ends once nothing is in play and no blast
				// is running: 108 when short of targetCatch, else 107.
				if (eggsLeft < 1 && (gameMode == 2 || gameMode == 4 || gameMode == 8) && eggsInPlay < 1 && blastTimer < 0)
				{
					state = targetCatch > catchCount ? 108 : 107;
					return;
				}
			}
		}
	}

	/**
	 * Moves every active life flight one step toward the counter and adds the life when its step
	 * reaches 0 (if lives are below 5); the flight keeps counting to -5 so its trail can finish.
	 */
	private static void updateLifePaths()
	{
		for (int i = 0; i < 3; i++)
		{
			if (lifeStep[i] > -5 && (--lifeStep[i] == 0 && lives < 5))
				lives++;
		}
	}

	/**
	 * Per-tick timers: screen shake, the bomb blast, the lost-life slide, the speed bonus, the
	 * avatar animation, the random-mode presets and the mode 8 target switch.
	 */
	private static void updateEffects()
	{
		// Each shake tick jumps the offset by the current strength in a random diagonal, then the
		// strength drops by 1.
		if (shake > 0)
		{
			int rnd = canvas.random(4);
			if ((rnd & 1) == 0)
				shakeX -= shake;
			else
				shakeX += shake;
			if ((rnd & 2) == 0)
				shakeY -= shake;
			else
				shakeY += shake;

			shake--;
		}
		// The offset then moves back toward 0 by up to 2 per tick; e.g. shake 10 first jumps to 10
		// and ends the tick at 8.
		for (int i = 0; i < 2; i++)
		{
			if (shakeX > 0)
			{
				shakeX--;
			}
			else if (shakeX < 0)
			{
				shakeX++;
			}
			if (shakeY > 0)
			{
				shakeY--;
			}
			else if (shakeY < 0)
			{
				shakeY++;
			}
		}
		// In the target modes a caught bomb ends the round when its blast timer runs out: 107 when
		// catchCount reached targetCatch, 108 otherwise.
		if (blastTimer > -1 && --blastTimer < 0 && (gameMode == 2 || gameMode == 4 || gameMode == 8))
			state = catchCount >= targetCatch ? 107 : 108;

		// The lost-life icon slides 2 pixels a tick until it leaves its clip.
		if (lifeDrop < lifeH)
			lifeDrop += 2;

		if (bonusTimer > 0 && --bonusTimer < 1)
			delayBonus = 0;

		if (avatarAnimTick < GameTables.avatarFrameCount)
			avatarAnimTick++;

		// Random mode picks a new preset every 450 ticks, never the same as the last, with fresh
		// spawn delay and lane jump, and replays the avatar animation.
		if (randomMode && --randomTimer < 0)
		{
			System.err.println("makeRandomGame");
			randomTimer = 450;
			avatarAnimTick = 0;
			int preset;
			// The loop redraws until the preset differs from randomPreset.
			for (preset = canvas.random(3); preset == randomPreset; preset = canvas.random(3))
			{
			}
			randomPreset = preset;
			spawnDelay = 10 + canvas.random(20);
			maxLaneJump = 1 + canvas.random(3);
			// Preset 0 rolls each weight from 5 plus canvas.random(25), preset 1 makes 90 bomb
			// weight, preset 2 has no bombs.
			if (preset == 0)
				setWeights(5 + canvas.random(25), 5 + canvas.random(25), 5 + canvas.random(25));
			else if (preset == 1)
				setWeights(5, 5, 90);
			else if (preset == 2)
				setWeights(45, 45, 0);
			else if (preset == 3)
				setWeights(0, 0, 0);
		}

		// Mode 8 switches to a different target kind when its timer runs out, then rearms it.
		if (gameMode == 8 && targetTimer > -1 && --targetTimer < 0)
		{
			int oldKind = targetKind;
			do
			{
				targetKind = canvas.random(3);
			}
			while (oldKind == targetKind);
			targetTimer = 75 + canvas.random(75);
		}
	}

	/**
	 * Plays the round: each tick reads keys, moves the player, updates every pool in a fixed
	 * order, spawns and draws, opening the pause menu when asked. When the state reaches an ending
	 * it runs that ending's own loop (loss animation, level-end slide or target results) until it
	 * finishes, and leaves with canvas.running false.
	 */
	public static final void runGame()
	{
		System.err.println("Game execute");
		canvas.clearInput();
		canvas.running = true;
		GameScreen.setSlot(GameTables.playSlots[skinIndex], true);
		GameScreen.setSlot(-1, false);
		canvas.begin();

		// Last key state and key code, used to act on changes only.
		int prevKeys = 0;
		int prevKey = 0;
		slideOffset = 0;
		state = 100;
		boolean paused = false;
		boolean finished;
		do
		{
			canvas.tick();

			int keys = canvas.getKeyStates();
			// Unchanged keys and code count as no input, so holding a direction moves the player
			// once.
			if (prevKeys == keys && prevKey == canvas.lastKey)
			{
				keys = 0;
			}
			else
			{
				// Any bit of 0x6000 in a new key state opens the pause menu after this tick's
				// update.
				if ((keys & 0x6000) != 0) paused = true;
				prevKeys = keys;
				prevKey = canvas.lastKey;
			}

			if (canvas.exitRequested) paused = true;

			// One movement per tick: left or right picks the side, otherwise up or down changes
			// the row within 0..laneCount-1.
			if ((keys & GameCanvas.LEFT_PRESSED) != 0) playerSide = 0;
			else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) playerSide = 1;
			else if ((keys & GameCanvas.UP_PRESSED) != 0)
			{
				if (playerRow > 0) playerRow--;
			}
			else if ((keys & GameCanvas.DOWN_PRESSED) != 0 && playerRow < laneCount - 1)
			{
				playerRow++;
			}
			// With bit 0x8000 set, number keys jump directly to a side and row, and only to rows
			// that exist.
			if ((keys & 0x8000) != 0)
			{
				if (canvas.lastKey == '1')
				{
					playerSide = 0;
					playerRow = 0;
				}
				else if (canvas.lastKey == '3')
				{
					playerSide = 1;
					playerRow = 0;
				}
				else if (canvas.lastKey == '4' && laneCount > 1)
				{
					playerSide = 0;
					playerRow = 1;
				}
				else if (canvas.lastKey == '6' && laneCount > 1)
				{
					playerSide = 1;
					playerRow = 1;
				}
				else if (canvas.lastKey == '7' && laneCount > 2)
				{
					playerSide = 0;
					playerRow = 2;
				}
				else if (canvas.lastKey == '9' && laneCount > 2)
				{
					playerSide = 1;
					playerRow = 2;
				}
			}
			selectedLane = (playerRow << 1) + playerSide;

			// Falling items update before path items and path items before chutes, so an item
			// handed on this tick starts moving in its new stage on the next one.
			updateEffects();
			updatePopups();
			updateCritters();
			updateFalling();
			updateEggs();
			updateChutes();
			updateLifePaths();
			// Sparks cycle their four frames backwards, lose 3 tenths of sideways speed a tick,
			// gain 1 of downward speed, and free their slot when off screen.
			for (int i = 0; i < 20; i++)
			{
				if (sparkFrame[i] > -1)
				{
					if (--sparkFrame[i] < 0) sparkFrame[i] += 4;

					if (sparkVX[i] < 0)
					{
						sparkVX[i] += 3;
						if (sparkVX[i] > 0) sparkVX[i] = 0;
					}
					else if (sparkVX[i] > 0)
					{
						sparkVX[i] -= 3;
						if (sparkVX[i] < 0) sparkVX[i] = 0;
					}
					sparkVY[i]++;
					sparkX[i] += sparkVX[i] / 10;
					sparkY[i] += sparkVY[i];
					if (sparkX[i] < -sparkW || sparkX[i] > 176 || sparkY[i] < -sparkH || sparkY[i] > 220)
						sparkFrame[i] = -1;
				}
			}

			spawnEgg();

			if (paused)
			{
				paused = false;

				// Waits until the exit request is cleared before showing the menu.
				do
				{
					GameScreen.nextFrame();
				}
				while (canvas.exitRequested);

				int selected = 0;

				// Menu labels are loaded now and dropped after it closes; the third and fourth
				// items use prompts chosen by gameMode.
				GameScreen.setSlot(0, true);
				GameScreen.setSlot(1, false);

				TextFile text = TextFile.open("/text.uts");
				int[] title = GameScreen.font.decode(text.getString(70));
				int[][] menu = new int[4][];
				int[][] soundLabels = new int[2][];
				soundLabels[0] = GameScreen.font.decode(text.getString(21));
				soundLabels[1] = GameScreen.font.decode(text.getString(20));

				menu[0] = GameScreen.font.decode(text.getString(10));
				menu[1] = soundLabels[Eggz.sound];
				menu[2] = GameScreen.font.decode(text.getString(50));
				menu[3] = GameScreen.font.decode(text.getString(60));
				int[][] thirdItemPrompt = GameScreen.font.wrapLines(GameScreen.font.decode(text.getString(51 + gameMode)), 144, true);
				int[][] fourthItemPrompt = GameScreen.font.wrapLines(GameScreen.font.decode(text.getString(61 + gameMode)), 144, true);
				text.close();
				System.gc();

				int lineH = GameScreen.font.lineHeight();
				// Title and four options, each option two lines apart, take 11 lines, centred
				// vertically; options start four lines under the title.
				int blockHeight = lineH * 11;
				int titleX = (176 - GameScreen.font.width(title)) / 2;
				int titleY = (220 - blockHeight) / 2;
				int arrowYOff = (lineH - eggH) / 2;
				int bobTick = 0;
				int optionY = titleY + lineH * 4;

				canvas.running = false;
				canvas.clearInput();

				boolean closing = false;
				int menuPrevKeys = 0;
				canvas.begin();

				do
				{
					canvas.tick();
					int menuKeys = canvas.getKeyStates();

					// The menu acts only when the key state changes.
					if (menuPrevKeys != menuKeys)
					{
						if ((menuKeys & GameCanvas.UP_PRESSED) != 0 && selected > 0) selected--;
						if ((menuKeys & GameCanvas.DOWN_PRESSED) != 0 && selected < 3) selected++;
						// Bits 0x2100 activate an item: item 0 resumes, 1 toggles sound, 2 and 3
						// close only if runSelection returns true for their prompt.
						if ((menuKeys & 0x2100) != 0)
						{
							if (selected == 0) closing = true;
							else if (selected == 1)
							{
								Eggz.sound = (byte) (1 - Eggz.sound);
								menu[1] = soundLabels[Eggz.sound];
							}
							else if (selected == 2)
							{
								if (canvas.runSelection(thirdItemPrompt, false)) closing = true;
							}
							else if (selected == 3 && canvas.runSelection(fourthItemPrompt, false))
							{
								closing = true;
							}
						}
						// Bit 0x4000 resumes the game by forcing item 0.
						if ((menuKeys & 0x4000) != 0)
						{
							selected = 0;
							closing = true;
						}
						menuPrevKeys = menuKeys;
					}

					// bobTick cycles 0..7 to spin the egg markers beside the selected item.
					if (++bobTick > 7) bobTick -= 8;

					// The menu is drawn over a frozen scene, then tiled with tileImg across the
					// screen.
					if (canvas.isFrameDue() && !closing)
					{
						drawScene(false);

						g.setClip(0, 0, 176, 220);

						for (int row = 0; row < 220; row += tileH)
						{
							for (int col = 0; col < 176; col += tileW)
							{
								g.drawImage(tileImg, col, row, 0);
							}
						}

						GameScreen.font.draw(g, titleX, titleY, title);

						int y = optionY;
						for (int i = 0; i < 4; i++)
						{
							int width = GameScreen.font.width(menu[i]);
							int x = (176 - width) / 2;

							GameScreen.font.draw(g, x, y, menu[i]);
							if (i == selected)
							{
								int arrowY = y + arrowYOff;
								// The left marker sits two egg widths left of the text; the right
								// one sits one egg width past it and spins the other way (7 -
								// bobTick).
								int leftX = x - (eggW << 1);
								g.setClip(leftX, arrowY, eggW, eggH);
								g.drawImage(eggImg, leftX - bobTick * eggW, arrowY, 0);

								int rightX = leftX + (width + eggW * 3);
								g.setClip(rightX, arrowY, eggW, eggH);
								g.drawImage(eggImg, rightX - (7 - bobTick) * eggW, arrowY, 0);
							}
							y += lineH << 1;
						}

						canvas.drawSlots();
						canvas.flushGraphics();
					}

					canvas.waitFrame();
				}
				while (!closing);

				// Play resumes with the game's screen slots and fresh input; item 3 ends with
				// state 103 and item 2 with 106.
				canvas.running = true;
				GameScreen.setSlot(GameTables.playSlots[skinIndex], true);
				GameScreen.setSlot(-1, false);
				canvas.clearInput();
				canvas.begin();

				System.gc();
				if (selected == 3)
					state = 103;
				if (selected == 2)
					state = 106;
			}

			// Any of these states ends the play loop; the last frame is not drawn so the ending
			// loops draw next.
			finished = state == 102 || state == 103 || state == 106
					|| state == 104 || state == 105
					|| state == 107 || state == 108;

			if (canvas.isFrameDue() && !finished)
			{
				drawScene(false);
				canvas.drawSlots();
				canvas.flushGraphics();
			}
			canvas.waitFrame();
		}
		while (!finished);

		// Loss: the player sprites are rebuilt for the cause; a bomb loss has no overlay.
		if (state == 102)
		{
			playerSprite = null;
			playerOverlaySprite = null;
			System.gc();
			if (killedByBomb)
			{
				playerSprite = new Sprite(imagesBundle, 29, 28);
			}
			else
			{
				playerSprite = new Sprite(imagesBundle, 31, 30);
				playerOverlaySprite = new Sprite(imagesBundle, GameTables.stageEnemyImageIds[skinIndex], GameTables.stageEnemyFrameIds[skinIndex]);
			}
			// Frame 1 holds for 15 + canvas.random(45) ticks, then frame 0 for 5 ticks, and so on
			// until a key is pressed.
			catcherFrame = 1;
			int wait = 15 + canvas.random(45);
			boolean pressed = false;

			canvas.clearInput();
			canvas.begin();

			do
			{
				canvas.tick();

				if (canvas.getKeyStates() != 0) pressed = true;

				if (--wait < 1)
				{
					if (catcherFrame == 0) wait = 15 + canvas.random(45);
					else wait = 5;

					catcherFrame = 1 - catcherFrame;
				}
				// The message blinks while the field keeps running without spawns or catches,
				// since state is no longer 100.
				if (++messageBlink > 10) messageBlink = 0;
				updateEffects();
				updatePopups();
				updateCritters();
				updateFalling();
				updateEggs();
				updateChutes();
				updateLifePaths();
				spawnEgg();
				if (canvas.isFrameDue())
				{
					drawScene(false);
					canvas.drawSlots();
					canvas.flushGraphics();
				}
				canvas.waitFrame();
			}
			while (!pressed);
			canvas.clearInput();
		}

		// Level end: the baskets and avatars slide outward 4 pixels a tick until slideOffset
		// reaches 52 (13 ticks), with no message.
		if (state == 104 || state == 105)
		{
			canvas.clearInput();
			messageLines = null;
			messageBlink = 15;
			canvas.begin();

			do
			{
				canvas.tick();
				updateEffects();
				updatePopups();
				updateCritters();
				updateFalling();
				updateEggs();
				updateChutes();
				updateLifePaths();
				spawnEgg();
				slideOffset += 4;

				if (canvas.isFrameDue())
				{
					drawScene(false);
					canvas.flushGraphics();
				}
				canvas.waitFrame();
			}
			while (slideOffset < 52);
			canvas.clearInput();
		}

		// Target results show plain, bonus and wrong catch counts and plainCatches + 2 *
		// bonusCatches - wrongCatches, e.g. 20, 5 and 3 give 27.
		if (state == 107 || state == 108)
		{
			TextFile text = TextFile.open("/text.uts");

			messageLines = new int[5][];
			messageLines[0] = GameScreen.font.decode(text.getString(90).concat(" ").concat(Integer.toString(plainCatches)));
			messageLines[1] = GameScreen.font.decode(text.getString(91).concat(" ").concat(Integer.toString(bonusCatches)));
			messageLines[2] = GameScreen.font.decode(text.getString(92).concat(" ").concat(Integer.toString(wrongCatches)));
			messageLines[3] = GameScreen.font.decode(" ");
			messageLines[4] = GameScreen.font.decode(text.getString(93).concat(" ").concat(
					Integer.toString(plainCatches + (bonusCatches << 1) - wrongCatches)));
			text.close();

			boolean pressed = false;
			canvas.clearInput();
			canvas.begin();

			do
			{
				canvas.tick();

				// Only keys with a bit in 0x6100 close the results.
				if ((canvas.getKeyStates() & 0x6100) != 0) pressed = true;

				if (++messageBlink > 10) messageBlink = 0;
				updateEffects();
				updatePopups();
				updateCritters();
				updateFalling();
				updateEggs();
				updateChutes();
				updateLifePaths();
				spawnEgg();
				if (canvas.isFrameDue())
				{
					drawScene(false);
					canvas.drawSlots();
					canvas.flushGraphics();
				}
				canvas.waitFrame();
			}
			while (!pressed);
			canvas.clearInput();
		}

		canvas.running = false;
	}
}
