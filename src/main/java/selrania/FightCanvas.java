/*
 * Runs a two-fighter arcade game as a single FullCanvas that owns its own loop thread: runGameLoop
 * calls updateState, then repaint and serviceRepaints, then sleeps frameDelay milliseconds, so
 * each frame is one update followed by one paint. keyPressed and keyReleased only record input in
 * the shared fields heldKey, pressedKey, pendingAction, releasedKey and keyPending, and the
 * per-state update methods consume and clear them. The state field picks both the update method
 * and the paint branch, and STATE_TRANSITION reads nextState as a numeric code to load a stage,
 * restart a round or quit. In battle, updateState first lets the opponent AI pick a state, then
 * runs updateOpponent and updatePlayer, which call into Fighter and use applyFighterAction to
 * shake and pan the camera and background. The image loaders must run before the states that draw
 * their images: loadMenuImages before the menu screens, and loadStageImages or resetStageAssets
 * before battle.
 */
package selrania;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * 程序主类
 */
public class FightCanvas extends FullCanvas implements Runnable {
    // 状态常量
    private static final int STATE_LOGO = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_ROLES = 2;
    private static final int STATE_BATTLE = 3;
    /**
     * STATE_TRANSITION does no input handling of its own; updateState reads nextState there to
     * decide what to load and which state comes next.
     */
    private static final int STATE_TRANSITION = 4;
    private static final int STATE_OPTIONS = 5;
    private static final int STATE_STORY = 6;
    private static final int STATE_BATTLE_MENU = 7;
    private static final int STATE_PAUSE = 8;
    private static final int STATE_END = 9;
    // 按键常量
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_SELECT = -5;
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    // 动作类型常量
    public static final int ACTION_JUMP = 20000;
    public static final int ACTION_WALK_LEFT = 1000;
    public static final int ACTION_WALK_RIGHT = 2000;
    public static final int ACTION_JUMP_LEFT = 3000;
    public static final int ACTION_JUMP_RIGHT = 4000;
    public static final int ACTION_SPECIAL_A = 5000;
    public static final int ACTION_SPECIAL_B = 6000;
    public static final int ACTION_SPECIAL_C = 7000;
    public static final int ACTION_RETREAT = 8000;
    public static final int ACTION_ADVANCE = 9000;
    public static final int ACTION_COMBO_RIGHT = 11000;
    public static final int ACTION_COMBO_LEFT = 10000;
    public static final int ACTION_THROW = 12000;
    public static final int ACTION_BLOCK_HIGH = 13000;
    public static final int ACTION_BLOCK_LOW = 14000;
    public static final int ACTION_ULTIMATE = 15000;
    public static final int ACTION_JUMP_LEFT_ATTACK = 16000;
    public static final int ACTION_JUMP_RIGHT_ATTACK = 17000;
    public static final int ACTION_JUMP_ATTACK = 18000;
    // 随机数生成器
    Random random = new Random();
    // 屏幕尺寸
    public static int screenWidth;
    public static int screenHeight;
    // 输入状态
    private int heldKey;      // 当前持续按住的键
    /**
     * Holds an armed back-then-forward combo code or a jump-attack code; the battle intro and
     * resetRound clear it.
     */
    int pendingAction;        // 待处理的动作
    /**
     * Either a raw key code or an ACTION_ code; keyPressed writes it only while keyConsumed is
     * false.
     */
    int pressedKey;           // 单次按下的键
    /**
     * Remembers a released left or right key so the next opposite press can arm a combo; the
     * movement effects in applyFighterAction zero it when their timer wraps, which closes that
     * window.
     */
    public int releasedKey;   // 释放的键
    // 帧延时（毫秒）
    private int frameDelay;
    // 菜单滚动参数
    int menuY;
    int menuSpacing;
    // 主菜单选中项
    int selectedMode;
    /**
     * cameraX and cameraY place the front layer and are the reference for the fighters' vertical
     * shake; fighterBaseX and fighterBaseY keep the resting values that a finished shake returns
     * to.
     */
    int cameraX;
    int cameraY;
    int frontOffsetY;
    int fighterBaseX;
    int fighterBaseY;
    /**
     * The back layer's position; the pans move it half as far as the camera, clamped to -40..0
     * against the camera's -80..-3.
     */
    int backgroundX;
    int backgroundY;
    int backgroundStartX;
    int backgroundStartY;

    /**
     * One timer per effect slot in applyFighterAction: the player uses 0 for jump shakes and 1 for
     * walking, and the opponent uses 3, 4 and 5 for jump shakes, walking and advance or retreat
     * pans.
     */
    int[] actionTimers = new int[6];   // 动作计时器
    /**
     * Set by queueAttack and drawn by drawPendingIcons; iconType -1 means there is no attack icon.
     */
    int iconX;
    int iconY;
    /**
     * Set by queueIcon and drawn once by drawPendingIcons, which then sets queuedIcon back to -1.
     */
    int queuedIconX;
    int queuedIconY;
    int iconType;
    int queuedIcon;
    /**
     * Entries 0 and 1 flip between 0 and 1 to animate the two-frame icons; entry 2 counts an
     * attack icon's three frames.
     */
    int[] iconFrames = new int[3];
    int hudFrame;
    /**
     * resetRound sets it to 8; applyFighterAction sums attackStep >> 1, >> 2 and so on to shape
     * the vertical shake.
     */
    int attackStep;

    // 0: 玩家在左侧，1: 玩家在右侧
    int playerSide;
    // 0: 对手在左侧，1: 对手在右侧
    int opponentSide;
    // 玩家选择的角色
    int playerRole;
    /**
     * 3, 4 or 5 by stage; it is passed to setupFrames and drawBadge as the opponent's character
     * index, and 5 selects the /4 health-bar scale.
     */
    int opponentMode;
    /**
     * Outline y for the battle menu: 80, 93, 106 or 119, one row per optionIndex.
     */
    int battleMenuY;
    int optionIndex;
    /**
     * Scroll offset of the story text, clamped to the range -460 to 6.
     */
    int storyY;
    /**
     * Numeric code read by STATE_TRANSITION, not a state.
     */
    int nextState;

    /**
     * Round wins for each side; the loaders reset both to 0 and updateState ends the match once a
     * side has three.
     */
    int playerWins;
    int opponentWins;
    // 淡入效果参数
    int fadeAlpha = 0;
    // LOGO计时器
    private int logoTimer;
    // 音效开关：0开，1关
    private int soundOn;

    /**
     * One of the STATE_ constants; updateState and paint switch on it.
     */
    int state;

    /**
     * 0 to 2; selects the background set, the opponent sprites and the per-stage camera offsets in
     * resetRound.
     */
    int stage;

    /**
     * Shared counter: 0 to 25 is the battle intro, 26 to 40 the after-round wait, and in
     * STATE_TRANSITION with code 5 it counts to quitting. In options and story, zero means the
     * screen came from the menu and non-zero means it came from battle.
     */
    int stateTimer;
    /**
     * Set by any key on the logo and end screens and cleared by their update methods.
     */
    boolean keyPending;
    /**
     * Input latch: only the first press is stored until an update method clears it, so a press is
     * not lost or overwritten before the next frame reads it.
     */
    boolean keyConsumed;
    /**
     * resetRound clears these flags at the start of each round.
     */
    boolean attackLocked;
    // 对手气槽已满，可发动奥义
    boolean opponentUltimateReady;

    boolean playerGuard;
    boolean opponentGuard;

    /**
     * Set when the player wins the last stage; it adds role 2 to the role selection cycle.
     */
    boolean thirdRoleUnlocked;
    /**
     * When set, drawBattle lays translucent white over the arena, and fadeAlpha rises by 0x20 each
     * frame up to 255.
     */
    boolean showFade;
    /**
     * Set during after-round frames 26 to 32 once a side has three wins; it fades the whole
     * screen.
     */
    boolean showEndFade;
    /**
     * When set, the transition screen skips the versus picture and badges.
     */
    boolean hideMenu;
    /**
     * Shows the closing text on the transition screen while the quit countdown runs.
     */
    boolean showCredits;

    // 图片资源
    Image[] logoImages = new Image[2];
    Image[] menuImages = new Image[2];
    Image netImage;
    Image endImage;
    Image rolesImage;
    Image spareImage;

    Image frontImage;
    Image backImage;
    Image cloudImage;

    /**
     * drawStageBackground draws entry 0 as an extra layer on stage 2.
     */
    Image[] stageBackImages = new Image[3];
    /**
     * Indexed by playerSide, with one image for each side value; opponentSprites is indexed the
     * same way by opponentSide.
     */
    Image[] playerSprites = new Image[2];
    Image[] opponentSprites = new Image[2];
    /**
     * Seven effect strips; drawAttackIcon reads them as three frames side by side, drawSpriteFrame
     * as two columns.
     */
    Image[] attackIcons = new Image[7];

    Image listImage;
    Image charImage;
    Image haidImage;
    Image vsImage;
    Image hpLeftImage;
    Image hpRightImage;
    Image mpImage;
    Image victoryImage;

    // 角色对象
    Fighter playerFighter;
    Fighter opponentFighter;

    Player musicPlayer;
    // 从二进制资源文件加载图片的工具类
    ImageLoader imageLoader;
    Graphics currentGraphics;
    int unusedCounter = 0;


    /**
     * running is the loop condition of runGameLoop; stopThread clears it so the loop ends after
     * the frame in progress.
     */
    private Thread gameThread;
    private boolean running;

    /**
     * If init throws, the trace is printed and construction still succeeds; any step after the
     * failing one, including starting the loop thread, does not run.
     */
    public FightCanvas() {
        try {
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The thread is started last so that the loop sees every field and the logo images already in
     * place on its first frame.
     */
    private void init() throws Exception {
        // 初始状态为显示LOGO
        state = STATE_LOGO;
        // 获取屏幕尺寸
        screenWidth = getWidth();
        screenHeight = getHeight();

        logoTimer = 0;
        keyPending = false;
        keyConsumed = false;
        thirdRoleUnlocked = false;
        showFade = false;
        showCredits = false;
        frameDelay = 85;
        stage = 0;
        playerRole = 0;
        soundOn = 0;
        opponentMode = 3;
        // Fighter objects receive this canvas, so they can reach its public fields and methods
        // such as queueIcon, queueAttack and isKeyAllowed.
        playerFighter = new Fighter(this);
        opponentFighter = new Fighter(this);
        imageLoader = new ImageLoader();
        // 加载LOGO图片
        logoImages[0] = Image.createImage("/res/logo1.png");
        logoImages[1] = Image.createImage("/res/logo2.png");
        // 启动游戏主循环线程
        gameThread = new Thread(this);
        running = true;
        gameThread.start();
    }

    /**
     * Loads the menu images at most once while rolesImage is non-null, then resets the menu and
     * match state on every call. It is called whenever play returns to the menu: after the logo,
     * the end screen, the battle menu and a lost match.
     */
    private void loadMenuImages() {
        try {
            // 角色图为空时才加载（避免重复加载）
            if (rolesImage == null) {
                menuImages[0] = Image.createImage("/res/menu0.png");
                menuImages[1] = Image.createImage("/res/menu1.png");
                rolesImage = Image.createImage("/res/roles.png");
                vsImage = Image.createImage("/res/vs.png");
                haidImage = Image.createImage("/res/haid.png");
                endImage = Image.createImage("/res/end.png");
                netImage = Image.createImage("/res/net.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // menuY goes back to its top value, but selectedMode keeps its previous value.
        menuY = 173;
        menuSpacing = 12;
        keyConsumed = false;
        heldKey = 0;
        pressedKey = 0;
        stage = 0;
        // The wins are reset here so that a new match started from the menu begins at 0 to 0.
        storyY = 6;
        playerWins = 0;
        opponentWins = 0;
        hideMenu = false;
        // Battle runs at 30 ms, so the menus have to restore 85 ms themselves.
        frameDelay = 85;

        if (soundOn == 0) {
        }
    }

    /**
     * Loads everything a battle needs for the current stage and playerRole, then sets up both
     * fighters from their sprite sizes, resets the round and sets the 30 ms frame delay. It is
     * reached through STATE_TRANSITION code 1 after role selection.
     */
    private void loadStageImages() {
        try {
            // 根据当前关卡加载不同的背景和对手精灵
            if (stage == 0) {
                frontImage = Image.createImage("/res/front1.png");
                backImage = Image.createImage("/res/back1.png");
                cloudImage = Image.createImage("/res/yun1.png");
                opponentSprites[0] = Image.createImage("/res/xyL.png");
                opponentSprites[1] = Image.createImage("/res/xyR.png");
                opponentMode = 3;
            } else if (stage == 1) {
                // The four parallel tables and a byte offset into the shared .bin file go
                // unchanged to ImageLoader.loadFrames; the two offsets give the images for side
                // index 0 and side index 1.
                int[] red = new int[]{0x46, 0x67, 0xa4, 0xf6, 0x6b, 0xd9};
                int[] green = new int[]{0x0e, 0x1f, 0x2d, 0x31, 0x6f, 0x61};
                int[] blue = new int[]{0, 5, 12, 5, 92, 14};
                int[] colors = new int[]{11833, 660942, 278356, 3946653, 5131098, 682629};

                frontImage = Image.createImage("/res/front2.png");
                backImage = Image.createImage("/res/back2.png");
                cloudImage = Image.createImage("/res/yun2.png");

                opponentSprites[0] = imageLoader.loadFrames("/res/xh.bin", 0x2752L, colors, red, green, blue);

                opponentSprites[1] = imageLoader.loadFrames("/res/xh.bin", 0L, colors, red, green, blue);
                opponentMode = 4;
            } else if (stage == 2) {
                int[] red = new int[]{0x82, 0xad, 0xdb, 0xd0, 0xe5, 0xf5};
                int[] green = new int[]{0x44, 0x5d, 0x73, 0x81, 0xa0, 0xd4};
                int[] blue = new int[]{0, 4, 0, 52, 0, 50};
                int[] colors = new int[]{8519684, 11338760, 14352389, 15016448, 13644861, 16083250};

                frontImage = Image.createImage("/res/front3.png");
                backImage = Image.createImage("/res/back3.png");
                cloudImage = Image.createImage("/res/yun3.png");

                opponentSprites[0] = imageLoader.loadFrames("/res/bs.bin", 0L, colors, red, green, blue);

                opponentSprites[1] = imageLoader.loadFrames("/res/bs.bin", 0x3c51L, colors, red, green, blue);
                opponentMode = 5;
            }

            // 根据玩家选择的角色加载精灵
            if (playerRole == 0) {
                playerSprites[1] = Image.createImage("/res/xyR.png");
                playerSprites[0] = Image.createImage("/res/xyL.png");
            } else if (playerRole == 1) {
                playerSprites[1] = Image.createImage("/res/hwqR.png");
                playerSprites[0] = Image.createImage("/res/hwqL.png");
            } else if (playerRole == 2) {
                playerSprites[0] = imageLoader.loadFrame("/res/bs.bin", 0L);
                playerSprites[1] = imageLoader.loadFrame("/res/bs.bin", 0x3c51L);
            }

            // 加载UI资源
            attackIcons[0] = Image.createImage("/res/att1.png");
            attackIcons[1] = Image.createImage("/res/att2.png");
            attackIcons[2] = Image.createImage("/res/att3.png");
            attackIcons[3] = Image.createImage("/res/att4.png");
            attackIcons[4] = Image.createImage("/res/att5.png");
            attackIcons[5] = Image.createImage("/res/att6.png");
            attackIcons[6] = Image.createImage("/res/att7.png");
            charImage = Image.createImage("/res/char.png");
            hpLeftImage = Image.createImage("/res/hp1.png");
            hpRightImage = Image.createImage("/res/hp2.png");
            mpImage = Image.createImage("/res/mp.png");
            listImage = Image.createImage("/res/list.png");
            victoryImage = Image.createImage("/res/vic.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 按精灵尺寸初始化角色帧
        playerFighter.setupFrames(playerSprites[playerSide].getWidth(), playerSprites[playerSide].getHeight(), 4, 4, 0, playerRole);
        opponentFighter.setupFrames(opponentSprites[opponentSide].getWidth(), opponentSprites[opponentSide].getHeight(), 4, 4, 0, opponentMode);
        resetRound();
        playerWins = 0;
        opponentWins = 0;
        stateTimer = 0;
        // Fewer milliseconds per frame speeds the fight up compared with the 85 ms menus.
        frameDelay = 30;

        if (soundOn == 0) {
        }
    }

    /**
     * Used after a won stage: updateState has already raised stage, so this reloads only the
     * background layers and opponent sprites for the new stage and sets up the opponent's frames
     * inside each branch. The player sprites and HUD images stay, and both combo gauges, the round
     * and the wins start from zero.
     */
    private void resetStageAssets() {
        try {
            // 重新加载关卡背景
            if (stage == 0) {
                int[] red = new int[]{0x4f, 0x4f, 0x88, 0xb8, 0xbc, 0xe8, 0xfb};
                int[] green = new int[]{0x58, 0x61, 0x80, 0xb0, 0xd4, 0xe8, 0xff};
                int[] blue = new int[]{0x5f, 0x77, 0x80, 0xb0, 0xf0, 0xe8, 0xff};
                int[] colors = new int[]{1974564, 1975597, 3420465, 4604739, 4739419, 5789784, 5789784};

                frontImage = Image.createImage("/res/front1.png");
                backImage = Image.createImage("/res/back1.png");
                cloudImage = Image.createImage("/res/yun1.png");
                opponentSprites[0] = Image.createImage("/res/xyL.png");
                opponentSprites[1] = Image.createImage("/res/xyR.png");
                opponentMode = 3;

                // setupFrames is called inside each branch, right after that branch's sprites
                // load, so the opponent's frame sizes match the new images.
                opponentFighter.setupFrames(opponentSprites[opponentSide].getWidth(), opponentSprites[opponentSide].getHeight(), 4, 4, 0, opponentMode);
            } else if (stage == 1) {
                int[] red = new int[]{0x46, 0x67, 0xa4, 0xf6, 0x6b, 0xd9};
                int[] green = new int[]{0x0e, 0x1f, 0x2d, 0x31, 0x6f, 0x61};
                int[] blue = new int[]{0, 5, 12, 5, 92, 14};
                int[] colors = new int[]{11833, 660942, 278356, 3946653, 5131098, 682629};

                frontImage = Image.createImage("/res/front2.png");
                backImage = Image.createImage("/res/back2.png");
                cloudImage = Image.createImage("/res/yun2.png");

                opponentSprites[1] = imageLoader.loadFrames("/res/xh.bin", 0L, colors, red, green, blue);

                opponentSprites[0] = imageLoader.loadFrames("/res/xh.bin", 0x2752L, colors, red, green, blue);
                opponentMode = 4;

                opponentFighter.setupFrames(opponentSprites[opponentSide].getWidth(), opponentSprites[opponentSide].getHeight(), 4, 4, 0, opponentMode);
            } else if (stage == 2) {
                int[] red = new int[]{0x82, 0xad, 0xdb, 0xd0, 0xe5, 0xf5};
                int[] green = new int[]{0x44, 0x5d, 0x73, 0x81, 0xa0, 0xd4};
                int[] blue = new int[]{0, 4, 0, 52, 0, 50};
                int[] colors = new int[]{8519684, 11338760, 14352389, 15016448, 13644861, 16083250};

                frontImage = Image.createImage("/res/front3.png");
                backImage = Image.createImage("/res/back3.png");
                cloudImage = Image.createImage("/res/yun3.png");
                opponentSprites[0] = imageLoader.loadFrames("/res/bs.bin", 0L, colors, red, green, blue);
                opponentSprites[1] = imageLoader.loadFrames("/res/bs.bin", 0x3c51L, colors, red, green, blue);
                opponentMode = 5;
                opponentFighter.setupFrames(opponentSprites[opponentSide].getWidth(), opponentSprites[opponentSide].getHeight(), 4, 4, 0, opponentMode);
            }
            // Asks the VM to collect the replaced images before the next battle allocates more.
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both gauges are cleared so that a full gauge does not carry into the next stage.
        playerFighter.comboMeter = 0;
        opponentFighter.comboMeter = 0;
        resetRound();
        playerWins = 0;
        opponentWins = 0;

        if (soundOn == 0) {
        }
    }

    /**
     * Puts both fighters back on their starting sides, resets their state through
     * Fighter.resetState, and sets the camera and background for the current stage. It also clears
     * every effect timer, icon and input latch. stateTimer 0 restarts the battle intro countdown.
     */
    private void resetRound() {
        playerSide = 0;
        opponentSide = 1;

        playerFighter.resetState(0x23);
        opponentFighter.resetState(80);
        pendingAction = 0;
        heldKey = 0;
        pressedKey = 0;

        // The current and start positions get the same values; applyFighterAction measures every
        // shake and pan from the start fields and snaps back to them.
        if (stage == 0) {
            backgroundX = -20;
            backgroundY = 28;
            cameraX = -43;
            cameraY = 28;
            backgroundStartX = -20;
            backgroundStartY = 28;
            fighterBaseX = -43;
            fighterBaseY = 28;
            frontOffsetY = 24;
        } else if (stage == 1) {
            backgroundX = -20;
            backgroundY = 25;
            cameraX = -43;
            cameraY = 36;
            backgroundStartX = -20;
            backgroundStartY = 25;
            fighterBaseX = -43;
            fighterBaseY = 36;
            frontOffsetY = 36;
        } else if (stage == 2) {
            backgroundX = -20;
            backgroundY = 28;
            cameraX = -43;
            cameraY = 58;
            backgroundStartX = -20;
            backgroundStartY = 28;
            fighterBaseX = -43;
            fighterBaseY = 58;
            frontOffsetY = 36;
        }

        // With attackStep 8, the vertical shake offsets are 4, 6 and 7 pixels.
        attackStep = 8;
        iconX = 0;
        iconY = 0;
        queuedIconX = 0;
        queuedIconY = 0;
        // -1 marks that no icon is queued; drawPendingIcons draws nothing until queueAttack or
        // queueIcon sets one.
        iconType = -1;

        queuedIcon = -1;
        iconFrames[0] = 0;
        iconFrames[1] = 0;
        iconFrames[2] = 0;
        hudFrame = 0;
        // Clears all six slots, so no shake or pan carries over into the new round.
        for (int i = 0; i <= 5; i++) {
            actionTimers[i] = 0;
        }

        keyConsumed = false;
        attackLocked = false;
        playerGuard = false;
        opponentGuard = false;
        stateTimer = 0;
    }

    /**
     * 按键按下事件处理
     */
    protected void keyPressed(int keyCode) {
        if (state == STATE_LOGO) {
            keyPending = true;
        } else if (state == STATE_MENU) {
            if (!keyConsumed) {
                pressedKey = keyCode;
                keyConsumed = true;
            }
        } else if (state == STATE_ROLES) {
            if (!keyConsumed) {
                pressedKey = keyCode;
                keyConsumed = true;
            }
        } else if (state == STATE_STORY) {
            heldKey = keyCode;
        } else if (state == STATE_PAUSE) {
            if (!keyConsumed) {
                pressedKey = keyCode;
                keyConsumed = true;
            }
        } else if (state == STATE_END) {
            keyPending = true;
        } else if (state == STATE_OPTIONS) {
            if (!keyConsumed) {
                pressedKey = keyCode;
                keyConsumed = true;
            }
        } else if (state == STATE_BATTLE_MENU) {
            if (!keyConsumed) {
                pressedKey = keyCode;
                keyConsumed = true;
            }
        } else if (state == STATE_BATTLE) {
            // 战斗中按键
            if (!keyConsumed) {
                // The mapping is: 2 or Up jumps in place, 1 and 3 jump to either side, 4 or Left
                // and 6 or Right walk, 5 or select does nothing, 7 and 9 attack, and 8 or Down is
                // stored raw.
                if (keyCode != KEY_2 && keyCode != KEY_UP) {
                    if (keyCode == KEY_1) {
                        pressedKey = ACTION_JUMP_LEFT;
                    } else if (keyCode == KEY_3) {
                        pressedKey = ACTION_JUMP_RIGHT;
                    } else if (keyCode != KEY_4 && keyCode != KEY_LEFT) {
                        if (keyCode != KEY_6 && keyCode != KEY_RIGHT) {
                            if (keyCode == KEY_5 || keyCode == KEY_SELECT) {
                                // 5键/确认键在战斗中不触发动作
                            } else if (keyCode == KEY_7 || keyCode == KEY_9) {
                                // 15000 is only produced when the gauge is exactly 80, the full
                                // value the HUD bar and opponentUltimateReady also test. With a
                                // lower gauge the armed combo does not fall back to a plain 55/57
                                // attack, so pressedKey keeps its earlier value.
                                if (pendingAction == ACTION_COMBO_LEFT && playerSide == 1) {
                                    if (playerFighter.comboMeter == 80) {
                                        pressedKey = ACTION_ULTIMATE;
                                    }
                                } else if (pendingAction == ACTION_COMBO_RIGHT && playerSide == 0) {
                                    if (playerFighter.comboMeter == 80) {
                                        pressedKey = ACTION_ULTIMATE;
                                    }
                                } else {
                                    pressedKey = keyCode;
                                }
                                // Any 7 or 9 press while the opponent is idle gives the AI a
                                // chance to react at once. Distance is (opponent.posX -
                                // player.posX) >>> 1, an unsigned shift. For a difference of 40 it
                                // is 20, which is close range. For -10 the result is a huge
                                // positive number, so no range matches when the opponent is to the
                                // left.
                                if (opponentFighter.state == Fighter.STATE_IDLE) {
                                    // >>> 1 clears the sign bit, so rnd is never negative and the
                                    // % tests below give values from 0 upwards.
                                    int rnd = random.nextInt() >>> 1;
                                    // 根据与玩家的距离选择反击动作
                                    if (opponentFighter.posX - playerFighter.posX >>> 1 <= 25) {
                                        // The first test uses % 3 and the rest use % 4 on the same
                                        // rnd. For example, rnd 4 gives 1 and then 0, so no branch
                                        // matches and the opponent stays idle.
                                        if (rnd % 3 == 0) {
                                            opponentFighter.state = Fighter.STATE_SPECIAL_HOLD;
                                        } else if (rnd % 4 == 1) {
                                            opponentFighter.state = Fighter.STATE_KICK;
                                        } else if (rnd % 4 == 2) {
                                            opponentFighter.state = 14;
                                        } else if (rnd % 4 == 3) {
                                            opponentFighter.state = Fighter.STATE_JUMP;
                                        }
                                    } else if (opponentFighter.posX - playerFighter.posX >>> 1 >= 30 && opponentFighter.posX - playerFighter.posX >>> 1 <= 40) {
                                        if (rnd % 4 == 0) {
                                            opponentFighter.state = Fighter.STATE_SPECIAL_HOLD;
                                        } else if (rnd % 4 == 1) {
                                            opponentFighter.state = 14;
                                        } else if (rnd % 4 == 2) {
                                            opponentFighter.state = Fighter.STATE_JUMP;
                                        } else if (rnd % 4 == 3) {
                                            opponentFighter.state = 20;
                                        }
                                    } else if (opponentFighter.posX - playerFighter.posX >>> 1 >= 48 && opponentFighter.posX - playerFighter.posX >>> 1 <= 64) {
                                        // rnd 5 gives % 5 == 0, a special hold; rnd 4 gives % 3 ==
                                        // 1, a jump; rnd 3 gives % 3 == 0, and nothing happens.
                                        if (rnd % 5 == 0) {
                                            opponentFighter.state = Fighter.STATE_SPECIAL_HOLD;
                                        } else if (rnd % 3 == 1) {
                                            opponentFighter.state = Fighter.STATE_JUMP;
                                        } else if (rnd % 3 == 2) {
                                            opponentFighter.state = 20;
                                        }
                                    }
                                }
                            } else if (keyCode == KEY_8 || keyCode == KEY_DOWN) {
                                pressedKey = keyCode;
                            }
                        } else {
                            // Pressing right after a remembered left release while on side 0 arms
                            // ACTION_COMBO_RIGHT; a following 7 or 9 press becomes ACTION_ULTIMATE
                            // if the gauge is 80.
                            pressedKey = ACTION_WALK_RIGHT;
                            if (playerSide == 0 && (releasedKey == KEY_LEFT || releasedKey == KEY_4)) {
                                pendingAction = ACTION_COMBO_RIGHT;
                            }
                        }
                    } else {
                        // This mirrors the branch above: on side 1, a right release followed by
                        // left arms ACTION_COMBO_LEFT.
                        pressedKey = ACTION_WALK_LEFT;
                        if (playerSide == 1 && (releasedKey == KEY_RIGHT || releasedKey == KEY_6)) {
                            pendingAction = ACTION_COMBO_LEFT;
                        }
                    }
                } else {
                    pressedKey = ACTION_JUMP;  // 原地跳跃
                }
                // Until keyConsumed is cleared, later presses reach only the jump-attack branch
                // below.
                keyConsumed = true;
            } else if (keyConsumed && (keyCode == KEY_7 || keyCode == KEY_9)) {
                // 跳跃中按攻击键
                if (pressedKey == ACTION_JUMP_LEFT) {
                    pendingAction = ACTION_JUMP_LEFT_ATTACK;
                } else if (pressedKey == ACTION_JUMP_RIGHT) {
                    pendingAction = ACTION_JUMP_RIGHT_ATTACK;
                }
                if (pressedKey == ACTION_JUMP) {
                    pendingAction = ACTION_JUMP_ATTACK;
                }
            }
        }
        // Every state, including the logo and battle, ends by recording the key as held.
        heldKey = keyCode;
    }

    /**
     * 按键释放事件处理
     */
    protected void keyReleased(int keyCode) {
        if (keyCode == KEY_LEFT || keyCode == KEY_4) {
            if (playerFighter.phaseCounters[1] != 0 ||
                    playerFighter.state == Fighter.STATE_SPECIAL_HOLD) {
                releasedKey = keyCode;
            }
        } else if (keyCode == KEY_RIGHT || keyCode == KEY_6) {
            if (playerFighter.phaseCounters[1] != 0 ||
                    playerFighter.state == Fighter.STATE_SPECIAL_HOLD) {
                releasedKey = keyCode;
            }
        }
        heldKey = 0;
    }

    /**
     * Without input, the first logo shows for timer values 0 to 7 and the second for 8 to 23, and
     * drawLogo switches to the menu at 24. A key press jumps ahead: during 0 to 7 to 8, and during
     * 9 to 24 to 25. A press at exactly 8 changes nothing.
     */
    private void updateLogo() {
        if (keyPending) {
            if (logoTimer >= 0 && logoTimer <= 7) {
                logoTimer = 8;
            } else if (logoTimer >= 9 && logoTimer <= 24) {
                logoTimer = 25;
            }
            keyPending = false;
        }
        logoTimer++;
    }

    /**
     * Left or right toggles soundOn between 0 and 1, and a held right soft key leaves. Both values
     * are only stored; the latch is released every frame.
     */
    private void updateOptions() {
        if (pressedKey != KEY_LEFT && pressedKey != KEY_4) {
            if (pressedKey == KEY_RIGHT || pressedKey == KEY_6) {
                soundOn = (soundOn + 1) % 2;
            }
        } else {
            soundOn = (soundOn + 1) % 2;
        }

        if (heldKey == KEY_SOFT_RIGHT) {  // 右软键返回
            // A zero stateTimer means the options screen was entered from the menu; in battle the
            // timer is above 24, so the screen returns to the fight.
            if (stateTimer == 0) {
                state = STATE_MENU;
            } else {
                heldKey = 0;
                state = STATE_BATTLE;
            }
        }
        keyConsumed = false;
        pressedKey = 0;
    }

    /**
     * Down and Up step both the cursor position and selectedMode, wrapping at the ends; select
     * acts on selectedMode >> 1. Values 0 and 1 open role selection, 2 and 3 the story, and 4 and
     * 5 start the quit countdown through STATE_TRANSITION code 5.
     */
    private void updateMenu() {
        if (pressedKey == KEY_DOWN || pressedKey == KEY_8) {   // 下移
            // 173 - 12 reaches 161, 149 and 137; one more step would give 125, which is below 137,
            // so the cursor wraps to 173.
            menuY = menuY - 12 >= 137 ? menuY - 12 : 173;
            selectedMode = (selectedMode + 1) % 6;
        } else if (pressedKey == KEY_UP || pressedKey == KEY_2) { // 上移
            menuY = menuY + 12 <= 173 ? menuY + 12 : 137;
            int idx = selectedMode - 1;
            selectedMode = idx >= 0 ? idx : 5;
        } else if (pressedKey == KEY_SOFT_LEFT || pressedKey == KEY_SELECT) {    // 确认
            if (selectedMode >> 1 == 0) {    // 选择角色
                state = STATE_ROLES;
            } else if (selectedMode >> 1 == 1) {   // 剧情模式
                storyY = 6;
                state = STATE_STORY;
            } else if (selectedMode >> 1 == 2) { // 退出游戏
                nextState = STATE_OPTIONS;
                showCredits = true;
                stateTimer = 0;
                state = STATE_TRANSITION;
            }
        }

        // When selectedMode is odd the latch is kept, so the same key applies again on the next
        // frame. From 0, one Down press gives 1 and then 2 before the latch is released. At rest
        // selectedMode is always even, and each press moves one entry.
        if (selectedMode % 2 == 0) {
            keyConsumed = false;
            pressedKey = 0;
        }
    }

    /**
     * Left and right change playerRole, and select goes to STATE_TRANSITION with nextState set to
     * STATE_MENU, which is code 1: load the stage and fight. A held right soft key returns to the
     * menu without starting a match.
     */
    private void updateRoles() {

        if (pressedKey == KEY_LEFT || pressedKey == KEY_4) {
            // One player cycles roles 0 and 1. With thirdRoleUnlocked, role 2 joins, and left and
            // right walk the three roles in opposite orders.
            if (!thirdRoleUnlocked) {
                if (playerRole == 0) {
                    playerRole = 1;
                } else if (playerRole == 1) {
                    playerRole = 0;
                }
            } else if (thirdRoleUnlocked) {
                if (playerRole == 0) {
                    playerRole = 1;
                } else if (playerRole == 1) {
                    playerRole = 2;
                } else if (playerRole == 2) {
                    playerRole = 0;
                }
            }

        } else if (pressedKey == KEY_RIGHT || pressedKey == KEY_6) {
            if (!thirdRoleUnlocked) {
                if (playerRole == 0) {
                    playerRole = 1;
                } else if (playerRole == 1) {
                    playerRole = 0;
                }
            } else if (thirdRoleUnlocked) {
                if (playerRole == 0) {
                    playerRole = 2;
                } else if (playerRole == 2) {
                    playerRole = 1;
                } else if (playerRole == 1) {
                    playerRole = 0;
                }
            }
        } else if (pressedKey == KEY_SOFT_LEFT || pressedKey == KEY_SELECT) {
            // nextState takes the value 1 here; the STATE_MENU constant only supplies the number,
            // and the transition does not go to the menu.
            nextState = STATE_MENU;
            state = STATE_TRANSITION;
        }

        // This uses heldKey rather than pressedKey, so it works even when another key is latched
        // this frame.
        if (heldKey == KEY_SOFT_RIGHT) {
            state = STATE_MENU;
        }
        keyConsumed = false;
        pressedKey = 0;
    }

    /**
     * Any key returns to the menu; loadMenuImages also resets the match state first.
     */
    private void updateEnd() {
        if (keyPending) {
            loadMenuImages();
            state = STATE_MENU;
            keyPending = false;
        }
    }

    /**
     * Scrolls 10 pixels per frame for as long as Down or Up is held. At the lower clamp of -460,
     * the last text line, drawn at storyY + 540, sits at y 80.
     */
    private void updateStory() {
        if (heldKey == KEY_DOWN || heldKey == KEY_8) { // 下移
            storyY = storyY - 10 >= -460 ? storyY - 10 : -460;
        } else if (heldKey == KEY_UP || heldKey == KEY_2) { // 上移
            storyY = storyY + 10 <= 6 ? storyY + 10 : 6;
        }

        if (heldKey == KEY_SOFT_RIGHT) {   // 右软键
            // As in updateOptions, a zero stateTimer means the story came from the menu; otherwise
            // it returns to battle.
            if (stateTimer == 0) {
                state = STATE_MENU;
            } else {
                heldKey = 0;
                state = STATE_BATTLE;
            }
        }
    }

    /**
     * Four options at y 80, 93, 106 and 119, wrapping at either end. 0 goes back to the menu, 1
     * resumes, 2 opens the story and 3 quits. The right soft key also resumes. The latch and
     * heldKey are cleared every frame, so the held soft key that opened this menu does not act
     * again.
     */
    private void updateBattleMenu() {
        if (pressedKey == KEY_DOWN || pressedKey == KEY_8) {
            battleMenuY = battleMenuY + 13 <= 119 ? battleMenuY + 13 : 80;
            optionIndex = (optionIndex + 1) % 4;
        } else if (pressedKey == KEY_UP || pressedKey == KEY_2) {
            battleMenuY = battleMenuY - 13 >= 80 ? battleMenuY - 13 : 119;
            int idx = optionIndex - 1;
            optionIndex = idx >= 0 ? idx : 3;
        } else if (pressedKey == KEY_SOFT_LEFT || pressedKey == KEY_SELECT) {
            if (optionIndex == 0) {   // 返回主菜单
                loadMenuImages();
                // Zeroing stateTimer makes a later story or options screen return to the menu
                // rather than to battle.
                stateTimer = 0;
                state = STATE_MENU;
            } else if (optionIndex == 1) {  // 继续
                state = STATE_BATTLE;
            } else if (optionIndex == 2) {   // 剧情
                // stateTimer keeps its battle value here, so leaving the story goes back to the
                // fight.
                storyY = 6;
                state = STATE_STORY;
            } else if (optionIndex == 3) { // 退出
                nextState = STATE_OPTIONS;
                // Sets the menu frame rate back, so the 20-frame quit countdown runs at 85 ms per
                // frame, about 1.7 s plus update and paint time.
                frameDelay = 85;
                showCredits = true;
                stateTimer = 0;
                state = STATE_TRANSITION;
            }
        } else if (pressedKey == KEY_SOFT_RIGHT) {
            state = STATE_BATTLE;
        }
        keyConsumed = false;
        pressedKey = 0;
        heldKey = 0;
    }

    /**
     * Advances the player for one frame. States that run on their own (special hold, stagger and
     * 42 to 47) continue whatever the input; otherwise pressedKey picks the move. Each move calls
     * Fighter.updateState and checkHit, then applyFighterAction for the screen effect. Afterwards
     * it handles the soft keys, runs updateIdle, and may swap sides.
     */
    private void updatePlayer() {
        if (playerFighter.state == Fighter.STATE_SPECIAL_HOLD) {
            playerFighter.updateState(Fighter.STATE_SPECIAL_HOLD, playerSide, opponentFighter);
        } else if (playerFighter.state == Fighter.STATE_STAGGER) {
            playerFighter.updateState(Fighter.STATE_STAGGER, playerSide, opponentFighter);
        } else if (playerFighter.state == 42) {
            playerFighter.updateState(42, playerSide, opponentFighter);
        } else if (playerFighter.state == 46) {
            playerFighter.updateState(46, playerSide, opponentFighter);
        } else if (playerFighter.state == 47) {
            playerFighter.updateState(47, playerSide, opponentFighter);
        } else if (playerFighter.state == 43) {
            playerFighter.updateState(43, playerSide, opponentFighter);
            // For states 43 and 44: phases 3 to 9 shake the screen through timer slot 0, phases 10
            // to 16 hold the fighter 7 pixels lower (17 for role 2) relative to cameraY, and phase
            // 17 puts it back level with the camera.
            if (playerFighter.phaseCounters[0] >= 3 && playerFighter.phaseCounters[0] <= 9) {
                applyFighterAction(20000, playerFighter, opponentFighter, 0);
            } else if (playerFighter.phaseCounters[0] >= 10 && playerFighter.phaseCounters[0] < 17) {
                if (playerRole <= 1) {
                    playerFighter.setPositionRelative(0, cameraY + 7, fighterBaseY);
                } else if (playerRole == 2) {
                    playerFighter.setPositionRelative(0, cameraY + 17, fighterBaseY);
                }
            } else if (playerFighter.phaseCounters[0] == 17) {
                playerFighter.setPositionRelative(0, cameraY, fighterBaseY);
            }
        } else if (playerFighter.state == 44) {
            playerFighter.updateState(44, playerSide, opponentFighter);
            if (playerFighter.phaseCounters[0] >= 3 && playerFighter.phaseCounters[0] <= 9) {
                applyFighterAction(20000, playerFighter, opponentFighter, 0);
            } else if (playerFighter.phaseCounters[0] >= 10 && playerFighter.phaseCounters[0] < 17) {
                if (playerRole <= 1) {
                    playerFighter.setPositionRelative(0, cameraY + 7, fighterBaseY);
                } else if (playerRole == 2) {
                    playerFighter.setPositionRelative(0, cameraY + 17, fighterBaseY);
                }
            } else if (playerFighter.phaseCounters[0] == 17) {
                playerFighter.setPositionRelative(0, cameraY, fighterBaseY);
            }
        } else if (playerFighter.state == 45) {
            playerFighter.updateState(45, playerSide, opponentFighter);
        } else if (pressedKey == ACTION_JUMP) {
            playerFighter.updateState(Fighter.STATE_JUMP, playerSide, opponentFighter);
            if (pendingAction == ACTION_JUMP_ATTACK) {
                playerFighter.updateState(17, playerSide, opponentFighter);
                playerFighter.checkHit(opponentFighter, 17, playerSide);
            }
            // hasHitOpponent keeps the shake running until slot 0 wraps to 0; only then is the
            // flag cleared, so the whole 7-frame shake plays even if the jump ends sooner.
            if (playerFighter.hasHitOpponent) {
                applyFighterAction(20000, playerFighter, opponentFighter, 0);
                if (actionTimers[0] == 0) {
                    playerFighter.hasHitOpponent = false;
                }
            }
        } else if (pressedKey == ACTION_JUMP_RIGHT) {
            playerFighter.updateState(12, playerSide, opponentFighter);
            if (pendingAction == ACTION_JUMP_RIGHT_ATTACK) {
                playerFighter.updateState(17, playerSide, opponentFighter);
                playerFighter.checkHit(opponentFighter, 17, playerSide);
            }
            if (playerFighter.hasHitOpponent) {
                // A jump to the right uses effect 3000, which moves the camera 4 pixels left and
                // the defender 4 pixels right each frame, within the clamps.
                applyFighterAction(3000, playerFighter, opponentFighter, 0);
                if (actionTimers[0] == 0) {
                    playerFighter.hasHitOpponent = false;
                }
            }
        } else if (pressedKey == ACTION_JUMP_LEFT) {
            playerFighter.updateState(10, playerSide, opponentFighter);
            if (pendingAction == ACTION_JUMP_LEFT_ATTACK) {
                playerFighter.updateState(17, playerSide, opponentFighter);
                playerFighter.checkHit(opponentFighter, 17, playerSide);
            }
            if (playerFighter.hasHitOpponent) {
                // A jump to the left uses effect 4000, the mirror of 3000: the camera moves right
                // and the defender moves left.
                applyFighterAction(4000, playerFighter, opponentFighter, 0);
                if (actionTimers[0] == 0) {
                    playerFighter.hasHitOpponent = false;
                }
            }
        } else if (pressedKey == ACTION_WALK_LEFT) {
            // For walking, checkHit runs before updateState, the reverse of the attack branches,
            // so contactType reflects the position before this frame's step. Effect 2000 then pans
            // the camera and, when contactType is 1, leaves the defender where it is.
            playerFighter.checkHit(opponentFighter, 7, playerSide);
            playerFighter.updateState(7, playerSide, opponentFighter);
            applyFighterAction(2000, playerFighter, opponentFighter, 1);
            // contactType is reset after use so that the next frame's pan pushes the defender
            // again unless checkHit sets it anew.
            if (playerFighter.contactType == 1) {
                playerFighter.contactType = 0;
            }
        } else if (pressedKey == ACTION_WALK_RIGHT) {
            playerFighter.checkHit(opponentFighter, 9, playerSide);
            playerFighter.updateState(9, playerSide, opponentFighter);
            applyFighterAction(1000, playerFighter, opponentFighter, 1);
            if (playerFighter.contactType == 1) {
                playerFighter.contactType = 0;
            }
        } else if (pressedKey == KEY_7) {
            playerFighter.updateState(Fighter.STATE_KICK, playerSide, opponentFighter);
            playerFighter.checkHit(opponentFighter, Fighter.STATE_KICK, playerSide);
        } else if (pressedKey == KEY_9) {
            playerFighter.updateState(14, playerSide, opponentFighter);
            playerFighter.checkHit(opponentFighter, 14, playerSide);
        } else if (pressedKey == KEY_8 || pressedKey == KEY_DOWN) {
        } else if (pressedKey == ACTION_ULTIMATE) {
            // The ultimate state depends on the player's character: playerIndex 0, 1 or 2 maps to
            // state 20, 21 or 22.
            if (playerFighter.playerIndex == 0) {
                playerFighter.updateState(20, playerSide, opponentFighter);
                playerFighter.checkHit(opponentFighter, 20, playerSide);
            } else if (playerFighter.playerIndex == 1) {
                playerFighter.updateState(21, playerSide, opponentFighter);
                playerFighter.checkHit(opponentFighter, 21, playerSide);
            } else if (playerFighter.playerIndex == 2) {
                playerFighter.updateState(22, playerSide, opponentFighter);
                playerFighter.checkHit(opponentFighter, 22, playerSide);
            }
        }

        // The soft keys are read from heldKey at the end of the frame, after the move has been
        // applied. Clearing the latch lets the menu or pause screen take its first key at once.
        if (heldKey == KEY_SOFT_LEFT) {
            optionIndex = 0;
            battleMenuY = 80;
            state = STATE_BATTLE_MENU;
            pressedKey = 0;
            keyConsumed = false;
        } else if (heldKey == KEY_SOFT_RIGHT) {
            state = STATE_PAUSE;
            pressedKey = 0;
            keyConsumed = false;
        }
        playerFighter.updateIdle(opponentFighter, opponentSide);
        // While a jump shake (slot 0) or slot 2 is running, the walking timer in slot 1 is held at
        // 0, so a walking pan restarts cleanly afterwards.
        if (actionTimers[0] != 0 || actionTimers[2] != 0) {
            actionTimers[1] = 0;
        }
        // Sides are re-checked only when phase counters 0 and 2 are both zero, so a fighter does
        // not flip in the middle of a move.
        if (playerFighter.phaseCounters[0] == 0 && playerFighter.phaseCounters[2] == 0) {
            updatePlayerSide();
        }
    }

    /**
     * Applies one frame of a screen effect and stores its progress in actionTimers[index], so each
     * slot runs on its own. Effects 20000, 3000 and 4000 make a 7-frame vertical shake; 3000 and
     * 4000 also pan by 4. Effects 1000, 2000, 6000, 7000, 8000 and 9000 pan by 2 and wrap after 4
     * or 5 frames, clearing releasedKey. 5000 is a 1-pixel jitter. Any other code does nothing.
     */
    private void applyFighterAction(int action, Fighter attacker, Fighter defender, int index) {
        if (action == 20000) {
            int offset = 0;
            int steps = 0;
            int timer = actionTimers[index];
            // The timer, 0 to 6, maps to steps 1, 2, 3, 4, 3, 2, 1: the shake rises and then
            // falls.
            if (timer <= 3) {
                steps = timer + 1;
            } else if (timer >= 4 && timer <= 6) {
                steps = 7 - timer;
            }
            // With attackStep 8, each step adds 8 >> (step + 1): 4, then 2, then 1, then 0. Steps
            // 1 to 4 therefore give offsets 4, 6, 7 and 7.
            for (int step = 0; step < steps; step++) {
                offset += attackStep >> step + 1;
            }
            cameraY = fighterBaseY + offset;
            // At timer 3 the background keeps the offset it got at timer 2, so it moves less than
            // the front layer at the peak.
            if (timer != 3) {
                backgroundY = backgroundStartY + steps;
            }
            // The call made at timer 6 computes its offset and then snaps back to the base values.
            // Calls at timers 0 to 5 show offsets 4, 6, 7, 7, 7 and 6.
            if (++timer >= 7) {
                timer = 0;
                cameraY = fighterBaseY;
                backgroundY = backgroundStartY;
            }
            // The defender follows the camera's vertical offset only while its canAct is set.
            if (defender.canAct) {
                defender.setPositionRelative(0, cameraY, fighterBaseY);
            }
            actionTimers[index] = timer;
        } else if (action == 3000) {
            int offset = 0;
            int steps = 0;
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            // A push only happens while the defender is at x -9 or more. The camera then moves 4
            // left, down to at most -80, and the background 2 left, down to at most -40.
            if (defender.posX >= -9) {
                camX = camX - 4 > -80 ? camX - 4 : -80;
                bgX = bgX - 2 > -40 ? bgX - 2 : -40;
                // The defender is nudged only while the camera is still short of its limit. From
                // -78 the camera reaches -80 and this frame gives no nudge.
                if (defender.canAct && camX > -80) {
                    defender.setPositionRelative(4, 0, 0);
                }
            }
            if (timer <= 3) {
                steps = timer + 1;
            } else if (timer >= 4 && timer <= 6) {
                steps = 7 - timer;
            }
            for (int step = 0; step < steps; step++) {
                offset += attackStep >> step + 1;
            }
            cameraY = fighterBaseY + offset;
            if (timer != 3) {
                backgroundY = backgroundStartY + steps;
            }
            if (++timer >= 7) {
                timer = 0;
                cameraY = fighterBaseY;
                backgroundY = backgroundStartY;
            }
            if (defender.canAct) {
                defender.setPositionRelative(0, cameraY, fighterBaseY);
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 4000) {
            int offset = 0;
            int steps = 0;
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            // This mirrors 3000: it acts while the defender is at x 114 or less, the camera moves
            // right up to -3 and the background up to 0.
            if (defender.posX <= 114) {
                camX = camX + 4 < -3 ? camX + 4 : -3;
                bgX = bgX + 2 < 0 ? bgX + 2 : 0;
                if (defender.canAct && camX < -3) {
                    defender.setPositionRelative(-4, 0, 0);
                }
            }
            if (timer <= 3) {
                steps = timer + 1;
            } else if (timer >= 4 && timer <= 6) {
                steps = 7 - timer;
            }
            for (int step = 0; step < steps; step++) {
                offset += attackStep >> step + 1;
            }
            cameraY = fighterBaseY + offset;
            if (timer != 3) {
                backgroundY = backgroundStartY + steps;
            }
            if (++timer >= 7) {
                timer = 0;
                cameraY = fighterBaseY;
                backgroundY = backgroundStartY;
            }
            if (defender.canAct) {
                defender.setPositionRelative(0, cameraY, fighterBaseY);
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 9000) {
            // A 4-frame pan right by 2 pixels with the defender nudged 2 pixels left; the wrap
            // clears releasedKey, which ends the window for a back-then-forward combo.
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            if (defender.posX <= 114) {
                camX = camX + 2 < -3 ? camX + 2 : -3;
                bgX = bgX + 1 < 0 ? bgX + 1 : 0;
                if (defender.canAct && camX < -3) {
                    defender.setPositionRelative(-2, 0, 0);
                }
            }
            if (++timer >= 4) {
                releasedKey = 0;
                timer = 0;
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 7000) {
            // The same as 9000, but the cycle is 5 frames long before releasedKey is cleared.
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            if (defender.posX <= 114) {
                camX = camX + 2 < -3 ? camX + 2 : -3;
                bgX = bgX + 1 < 0 ? bgX + 1 : 0;
                if (defender.canAct && camX < -3) {
                    defender.setPositionRelative(-2, 0, 0);
                }
            }
            if (++timer >= 5) {
                releasedKey = 0;
                timer = 0;
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 2000) {
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            if (defender.posX <= 114) {
                camX = camX + 2 < -3 ? camX + 2 : -3;
                bgX = bgX + 1 < 0 ? bgX + 1 : 0;
                if (defender.canAct && camX < -3) {
                    // If the walker is in contact, the defender is set relative by 0 pixels rather
                    // than pushed.
                    if (attacker.contactType == 1) {
                        defender.setPositionRelative(0, 0, 0);
                    } else {
                        defender.setPositionRelative(-2, 0, 0);
                    }
                }
            }
            if (++timer >= 4) {
                releasedKey = 0;
                timer = 0;
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 6000) {
            // Mirrors 7000 toward the left: a 5-frame cycle with the camera clamped at -80 and the
            // background at -40.
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            if (defender.posX >= -9) {
                camX = camX - 2 > -80 ? camX - 2 : -80;
                bgX = bgX - 1 > -40 ? bgX - 1 : -40;
                if (defender.canAct && camX > -80) {
                    defender.setPositionRelative(2, 0, 0);
                }
            }
            if (++timer >= 5) {
                releasedKey = 0;
                timer = 0;
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 8000) {
            // Mirrors 9000 toward the left, with a 4-frame cycle.
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            if (defender.posX >= -9) {
                camX = camX - 2 > -80 ? camX - 2 : -80;
                bgX = bgX - 1 > -40 ? bgX - 1 : -40;
                if (defender.canAct && camX > -80) {
                    defender.setPositionRelative(2, 0, 0);
                }
            }
            if (++timer >= 4) {
                releasedKey = 0;
                timer = 0;
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 1000) {
            // Mirrors 2000 toward the left, including the contact case that leaves the defender in
            // place.
            int timer = actionTimers[index];
            int camX = cameraX;
            int bgX = backgroundX;
            if (defender.posX >= -9) {
                camX = camX - 2 > -80 ? camX - 2 : -80;
                bgX = bgX - 1 > -40 ? bgX - 1 : -40;
                if (defender.canAct && camX > -80) {
                    if (attacker.contactType == 1) {
                        defender.setPositionRelative(0, 0, 0);
                    } else {
                        defender.setPositionRelative(2, 0, 0);
                    }
                }
            }
            if (++timer >= 4) {
                releasedKey = 0;
                timer = 0;
            }
            actionTimers[index] = timer;
            cameraX = camX;
            backgroundX = bgX;
        } else if (action == 5000) {
            int timer = actionTimers[index];
            // The camera alternates between base + 1 on even timer values and base on odd ones;
            // the 7-frame cycle starts again from 0.
            cameraY = timer % 2 == 0 ? fighterBaseY + 1 : fighterBaseY;
            if (++timer >= 7) {
                timer = 0;
            }
            actionTimers[index] = timer;
        }
    }

    /**
     * The same per-frame structure as updatePlayer, but driven by the opponent's state, which the
     * AI in updateState and keyPressed set, instead of by keys. Walks use timer slot 4, and the
     * pans for states 4, 6, 1 and 3 use slot 5. Attack states run tryStartSpecial on the player
     * before each hit check.
     */
    private void updateOpponent() {
        // opponentUltimateReady latches once the gauge reaches 80. It is cleared only when the
        // ultimate's phase counter returns to 0, so the ultimate can finish even if the gauge
        // drops meanwhile.
        if (opponentFighter.comboMeter == 80) {
            opponentUltimateReady = true;
        }
        if (opponentFighter.state == Fighter.STATE_STAGGER) {
            opponentFighter.updateState(Fighter.STATE_STAGGER, opponentSide, playerFighter);
        } else if (opponentFighter.state == 42) {
            opponentFighter.updateState(42, opponentSide, playerFighter);
        } else if (opponentFighter.state == 46) {
            opponentFighter.updateState(46, opponentSide, playerFighter);
        } else if (opponentFighter.state == 47) {
            opponentFighter.updateState(47, opponentSide, playerFighter);
        } else if (opponentFighter.state == 43) {
            opponentFighter.updateState(43, opponentSide, playerFighter);
            if (opponentFighter.phaseCounters[0] >= 3 && opponentFighter.phaseCounters[0] <= 9) {
                applyFighterAction(20000, opponentFighter, playerFighter, 3);
            } else if (opponentFighter.phaseCounters[0] >= 10 && opponentFighter.phaseCounters[0] < 17) {
                if (opponentMode <= 4) {
                    opponentFighter.setPositionRelative(0, cameraY + 7, fighterBaseY);
                } else if (opponentMode == 5) {
                    opponentFighter.setPositionRelative(0, cameraY + 17, fighterBaseY);
                }
            } else if (opponentFighter.phaseCounters[0] == 17) {
                opponentFighter.setPositionRelative(0, cameraY, fighterBaseY);
            }
        } else if (opponentFighter.state == 44) {
            opponentFighter.updateState(44, opponentSide, playerFighter);
            if (opponentFighter.phaseCounters[0] >= 3 && opponentFighter.phaseCounters[0] <= 9) {
                applyFighterAction(20000, opponentFighter, playerFighter, 3);
            } else if (opponentFighter.phaseCounters[0] >= 10 && opponentFighter.phaseCounters[0] < 17) {
                if (opponentMode <= 4) {
                    opponentFighter.setPositionRelative(0, cameraY + 7, fighterBaseY);
                } else if (opponentMode == 5) {
                    opponentFighter.setPositionRelative(0, cameraY + 17, fighterBaseY);
                }
            } else if (opponentFighter.phaseCounters[0] == 17) {
                opponentFighter.setPositionRelative(0, cameraY, fighterBaseY);
            }
        } else if (opponentFighter.state == 45) {
            opponentFighter.updateState(45, opponentSide, playerFighter);
        } else if (opponentFighter.state == Fighter.STATE_JUMP || opponentFighter.state == 17) {
            opponentFighter.updateState(Fighter.STATE_JUMP, opponentSide, playerFighter);
            if (opponentFighter.state == 17) {
                opponentFighter.updateState(17, opponentSide, playerFighter);
            }
            if (opponentFighter.hasHitOpponent) {
                applyFighterAction(20000, opponentFighter, playerFighter, 3);
                if (actionTimers[3] == 0) {
                    opponentFighter.hasHitOpponent = false;
                }
            }
        } else if (opponentFighter.state == 12 || opponentFighter.state == 17) {
            opponentFighter.updateState(12, opponentSide, playerFighter);
            if (opponentFighter.state == 17) {
                opponentFighter.updateState(17, opponentSide, playerFighter);
            }
            if (opponentFighter.hasHitOpponent) {
                applyFighterAction(3000, opponentFighter, playerFighter, 3);
                if (actionTimers[3] == 0) {
                    opponentFighter.hasHitOpponent = false;
                }
            }
        } else if (opponentFighter.state == 10 || opponentFighter.state == 17) {
            opponentFighter.updateState(10, opponentSide, playerFighter);
            if (opponentFighter.state == 17) {
                opponentFighter.updateState(17, opponentSide, playerFighter);
            }
            if (opponentFighter.hasHitOpponent) {
                applyFighterAction(4000, opponentFighter, playerFighter, 3);
                if (actionTimers[3] == 0) {
                    opponentFighter.hasHitOpponent = false;
                }
            }
        } else if (opponentFighter.state == 4) {
            // States 4, 6, 1 and 3 move the whole scene through effects 9000, 8000, 7000 and 6000.
            opponentFighter.updateState(4, opponentSide, playerFighter);
            applyFighterAction(9000, opponentFighter, playerFighter, 5);
        } else if (opponentFighter.state == 6) {
            opponentFighter.updateState(6, opponentSide, playerFighter);
            applyFighterAction(8000, opponentFighter, playerFighter, 5);
        } else if (opponentFighter.state == 1) {
            opponentFighter.updateState(1, opponentSide, playerFighter);
            applyFighterAction(7000, opponentFighter, playerFighter, 5);
        } else if (opponentFighter.state == 3) {
            opponentFighter.updateState(3, opponentSide, playerFighter);
            applyFighterAction(6000, opponentFighter, playerFighter, 5);
        } else if (opponentFighter.state == 7) {
            opponentFighter.checkHit(playerFighter, 7, opponentSide);
            opponentFighter.updateState(7, opponentSide, playerFighter);
            applyFighterAction(2000, opponentFighter, playerFighter, 4);
            if (opponentFighter.contactType == 1) {
                opponentFighter.contactType = 0;
            }
        } else if (opponentFighter.state == 9) {
            opponentFighter.checkHit(playerFighter, 9, opponentSide);
            opponentFighter.updateState(9, opponentSide, playerFighter);
            applyFighterAction(1000, opponentFighter, playerFighter, 4);
            if (opponentFighter.contactType == 1) {
                opponentFighter.contactType = 0;
            }
        } else if (opponentFighter.state == Fighter.STATE_KICK) {
            opponentFighter.updateState(Fighter.STATE_KICK, opponentSide, playerFighter);
            // tryStartSpecial on the player runs before checkHit on every frame of an opponent
            // attack, so any special the player starts is in place when the hit is tested.
            playerFighter.tryStartSpecial(playerSide);
            opponentFighter.checkHit(playerFighter, Fighter.STATE_KICK, opponentSide);
        } else if (opponentFighter.state == 14) {
            opponentFighter.updateState(14, opponentSide, playerFighter);
            playerFighter.tryStartSpecial(playerSide);
            opponentFighter.checkHit(playerFighter, 14, opponentSide);
        } else if (opponentFighter.state == 15) {
            opponentFighter.updateState(15, opponentSide, playerFighter);
            playerFighter.tryStartSpecial(playerSide);
            opponentFighter.checkHit(playerFighter, 15, opponentSide);
        } else if (opponentFighter.state == 18) {
            opponentFighter.updateState(18, opponentSide, playerFighter);
            playerFighter.tryStartSpecial(playerSide);
            opponentFighter.checkHit(playerFighter, 18, opponentSide);
        } else if (opponentFighter.state == 19) {
            // State 19 moves only while the gauge-ready latch is set; otherwise the opponent stays
            // frozen in it.
            if (!opponentUltimateReady && opponentFighter.comboMeter == 80) {
                opponentUltimateReady = true;
            }
            if (opponentUltimateReady) {
                opponentFighter.updateState(19, opponentSide, playerFighter);
                applyFighterAction(5000, opponentFighter, playerFighter, 3);
            }
        } else if (opponentFighter.state >= 20 && opponentFighter.state <= 25 && opponentUltimateReady) {
            // playerIndex here equals opponentMode (3, 4 or 5), which selects ultimate state 20,
            // 21 or 22.
            if (opponentFighter.playerIndex == 3) {
                opponentFighter.updateState(20, opponentSide, playerFighter);
                playerFighter.tryStartSpecial(playerSide);
                opponentFighter.checkHit(playerFighter, 20, opponentSide);
            } else if (opponentFighter.playerIndex == 4) {
                opponentFighter.updateState(21, opponentSide, playerFighter);
                playerFighter.tryStartSpecial(playerSide);
                opponentFighter.checkHit(playerFighter, 21, opponentSide);
            } else if (opponentFighter.playerIndex == 5) {
                opponentFighter.updateState(22, opponentSide, playerFighter);
                playerFighter.tryStartSpecial(playerSide);
                opponentFighter.checkHit(playerFighter, 22, opponentSide);
            }
            if (opponentFighter.phaseCounters[0] == 0) {
                opponentUltimateReady = false;
            }
        }
        // Special hold is checked outside the chain, so it also advances on a frame where an
        // earlier branch has just entered it; keyPressed can set it directly as well.
        if (opponentFighter.state == Fighter.STATE_SPECIAL_HOLD) {
            opponentFighter.updateState(Fighter.STATE_SPECIAL_HOLD, opponentSide, playerFighter);
        }
        opponentFighter.updateNeutral(playerFighter, playerSide);
        // The same rule as for the player: a running shake (slot 3) or pan (slot 5) holds the
        // walking timer in slot 4 at 0.
        if (actionTimers[3] != 0 || actionTimers[5] != 0) {
            actionTimers[4] = 0;
        }
        if (opponentFighter.phaseCounters[0] == 0 && opponentFighter.phaseCounters[2] == 0) {
            updateOpponentSide();
        }
    }

    /**
     * When the two side values differ, the player swaps only after passing the opponent by 35
     * pixels. When they are equal, any crossing swaps. Each swap moves posX 25 pixels toward the
     * new side. Example: on side 0 at x 120 against an opponent at 80, 120 >= 115, so the player
     * moves to side 1 at x 95.
     */
    private void updatePlayerSide() {
        if (playerSide != opponentSide) {
            if (playerFighter.posX >= opponentFighter.posX + 35 && playerSide == 0) {
                playerSide = 1;
                playerFighter.posX = playerFighter.posX - 25;
            } else if (playerFighter.posX + 35 < opponentFighter.posX && playerSide == 1) {
                playerSide = 0;
                playerFighter.posX = playerFighter.posX + 25;
            }
        } else if (playerSide == opponentSide) {
            if (playerFighter.posX >= opponentFighter.posX && playerSide == 0) {
                playerSide = 1;
                playerFighter.posX = playerFighter.posX - 25;
            } else if (playerFighter.posX <= opponentFighter.posX && playerSide == 1) {
                playerSide = 0;
                playerFighter.posX = playerFighter.posX + 25;
            }
        }
    }

    /**
     * Mirrors updatePlayerSide, using the same 35-pixel margin and 25-pixel shift for the
     * opponent.
     */
    private void updateOpponentSide() {
        if (playerSide != opponentSide) {
            if (playerFighter.posX >= opponentFighter.posX + 35 && opponentSide == 1) {
                opponentSide = 0;
                opponentFighter.posX = opponentFighter.posX + 25;
            } else if (playerFighter.posX + 35 < opponentFighter.posX && opponentSide == 0) {
                opponentSide = 1;
                opponentFighter.posX = opponentFighter.posX - 25;
            }
        } else if (playerSide == opponentSide) {
            if (playerFighter.posX >= opponentFighter.posX && opponentSide == 1) {
                opponentSide = 0;
                opponentFighter.posX = opponentFighter.posX + 25;
            } else if (playerFighter.posX <= opponentFighter.posX && opponentSide == 0) {
                opponentSide = 1;
                opponentFighter.posX = opponentFighter.posX - 25;
            }
        }
    }

    /**
     * The move to the menu happens in paint rather than in updateLogo. Menu images load before the
     * logo images are freed, and logoTimer is reset to 0.
     */
    private void drawLogo(Graphics graphics) {
        if (logoTimer >= 0 && logoTimer <= 7) {
            graphics.drawImage(logoImages[0], 0, 0, 0);
        } else if (logoTimer >= 8 && logoTimer <= 23) {
            graphics.drawImage(logoImages[1], 0, 0, 0);
        } else if (logoTimer >= 24) {
            loadMenuImages();
            state = STATE_MENU;
            releaseImages(0);
            logoTimer = 0;
        }
    }

    /**
     * The highlight comes only from selectedMode, through drawMenuItem at the fixed point 53, 173.
     */
    private void drawMenu(Graphics graphics) {
        graphics.drawImage(menuImages[1], 0, 0, 0);
        drawMenuItem(graphics, 53, 173, selectedMode);
    }

    /**
     * Covers two of three columns (x 8, 8 + w and 8 + 2w) with netImage and leaves one open: x 8
     * for role 0, 8 + 2w for role 1 and 8 + w for role 2.
     */
    private void drawRoles(Graphics graphics) {
        int width = netImage.getWidth();
        graphics.drawImage(rolesImage, 0, 0, 0);
        if (playerRole == 0) {
            graphics.drawImage(netImage, 8 + width, 64, 0);
            graphics.drawImage(netImage, 8 + width, 118, 0);
            graphics.drawImage(netImage, 8 + 2 * width, 24, 0);
            graphics.drawImage(netImage, 8 + 2 * width, 78, 0);
        } else if (playerRole == 1) {
            graphics.drawImage(netImage, 8 + width, 64, 0);
            graphics.drawImage(netImage, 8 + width, 118, 0);
            graphics.drawImage(netImage, 8, 24, 0);
            graphics.drawImage(netImage, 8, 78, 0);
        } else if (playerRole == 2) {
            graphics.drawImage(netImage, 8 + 2 * width, 24, 0);
            graphics.drawImage(netImage, 8 + 2 * width, 78, 0);
            graphics.drawImage(netImage, 8, 24, 0);
            graphics.drawImage(netImage, 8, 78, 0);
        }
    }

    /**
     * Draws in back-to-front order: back layer, front layer, both fighters, the cloud layer at a
     * fixed offset from the camera, then the optional white fade.
     */
    private void drawBattle(Graphics graphics) {
        graphics.drawImage(backImage, backgroundX, backgroundY, 0);
        graphics.drawImage(frontImage, cameraX, cameraY, 0);
        playerFighter.drawFrame(graphics, playerSprites[playerSide]);
        opponentFighter.drawFrame(graphics, opponentSprites[opponentSide]);
        graphics.drawImage(cloudImage, cameraX + 40, cameraY + 145, 0);
        if (showFade) {
            fillAlphaRect(graphics, 0, 28, 176, 165, (fadeAlpha << 24) | 0xFFFFFF);
            fadeAlpha = fadeAlpha + 0x20 <= 255 ? fadeAlpha + 0x20 : 255;
        }
        // charImage frame 0 shows for intro frames up to 15 and frame 1 for 16 to 24; at 26 and
        // later, frame 2 or 3 shows only for a 2-0 score.
        if (stateTimer <= 15) {
            drawCharIcon(graphics, 65, 80, 0);
        } else if (stateTimer >= 16 && stateTimer <= 24) {
            drawCharIcon(graphics, 65, 80, 1);
        } else if (stateTimer >= 26) {
            if (opponentWins == 0 && playerWins == 2) {
                drawCharIcon(graphics, 65, 80, 2);
            } else if (opponentWins == 2 && playerWins == 0) {
                drawCharIcon(graphics, 65, 80, 3);
            }
        }
        drawPendingIcons(graphics);
        // The black bars (the top 28 pixels and from y 188 down) are drawn after the arena, so
        // anything reaching past the play area is hidden and the HUD sits on black.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, 28);
        drawHud(graphics);
        graphics.fillRect(0, 188, screenWidth, 20);
        if (showEndFade) {
            fillAlphaRect(graphics, 0, 0, 176, 208, (fadeAlpha << 24) | 0xFFFFFF);
            fadeAlpha = fadeAlpha + 0x20 <= 255 ? fadeAlpha + 0x20 : 255;
        }
    }

    /**
     * Draws each side's health bar and gauge image and its badge, plus a victory mark after one or
     * two wins. The health bar is health / 3 wide, or health / 4 for role 2 or opponent mode 5;
     * for example, health 120 gives 40 pixels, or 30. The player's bar grows right from x 32 and
     * the opponent's grows left from x 144.
     */
    public void drawHud(Graphics graphics) {
        int leftWidth = 0;
        int rightWidth = 0;
        if (playerRole <= 1) {
            leftWidth = playerFighter.health / 3;
        } else if (playerRole == 2) {
            leftWidth = playerFighter.health / 4;
        }
        graphics.setColor(0xFF0000);
        graphics.fillRect(32, 7, leftWidth, 4);
        graphics.drawImage(hpLeftImage, 18, 4, 0);
        // The gauge image slides in from the left: x = -35 + comboMeter / 2, so a full 80 places
        // it at x 5. The black 5-pixel square at x 0 covers the edge.
        int mpLeft = playerFighter.comboMeter / 2;
        graphics.drawImage(mpImage, -35 + mpLeft, 16, 0);
        graphics.setColor(0);
        graphics.fillRect(0, 16, 5, 5);
        drawBadge(graphics, 0, 4, playerRole);
        if (playerWins == 1 || playerWins == 2) {
            graphics.drawImage(victoryImage, 70, 14, 0);
        }
        if (opponentMode <= 4) {
            rightWidth = opponentFighter.health / 3;
        } else if (opponentMode == 5) {
            rightWidth = opponentFighter.health / 4;
        }
        graphics.setColor(0xFF0000);
        graphics.fillRect(144 - rightWidth, 7, rightWidth, 4);
        graphics.drawImage(hpRightImage, 92, 4, 0);
        // On the right, a full gauge gives x 158 - 40 = 118, and the square at x 171 covers the
        // right edge.
        int mpRight = opponentFighter.comboMeter / 2;
        graphics.drawImage(mpImage, 158 - mpRight, 16, 0);
        graphics.setColor(0);
        graphics.fillRect(171, 16, 5, 5);
        drawBadge(graphics, 158, 4, opponentMode);
        if (opponentWins == 1 || opponentWins == 2) {
            graphics.drawImage(victoryImage, 95, 14, 0);
        }
        hudFrame = (hudFrame + 1) % 4;
    }

    /**
     * Clears to white on stages 0 and 1 and to black on stage 2. Stage 2 adds stageBackImages[0]
     * at 79 + backgroundX and draws the back layer at backgroundStartY, so that layer does not
     * shake vertically.
     */
    public void drawStageBackground(Graphics graphics) {
        if (stage == 0) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(backImage, backgroundX, backgroundY, 0);
        } else if (stage == 1) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(backImage, backgroundX, backgroundY, 0);
        } else if (stage == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(stageBackImages[0], 79 + backgroundX, 40, 0);
            graphics.drawImage(backImage, backgroundX, backgroundStartY, 0);
        }
        graphics.drawImage(frontImage, cameraX, cameraY, 0);
    }

    /**
     * Chooses one screen from state. Most branches clear to black or white first; the pause branch
     * only lays netImage tiles on top.
     */
    protected void paint(Graphics graphics) {
        if (state == STATE_LOGO) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawLogo(graphics);
        } else if (state == STATE_MENU) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawMenu(graphics);
        } else if (state == STATE_ROLES) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawRoles(graphics);
        } else if (state == STATE_END) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF00);
            // x 88 centres the text on a 176-px-wide screen.
            graphics.drawString("请按任意键返回", 88, 160, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(endImage, 66, 80, 0);
        } else if (state == STATE_STORY) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF00);
            // Lines are 20 pixels apart from storyY; the updateStory clamps keep the text from
            // scrolling past its first line at the top or its last line at y 80.
            graphics.drawString("小鱼儿和花无缺本是一对", 2, storyY, 0);
            graphics.drawString("孪生兄弟，他们受到命运", 2, storyY + 20, 0);
            graphics.drawString("的捉弄，不得不决一死战", 2, storyY + 40, 0);
            graphics.drawString("但是聪明的小鱼儿最后", 2, storyY + 60, 0);
            graphics.drawString("终于揭破了移花宫主的阴", 2, storyY + 80, 0);
            graphics.drawString("谋，并且和花无缺一起打", 2, storyY + 100, 0);
            graphics.drawString("败移花宫主，为父报仇。", 2, storyY + 120, 0);
            graphics.drawString("<1键> 向左手方向跳跃", 2, storyY + 160, 0);
            graphics.drawString("<2键或方向上> 原地跳跃", 2, storyY + 180, 0);
            graphics.drawString("<3键> 向右手方向跳跃", 2, storyY + 200, 0);
            graphics.drawString("<4键或方向左> 左移", 2, storyY + 220, 0);
            graphics.drawString("<6键或方向右> 右移", 2, storyY + 240, 0);
            graphics.drawString("<7键> 轻击", 2, storyY + 260, 0);
            graphics.drawString("<9键> 重击", 2, storyY + 280, 0);
            graphics.drawString("奥义: 后+前+轻击/重击", 2, storyY + 300, 0);
            graphics.drawString("游戏中左软键进入菜单，", 2, storyY + 320, 0);
            graphics.drawString("游戏中右软键暂停/继续", 2, storyY + 340, 0);
            graphics.drawString("确认/左软键选择人物", 2, storyY + 360, 0);
            graphics.drawString("发行： ------", 2, storyY + 400, 0);
            graphics.drawString("  www.-----.com", 2, storyY + 420, 0);
            graphics.drawString("客服:xxxx-xxxxxxxx", 2, storyY + 440, 0);
            graphics.drawString("Email:-----------", 2, storyY + 460, 0);
            graphics.drawString("制作： 星河工作室", 2, storyY + 480, 0);
            graphics.drawString("  www.studio.example", 2, storyY + 500, 0);
            graphics.drawString("游戏性策划兼编程: 李明", 2, storyY + 520, 0);
            graphics.drawString("美术策划兼制作: 赵静", 2, storyY + 540, 0);
        } else if (state == STATE_PAUSE) {
            // Sixteen tiles in 4 columns 48 pixels apart and 4 rows 54 pixels apart cover 192 by
            // 216 pixels, wider and taller than a 176 by 208 screen.
            for (int i = 0; i <= 15; i++) {
                graphics.drawImage(netImage, i % 4 * 48, i / 4 * 54, 0);
            }
        } else if (state == STATE_BATTLE_MENU) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF00);
            graphics.drawRect(60, battleMenuY, 55, 10);
            graphics.drawImage(listImage, 60, 80, 0);
        } else if (state == STATE_OPTIONS) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xFF00);
            graphics.drawString("音效    <", 30, 80, 0);
            graphics.drawString(">", 130, 80, 0);
            // Draws the same characters that the soundOn field comment gives for 0 and 1.
            if (soundOn == 0) {
                graphics.drawChar('\u5f00', 100, 80, 0);
            } else if (soundOn == 1) {
                graphics.drawChar('\u5173', 100, 80, 0);
            }
        } else if (state == STATE_TRANSITION) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // The versus screen shows for codes 1 and 2 unless hideMenu is set. The opponent badge
            // is frame 3 at the start of stage 0, frame 4 after a win there, and frame 5 on stage
            // 1.
            if (nextState <= 2 && opponentWins <= 2 && !hideMenu) {
                graphics.drawImage(vsImage, 88, 82, Graphics.TOP | Graphics.HCENTER);
                drawBadge(graphics, 30, 60, playerRole);
                if (stage == 0 && playerWins == 0) {
                    drawBadge(graphics, 125, 100, 3);
                } else if (stage == 0 && playerWins != 0) {
                    drawBadge(graphics, 125, 100, 4);
                } else if (stage == 1) {
                    drawBadge(graphics, 125, 100, 5);
                }
            }
            if (showCredits) {
                graphics.setColor(65280);
                graphics.drawString("感谢使用示例游戏产品，", 88, 80, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("请访问www.publisher.example", 88, 100, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("或手机访问wap.publisher.example", 88, 120, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("获得更多娱乐！", 88, 140, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (state == STATE_BATTLE) {
            drawBattle(graphics);
        }
    }

    /**
     * repaint followed by serviceRepaints makes paint finish before the sleep, so a frame lasts
     * update time plus paint time plus frameDelay. The loop ends once stopThread clears running.
     */
    private void runGameLoop() {
        while (running) {
            updateState();
            // 触发屏幕刷新
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs the update step for the current state; the battle case also holds the intro countdown,
     * the after-round timing and the opponent AI.
     */
    private void updateState() {
        switch (state) {
            case STATE_LOGO: {
                updateLogo();
                break;
            }
            case STATE_MENU: {
                updateMenu();
                break;
            }
            case STATE_ROLES: {
                updateRoles();
                break;
            }
            case STATE_TRANSITION:
                // nextState holds a numeric code, not a state. 1 loads the stage and fights, 2
                // ends the match (a won one goes on to the next stage, or to the end screen after
                // stage 2; a lost one returns to the menu), 3 restarts the round, 4 returns to the
                // menu, and 5 counts 20 frames and then quits. Callers assign STATE_MENU (1) and
                // STATE_OPTIONS (5) here, so those constants act as "start battle" and "quit".
                if (nextState == 1) {
                    loadStageImages();
                    state = STATE_BATTLE;
                } else if (nextState == 2) {
                    if (playerWins >= 3 && stage < 2) {
                        stage++;
                        resetStageAssets();
                        state = STATE_BATTLE;
                    } else if (playerWins >= 3) {
                        thirdRoleUnlocked = true;
                        state = STATE_END;
                    } else if (opponentWins >= 3) {
                        loadMenuImages();
                        state = STATE_MENU;
                    }
                } else if (nextState == 3) {
                    if (playerWins == 2 || playerWins == 1) {
                        resetRound();
                        state = STATE_BATTLE;
                    } else if (opponentWins == 2 || opponentWins == 1) {
                        resetRound();
                        state = STATE_BATTLE;
                    }
                } else if (nextState == 4) {
                    loadMenuImages();
                    state = STATE_MENU;
                } else if (nextState == 5) {
                    // Each frame adds 1. At 20 the loop is told to stop and FGMIDlet.quitApp is
                    // called from the game thread.
                    stateTimer++;
                    if (stateTimer >= 20) {
                        stopThread();
                        FGMIDlet.quitApp();
                    }
                }
                break;
            case STATE_OPTIONS:
                updateOptions();
                break;
            case STATE_STORY:
                updateStory();
                break;
            case STATE_BATTLE_MENU:
                updateBattleMenu();
                break;
            case STATE_BATTLE:
                // Intro frames 0 to 24 only count, and pressedKey and pendingAction are cleared,
                // so keys pressed during the intro do nothing. Play runs with stateTimer at 25.
                if (stateTimer <= 24) {
                    stateTimer++;
                    pressedKey = 0;
                    pendingAction = 0;
                    break;
                } else {
                    // At 25 none of these branches match, so control falls through to the AI and
                    // the fighter updates below.
                    if ((playerWins == 2 || playerWins == 1) && opponentWins < 3) {
                        // After a round with one or two wins, stateTimer counts from 26 to 40 and
                        // then the transition screen restarts the round through nextState 3. A
                        // side with three wins or more ends the match, whatever the other side has.
                        if (stateTimer >= 26 && stateTimer <= 39) {
                            stateTimer++;
                            break;
                        } else if (stateTimer == 40) {
                            nextState = 3;
                            state = STATE_TRANSITION;
                            break;
                        }
                    } else if ((opponentWins == 2 || opponentWins == 1) && playerWins < 3) {
                        if (stateTimer >= 26 && stateTimer <= 39) {
                            stateTimer++;
                            break;
                        } else if (stateTimer == 40) {
                            nextState = 3;
                            state = STATE_TRANSITION;
                            break;
                        }
                    } else if (opponentWins >= 3) {
                        // At three wins the end fade runs for 7 frames, with fadeAlpha rising by
                        // 0x20 each frame. At 33 it resets and code 2 decides between the next
                        // stage, the end screen and the menu.
                        if (stateTimer >= 26 && stateTimer <= 32) {
                            showEndFade = true;
                            int alpha = fadeAlpha + 0x20;
                            fadeAlpha = alpha <= 255 ? alpha : 255;
                            stateTimer++;
                            break;
                        } else if (stateTimer == 33) {
                            showEndFade = false;
                            fadeAlpha = 0;
                            nextState = 2;
                            state = STATE_TRANSITION;
                            break;
                        }
                    } else if (playerWins >= 3) {
                        if (stateTimer >= 26 && stateTimer <= 32) {
                            showEndFade = true;
                            int alpha = fadeAlpha + 0x20;
                            fadeAlpha = alpha <= 255 ? alpha : 255;
                            stateTimer++;
                            break;
                        } else if (stateTimer == 33) {
                            showEndFade = false;
                            fadeAlpha = 0;
                            nextState = 2;
                            state = STATE_TRANSITION;
                            break;
                        }
                    }
                    // AI step: only while the opponent's state is below special hold. Distance
                    // uses the same unsigned shift as keyPressed. In a jump state (10 to 12), the
                    // chance of a jump attack is 1 in 4 up close, 1 in 3 at mid range and 1 in 2
                    // far away. Otherwise setStateFromTable gets a roll from 0 to 89 and a table
                    // number.
                    if (opponentFighter.state < Fighter.STATE_SPECIAL_HOLD) {
                        if ((opponentFighter.posX - playerFighter.posX >>> 1) <= 16) {
                            if (opponentFighter.state >= 10 && opponentFighter.state <= 12) {
                                int rnd = random.nextInt() >>> 1;
                                if (rnd % 4 == 0 || opponentFighter.state == 17) {
                                    opponentFighter.setStateFromTable(17, 5);
                                }
                            } else {
                                opponentFighter.setStateFromTable((random.nextInt() >>> 1) % 0x5A, 2);
                            }
                        } else if ((opponentFighter.posX - playerFighter.posX >>> 1) >= 20 && (opponentFighter.posX - playerFighter.posX >>> 1) <= 36) {
                            if (opponentFighter.state >= 10 && opponentFighter.state <= 12) {
                                int rnd = random.nextInt() >>> 1;
                                if (rnd % 3 == 0 || opponentFighter.state == 17) {
                                    opponentFighter.setStateFromTable(17, 5);
                                }
                            } else {
                                opponentFighter.setStateFromTable((random.nextInt() >>> 1) % 0x5A, 3);
                            }
                        } else if ((opponentFighter.posX - playerFighter.posX >>> 1) >= 48 && (opponentFighter.posX - playerFighter.posX >>> 1) <= 64) {
                            if (opponentFighter.state >= 10 && opponentFighter.state <= 12) {
                                int rnd = random.nextInt() >>> 1;
                                if (rnd % 2 == 0 || opponentFighter.state == 17) {
                                    opponentFighter.setStateFromTable(17, 5);
                                }
                            } else {
                                opponentFighter.setStateFromTable((random.nextInt() >>> 1) % 0x5A, 4);
                            }
                        } else {
                            // Beyond 64, in the gaps between ranges, or when the opponent is on
                            // the left, the table number is opponentSide (0 or 1) instead of 2 to
                            // 4.
                            opponentFighter.setStateFromTable((random.nextInt() >>> 1) % 0x5A, opponentSide);
                        }
                    }
                    // The opponent is updated before the player, so the player's hit checks see
                    // the opponent's state for this frame.
                    updateOpponent();
                    updatePlayer();
                    break;
                }
            case STATE_PAUSE:
                // pressedKey is latched by keyPressed during pause and cleared every frame, so
                // only a right soft press made in this state resumes play.
                if (pressedKey == KEY_SOFT_RIGHT) {
                    state = STATE_BATTLE;
                }
                keyConsumed = false;
                pressedKey = 0;
                heldKey = 0;
                break;
            case STATE_END:
                updateEnd();
                break;
            default:
                break;
        }
    }

    /**
     * Drops references for group 0 (logos), 1 (menu) or 3 (stage) so the images can be collected,
     * then asks for a collection; any other group value only triggers the collection.
     */
    private void releaseImages(int group) {
        if (group == 0) {
            logoImages[0] = null;
            logoImages[1] = null;
        } else if (group == 1) {
            menuImages[0] = null;
            menuImages[1] = null;
            menuImages[2] = null;
            menuImages[3] = null;
            menuImages[4] = null;
            rolesImage = null;
        } else if (group == 3) {
            frontImage = null;
            backImage = null;
            cloudImage = null;
            opponentSprites[0] = null;
            opponentSprites[1] = null;
            stageBackImages[0] = null;
            stageBackImages[1] = null;
            stageBackImages[2] = null;
            opponentSprites[0] = null;
            opponentSprites[1] = null;
            attackIcons[0] = null;
            attackIcons[1] = null;
            attackIcons[2] = null;
            attackIcons[3] = null;
            attackIcons[4] = null;
            attackIcons[5] = null;
            attackIcons[6] = null;
            charImage = null;
            hpLeftImage = null;
            hpRightImage = null;
            mpImage = null;
            listImage = null;
            victoryImage = null;
        }
        System.gc();
    }

    /**
     * The loop finishes its current frame and then exits; the thread is not interrupted or joined.
     */
    private void stopThread() {
        running = false;
        gameThread = null;
    }

    /**
     * An exception escaping the loop is printed, and the game thread then ends.
     */
    public void run() {
        try {
            runGameLoop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The clip shows one third of menuImages[0]. A second copy is drawn one image height lower, so
     * the shifted view stays filled. Each selectedMode step lifts the image by 6 pixels, for
     * example 12 pixels for index 2.
     */
    private void drawMenuItem(Graphics graphics, int x, int y, int index) {
        int height = menuImages[0].getHeight();
        graphics.setClip(x, y, menuImages[0].getWidth(), menuImages[0].getHeight() / 3);
        graphics.drawImage(menuImages[0], x, y - index * 6, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(menuImages[0], x, y + height - index * 6, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawAttackIcon(Graphics graphics, int attack, int x, int y, int frame) {
        // For a 90-pixel strip each frame is 30 pixels wide, and frame 2 draws the strip at x -
        // 60.
        int frameWidth = attackIcons[attack].getWidth() / 3;
        int height = attackIcons[attack].getHeight();
        graphics.setClip(x, y - height, frameWidth, height);
        // attackIcons strips hold 3 frames side by side, and the anchor is BOTTOM|LEFT, so y is
        // the bottom edge. The clip limits drawing to one frame width above y.
        graphics.drawImage(attackIcons[attack], x - frame * frameWidth, y, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * frame % 2 picks the column of a two-column strip. The image is raised by (frame / 2 + 1)
     * heights, so for frames 0 and 1 its bottom lands on y inside the clip above y.
     */
    private void drawSpriteFrame(Graphics graphics, int sprite, int x, int y, int frame) {
        int frameWidth = attackIcons[sprite].getWidth() / 2;
        int height = attackIcons[sprite].getHeight();
        graphics.setClip(x, y - height, frameWidth, height);
        graphics.drawImage(attackIcons[sprite], x - frame % 2 * frameWidth, y - (frame / 2 + 1) * height, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * haidImage is a 2-column by 3-row grid: frame % 2 picks the column and frame / 2 the row, so
     * frames 0 to 5 cover the roles (0 to 2) and opponent modes (3 to 5); frame 3, for example, is
     * column 1, row 1.
     */
    private void drawBadge(Graphics graphics, int x, int y, int frame) {
        int frameWidth = haidImage.getWidth() / 2;
        int frameHeight = haidImage.getHeight() / 3;
        graphics.setClip(x, y, frameWidth, frameHeight);
        graphics.drawImage(haidImage, x - frame % 2 * frameWidth, y - frame / 2 * frameHeight, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * charImage holds four frames stacked vertically; the clip shows one quarter of its height,
     * and frame n lifts the image by n quarters.
     */
    private void drawCharIcon(Graphics graphics, int x, int y, int frame) {
        int width = charImage.getWidth();
        int frameHeight = charImage.getHeight() / 4;
        graphics.setClip(x, y, width, frameHeight);
        graphics.drawImage(charImage, x, y - frame * frameHeight, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Fills a rectangle with an ARGB colour. Full alpha uses plain fillRect, alpha 0 draws
     * nothing, and any other alpha builds a w * h pixel array for drawRGB with alpha processing.
     * The array is allocated on every call; the arena fade uses 176 * 165 pixels.
     */
    public void fillAlphaRect(Graphics graphics, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }

        if ((color & 0xFF000000) == 0xFF000000) {
            graphics.setColor(color);
            graphics.fillRect(x, y, w, h);
        } else if ((color & 0xFF000000) != 0) {
            int[] pixels = new int[w * h];
            pixels[0] = color;

            // 以倍增方式复制填充像素
            int chunk;
            // Each pass copies the filled prefix onto the part that follows, doubling it. For 10
            // pixels the copies are 1, 2 and 4, and the last is cut to 3 so the array fills
            // exactly.
            for (int filled = 1; filled < pixels.length; filled += chunk) {
                chunk = filled;
                if (filled + chunk > pixels.length) {
                    chunk = pixels.length - filled;
                }

                System.arraycopy(pixels, 0, pixels, filled, chunk);
            }

            graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
        }
    }

    /**
     * The icon is drawn once on the next drawPendingIcons and then cleared, so a caller has to
     * queue it again for each frame it should show.
     */
    public void queueIcon(int icon, int x, int y) {
        queuedIcon = icon;
        queuedIconX = x;
        queuedIconY = y;
    }

    /**
     * frameOffset + 10 becomes the bottom edge, because the attack icons are drawn with the BOTTOM
     * | LEFT anchor.
     */
    public void queueAttack(int attack, int x, int frameOffset) {
        iconType = attack;
        iconX = x;
        iconY = frameOffset + 10;
    }

    /**
     * Returns true when the key of the given type is not currently held: 2 is 2 or Up, 1 and 3 are
     * the digits, 4 is 4 or Left and 6 is 6 or Right. Any other type returns false.
     */
    public boolean isKeyAllowed(int keyType) {
        if (keyType == 2) {
            if (heldKey != KEY_UP && heldKey != KEY_2) {
                return true;
            }
        } else if (keyType == 1) {
            if (heldKey != KEY_1) {
                return true;
            }
        } else if (keyType == 3) {
            if (heldKey != KEY_3) {
                return true;
            }
        } else if (keyType == 4) {
            if (heldKey != KEY_4 && heldKey != KEY_LEFT) {
                return true;
            }
        } else if (keyType == 6) {
            if (heldKey != KEY_6 && heldKey != KEY_RIGHT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws at most one queued icon and one attack icon per frame. Icons 10 and 11 use strips 3
     * and 4 at frame 2. Icons 0, 1, 3 and 4 also use strips 3 and 4, with the alternating
     * counters. Icons 5 and 6 use strip 5 and advance counter 0 or 1.
     */
    public void drawPendingIcons(Graphics graphics) {
        if (queuedIcon == 10 || queuedIcon == 11) {
            drawSpriteFrame(graphics, queuedIcon - 7, queuedIconX, queuedIconY, 2);
            queuedIcon = -1;
        } else if (queuedIcon == 0 || queuedIcon == 1) {
            drawSpriteFrame(graphics, queuedIcon + 3, queuedIconX, queuedIconY, iconFrames[0]);
            queuedIcon = -1;
        } else if (queuedIcon == 3 || queuedIcon == 4) {
            drawSpriteFrame(graphics, queuedIcon, queuedIconX, queuedIconY, iconFrames[1]);
            queuedIcon = -1;
        } else if (queuedIcon == 5) {
            drawSpriteFrame(graphics, 5, queuedIconX, queuedIconY, iconFrames[0]);
            iconFrames[0] = (iconFrames[0] + 1) % 2;
            queuedIcon = -1;
        } else if (queuedIcon == 6) {
            drawSpriteFrame(graphics, 5, queuedIconX, queuedIconY, iconFrames[1]);
            iconFrames[1] = (iconFrames[1] + 1) % 2;
            queuedIcon = -1;
        }

        // Attack types 0 and 2 animate through three frames of their own strip, type 3 through
        // strip 6, and type 1 shows its image for one frame only; after that iconType returns to
        // -1.
        if (iconType == 0 || iconType == 2) {
            drawAttackIcon(graphics, iconType, iconX, iconY, iconFrames[2]);
            iconFrames[2]++;
            if (iconFrames[2] >= 3) {
                iconType = -1;
                iconFrames[2] = 0;
            }
        } else if (iconType == 1) {
            graphics.drawImage(attackIcons[1], iconX, iconY, Graphics.BOTTOM | Graphics.LEFT);
            iconType = -1;
        } else if (iconType == 3) {
            drawAttackIcon(graphics, 6, iconX, iconY, iconFrames[2]);
            iconFrames[2]++;
            if (iconFrames[2] >= 3) {
                iconType = -1;
                iconFrames[2] = 0;
            }
        }
    }

    /**
     * The platform calls showNotify when the canvas becomes visible again, so a battle comes back
     * paused instead of running at once.
     */
    public void showNotify() {
        if (state == STATE_BATTLE) {
            state = STATE_PAUSE;
        }
    }
}
