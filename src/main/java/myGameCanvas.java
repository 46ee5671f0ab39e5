/*
 * Runs a MIDP role-playing game on one full-screen canvas: a logo, a title menu, a village with
 * quest dialogue, shops and a game menu, a scrolling field with monsters, and an ending. `current`
 * picks the screen and `mode` the sub-state within it. paint and keyPressed both dispatch on
 * `current` to a draw method and a key method for that screen, and those methods read and write
 * the same instance fields. run re-queues itself through callSerially after each repaint, so every
 * paint is one game tick that advances `turn`, animations and monster logic. Player progress is
 * kept in one record store and the sound and speed flags in another.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class myGameCanvas extends FullCanvas implements Runnable {
	static final boolean isMIDP2 = true;
	/*****************************
	 * 画面中心
	 * **************************/
	int _cx = 0;
	/**
	 * Both centre values are set in paint from the fixed 176 by 208 size that getWidth and
	 * getHeight return, giving 88 and 104; the 128-pixel play area and most boxes are laid out as
	 * offsets from them.
	 */
	int _cy = 0;
	/*****************************
	 * 最大のイメージ数
	 * **************************/
	static final int MAX_IMAGE = 37;
	/*****************************
	 * 今の状態
	 *  0 ロゴ画面
	 *  1 タイトル画面
	 *  2 村画面
	 *  3 フィールド画面
	 *  4 エンディング画面
	 * **************************/
	int current = 0;
	/*****************************
	 * 画面の中の状態
	 * **************************/
	int mode = 0;
	/*****************************
	 * 画像いれるとこ
	 * 0 widerthan
	 * 1 ci
	 * 2 map
	 * 3 title
	 * 6 number
	 * 7 etc
	 * 8 face
	 * 9 field cursor
	 * 10 cursors
	 * 11 tile
	 * 12 object
	 * 13 equip
	 * 14 player move
	 * 15 player etc
	 * 16 player attack effect
	 * 17 skill shout
	 * 18 cart
	 * 19-29 monsters
	 * 30-36 effects
	 * **************************/
	Image[] imgs = new Image[MAX_IMAGE];
	/*****************************
	 * 最初起動化
	 * **************************/
	boolean isFirst = true;
	/*****************************
	 * ロゴ画面用 クリップ用
	 * **************************/
	int logo_clips = 0;
	/*****************************
	 * タイトル画面用 何かボタン押して文字
	 * **************************/
	String pressAny = "按任意键开始";
	/*****************************
	 * タイトル画面用 点滅用
	 * **************************/
	long backup_time = 0;
	/*****************************
	 * タイトル画面用 点滅用
	 * **************************/
	long next_time = 0;
	/*****************************
	 * 点滅状態
	 * **************************/
	boolean isBlank = false;
	/*****************************
	 * メニューの状態
	 * **************************/
	int menu_cursor = 0;
	/*****************************
	 * メニューの選択位置
	 * **************************/
	int index_cursor = 0;
	int subtype = 0;
	/**
	 * Set in the constructor and reset by drawLogo; the logo advances by itself once 2700 ms have
	 * passed since this time.
	 */
	long start_time = 0;
	SOUND sound;
	/**
	 * Row layout the menu code depends on: 0 main menu, 1 option labels rewritten by initOption, 2
	 * about text, 3 empty-save text, 4 to 22 help pages reached as menus[4 + game_tip_progress],
	 * and 23 the page footer, whose first string's length also serves as the width reference for
	 * centring menu text.
	 */
	static String[][] menus = {
		{"1.新的游戏","2.游戏取档","3.游戏帮助","4.游戏选项","5.关      于","6.游戏退出"},
		{"1.声音开启","2.游戏加速",},
		{"示例游戏网","网址 www.game.example","客服电话：0000000000", 
		 "客服邮箱：support@game.example","公司地址：示例市示例区示例路","示例大厦1号1层","传真00000000",},
		{"无存档记录",},
		{"魔法之戒", "", "手机版",},
		{"操纵小多在未", "知的世界冒险", "冲破重重困难",},
		{"找到回家的路", },
		{"控制使用方向", "键或2,4,6,8", "来移动角色",},
		{"按攻击键或5", "攻击按左软键打开", "游戏菜单按*键", "使用技能",},
		{"城镇信息-", "(回收商)", "在此卖物品","获得银币"},
		{"(商店)", "用银币来", "购买物品",},
		{"(游戏菜单)", "存档, 取档", "退出,修改", "游戏设置",},
		{"(危险地带)", "来此打怪和", "寻宝完成任务",},
		{"(技能)", "你的每个任务", "完成之后你将", "学到一个新技","能",},
		{"在你想要设定", "的技能前按*，", "这样你能更便", "捷使用它",},
		{"战斗中", "(召唤神仙)", "借用神仙的力", "量对周围的怪", "均造成伤害",},
		{"(裁缝技能)", "让你制造更大", "的包来携带更", "多的物品",},
		{"(超级风火轮)", "抡起巨大的宝", "剑对周围的怪", "造成巨大的伤", "害",},
		{"(讨价还价)", "让你能以更高", "的价格把物品", "卖给npc",},
		{"游戏里有4种", "道具:", "药水," ,"任务物品,",},
		{"武器和防具.", "使用道具：", "按攻击键",},
		{"或5来", "-喝药水", "-装备武器", "-装备防具", "", "",},
		{"注意-", "任务物品是", "特别道具", "不能被", "使用和装备",},
		{"*上一页      #下一页",},
		
	};
	/*****************************
	 * 表示中のメニュー
	 * **************************/
	String[] nowMenu = null;
	int box_height = 0;
	/*****************************
	 * user load
	 * **************************/
	static String[] szUserLoad = {"之前的数据","将被删除.","是否继续?","(1.是/2.否)"};
	/**
	 * Help page number, 0 to 18, clamped by keyMenu so that menus[4 + n] stays within the help
	 * rows.
	 */
	int game_tip_progress = 0;
	String[] villMenus = {"危险地带","回收商","商店","游戏菜单"};
	/**
	 * Scroll offset of the ending text in pixels; drawEnding lowers it by 2 each frame, starting
	 * from 128.
	 */
	int endingY = 128;
	int ending_Mode = 0;
	/**
	 * Grey level of the closing word, raised by 10 per frame; values over 255 are drawn white and
	 * a value over 400 ends the ending.
	 */
	int endingRGB = 0;
	/**
	 * Village sub-screen: 0 the place cursor, 1 the sell list, 2 the buy list, 3 the game menu.
	 * keyVillMenu copies vill_cursor into it, so the order must match villMenus.
	 */
	int vill_isSub = 0;
	int vill_cursor = 0;
	/**
	 * One x, y pair per village place, added to _cx - 60 and _cy - 64 to position the place
	 * marker; pair n belongs to villMenus[n].
	 */
	byte[] vill_position = {
		97,97,
		12,33,
		79,14,
		48,48,
	};
	String quit = "0-取消";
	/**
	 * Rows of the village game menu. drawKaplaMenu relabels entries 2 and 3 from isSound and
	 * isFast. A kaplaCursor of 5 is not a row but the load-confirmation state.
	 */
	String[] kaplaMenus = {
		"保存","读取","声音开启","游戏加速","退出游戏",
	};
	/**
	 * Both flags are read from the option store in the constructor and written by saveOption
	 * whenever a menu toggles them.
	 */
	boolean isSound = true;
	boolean isFast = true;
	int kaplaCursor = 0;
	String[] vill_storeString = {
		"银币","负重         /","数量","功能","生命+","攻击+","防御+","没有效果","魔法+"
	};
	/**
	 * Indices into item_names that the shop offers. The buy screen maps its cursor through this
	 * list, while the sell screen uses item indices directly.
	 */
	byte[] storeList = {
		0,1,7,8,9,10,11,12,
	};
	/**
	 * storeCursor is the first visible row and oriCursor the highlighted row among the five shown,
	 * so the selected entry is storeCursor + oriCursor.
	 */
	int storeCursor = 0;
	int oriCursor = 0;
	
	/**
	 * Dialogue for each quest, indexed by questNo, with lines alternating between the two
	 * speakers. Row 5 is not a quest but the text that drawEnding scrolls.
	 */
	static String[][] trigger = {
		{
			"这是哪啊?我怎么到了这里?看起来是古代,有这么多外国人!",
			"咦,你是从东方来的吧?这里怪物横行,你竟这时候来旅行.",
			"我也不知道怎么回事,怎么才能回到东方啊?",
			"我不知道,如果你帮我收集20个坚果,我至少可以教你祈祷.",
		},{
			"喂,看看你,连裤兜里都塞满了东西.",
			"没办法,我没有其他的容器来装东西了.",
			"嘿嘿,我可以教你做口袋来装东西,不过你得帮我个忙,去找20个布头和10个木块来先.",
			"居然得学缝布袋.",
		},{
			"你看起来比刚来的时候强壮多了,不过如果想要靠自己的力量找到回家的方法你得更强壮才行.",
			"恩,怎么才能更强大呢?",
			"我能帮你打造一把无敌之剑，不过现在缺少材料，给我采集5个布头，15个木块和20块金属.",
			"没问题，马上就好.",
		},{
			"有事要麻烦你了,我最近资金周转不开,借我一些宝石,20块就够了!",
			"好的,我拿着也没用.",
			"太感谢了,我会酬谢你的.",
		},{
			"嘿,你已经非常强大了,真了不起!","哈哈!",
			"不过你还是一副心事重重的样子,还在想怎么回家吧?","对,你有什么好办法吗?",
			"没错,不过这么大的秘密不能轻易告诉你,你得帮我找来15根龙须.",
			"好的，我试试.",
		},{
			"吱扭(推开大门)","那么,只要进入到这个城堡","里面,应该可以","找到回家的方法了!",
			"恩?这里写的是什么.","<成为奥兰沙之戒的主人，","你就可以实现愿望>","嘿,果然还是一番考验呀,","为了能回家,","我一定要找到你!",
		},
	};
	static String[] notSolution = {"恩,坚果还不够,晚上吃什么呀?","还不够,你不想要口袋了吗?","剑还没造好呢,帮我弄足够的材料.","时间就是金钱啊我的朋友.","龙须龙须,我给你开门,还没拿来吗?"};
	/**
	 * notSolution holds the one-line reply for an unfinished quest and Solution the completion
	 * dialogue, both indexed by questNo. The last Solution line is shown in a smaller box with no
	 * face.
	 */
	static String[][] Solution = {
		{"好,晚饭有着落了.我教你祈祷--阿门,不对,不是什么阿什么佛~!","阿阿阿门!","为什么我一祈祷就会有神仙跳出来放电?"},
		{"终于回来了,你看,包要这样缝...","太好了,我能做18格的包吗?:)","学会新技能-做大格包"},
		{"看我给你造剑!(咣当咣当)完成了!","这,这么大的剑我怎么拿的动?","学会新技能-无敌风火轮"},
		{"啊,20个宝石呀~!谢谢你,我教你怎么才能厚脸皮的把东西卖的更贵一些!","...=_=","学会新技能-讨价还价!"},
		{"!!!!!!","龙须给你带来了,快告诉我吧!","你用龙须要打开那个城堡的门?哼哼,龙须可以钻进锁眼里面.我就知道这个城堡才是秘密的终点,你一定可以在这里找到回家的路的!","再见,有机会我还要回这里看看的!"},
	};
	/**
	 * Current quest, 0 to 4. setQuestManager advances it only once the previous quest is finished
	 * and LEVEL has reached the gate.
	 */
	int questNo = 0;
	/**
	 * Quest stage: 0 intro pending, 1 collecting, 2 completion dialogue pending, 3 finished and
	 * waiting for the next level gate. setNextString moves 0 to 1 and 2 to 3; setQuestManager
	 * moves 1 to 2, and 3 back to 0 with the next quest.
	 */
	int questIng = 0;
	/**
	 * triggerText is the text of the open box, quest_buf the visible page split into rows, and
	 * nextOffset the first character not yet shown.
	 */
	char[] triggerText = null;
	char[][] quest_buf = null;
	int nextOffset = 0;
	
	int face = 0;			// 表示する顔
	int x = 0;				// box position
	int y = 0;
	int w = 0;
	int h = 0;
	int step = 0;			// box opening animation steps
	int boxStep = 0;
	/**
	 * Indices 0 to 4 give the speaker's face for each quest. Index 5 + questNo is 1 when that
	 * quest's first line is the player's, whose face is 4.
	 */
	byte[] questArray = {
		0,1,2,
		0,0,1,
		0,0,0,
		0,
	};
	/**
	 * Lines of the running conversation, or null for a one-off reply such as the level-gate
	 * message; null makes setNextString go straight to the village menu afterwards.
	 */
	String[] quest_Str = null;
	int triggerNo = 0;
	/**
	 * Kills of monster 10 counted during quest 4; the quest is complete at 15.
	 */
	int dragonTailNo = 0;
	/**
	 * Screen indices into the 48 by 48 map, where each screen is 8 by 8 tiles of 16 pixels;
	 * drawMap treats 0 and 5 as the map edges.
	 */
	int MAPX = 0;
	int MAPY = 0;
	/**
	 * Two 48 by 48 layers filled by loading: bytes 0 to 2303 are ground, 2304 onward objects. A
	 * value of 0 is empty, and n selects sprite column n - 1.
	 */
	byte[] maps = null;
	/**
	 * True while the quest hint shown on entering the field is open; it makes drawField clear the
	 * screen behind the box.
	 */
	boolean isInfoMode = false;
	/**
	 * Field mode to restore when a message box closes.
	 */
	int nowMode = 0;
	/**
	 * Time the current box finished opening, or 0 before that; keyFieldMessageBox ignores keys
	 * until 500 ms after it.
	 */
	long messageTime = 0;
	// quest hints shown on entering the field
	String[] questInfo = {
		"取得20个坚果!注意:可以在状态菜单和技能菜单里调整经验点和技能点.",
		"找20个布头和10个木块!",
		"造剑需要5个布头,15个木块,25个金属.",
		"想要放贷,自己先得找20个宝石!",
		"抓15只龙须来,小心了!",
	};
	/**
	 * Tabs of the field status screen, cycled by LEFT and RIGHT, in the order keyStatusMenu
	 * dispatches them.
	 */
	String[] statusMenu = {"状态","技能","装备","物品","系统",};
	/**
	 * Read by fixed index: 0 to 6 are labels in drawBase, 7 to 12 the six attribute rows in
	 * drawStatus, and 13 the points label.
	 */
	String[] baseText = {"生命","魔法","攻击","防御","躲闪     %","必杀     %","负重    ","力量","体质","智力","敏捷","运气","敏捷","点数","0-结束"};
	String[] helpStatus = {"增加攻击和负重","增加生命值","增加技能值，魔法力","增加防御值","增加必杀率","增加回避率",};
	int nowMenus = 0;
	/**
	 * Each list tab keeps a top row plus a cursor of 0 to 2 within three visible rows; the
	 * selected entry is top + cursor.
	 */
	int statusCursor = 0;
	int statusTop = 0;
	int skillCursor = 0;
	int skillTop = 0;
	String skill_help = "设置 * ";
	int equipTop = 0;
	int equipCursor = 0;
	int itemCursor = 0;
	int itemTop = 0;
	String[] itemStr = {"攻击 - 使用","任务物品"};
	/**
	 * Rows 0 to 4 are the field system menu. Entries 5 and 6 are the labels drawSystemMenu
	 * substitutes for rows 1 and 2 when sound or speed is off.
	 */
	String[] systemMenu = {"保存","声音开启","游戏加速","返回主菜单","退出游戏","声音关闭","游戏减速",};
	int systemCursor = 0;
	String save_done = "游戏保存";
	String[] uiText = {
		"生命     /","魔法     /","等级","*","银币","S.Shot","C.Rev","",
	};
	/**
	 * Frame counter advanced by run. It drives the village marker bob, the rest check every 30
	 * frames and regeneration every 5.
	 */
	int turn = 0;
	
	/**
	 * Player facing: 0 left, 1 right, 2 up, 3 down. Movement in drawChar uses it, and so does the
	 * sprite column choice.
	 */
	int dir = 0;
	/**
	 * Player state: 0 idle, 1 walking, 4 melee, 5 and 6 skill animations, 8 dying, 9 resting.
	 * keyChar accepts input only in states 0, 1 and 9.
	 */
	int action = 0;
	
	/**
	 * Player foot position inside the 128 by 128 play area; NextField changes screen when it
	 * leaves the range 0 to 128.
	 */
	int plX = 0;
	int plY = 0;
	/**
	 * Frame counter within the current action's animation.
	 */
	int plAniTurn = 0;
	String sp_str = "没有足够的魔法!";
	/*****************************
	 * 地形の動き
	 * **************************/
	int[] tileMove = {
		0x1010,0x0010,0x0110,
		0x1000,0x0000,0x0100, 
		0x1111,0x1111,0x1111,
		0x1111,0x1111,0x1111,
		0x1111,0x1111,0x1001,
		0x0101,0x0000,0x0000,
		0x0000,0x1111,0x1111,
		0x1111,0x0000
	};
	/*****************************
	 * オブジェクトの動き
	 * **************************/
	int[] objMove = {
		0x0000,0x0000,0x1111,
		0x1111,0x0000,0x1111,
		0x0000,0x0000,0x0000,
		0x1111,0x1111,0x1111,
	};
	/*****************************
	 * イメージの作動
	 * 1 幅
	 * 2 高さ
	 * 3 歩く時のフレーム
	 * 4 攻撃の時のフレーム
	 * 5 種類
	 * **************************/
	byte[] monImgInfo = {
		9, 11, 1, 0, 0,
		11,11,1,0,0,		
		23,21,2,1,1,
		19,19,2,0,1,
		9,9,	2,0,0,
		30,27,	2,2,1,
		43,37,	2,1,1,
		43,29,	3,1,1,
		44,33,	2,1,1,
		42,42,	2,2,1,
		38,24,  2,1,1,
		
	};
	/**
	 * Nine shorts per monster, read at no * 9 + column by the getMon accessors. For example,
	 * monster 2 has level 4, 50 HP, attack 4 to 9 and defence 0.
	 */
	short[] monInfo = {
		// level hp atkMin atkMax def - flee critical exp
		1,20,0,0,50,100,25,0,0,
		1,15,0,0,50,100,25,0,0,
		4,50,4,9,0,5,20,5,3,
		15,1500,20,35,15,45,25,15,155,
		4,350,0,0,5,20,25,0,0,
		8,150,7,15,5,15,20,10,10,
		13,330,15,28,10,30,30,20,30,
		19,500,24,35,15,10,25,25,72,
		25,950,30,55,20,20,15,15,125,
		33,2300,56,82,10,40,20,20,261,
		48,4200,105,165,20,35,25,20,390,
	};
	/**
	 * Percent chance per monster that a normal item drop is rolled, for example 25 for monster 2.
	 */
	byte[] monDropRate = {
		90,
		90,
		25,
		10,
		90,
		20,
		20,
		15,
		10,
		5,
		1,
	};
	/*****************************
	 * 現在の怪物の画像
	 * **************************/
	Image _nowMonImage = null;
	/**
	 * Three monster slots per screen. monsterAction is -1 for an empty or dead slot, 0 standing, 1
	 * walking and 2 attacking.
	 */
	int[] monsterNo = new int[3];
	int[] monsterAction = new int[3];
	int[] monsterX = new int[3];
	int[] monsterY = new int[3];
	int[] monsterDir = new int[3];
	/**
	 * Animation frame within the monster's current strip.
	 */
	int[] monsterTurn = new int[3];
	int[] monsterHp = new int[3];
	boolean[] monsterAngry = new boolean[3];
	/**
	 * Standing calls left before think picks a new random action.
	 */
	int[] monsterThinkTurn = new int[3];
	Image[] monImg = new Image[3];
	Random ran = new Random();
	
	/*****************************
	 * effect
	 * **************************/
	int[] effectNo = new int[20];
	/**
	 * Twenty effect slots used as a ring. effCurrent is the next slot to fill and wraps after 19,
	 * overwriting the oldest. effectNo -1 marks an empty slot, 0 a floating number whose value is
	 * effectValue, and 1 to 6 sprite effects.
	 */
	int[] effectValue = new int[20];
	int[] effectTurn = new int[20];
	int[] effectX = new int[20];
	int[] effectY = new int[20];
	int effCurrent = 0;			// 現在位置

	/*****************************
	 * ステータス
	 * **************************/
	byte SKILL_POINT = 0;
	byte STATUS_POINT = 0;
	byte STR = 0;	// strength
	byte VIT = 0;	// vitality
	byte INT = 0;	// intelligence
	byte AGI = 0;	// agility
	byte DEX = 0;	// defence
	byte LUK = 0;	// luck
	/**
	 * Kept between 0 and the maxima by potions, resting and level-ups; since these are shorts, the
	 * (short) casts narrow the computed maxima.
	 */
	short HP = 0;
	short SP = 0;
	short WEIGHT = 0;
	short LEVEL = 0;
	int ZENY = 0;
	/**
	 * Reset to 0 on each level-up.
	 */
	int EXP = 0;
	byte SKILLS[] = new byte[4];		// -1 = none ,0 = learned
	/**
	 * Only slots[0] is set (by keySkill, to 1 or 3) and read by keyChar and save.
	 */
	byte slots[] = new byte[2];			// skill shortcut
	byte nowArm[] = new byte[2];		// weapon, armor (item index + 1)
	/*****************************
	 * skill_names;
	 * **************************/
	String[] skill_names = {
		"召唤神仙",
		"",
		"裁缝技能",
		"",
		"无敌风火轮",
		"",
		"讨价还价",
		"",
	};
	/*****************************
	 * skill_value; 20 per skill, pairs of (sp cost, value) per level
	 * 0 召唤神仙
	 * 1 裁缝技能
	 * 2 超级风火轮
	 * 3 讨价还价
	 * **************************/
	short[] skill_value = {
		12, 5,  13,10,	14,15, 15,20,
		16, 25, 17,30,	18,35, 19,40,
		20, 45, 21,50,	0, 50, 0,100,
		0,150,	 0,200, 0,250, 0,300,
		0,350,	 0,400, 0,450, 0,500,
		9,110,	 9,120, 10,130,10,140,
		11,150,	 11,160, 12,170, 12,180,
		13,190, 13,200,

		0,7, 0,9, 0,11,
		0,13,0,15, 0,17,
		0,19, 0,21, 0,23,
		0,25,
	};
	/**
	 * The code depends on these index ranges: 0 and 1 are usable potions, 2 to 6 quest materials,
	 * 7 to 9 weapons and 10 to 12 armour.
	 */
	String[] item_names = {
		"生命药水","魔法药水","坚果","布料","木块","金属","宝石",
		"棍子","短剑","神秘的短剑",
		"粗布衣", "皮革衣", "锁链甲",
	};
	/**
	 * Four ints per item at index * 4: price, weight, type (0 potion, 1 material, 2 weapon, 3
	 * armour) and effect amount.
	 */
	int[] item_value = {
		// 値段 重量 種類 効果
		40, 20, 0, 45,
		50, 30, 0, 40,
		4,4, 1, 0,
		6,4, 1, 0,
		12,7,1,0,
		18,8,1,0,
		100,10,1,0,
		1000,30,2,5,
		7000,60,2,40,
		30000,100,2,100,
		3000,40,3,10,
		25000,50,3,20,
		50000,80,3,40,
	};
	/**
	 * Owned count per item; createWeight derives WEIGHT from it.
	 */
	byte[] item_have = new byte[item_names.length];
	/*****************************
	 * 文字情報
	 * **************************/
	char[] textChars = new char[100];
	/**
	 * Digit scratch for drawNumber, filled from the end.
	 */
	byte[] number_Strs = new byte[20];
	/**
	 * Sound is paused when the canvas leaves the screen and resumed by showNotify when it returns.
	 */
	protected void hideNotify() {
		sound.stop();
	}
	protected void showNotify() {
		sound.resume();
	}
	/**
	 * Images and the map must be loaded before the first paint. Options are read before initOption
	 * so the option labels match the saved flags.
	 */
	myGameCanvas() {
		sound = new SOUND();
		loading(0);
		loadOption();
		initOption();
		start_time = System.currentTimeMillis();
	}
	protected void paint(Graphics g) {
		if (isFirst) {
			_cx = getWidth() / 2;
			_cy = getHeight()/ 2;
		}
		// Draws one frame of the current screen. keyPressed mirrors this dispatch; the ending (4)
		// has no key handler and returns to the title by itself.
		switch(current) {
			case 0:
				/*****************************
				 * ロゴ
				 * **************************/
				drawLogo(g);
				break;
			case 1:
				/*****************************
				 * タイトル
				 * **************************/
				drawTitle(g);
				break;
			case 2:
				drawVillage(g);
				break;
			case 3:
				drawField(g);
				break;
			case 4:
				drawEnding(g);
				break;
			default:
				break;
		}
		
	}
	protected void keyPressed(int keyCode) {
		switch (current) {
			case 0:
				keyLogo(keyCode);
				break;
			case 1:
				keyTitle(keyCode);
				break;
			case 2:
				keyVillage(keyCode);
				break;
			case 3:
				keyField(keyCode);
				break;
			default:
				break;
		}
	}
	/**
	 * Fills the fixed imgs slots that the draw methods index directly; slots 4 and 5 stay null. A
	 * failure is swallowed, leaving every slot after it null.
	 */
	public void loading(int val) {
		try {
			imgs[0] = Image.createImage("/widerthan.png");
			imgs[1] = Image.createImage("/ci.png");
			imgs[2] = Image.createImage("/map.png");
			imgs[3] = Image.createImage("/title.png");
			
			imgs[6] = Image.createImage("/number.png");
			imgs[7] = Image.createImage("/etc.png");
			imgs[8] = Image.createImage("/face.png");
			imgs[9] = Image.createImage("/fieldcursor.png");
			imgs[10] = Image.createImage("/cursors.png");
			System.gc();
			imgs[11] = Image.createImage("/tile.png");
			imgs[12] = Image.createImage("/object.png");
			imgs[13] = Image.createImage("/equip.png");
			imgs[14] = Image.createImage("/player_action_move_19_29.png");
			imgs[15] = Image.createImage("/player_action_etc_27_31.png");
			imgs[16] = Image.createImage("/player_atk_eff_20_25.png");
			imgs[17] = Image.createImage("/effect_sk_shout_42_27.png");
			imgs[18] = Image.createImage("/cart_24_24.png");
			System.gc();
			imgs[19] = Image.createImage("/mon_redmushroom_9_11.png");
			imgs[20] = Image.createImage("/mon_grass_11_11.png");
			imgs[21] = Image.createImage("/mon_thief_bug_young_23_21.png");
			imgs[22] = Image.createImage("/mon_mastering_19_19.png");
			imgs[23] = Image.createImage("/mon_thief_bug_egg_9_9.png");
			imgs[24] = Image.createImage("/mon_rodafrog_30_27.png");
			imgs[25] = Image.createImage("/mon_wormtail_43_37.png");
			imgs[26] = Image.createImage("/mon_bigfoot_43_29.png");
			imgs[27] = Image.createImage("/mon_sohee_44_33.png");
			imgs[28] = Image.createImage("/mon_greatest_general_42_32.png");
			imgs[29] = Image.createImage("/mon_dragontail_38_24.png");
			System.gc();
			imgs[30] = Image.createImage("/effect_critical.png");
			imgs[31] = Image.createImage("/effect_hit_9_9.png");
			imgs[32] = Image.createImage("/effect_levelup_50_31.png");
			imgs[33] = Image.createImage("/effect_levelup_char.png");
			imgs[34] = Image.createImage("/effect_miss.png");
			imgs[35] = Image.createImage("/effect_recover_13_12.png");
			imgs[36] = Image.createImage("/effect_sk_cart_21_22.png");
			System.gc();
			
			// Each map entry takes two bytes in the file and only the first of each pair is kept,
			// so 9216 bytes are read for the 4608-byte array.
			InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream("/alberta.map");
            maps = new byte[48 * 48 * 2];
            for (int i = 0; i < 48 * 48 * 2; i++) {
                maps[i] = (byte) inputStream.read();
                inputStream.read();
            }
            inputStream.close();
			System.gc();
		} catch (Exception ex) {
		}
	}
	/**
	 * The clip grows by 10 pixels on each side of the centre per frame, giving a reveal wipe until
	 * it reaches _cx. After 2700 ms the timer calls keyLogo as if a key had been pressed, then
	 * restarts.
	 */
	public void drawLogo(Graphics g) {
		if (System.currentTimeMillis() - start_time > 2700) {
			keyLogo(1);
			start_time = System.currentTimeMillis();
		}
		g.setClip(_cx - logo_clips, 0, logo_clips << 1, getHeight());
		if (logo_clips < _cx) {
			logo_clips += 10;
		} else {
			logo_clips = _cx;
		}
		switch(mode) {
			case 0:
				g.setColor(0xffffff);
				g.fillRect(0,0,getWidth(), getHeight());
				g.drawImage(imgs[0], _cx - imgs[0].getWidth() / 2, _cy - imgs[0].getHeight() / 2, 0);
				break;
			case 1:
				g.setColor(0xffffff);
				g.fillRect(0,0,getWidth(), getHeight());
				g.drawImage(imgs[1], _cx - imgs[1].getWidth() / 2, _cy - imgs[1].getHeight() / 2, 0);
				break;
			default:
				break;
		}
	}
	/**
	 * Mode 0 shows the first logo and mode 1 the second. Leaving mode 1 moves to the title with
	 * mode back at 0 and starts sound 0.
	 */
	public void keyLogo(int keyCode) {
		switch(mode) {
			case 0:
				mode = 1;
				logo_clips = 0;
				break;
			case 1:
				mode = 0;
				current = 1;
				logo_clips = 0;
				sound.play(0);
				break;
			default:
				break;
		}

	}
	/*****************************
	 * 題名
	 * **************************/
	public void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0,0,getWidth(), getHeight());
		g.drawImage(imgs[2], _cx - imgs[2].getWidth() / 2, _cy - imgs[2].getHeight() / 2, 0);
		g.drawImage(imgs[3], _cx - imgs[3].getWidth() / 2, _cy - imgs[3].getHeight() / 2 - 30, 0);
		
		switch(mode) {
			case 0:
				next_time = System.currentTimeMillis();
				if (next_time - backup_time > 500) {
					isBlank = !isBlank;
					backup_time = next_time;
				}
				if (isBlank) {
					g.setColor(0x7701a4);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					g.drawString(pressAny, _cx - pressAny.length() * 6 / 2 - 26, _cy + 30, 0);
					g.drawString(pressAny, _cx - pressAny.length() * 6 / 2 - 25, _cy + 31, 0);
					g.drawString(pressAny, _cx - pressAny.length() * 6 / 2 - 25, _cy + 29, 0);
					g.drawString(pressAny, _cx - pressAny.length() * 6 / 2 - 24, _cy + 30, 0);
					g.setColor(0xffc8a3);
					g.drawString(pressAny, _cx - pressAny.length() * 6 / 2 - 25, _cy + 30, 0);
				}
				break;
			case 1:
				drawMenu(g);
				break;
			default:				
				break;
		}	
	}
	/**
	 * Any key on the prompt opens the main menu; after that, keys go to keyMenu.
	 */
	public void keyTitle(int keyCode) {
		switch(mode) {
			case 0:
				mode = 1;
				nowMenu = menus[0];	
				break;
			case 1:
				keyMenu(keyCode);
				break;
			default:
				break;
		}
	}
	/**
	 * run() sleeps only when isFast is false. These labels must follow the flags.
	 */
	public void initOption() {
		if (isSound) {
			menus[1][0] = "1.声音开启";
		} else {
			menus[1][0] = "1.声音关闭";
		}
		if (isFast) {
			menus[1][1] = "2.游戏加速";
		} else {
			menus[1][1] = "2.游戏减速";
		}
		System.gc();
	}
	/*****************************
	 * draw menu
	 * **************************/
	public void drawMenu(Graphics g) {
		if (menu_cursor == 1) {
			drawUserLoad(g);
			return ;
		} 
		/*****************************
		 * help
		 * **************************/
		if (menu_cursor == 3) {
			drawHelp(g);
			return ;
		}
		
		if (menu_cursor != 5) {
			g.setColor(0xffffff);
			g.fillRoundRect(
				_cx - 50, _cy - (nowMenu.length * 15 >> 1) - 5,
				100, nowMenu.length * 15 + 10,
				8,8
			);
			g.setColor(0x9fca67);
			g.fillRoundRect(
				_cx - 50 + 2, _cy - (nowMenu.length * 15 >> 1) - 5 + 2,
				100 - 4, nowMenu.length * 15 + 10 -4,
				8,8
			);	
		} else {
			g.setColor(0x9fca67);
			g.fillRect(0,0,getWidth(),getHeight());
		}
		
		int top = _cy - (nowMenu.length * 15 >> 1) - 5 + 5;
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		for (int i = 0; i < nowMenu.length; i++) {
			// 本文
			if (menu_cursor == 5) {
				g.drawString(nowMenu[i], 8, top + i*15, 0);	
			} else {
				g.drawString(nowMenu[i], _cx - menus[23][0].length() * 6 / 2 + 8, top + i*15, 0);
			}
		}
		if (menu_cursor == 0) {
			drawImage(imgs[10], _cx - menus[23][0].length()*6/2, top + index_cursor*15, 0, 0, 7, 7, g);
		}
	
	}
	/**
	 * Confirmation box for overwriting progress. The title's new-game path and the village load
	 * path (kaplaCursor 5) both use it.
	 */
	public void drawUserLoad(Graphics g) {
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0xffffff);
		g.fillRoundRect(
			_cx - 50, _cy - (szUserLoad.length * 15 >> 1) - 5,
			100, szUserLoad.length * 15 + 10,
			8,8
		);
		g.setColor(0x9fca67);
		g.fillRoundRect(
			_cx - 50 + 2, _cy - (szUserLoad.length * 15 >> 1) - 5 + 2,
			100 - 4, szUserLoad.length * 15 + 10 -4,
			8,8
		);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		for (int i = 0; i < szUserLoad.length; i++) {
			g.drawString(szUserLoad[i], _cx - menus[23][0].length() * 6 / 2 - 5, _cy - (szUserLoad.length * 15 >> 1)+ i * 15, 0);
		}
	}
	/**
	 * Fixed 130 by 118 box with the page-turn footer at its bottom; the page rows are centred by
	 * their count.
	 */
	public void drawHelp(Graphics g) {
		g.setColor(0xffffff);
		g.fillRoundRect(_cx - 70, _cy - 108/2 - 1, 130, 108 + 10, 8,8);
		g.setColor(0x9fca67);
		g.fillRoundRect(_cx - 70 + 2, _cy - 108/2, 126, 108 + 8, 8,8);
		
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(menus[23][0], _cx - menus[23][0].length()* 6 / 2 - 25, _cy + 108/2 - 7, 0);
		int top = _cy - (nowMenu.length * 15 >> 1) - 5 + 5;
		for (int i = 0; i < nowMenu.length; i++) {
			g.drawString(nowMenu[i], _cx - menus[23][0].length() * 6 / 2 - 5, top + i*15, 0);
		}
	}
	/**
	 * The number-pad soft keys (-6 and -5) act like pressing the digit of the highlighted row.
	 * Worked: index_cursor 2 becomes KEY_NUM3, which opens help.
	 */
	public void keyMenu(int keyCode) {
		// soft keys select the item under the cursor
		if (keyCode == -5 || keyCode == -6) keyCode = KEY_NUM1 + index_cursor;
		// menu_cursor selects the menu screen: 0 main, 1 overwrite confirmation, 3 help pages, 4
		// options, 5 about.
		switch(menu_cursor) {
			case 0:
				switch(keyCode) {
					case Canvas.KEY_NUM1:
						// NEW GAME
						nowMenu = menus[0];
						// A new game only asks here; state is reset once KEY_NUM1 is pressed in
						// case 1.
						menu_cursor = 1;
						game_tip_progress = 0;
						break;
					case Canvas.KEY_NUM2:
						// data load
						menu_cursor = 1;
						game_tip_progress = 0;
						// setVillageMode sets current to 2 right after. load itself falls back to
						// NewGame when LEVEL is still 0.
						current++;
						load();
						setVillageMode();
						
						break;
					case Canvas.KEY_NUM3:
						// help
						menu_cursor = 3;
						nowMenu = menus[4];
						break;
					case Canvas.KEY_NUM4:
						initOption();
						nowMenu = menus[1];
						menu_cursor = 4;
						break;
					case Canvas.KEY_NUM5:
						// about
						nowMenu = menus[2];
						menu_cursor = 5;
						break;
					case Canvas.KEY_NUM6:
						// Sound is stopped before the application is asked to be destroyed.
						sound.stop();
						RagMerchant._this.notifyDestroyed();
						break;
					case -2:
						// down arrow
						if (index_cursor < 5) index_cursor++;
						break;
					case -1:
						// up arrow
						if (index_cursor > 0) index_cursor--;
						break;
				}
				
				break;
			case 1:
				switch(keyCode) {
					case KEY_NUM1:
						// yes
						current++;
						NewGame();
						setVillageMode();
						// falls through
					case KEY_NUM2:
						// no
						nowMenu = menus[0];
						menu_cursor = 0;
						game_tip_progress = 0;
						break;
				}
				break;
			case 2:
				menu_cursor = 0;
				nowMenu = menus[0];
				break;
			case 3:
				if (keyCode == KEY_STAR) {
					if (game_tip_progress > 0) {
						game_tip_progress--;
						nowMenu = menus[4+game_tip_progress];
					}
				} else if (keyCode == KEY_POUND) {
					// Page 18 is the last because menus[22] is the last help row.
					if (game_tip_progress < 18) {
						game_tip_progress++;
						nowMenu = menus[4+game_tip_progress];
					}
				} else if (keyCode == -7) {
					menu_cursor = 0;
					nowMenu = menus[0];
					game_tip_progress = 0;
				}
				break;
			case 4:
				switch(keyCode)
				{
				case -7:
					menu_cursor = 0;
					nowMenu = menus[0];
					break;
				case KEY_NUM1:
					// The new state takes effect on sound at once, and initOption relabels the row
					// before it is saved.
					isSound = !isSound;
					if (isSound) {
						sound.resume();
					} else {
						sound.stop();
					}
					initOption();
					saveOption();
					System.gc();
					break;
				case KEY_NUM2:
					isFast = !isFast;
					initOption();
					saveOption();
					System.gc();
					break;
				}
				break;
			case 5:
				nowMenu = menus[0];
				menu_cursor = 0;
				break;
			case 6:
				sound.stop();
				RagMerchant._this.notifyDestroyed();
				break;
		}
	}
	/*****************************
	 * 村開始
	 * **************************/
	void setVillageMode() {
		vill_cursor = 0;
		vill_isSub = 0;
		mode = 0;
		current = 2;
		setQuestManager();
		sound.play(0);
		
	}
	/*****************************
	 * 村
	 * **************************/
	void drawVillage(Graphics g) {
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.drawImage(imgs[2], _cx - imgs[2].getWidth() / 2, _cy - imgs[2].getHeight() / 2, 0);
		switch(mode) {				
			case 0:
				questManager(g);
				break;
			case 1:
				drawVillMenu(g);
				break;
			default:				
				break;
		}
	}
	/**
	 * Mode 0 pages through dialogue; mode 1 operates the village menu.
	 */
	void keyVillage(int keyCode) {
		switch(mode) {				
			case 0:
				keyQuest(keyCode);
				break;
			case 1:
				keyVillMenu(keyCode);
				break;
			default:				
				break;
		}
	}
	/*****************************
	 * エンディング開始
	 * **************************/
	void setEnding() {
		current = 4;
		endingY = 128;
		ending_Mode = 0;
		endingRGB = 0;
	}
	/*****************************
	 * 終わり
	 * **************************/
	void drawEnding(Graphics g) {
		g.setColor(0);
		g.fillRect(0,0,getWidth(), getHeight());
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (ending_Mode == 0) {
			endingY-=2;
			for (int i = 0; i < trigger[5].length; i++) {
				g.drawString(trigger[5][i], _cx - 64, _cy - 64 + endingY + i*15, 0);
			}
			if (_cy - 64 + endingY + trigger[5].length*15 < 0) ending_Mode = 1;
		} else {
			if (endingRGB > 255) {
				g.setColor(0xff,0xff,0xff);
			} else {
				g.setColor(endingRGB,endingRGB,endingRGB);
			}
			g.drawString("谢谢", _cx, _cy, Graphics.HCENTER | Graphics.TOP);
			endingRGB += 10;
			if (endingRGB > 400) {
				current = 1;	
			}
		}
	}
	void setVillMenu() {
		vill_cursor	= 0;
		vill_isSub = 0;
	}
	/**
	 * The marker bobs by turn % 3 pixels, and the selected place's name appears in a bar at the
	 * bottom.
	 */
	void drawVillCursor(Graphics g)
	{
		drawImage(
			imgs[9], 
			_cx - 60 + vill_position[vill_cursor*2],
			_cy - 64 + vill_position[vill_cursor*2 + 1] + turn % 3,
			0,
			0,
			imgs[9].getWidth(), imgs[9].getHeight(),
			g);
		g.setColor(0xffffff);
		g.fillRoundRect(_cx - 55, getHeight() - 18, 110, 18,8,8);
		g.setColor(0x9fca67);
		g.fillRoundRect(_cx - 55 + 1, getHeight() - 18 + 1, 110 - 2, 18 - 2,8,8);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(villMenus[vill_cursor], _cx - 24, getHeight() - 18 + 4, 0);
	}
	void drawVillMenu(Graphics g) {
		switch(vill_isSub) {
			case 0:
				drawVillCursor(g);
				break;
			case 1:
			case 2:
				drawStoreBase(g);
				drawQuit(g);
				break;
			case 3:
				drawKaplaMenu(g);
				drawQuit(g);
				break;
		}
	}
	void drawQuit(Graphics g) {
	}
	
	/**
	 * Maps 2, 4, 6, 8 and 5 to directions and FIRE first and passes 0 on as KEY_NUM0; any other
	 * key falls back to getGameAction. A result of 0 means the key has no game action.
	 */
	int getNewGameAction(int keyCode) {
		int ret = -1;
		switch(keyCode) {
			case Canvas.KEY_NUM2:
				ret = UP;
				break;
			case Canvas.KEY_NUM8:
				ret = DOWN;
				break;
			case Canvas.KEY_NUM4:
				ret = LEFT;
	 			break;
			case Canvas.KEY_NUM6:
				ret = RIGHT;
				break;
			case Canvas.KEY_NUM5:
				ret = FIRE;
				break;
			case Canvas.KEY_NUM0:
				ret = KEY_NUM0;
				break;
		}
		if (ret == -1) ret = this.getGameAction(keyCode);
		return ret;
	}
	/**
	 * LEFT and RIGHT wrap over the four places. Entering place 0 leaves for the field through
	 * setMap; places 1 to 3 open the sub-screen with the same number.
	 */
	void keyVillMenu(int keyCode) {
		int keyAction = getNewGameAction(keyCode);
		switch(vill_isSub) {
			case 0:
				switch(keyAction) {
					case LEFT:
						vill_cursor--;
						if (vill_cursor < 0) vill_cursor = 3;
						break;
					case RIGHT:
						vill_cursor++;
						if (vill_cursor > 3) vill_cursor = 0;
						break;
					default:
						// soft keys enter the selected place
						if (keyCode == -5 || keyCode == -6) {
							if (vill_cursor == 0) setMap();
							vill_isSub = vill_cursor;
						}
						break;
				}
				break;
			case 1:
			case 2:
				// store
				keyStoreList(keyCode);
				break;
			case 3:
				keyKaplaMenu(keyCode);
				break;
		}
	}
	/**
	 * Rows are spaced 12 pixels apart and centred at 6 pixels per character. In the
	 * load-confirmation state the shared confirmation box is drawn instead.
	 */
	void drawKaplaMenu(Graphics g)
	{
		if (kaplaCursor == 5)
		{
			drawUserLoad(g);
			return;
		}
		if (!isSound) {
			kaplaMenus[2] = "声音关闭";
			System.gc();
		} else {
			kaplaMenus[2] = "声音开启";
		}
		if (!isFast) {
			kaplaMenus[3] = "游戏减速";
		} else {
			kaplaMenus[3] = "游戏加速";
		}
		System.gc();
		g.setColor(0xffffff);
		g.fillRoundRect(_cx - 45,_cy - 30,100,72,8,8);
		g.setColor(0x9fca67);
		g.fillRoundRect(_cx - 45 + 1,_cy - 30 + 1,100 - 2,72 - 2,8,8);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0xffffff);
		
		for (int i = 0; i < kaplaMenus.length; i++)
		{
			g.drawString(kaplaMenus[i], _cx - (kaplaMenus[i].length() * 6 >> 1),  _cy - 25 + i*12, 0);
		}
		drawCursor(0,_cx - (kaplaMenus[kaplaCursor].length() * 6 >> 1) - 7, _cy - 25 + kaplaCursor*12, g);
	}
	/**
	 * In the confirmation state, KEY_NUM1 loads and restarts the village and KEY_NUM2 cancels; the
	 * key then still passes through the row handling below. Rows act only on soft keys, and -7
	 * closes the menu from any state.
	 */
	void keyKaplaMenu(int keyCode)
	{
		if (kaplaCursor == 5) {
			switch(keyCode) {
				case KEY_NUM1:
					load();
					setVillageMode();
					setVillMenu();
					kaplaCursor = 0;
					break;
				case KEY_NUM2:
					vill_isSub = 0;
					kaplaCursor = 0;
					setVillMenu();
					break;
			}
		}
		int keyAction = getNewGameAction(keyCode);
		switch(keyAction) {
			case DOWN:
				if (kaplaCursor < kaplaMenus.length -1) kaplaCursor++;
				break;
			case UP:
				if (kaplaCursor > 0) kaplaCursor--;
				break;
			// Keys with no game action give action 0, which is how the soft keys reach this
			// branch; key 5 alone does nothing because the key code must be -5 or -6.
			case 0:
			case FIRE:
				if (keyCode == -5 || keyCode == -6) {
					switch(kaplaCursor)
					{
						case 0:
							save();
							// The confirmation reuses the village dialogue box, so mode 0 shows it
							// until a key is pressed.
							setBoxText("游戏保存",-1,5,_cx - 55,_cy - 10,110,20);
							setQuestString();
							mode = 0;
							break;
						case 1:
							kaplaCursor = 5;
							break;
						case 2:
							isSound = !isSound;
							if (isSound) {
								sound.resume();
							} else {
								sound.stop();
							}
							saveOption();
							break;
						case 3:
							isFast = !isFast;
							saveOption();
							break;
						case 4:
							sound.stop();
							RagMerchant._this.notifyDestroyed();
							break;
					}
				}
				break;
		}
		if (keyCode == -7) {
			vill_isSub = 0;
			kaplaCursor = 0;
			setVillMenu();
		}
	}
	void drawStoreList(int x, int y, Graphics g)
	{
		// Up to five rows from storeCursor, with prices right-aligned at x + 97. The buy list goes
		// through storeList; the sell list shows item indices directly at half price, which is
		// what keyStoreList pays.
		int now = vill_cursor == 2 ? storeList[storeCursor + oriCursor] : storeCursor + oriCursor;
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (vill_cursor == 2)
		{
			for (int i = storeCursor; i < (storeList.length - storeCursor < 5  ? storeList.length - storeCursor : storeCursor + 5); i++)
			{
				g.drawString(item_names[storeList[i]],x,y + (i - storeCursor)*12 - 15,0);
				drawNumber(item_value[storeList[i]*4],x + 97,y + (i - storeCursor)*12 - 15, g,1);
			}
		}
		else
		{
			for (int i = storeCursor; i < (item_names.length - storeCursor < 5  ? storeList.length - storeCursor : storeCursor + 5); i++)
			{
				g.drawString(item_names[i],x,y + (i - storeCursor)*12 - 15,0);
				drawNumber(item_value[i*4] >> 1,x + 97,y + (i - storeCursor)*12 - 15, g,1);
			}
		}
		drawCursor(0,_cx - 48 - 6, y + oriCursor*12 - 12, g);
	}
	/**
	 * The header shows silver and carried weight against getMaxWeight. The footer shows how many
	 * of the selected item are owned and its effect, chosen by the item's type column; item 8, for
	 * example, shows the attack label and 40.
	 */
	void drawStoreBase(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRoundRect(_cx - 61, _cy - 71, 122, 123, 8, 8);
		g.setColor(0x9fca67);
		g.fillRoundRect(_cx - 60, _cy - 70, 120, 121, 8, 8);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// 横線
		g.drawLine(_cx - 60, _cy - 41, _cx - 50 + 110, _cy - 41);
		g.drawLine(_cx - 60, _cy + 24, _cx - 50 + 110, _cy + 24);
		// 銀貨
		for (int i = 0; i < 2; i++)
		{
			g.drawString(vill_storeString[i],_cx - 48, _cy - 70 + 3 + i * 12,0);
		}
		drawNumber(ZENY,_cx + 40, _cy - 69 + 3, g,1);
		g.drawString("z",_cx + 42, _cy - 69 + 3,0);
		drawNumber(WEIGHT,_cx - 48 + 59, _cy - 68 + 13, g,1);
		drawNumber(getMaxWeight(),_cx - 48 + 68, _cy - 68 + 13, g,0);
		// 数量
		g.drawString(vill_storeString[2],_cx - 48,_cy + 27,0);
		// 機能
		g.drawString(vill_storeString[3],_cx - 48,_cy + 40,0);
		
		// 機能取得
		int item_type = 0;
		int i = 0;
		if (vill_cursor == 1)
		{
			i = storeCursor + oriCursor;
		}
		else
		{
			i = storeList[storeCursor + oriCursor];
		}
		drawNumber(item_have[i],_cx + 50 - 8, _cy + 26, g,1);
		switch(item_value[i*4 + 2])
		{
			case 0:
				if (i == 0)
				{
					g.drawString(vill_storeString[4],_cx - 11, _cy + 40,0);	// hp
				}
				else
				{
					g.drawString(vill_storeString[8],_cx - 11, _cy + 40,0);	// mp
				}
				drawNumber(item_value[i*4 + 3],_cx + 42, _cy + 40, g,1);	// num
				break;
			case 1:
				// normal
				g.drawString(vill_storeString[7],_cx - 11,  _cy + 40,0);
				break;
			case 2:
				g.drawString(vill_storeString[5],_cx - 11, _cy + 40,0);
				drawNumber(item_value[i*4 + 3],_cx + 42, _cy + 40, g,1);	// num
				break;
			case 3:
				g.drawString(vill_storeString[6],_cx - 11, _cy + 40,0);
				drawNumber(item_value[i*4 + 3],_cx + 42, _cy + 40, g,1);	// num
				break;
		}
		drawStoreList(_cx - 48 , _cy - 23, g);
	}
	/**
	 * UP and DOWN move the highlight within five rows and scroll at the edges; DOWN stops at the
	 * last entry, max. A soft key buys or sells one unit. Both paths recompute WEIGHT, and
	 * initNowArm then unequips any gear that was sold.
	 */
	void keyStoreList(int keyCode)
	{
		int keyAction = getNewGameAction(keyCode);
		int now = vill_cursor == 2 ? storeList[storeCursor + oriCursor] : storeCursor + oriCursor;
		int max = vill_cursor == 2 ? storeList.length -1 : item_names.length -1;
		switch(keyAction) {
			case UP:
				if (oriCursor == 0)
				{
					if (storeCursor != 0) storeCursor--;
				}
				else
					oriCursor--;
				return;
			case DOWN:
				if (storeCursor + oriCursor != max)
				{
					if (oriCursor == 4)
						storeCursor++;
					else
						oriCursor++;
				}
				return;
			case 0:
			case FIRE:
				if (keyCode == -5 || keyCode == -6) {
					if (vill_cursor == 2)	// 買う
					{
						// A purchase needs enough silver and must fit under getMaxWeight; a short
						// sword, for example, costs 7000 and weighs 60.
						if (ZENY >= item_value[now*4] && WEIGHT + item_value[now*4 + 1] <= getMaxWeight()) {
							item_have[now]++;
							ZENY -= item_value[now*4];
							createWeight();
						}
					}
					else	// 売る
					{
						if (item_have[now] > 0)
						{
							item_have[now]--;
							int up = 0;
							if (SKILLS[3] != -1)
							{
								// Haggling adds a percentage of the half price. Selling a gem
								// priced 100 gives 50; at skill level 1 the bonus is 50 * 7 / 100
								// = 3, so 53.
								up = item_value[now * 4] / 2 * getSkillValue(3,false) / 100;
							}
							ZENY += item_value[now * 4] / 2 + up;
							createWeight();
						}
					}
				}
				break;
		}
		if (keyCode == -7)
		{
			oriCursor = 0;
			storeCursor = 0;
			setVillMenu();
		}
		initNowArm();
	}
	/**
	 * Clears an equipped slot whose item count has dropped to zero, so attack and defence stop
	 * counting gear that was sold.
	 */
	void initNowArm()
	{
		for (int i = 0; i < 2; i++) {
			// nowArm holds the item index + 1
			if (nowArm[i] != 0 && item_have[nowArm[i] - 1] <= 0) { nowArm[i] = 0; };
		}
	}
	/**
	 * Opens a message box: the text is copied, the page buffer is sized to h / 15 rows of w / 10
	 * characters, and nextOffset restarts at 0. The usual 110 by 20 box holds one row of 11
	 * characters. step is the number of opening frames, and face -1 shows no portrait.
	 * setQuestString must follow to fill the first page.
	 */
	void setBoxText(String szText, int face,int step,int x,int y,int w,int h)
	{
		/*****************************
		 * 文字列を文字配列に copy
		 * **************************/
		triggerText = new char[szText.length()];
		szText.getChars(0,szText.length(),triggerText, 0);
		nextOffset = 0;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.face = face;
		this.step = step;
		quest_buf = new char[h/15][w/10];
	}
	boolean isNextBox()
	{
		return nextOffset < triggerText.length;
	}
	/*****************************
	 * クエストなどの絵を表示
	 * **************************/
	void drawQuestBox(Graphics g)
	{
		int _y = y + ((h) >> 1);
		int _h = (h >> 1) >> step;
		g.setColor(0xffffff);
		g.fillRoundRect(x-28, _y - _h - 1+ 30,  w+2 + 56, 2*_h + 2,8,8);
		g.setColor(0x9fca67);
		g.fillRoundRect(x-27, _y - _h + 30,  w + 56, 2*_h,8,8);
		if (face == 4)
		{
			drawImage(imgs[8], _cx - 92 - 30 + (37 >> step) , y - 3,
					face*32, 0, 32, 32, g);				
		} else if (face != - 1) {
			drawImage(imgs[8], _cx + 60 + 30 - (37 >> step), y - 3,
					face*32, 0, 32, 32, g);		
		}
		if (step == 0) {
			for (int i = 0; i < quest_buf.length; i++) {
				drawText(quest_buf[i], x-27, y + 32 + i * 12,quest_buf[i].length, g);
			}
		} 
		if (step != 0) {
			step--;
			if (step == 0) {
				messageTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Each row is blanked first, then filled from nextOffset. A ';' ends the row early and is
	 * consumed, and the end of the text leaves the rest blank. Each call shows the next page, so
	 * keyQuest keeps calling it while isNextBox is true.
	 */
	void setQuestString()
	{
		char c;
		for (int i = 0; i < quest_buf.length; i++) {
			for (int j = 0; j < quest_buf[i].length; j++) {
				quest_buf[i][j] = ' ';
			}
			for (int j = 0; j < quest_buf[0].length; j++) {
				if (nextOffset >= triggerText.length) {
					quest_buf[i][j] = ' ';
					break;
				}
				c = triggerText[nextOffset];
				if (c == ';') {
					// ';' ends the line
					quest_buf[i][j] = ' ';
					nextOffset++;
					break;
				}
				quest_buf[i][j] = c;
				nextOffset++;
			}
		}
	}
	void setQuestManager() {
		/*****************************
		 * quest finished: next quest needs a level
		 * **************************/
		if (questIng > 2) {
			switch(questNo) {
				case 0:
					if (LEVEL >= 8) { questNo++; questIng = 0; };
					break;
				case 1:
					if (LEVEL >= 17) { questNo++; questIng = 0; };
					break;
				case 2:
					if (LEVEL >= 24) { questNo++; questIng = 0; };
					break;
				case 3:
					if (LEVEL >= 31) { questNo++; questIng = 0; };
					break;
			}	
			/*****************************
			 * レベルがたりない
			 * **************************/
			if (questIng != 0) {
				setBoxText("天色还早,出去逛逛吧!", -1,5,_cx - 55,_cy - 10,110,20);
				setQuestString();
				quest_Str = null;
				mode = 0;
				return ;
			}
		}
		/*****************************
		 * quest start
		 * **************************/
		if (questIng == 0) {
			quest_Str = trigger[questNo];
			setBoxText(quest_Str[0], questArray[5+questNo] == 1 ? 4 : questArray[questNo],5,_cx - 55,_cy + 50 - 40,110,20);
			setQuestString();
			triggerNo = 0;
			mode = 0;
		/*****************************
		 * quest in progress
		 * **************************/
		} else if (questIng == 1) {
			// When all amounts are held, the required items are removed and the quest's skill is
			// learned at level 0; quest 4 checks the dragonTailNo tally instead. Quest 1, for
			// example, needs 20 of item 3 and 10 of item 4.
			boolean isQuest = false;
			switch(questNo) {
				case 0:
					if (item_have[2] >= 20) {
						item_have[2] -= 20;
						SKILLS[0] = 0;
						isQuest = true;
					}
					break;
				case 1:
					if (item_have[3] >= 20 && item_have[4] >= 10) {
						item_have[3] -= 20;
						item_have[4] -= 10;
						SKILLS[1] = 0;
						isQuest = true;
					}
					break;
				case 2:
					if (item_have[3] >= 5 && item_have[4] >= 15 && item_have[5] >= 25) {
						item_have[3] -= 5;
						item_have[4] -= 15;
						item_have[5] -= 25;
						SKILLS[2] = 0;
						isQuest = true;
					}
					break;
				case 3:
					if (item_have[6] >= 20) {
						item_have[6] -= 20;
						SKILLS[3] = 0;
						isQuest = true;
					}
					break;
				case 4:
					if (dragonTailNo >= 15) {
						isQuest = true;
					}
					break;
			}
			if (isQuest) {
				quest_Str = Solution[questNo];
				setBoxText(quest_Str[0], questArray[questNo],5,_cx - 55,_cy + 50 - 40,110,20);
				setQuestString();
				triggerNo = 0;
				questIng = 2;
				mode = 0;
			} else {
				setBoxText(notSolution[questNo], questArray[questNo], 5, _cx - 55,_cy + 50 - 40,110,20);
				setQuestString();
				triggerNo = 0;
				mode = 0;
				questIng = 1;
			}
			
		}
	}
	/**
	 * Runs after the last page of a line. Stage 1 replies are single lines, so the menu opens at
	 * once. Otherwise the next line's face alternates between the player (4) and the quest's
	 * speaker, and the last completion line goes in a small faceless box. After the final line
	 * questIng advances, and finishing quest 4 starts the ending.
	 */
	void setNextString()
	{
		if (questIng == 1) {
			mode = 1;return;
		}
		triggerNo++;
		if (quest_Str == null)
		{
			mode = 1;
			setVillMenu();
			return ;
		}
		if (triggerNo < quest_Str.length)
		{
			byte f;
			if (face == 4)
			{
				f = questArray[questNo];
			}
			else
			{
				f = 4;
			}
			
			if (questIng == 2 && triggerNo == quest_Str.length - 1) {
				setBoxText(quest_Str[triggerNo],-1,5,_cx - 55,_cy - 8	,80,16);
			} else {
				setBoxText(quest_Str[triggerNo], f,5,_cx - 55,_cy + 50 - 40,110,20);
			}
			setQuestString();
		} else {
			questIng++;
			mode = 1;
			if (questIng > 2 && questNo == 4) {
				setEnding(); 
			} else {
				setVillMenu();
			}
		}
	}
	void questManager(Graphics g)
	{
		drawQuestBox(g);
	}
	/**
	 * Any key shows the next page of the current line, or the next line once the last page has
	 * been shown.
	 */
	void keyQuest(int keyCode)
	{
		if (isNextBox()) {
			setQuestString();
		} else {
			setNextString();
		}	
	}
	// 地図に出る
	void setMap()
	{
		current = 3;
		mode = 0;
		turn = 0;
		// クエストメッセージ
		if (questIng == 1)
		{
			setFieldMessageBox(questInfo[questNo], _cx - 50,_cy-15,100,30,5);
			isInfoMode = true;
		}
		MAPX = 0;
		MAPY = 1;
		
		plX = 1;
		plY = 80;
		plAniTurn = 0;
		action = 0;
		dir = 1;
		
		initMon();
		
	}
	/**
	 * Mode 0 draws back to front: ground and objects, then monsters, player, status bar and
	 * effects. Mode 1 is the status screen. Mode 2 draws a message box and clears the screen
	 * behind it only for the entry hint.
	 */
	void drawField(Graphics g)
	{
		switch(mode)
		{
			case 0:
				g.setColor(0,0,0);
				g.fillRect(0,0,getWidth(),getHeight());
				drawMap(g);
				drawMonster(g);
				drawChar(g);
				drawUI(g);
				drawEffect(g);
				break;
			case 1:
				drawStatusMenu(g);
				break;
			case 2:
				// 地図に出るメッセージ
				if (isInfoMode)
				{
					g.setColor(0,0,0);
					g.fillRect(0,0,getWidth(),getHeight());
				}
				drawFieldMessageBox(g);
				break;
		}
	}
	/**
	 * Keys become one action. -6 opens the status screen from play; -5 counts only while the
	 * screen is open; the number pad maps to directions and FIRE, and other keys fall back to
	 * getGameAction. Inside the status screen, soft keys confirm, -7 closes, and FIRE from key 5
	 * is dropped.
	 */
	void keyField(int keyCode)
	{
		int keyAction = -1;
		switch(keyCode)
		{
			case -6:
				keyAction = KEY_NUM0;
				break;
			case -5:
				if (mode == 1)
				{
					keyAction = KEY_NUM0;
				}
				break;
			case KEY_STAR:
				keyAction = KEY_STAR;
				break;
			case Canvas.KEY_NUM2:
				keyAction = UP;
				break;
			case Canvas.KEY_NUM4:
				keyAction = LEFT;
				break;
			case KEY_NUM5:
				keyAction = FIRE;
				break;
			case Canvas.KEY_NUM6:
				keyAction = RIGHT;
				break;
			case Canvas.KEY_NUM8:
				keyAction = DOWN;
				break;
		}
		if (keyAction == -1)
		{
			keyAction = getGameAction(keyCode);
		}
		switch(mode)
		{
			case 0:
				if (keyAction == KEY_NUM0)
				{
					mode = 1;
				}
				keyChar(keyAction);
				break;
			case 1:
				if (keyCode == -7) mode = 0;
				else if (keyCode == -5 || keyCode == -6)
				{
					keyStatusMenu(FIRE);
				}
				else if (keyAction != FIRE) keyStatusMenu(keyAction);
				break;
			case 2:
				keyFieldMessageBox(keyAction);
				break;
		}
		
	}
	/**
	 * Draws a 12 by 12 window, two tiles beyond each side of the 8 by 8 screen, from offset MAPY *
	 * 384 + MAPX * 8; MAPX 1 and MAPY 1, for example, start at 392. Cells before column or row 0
	 * at MAPX or MAPY 0, and past column or row 7 at 5, lie beyond the map. Those cells are drawn
	 * as ground value 5 in this pass and skipped in the object pass.
	 */
	void drawMap(Graphics g)
	{
		int _x = _cx - 64;
		int _y = _cy - 64;
		int offset = MAPY*48*8 + MAPX*8;
		boolean isEndMap = false;
		for (int i = -2; i < 10; i++) {
			for (int j = -2; j < 10; j++) {
				if (MAPX == 0) if (i < 0) isEndMap = true;
				if (MAPY == 0) if (j < 0) isEndMap = true;
				if (MAPX == 5) if (i > 6 + 1) isEndMap = true;
				if (MAPY == 5) if (j > 6 + 1) isEndMap = true;
				// outside the map edge
				
				byte tileNo;
				if (isEndMap) {
					tileNo = 5;	
				} else {
					tileNo = maps[offset + i + j*48];	
				}
				
				if (tileNo != 0) {
					drawImage(
						imgs[11],
						_x + i*16,
						_y + j*16,
						(tileNo - 1) * 16,
						0,
						16,16,
						g
					);	
				}
				isEndMap = false;
			}	
		}
		// The object layer starts 48 * 48 bytes after the ground layer.
		offset += 48*48;
		for (int i = -2; i < 10; i++)
		{
			for (int j = -2; j < 10; j++)
			{
				if (MAPX == 0) if (i < 0) continue;
				if (MAPY == 0) if (j < 0) continue;
				if (MAPX == 5) if (i > 6 + 1) continue;
				if (MAPY == 5) if (j > 6 + 1) continue;
				byte objectNo = maps[offset + i + j*48];
				if (objectNo != 0)
				{
					drawImage(
						imgs[12],
						_x + i*16,
						_y + j*16,
						(objectNo - 1) * 16,
						0,
						16,16,
						g
					);		
				}
			}	
		}
	}
	/**
	 * The mode to return to is stored only when no box is already open, so a message raised while
	 * another is showing still returns to the original mode.
	 */
	void setFieldMessageBox(String text, int x, int y, int w, int h,int step)
	{
		setBoxText(text,-1,step,x,y,w,h);
		setQuestString();
		if (mode != 2)
		{
			nowMode = mode;
		}
		mode = 2;
	}
	void drawFieldMessageBox(Graphics g)
	{
		drawQuestBox(g);
	}
	/**
	 * Keys are ignored while the box is opening and for 500 ms after. They then page through the
	 * text and finally restore nowMode.
	 */
	void keyFieldMessageBox(int keyAction)
	{
		if (step != 0) return ;
		if (System.currentTimeMillis() - messageTime < 500 || messageTime == 0) return ;
		if (isNextBox()) {
			setQuestString();
		} else {
			messageTime=0;
			mode = nowMode;
			isInfoMode = false;
		}
	}
	void drawStatusMenu(Graphics g)
	{
		drawBase(g);
		switch(nowMenus)
		{
			case 0:
				drawStatus(g);
				break;
			case 1:
				drawSkillStatus(g);
				break;
			case 2:
				drawEquip(g);
				break;
			case 3:
				drawItem(g);
				break;
			case 4:
				drawSystemMenu(g);
				break;
		}
	}
	/**
	 * KEY_NUM0 closes the screen and resets the tab. LEFT and RIGHT cycle the five tabs with
	 * wrap-around, and any other action goes to the open tab.
	 */
	void keyStatusMenu(int keyCode)
	{
		if (keyCode == KEY_NUM0) { mode = 0; nowMenus = 0; };
		switch(keyCode)
		{
			case LEFT:
				nowMenus--;
				if (nowMenus < 0) nowMenus = 4;
				break;
			case RIGHT:
				nowMenus++;
				if (nowMenus >= 5) nowMenus = 0;
				break;
			default:
				switch(nowMenus)
				{
					case 0:
						keyStatus(keyCode);
						break;
					case 1:
						keySkill(keyCode);
						break;
					case 2:
						keyEquip(keyCode);
						break;
					case 3:
						keyItem(keyCode);
						break;
					case 4:
						keySystemMenu(keyCode);
						break;
				}
				break;
		}
	}
	/**
	 * Frame shared by all tabs: title, arrows, and two columns of derived stats recomputed every
	 * frame from the getters.
	 */
	void drawBase(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRoundRect(_cx - 61, _cy - 51, 142, 132, 8, 8);
		g.setColor(0x9fca67);
		g.fillRoundRect(_cx - 60, _cy - 50, 140, 130, 8, 8);		
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int y = _cy - 50;
		int x = _cx - 60;
		g.drawString(statusMenu[nowMenus], x + 60 - (statusMenu[nowMenus].length() * 6 >> 1), y, 0);
		g.drawLine(x, y + 12, x + 120 + 20, y + 12);
		drawCursor(1,x + 1, y + 1, g);
		drawCursor(0,x + 114, y + 1, g);
		
		y += 14;
		
		g.drawString(baseText[0],x,y+2,0);
		drawNumber(HP,x +5 + 35 + 8, y + 2, g,1);
		drawNumber(getMaxHP(),x +5 + 35 + 6 + 5, y + 2, g,0);
		y += 14;
		g.drawString(baseText[1],x,y+2,0);
		drawNumber(SP,x + 5 + 35 + 8, y + 2, g,1);
		drawNumber(getMaxSP(),x + 5 + 35 + 6 + 5, y + 2, g,0);
		y += 14;
		g.drawString(baseText[5],x,y+2,0);
		drawNumber(getCritical(),x + 5 + 42 - 5, y + 2, g,1);
		y += 14;
		y -= 42;
		g.drawString(baseText[2],x + 70 + 10,y+2,0);
		drawNumber(getAtk(),x + 118 + 15, y + 2, g,1);
		y += 14;
		g.drawString(baseText[3],x + 70 + 10,y+2,0);
		drawNumber(getDef(),x + 118 + 15, y + 2, g,1);
		y += 14;
		g.drawString(baseText[4],x + 70 + 10,y+2,0);
		drawNumber(getFlee(),x + 70 + 42 - 2 + 10, y + 2, g,1);
		y += 14;
		g.drawString(baseText[6],x,y+2,0);
		drawNumber(WEIGHT, x + 5 + 30 + 10,y+2,g,1);
		drawNumber(getMaxWeight(), x + 5 + 30 +  6 + 10,y+2,g,0);
		y += 14;
		g.drawLine(x, y + 4, x + 120 + 20, y + 4);
	}
	/**
	 * Shows three of the six attributes starting at statusTop. The switch maps row 3 to DEX and
	 * row 5 to AGI, the same order in which keyStatus raises them.
	 */
	void drawStatus(Graphics g)
	{
		int y = _cy - 50 + 20;
		int x = _cx - 60;
		byte val = 0;
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// 本文
		for (int i = statusTop; i < statusTop+3; i++)
		{
			g.drawString(baseText[7+i],x + 10,y + 55 + (i - statusTop)* 13, 0);
			switch(i)
			{
				case 0:
					val = STR;
					break;
				case 1:
					val = VIT;
					break;
				case 2:
					val = INT;
					break;
				case 3:
					val = DEX;
					break;
				case 4:
					val = LUK;
					break;
				case 5:
					val = AGI;
					break;
			}
			drawNumber(val,x + 10 + 24 + 5,y + 55 + (i - statusTop)* 13, g,0);
		}
		g.drawString(baseText[13],x + 80,y + 55, 0);
		drawNumber(STATUS_POINT,x + 80, y + 65 + 6, g,0);
		
		drawCursor(0,x + 2, y + 56 + statusCursor*13, g);
		// help
		g.drawLine(x, y + 100 - 12 + 6, x + 120 + 20, y + 100 - 12 + 6);
		g.drawString(helpStatus[(statusTop + statusCursor)],x + 5, y + 100 - 11 + 8, 0);
	}
	/**
	 * The window scrolls so that statusTop + statusCursor stays within 0 to 5. FIRE spends one
	 * status point on the attribute under the cursor and does nothing when no points are left.
	 */
	void keyStatus(int keyCode)
	{
		switch(keyCode)
		{
			case DOWN:
				if (statusCursor < 2)
					statusCursor += 1;
				else
				{
					if (statusTop + statusCursor < 5)
					{
						statusTop++;
						statusCursor = 2;
					}
				}
				break;
			case UP:
				if (statusCursor > 0)
					statusCursor-=1;
				else
				{
					if (statusTop > 0)
					{
						statusTop--;
						statusCursor = 0;
					}
				}
				break;
			case FIRE:
				if (STATUS_POINT <= 0) return ;
				switch(statusCursor + statusTop)
				{
					case 0:
						STR++;
						break;
					case 1:
						VIT++;
						break;
					case 2:
						INT++;
						break;
					case 3:
						DEX++;
						break;
					case 4:
						LUK++;
						break;
					case 5:
						AGI++;
						break;
				}
				STATUS_POINT--;
				break;
		}
	}
	/**
	 * Shows three of the four skills, with names at skill_names[i * 2] and SKILLS[i] as the level.
	 */
	void drawSkillStatus(Graphics g)
	{
		int y = _cy - 50 + 20;
		int x = _cx - 60;
		byte val = 0;
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// 本文
		for (int i = skillTop; i < skillTop + 3; i++) {
			// skill names
			g.drawString(skill_names[i*2],x + 10,y + 55 + (i - skillTop)* 13, 0);
			// skill lv
			drawNumber(SKILLS[i],x + 10 + skill_names[i*2].length()*6 + 3 + 30,y + 55 + (i - skillTop)* 13, g,0);
		}
		g.drawString(baseText[13],x + 80 + 12,y + 55, 0);
		drawNumber(SKILL_POINT,x + 80 + 12, y + 65 + 6, g,0);
		
		drawCursor(0,x + 2, y + 56 + skillCursor*13, g);
		// help
		g.drawLine(x, y + 100 - 12 + 6, x + 120 + 20, y + 100 - 12 + 6);
		g.drawString(skill_help,x + 5, y + 100 - 11 + 8, 0);
		if (slots[0] != 0)
		g.drawString(skill_names[(slots[0]-1)*2],x + 5 + (helpStatus.length)*6, y + 100 - 11 + 8, 0);
	}
	/**
	 * STAR assigns the highlighted skill to the shortcut if it is learned; only skills 0 and 2 can
	 * be assigned, stored as index + 1. FIRE raises a learned skill by one level per skill point,
	 * up to 10, which is as far as each 20-entry block in skill_value reaches.
	 */
	void keySkill(int keyCode)
	{
		if (keyCode == KEY_STAR)
		{
			if (SKILLS[skillTop + skillCursor] == -1) return ;
			if (skillTop + skillCursor == 0 || skillTop + skillCursor == 2) {
				slots[0] = (byte)(skillTop + skillCursor + 1);
			}
			return ;
		}
		switch(keyCode)
		{
			case DOWN:
				if (skillCursor < 2)
					skillCursor += 1;
				else
				{
					if (skillTop + skillCursor < 3)
					{
						skillTop++;
						skillCursor = 2;
					}
				}
				break;
			case UP:
				if (skillCursor > 0)
					skillCursor-=1;
				else
				{
					if (skillTop > 0)
					{
						skillTop--;
						skillCursor = 0;
					}
				}
				break;
			case FIRE:
				if (SKILLS[skillTop + skillCursor] == -1) return ;
				if (SKILL_POINT <= 0) return ;
				if (SKILLS[skillTop + skillCursor] == 10) return ;
				SKILLS[skillTop+skillCursor]++;
				SKILL_POINT--;
				break;
		}
	}
	/**
	 * Lists items 7 to 12 three at a time and marks the equipped weapon and armour. The footer
	 * shows the attack or defence value of the highlighted item.
	 */
	void drawEquip(Graphics g)
	{
		// 装備
		int y = _cy - 50 + 20;
		int x = _cx - 60;
		byte val = 0;
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// 本文
		for (int i = equipTop; i < equipTop + 3; i++) {
			g.drawString(item_names[7+i],x + 15,y + 55 + (i - equipTop)* 13, 0);
			drawNumber(item_have[7+i],x + 120 - 5,y + 55 + (i - equipTop)* 13, g,1);
			if (nowArm[0] - 1 == i+7) {
				drawImage(imgs[13],x + 1, y + 55 + (i - equipTop)* 10 - 2,14*2, 0,14,14,g);
			} else if (nowArm[1] - 1 == i+7) {
				drawImage(imgs[13],x + 1, y + 55 + (i - equipTop)* 10 - 2,14, 0,14,14,g);
			}
		}
		
		drawCursor(0,x + 2, y + 56 + equipCursor*13, g);
		// info
		g.drawLine(x, y + 100 - 12 + 6, x + 120 + 20, y + 100 - 12 + 6);
		if (equipTop+equipCursor < 3)
		g.drawString(vill_storeString[5],x + 5, y + 100 - 11 + 8, 0);
		else
		g.drawString(vill_storeString[6],x + 5, y + 100 - 11 + 8, 0);
		drawNumber(item_value[(equipCursor+equipTop+7)*4+3], x + 5 + vill_storeString[6].length()*12, y + 100 - 11 + 8,g,0);
	}
	/**
	 * FIRE on an owned item equips it, or unequips it if it is already worn. Rows 0 to 2 are
	 * weapons in nowArm[0] and rows 3 to 5 armour in nowArm[1]. Row 1, for example, is item 8 and
	 * is stored as 9.
	 */
	void keyEquip(int keyCode)
	{
		switch(keyCode)
		{
			case DOWN:
				if (equipCursor < 2)
					equipCursor += 1;
				else
				{
					if (equipTop + equipCursor < 5)
					{
						equipTop++;
						equipCursor = 2;
					}
				}
				break;
			case UP:
				if (equipCursor > 0)
					equipCursor-=1;
				else
				{
					if (equipTop > 0)
					{
						equipTop--;
						equipCursor = 0;
					}
				}
				break;
			case FIRE:
				if (item_have[equipCursor + equipTop + 7] <= 0) break;
				// 装備
				if (equipCursor+equipTop < 3) {
					// 武器
					if (nowArm[0] != (byte)(equipCursor + equipTop + 7+1)) {
						nowArm[0] = (byte)(equipCursor + equipTop + 7 + 1);
					} else {
						nowArm[0] = 0;
					}
				} else {
					if (nowArm[1] != (byte)(equipCursor + equipTop + 7+1)) {
						nowArm[1] = (byte)(equipCursor + equipTop + 7 + 1);
					} else {
						nowArm[1] = 0;
					}
				}
				break;
		}
	}
	void drawItem(Graphics g)
	{
		int y = _cy - 50 + 20;
		int x = _cx - 60;
		byte val = 0;
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// 本文
		for (int i = itemTop; i < itemTop + 3; i++) {
			g.drawString(item_names[i],x + 15,y + 55 + (i - itemTop)* 13, 0);
			drawNumber(item_have[i],x + 120 - 5,y + 55 + (i - itemTop)* 13, g,1);
		}
		
		drawCursor(0,x + 2, y + 56 + itemCursor*13, g);
		// info
		g.drawLine(x, y + 100 - 12 + 6, x + 120 + 20, y + 100 - 12 + 6);
		if (itemTop+itemCursor < 2)
			g.drawString(itemStr[0],x + 5, y + 100 - 11 + 8, 0);
		else
			g.drawString(itemStr[1],x + 5, y + 100 - 11 + 8, 0);
	}
	/**
	 * Only the two potions (items 0 and 1) can be used. Each use removes one and adds its effect
	 * column, clamped to the maximum: an HP potion at 20 of 39 HP gives 39, not 65.
	 */
	void keyItem(int keyCode)
	{
		switch(keyCode)
		{
			case DOWN:
				if (itemCursor < 2)
					itemCursor += 1;
				else
				{
					if (itemTop + itemCursor < 6)
					{
						itemTop++;
						itemCursor = 2;
					}
				}
				break;
			case UP:
				if (itemCursor > 0)
					itemCursor-=1;
				else
				{
					if (itemTop > 0)
					{
						itemTop--;
						itemCursor = 0;
					}
				}
				break;
			case FIRE:
				if (itemCursor + itemTop < 2)
				{
					if (item_have[itemCursor + itemTop] > 0) {
						item_have[itemCursor + itemTop]--;
						switch(itemCursor + itemTop) {
							case 0:
								HP += item_value[(itemCursor + itemTop) * 4 + 3];
								if (HP > getMaxHP()) HP = (short)getMaxHP();
								break;
							case 1:
								SP += item_value[(itemCursor + itemTop) * 4 + 3];
								if (SP > getMaxSP()) SP = (short)getMaxSP();
								break;
						}
					}
				}
				break;
		}
	}
	/**
	 * Shows four of the five rows; when the cursor is on the last row, the labels shift up by one
	 * and the cursor is drawn in the fourth position. Rows 1 and 2 switch to the alternate labels
	 * at 5 and 6 when their flag is off.
	 */
	void drawSystemMenu(Graphics g)
	{
		int y = _cy - 50 + 20;
		int x = _cx - 60;
		for (int i = 0; i < 4; i++)
		{
			int offset = i;
			int cursor = systemCursor;
			if (cursor == 4) 
			{
				offset++;
				cursor = i;
			}
			if (offset == 1 && !isSound) offset+=4;
			if (offset == 2 && !isFast) offset+=4;
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor(0xffffff);
			g.drawString(systemMenu[offset],x + 15,y + 55 + i*14, 0);
		}
		if (systemCursor == 4) {
			drawCursor(0,x + 2, y + 56 + 45, g);
		} else {
			drawCursor(0,x + 2, y + 56 + systemCursor*15, g);
		}
	}
	/**
	 * Saving shows a short box. Option toggles are saved at once. Row 3 returns to the title's
	 * main menu without saving, and row 4 exits.
	 */
	void keySystemMenu(int keyCode)
	{
		switch(keyCode)
		{
			case UP:
				if (systemCursor > 0) systemCursor--;
				break;
			case DOWN:
				if (systemCursor < 4) systemCursor++;
				break;
			case FIRE:
				switch(systemCursor)
				{
					case 0:
						save();
						setFieldMessageBox(save_done,_cx -( 16*3/2),_cy-8,64,16,3);
						break;
					case 1:
						isSound = !isSound;
						if (isSound) {
							sound.resume();
						} else {
							sound.stop();
						}
						saveOption();
						break;
					case 2:
						isFast = !isFast;
						saveOption();
						break;
					case 3:
						// back to the title menu
						mode = 0;
						current = 1;
						logo_clips = 0;
						
						menu_cursor = 0;
						
						break;
					case 4:
						sound.stop();
						RagMerchant._this.notifyDestroyed();
						break;
				}
				break;
		}
	}
	/**
	 * Status bar above the play area. y is getHeight() - 196, that is 12, so the rows sit at 12
	 * and 25. Current values are right-aligned before each slash and maxima left-aligned after it.
	 */
	void drawUI(Graphics g)
	{
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int x = _cx - 64;
		int y = getHeight() - 196;
		g.drawString(uiText[0],3,y,0);
		drawNumber(HP,56,y,g,1);
		drawNumber(getMaxHP(),60,y,g,0);
		g.drawString(uiText[1],3,y+13,0);
		drawNumber(SP,56,y+13,g,1);
		drawNumber(getMaxSP(),60,y+13,g,0);
		g.drawString(uiText[2],78,y+13,0);
		drawNumber(LEVEL,104,y+13,g,0);
		g.drawString(uiText[3],96,y,0);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (slots[0] != 0)
		g.drawString(skill_names[(slots[0]-1)*2],100+uiText[3].length()*6,y,0);
		g.drawString(uiText[4],150,y+13,0);
		drawNumber(ZENY,150,y+13,g,1);
		
		g.drawString(uiText[7],3,y+184,0);
		
	}
	/**
	 * One game tick: a 100 ms sleep when isFast is false, a repaint, then callSerially queues this
	 * method again after pending paints. turn wraps to 0 past ten million.
	 */
	public void run() {
		if (!isFast) {
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
		}
		repaint();
		RagMerchant.dis.callSerially(this);
		turn++;
		if (turn > 10000000) turn = 0;
	}
	/**
	 * Cuts one frame from a sprite sheet. It clips to the sw by sh target, draws the whole sheet
	 * shifted by (sx, sy) so that frame lands at (x, y), then restores the full clip that later
	 * draws rely on.
	 */
	public void drawImage(Image src,
						  int x, int y, 
						  int sx, int sy, int sw, int sh,
						  Graphics g) {
		g.setClip(x,y,sw,sh);
		g.drawImage(src, x-sx, y-sy, 0);
		g.setClip(0,0,getWidth(), getHeight());
	}
	/**
	 * Advances and draws the player for one frame. When idle with HP or SP missing, it switches to
	 * resting every 30 frames; walking moves 4 pixels in dir when availableMoveTile allows.
	 * Attacks and skills resolve their damage on their last frame and return to idle. NextField
	 * runs last so that a step can change screen.
	 */
	void drawChar(Graphics g)
	{
		Image imgMaster = imgs[14];
		// only standing and walking update the position
		boolean isMove = false;
		switch(action)
		{
			case 0:
				if (getMaxHP() > HP || getMaxSP() > SP)
					if (turn % 30 == 0) action = 9;
				isMove = true;
				break;
			case 1:
				isMove = true;
				break;
			case 4:
				imgMaster = imgs[15];
				break;
			case 5:
				imgMaster = imgs[14];
				break;
			case 6:
				imgMaster = imgs[15];
				break;
			case 7:
				imgMaster = imgs[15];
				break;
			case 8:
				imgMaster = imgs[15];
				break;
			case 9:
				imgMaster = imgs[14];
				if (turn % 5 == 0)
				{
					if (getMaxHP() > HP)
					{
						// Resting adds LEVEL to HP and SP every fifth frame: at level 3 with 30 of
						// 39 HP, three steps reach 39.
						HP+=LEVEL;
					}
					if (getMaxSP() > SP)
					{
						SP+=LEVEL;
					}
					if (getMaxHP() < HP) HP = (short)getMaxHP();
					if (getMaxSP() < SP) SP = (short)getMaxSP();
					if (getMaxHP() == HP && getMaxSP() == SP) action = 0;
				}
				break;
		}
		if (isMove)
		{
			imgMaster = imgs[14];
			if (action == 0)
			{
				plAniTurn = 0;
			}
			else
			{
				switch(dir)
				{
					case 0:
						if (availableMoveTile(plX, plY, -4, 0)) plX-=4;
						break;
					case 1:
						if (availableMoveTile(plX, plY, 4, 0)) plX+=4;
						break;
					case 2:
						if (availableMoveTile(plX, plY, 0, -4)) plY-=4;
						break;
					case 3:
						if (availableMoveTile(plX, plY, 0, 4)) plY+=4;
						break;
				}
			}
		}
	
		if (action < 4)
		{
			// Idle and walking use three 19 by 29 frames per direction, at column (dir * 3 +
			// frame) * 19.
			drawImage(
				imgMaster,
				_cx-64 + plX - 10, _cy - 65 + plY - 29,
				(dir * 3 + plAniTurn)*19, 0,
				19,29,
				g
			);
			plAniTurn++;
			if (plAniTurn > 2) plAniTurn = 0;
		}
		else if (action == 4)
		{
			drawImage(
				imgMaster,
				_cx-64 + plX - 14, _cy - 65 + plY - 32,
				(dir * 2 + plAniTurn)*27, 0,
				27,32,
				g
			);		
			// The slash is drawn only on the second frame, 15 pixels toward the facing.
			if (plAniTurn == 1)
			{
				switch(dir)
				{
					case 0:
						drawImage(
							imgs[16],
							_cx-64 + plX - 10 - 15, _cy - 65 + plY - 20,
							dir*20,0,
							20,25,
							g
						);
					break;
					case 1:
						drawImage(
							imgs[16],
							_cx-64 + plX - 10 + 15, _cy - 65 + plY - 20,
							dir*20,0,
							20,25,
							g
						);
					break;
					case 2:
						drawImage(
							imgs[16],
							_cx-64 + plX - 10, _cy - 65 + plY - 25 - 10,
							dir*20,0,
							20,25,
							g
						);
					break;
					case 3:
						drawImage(
							imgs[16],
							_cx-64 + plX - 10, _cy - 65 + plY - 25 + 10,
							dir*20,0,
							20,25,
							g
						);
					break;
				}
			}
			plAniTurn++;
			if (plAniTurn > 1) {
				// Damage is applied after both swing frames.
				meleeAttack();
				plAniTurn = 0;
				action = 0;
			}
		}
		else if (action == 5)
		{
			drawImage(
				imgMaster,
				_cx-64 + plX - 10, _cy - 65 + plY - 29,
				(dir * 3)*19, 0,
				19,29,
				g
			);
			drawImage(
				imgs[17],
				_cx-64 + plX - 10 - 11, _cy - 65 + plY - 29 - 27,
				(plAniTurn % 2)*42, 0,
				42,27,
				g
			);
			plAniTurn++;
			if (plAniTurn > 5)
			{
				// The summon resolves after six frames.
				skillAttack(0);
				plAniTurn = 0;
				action = 0;
			}
		}
		else if (action == 6)
		{
			drawImage(
				imgMaster,
				_cx-64 + plX - 14, _cy - 65 + plY - 32,
				(2*plAniTurn + 1)*27, 0,
				27,32,
				g
			);
			switch(plAniTurn)
			{
				case 0:
					drawImage(
						imgs[18],
						_cx-64 + plX - 12 - 14, _cy - 64 + plY - 24,
						24,0,
						24,24,
						g
					);
					break;
				case 1:
					drawImage(
						imgs[18],
						_cx-64 + plX - 12 + 14, _cy - 64 + plY - 24,
						0,0,
						24,24,
						g 
					);
					break;
				case 3:
					drawImage(
						imgs[18],
						_cx-64 + plX - 12, _cy - 64 + plY - 10,
						48,0,
						24,24,
						g 
					);
					break;
			}
			plAniTurn++;
			if (plAniTurn > 3) {
				// The whirlwind resolves after four frames.
				skillAttack(1);
				plAniTurn=0;
				action=0;
			}
		} else if (action == 7)
		{
			drawImage(
				imgMaster,
				_cx-64 + plX - 14, _cy - 65 + plY - 32,
				81 + (8 + dir)*27, 0,
				27,32,
				g
			);
			plAniTurn++;
			if (plAniTurn > 1) {plAniTurn = 0;action=0;};
		} else if (action == 8)
		{
			drawImage(
				imgMaster,
				_cx-64 + plX - 14, _cy - 65 + plY - 32,
				(8 + plAniTurn)*27, 0,
				27,32,
				g
			);
			plAniTurn++;
			// After five falling frames, the player returns to the village with half HP and SP and
			// loses a tenth of EXP: 55 becomes 50.
			if (plAniTurn > 4) {plAniTurn = 0;
				action=0;
				HP = (short)(getMaxHP()/2);
				SP = (short)(getMaxSP()/2);
				EXP -= EXP / 10;
				setVillageMode();
			}
		} else if (action == 9)
		{
		drawImage(
				imgMaster,
				_cx-64 + plX - 10, _cy - 65 + plY - 29,
				228, 0,
				19,29,
				g
			);
		}
		NextField();
	}
	/**
	 * Hits every live monster within 50 pixels on both axes for the skill's value, with no defence
	 * or dodge roll, and a value of 0 still deals 1. no 0 uses skill 0 and no 1 uses skill 2,
	 * which deals 110 at level 1. A monster pushed below zero HP pays level * 3 silver (12 for
	 * monster 2), EXP and a drop roll.
	 */
	void skillAttack(int no)
	{
		for (int i = 0; i < 3; i++) {
			if (monsterAction[i] == -1) continue;
			if (Math.abs(plX - monsterX[i]) < 50 && Math.abs(plY - monsterY[i]) < 50)
			{
				int val = 0;
				if (no == 0) {
					val = getSkillValue(0,false);
				} else {
					val = getSkillValue(2,false);
				}
				if (val <= 0) val = 1;
				addNumberEffect(val,monsterX[i],monsterY[i]-20);
				if (no == 1) addEffect(6,monsterX[i],monsterY[i]);
				monsterHp[i]-= val;
				if (monsterHp[i] < 0) {
					ZENY+= getMonLevel(monsterNo[i]) * 3;
					monsterAction[i] = -1;
					putExp(getMonExp(monsterNo[i]));
					getRandomItem(monsterNo[i]);
				} else {
					monsterAction[i] = 0;
				}
			}
		}
	}
	/**
	 * Each live monster within 20 pixels takes one hit. A critical roll deals getAtkMax with no
	 * defence subtracted; otherwise the hit is the middle of the attack range minus defence,
	 * raised to 1 if negative. The monster's flee percent can void the hit. A new player with STR
	 * 1 deals 1 + 0 - 0 = 1 to monster 2. A monster dies only below zero HP; a survivor is knocked
	 * back to standing.
	 */
	void meleeAttack() {
		for (int i = 0; i < 3; i++) {
			if (monsterAction[i] == -1) continue;
			if (Math.abs(plX - monsterX[i]) < 20 && Math.abs(plY - monsterY[i]) < 20)
			{
				int val = 0;
				if (getRandom(100) < getCritical())
				{
					val = getAtkMax();
				} else {
					val = getAtkMin() + (getAtkMax() - getAtkMin()) / 2 - getMonDef(monsterNo[i]);
				}
				
				if (val < 0) {
					val = 1;
				}
				int rnd = getRandom(100);
				if (rnd < getMonFlee(monsterNo[i]))
				{
					addEffect(4, monsterX[i], monsterY[i] - 20);
				} else {
					if (val == getAtkMax())
					{
						addEffect(1, monsterX[i], monsterY[i] - 20);
					} else {
						addEffect(2, monsterX[i], monsterY[i] - 20);
						addNumberEffect(val,monsterX[i],monsterY[i] - 20);
					}
					monsterHp[i] -= val;
					if (monsterHp[i] < 0) {
						ZENY += getMonLevel(monsterNo[i]) * 3;
						monsterAction[i] = -1;
						putExp(getMonExp(monsterNo[i]));
						getRandomItem(monsterNo[i]);
					} else {
						monsterAction[i] = 0;
					}
				}
			}
		}
		
	}
	/**
	 * Walking left off screen (0, y) returns to the village. Otherwise, crossing 0 or 128 on
	 * either axis moves to the neighbouring screen, wraps the position to the opposite side and
	 * respawns monsters.
	 */
	void NextField()
	{
		if (MAPX == 0 && plX < 5)
			if (dir == 0 && action == 1) {
				current = 2;
				setVillageMode();
				return ;
			}
	
		if (plX < 0)
		{
			MAPX--;
			plX = 128;
			initMon();
		}
		if (plX > 128)
		{
			MAPX++;
			plX = 0;
			initMon();
		}
		if (plY < 0)
		{
			MAPY--;
			plY = 128;
			initMon();
		}
		if (plY > 128)
		{
			MAPY++;
			plY = 0;
			initMon();
		}
	}
	/**
	 * Ignored during attacks, skills and dying; resting can be interrupted. Pressing the current
	 * walking direction again stops, any other direction starts walking that way, and FIRE starts
	 * the two-frame attack. STAR uses the shortcut skill if SP covers its cost, otherwise it shows
	 * the SP message.
	 */
	void keyChar(int key)
	{
		if (action > 1)
		if (action < 9)
		return ;
		switch(key)
		{
			case UP:
				if (dir == 2 && action == 1) { action = 0;break; }
				action = 1;
				plAniTurn = 0;
				dir = 2;
				break;
			case DOWN:
				if (dir == 3 && action == 1) { action = 0;break; }
				action = 1;
				plAniTurn = 0;
				dir = 3;
				break;
			case LEFT:
				if (dir == 0 && action == 1) { action = 0;break; }
				action = 1;
				plAniTurn = 0;
				dir = 0;
				break;
			case RIGHT:
				if (dir == 1 && action == 1) { action = 0;break; }
				action = 1;
				plAniTurn = 0;
				dir = 1;
				break;
			case FIRE:
				if (action != 4) {
					action = 4;
					plAniTurn = 0;
				}
				break;
		}
		if (key == KEY_STAR)
		{
			if (slots[0] == 1)
			{
				// A learned skill still at level 0 costs 0 SP, because getSkillValue returns 0
				// below level 1.
				if (SP >= getSkillValue(0,true))
				{
					action = 5;
					plAniTurn = 0;
					SP -= getSkillValue(0,true);
				}
				else
				{
					setFieldMessageBox(sp_str, _cx - 50, _cy - 10,100,20,5);
				}
			}
			else if (slots[0] == 3)
			{
				if (SP >= getSkillValue(2,true))
				{
					SP -= getSkillValue(2,true);
					action = 6;
					plAniTurn = 0;
				} else {
					setFieldMessageBox(sp_str, _cx - 50, _cy - 10,100,20,5);
				}
			}
		}
	}
	/**
	 * Decides whether a step of (xx, yy) pixels is allowed. Each tileMove entry has one nibble per
	 * edge as read here: 0xf000 closes the left edge, 0x0f00 the right, 0x00f0 the top and 0x000f
	 * the bottom. A step within one tile checks only that tile's exit edge; a step into the next
	 * tile also needs that tile's facing edge open. tileMove[0], 0x1010, lets the player leave
	 * right or down only.
	 */
	boolean availableMoveTile(int x, int y, int xx, int yy)
	{
		if (x + xx < 0 && MAPX == 0)
		{
			return false;
		}
		int tile = maps[MAPY * 48 * 8 + MAPX * 8 + ((x/16) + (y/16)*48) ] - 1;
		int tile2 = maps[MAPY * 48 * 8 + MAPX * 8 + ((x + xx)/16 + ((y + yy)/16)*48) ] - 1;
		int object = maps[MAPY * 48 * 8 + MAPX * 8 + ((x + xx)/16 + ((y + yy)/16)*48) + 48*48] - 1;
		// An object with a non-zero objMove entry blocks the target cell regardless of the ground.
		if (object > -1)
		{
				if (objMove[object] != 0)
				{
					return false;
				}
		}
		if (xx != 0 && x/16 == (x+xx)/16)
		{
			if (xx > 0)
			{
				if((tileMove[tile] & 0x0f00) == 0)
				{
					return true;
				}
			}
			else if (xx < 0)
			{
				if((tileMove[tile] & 0xf000) == 0)
				{
					return true;
				}
			}
			return false;
		}
		if (yy != 0 && y/16 == (y+yy)/16)
		{
			if (yy > 0)
			{
				if((tileMove[tile] & 0x000f) == 0)
				{
					return true;
				}
			}
			else if (yy < 0)
			{
				if((tileMove[tile] & 0x00f0) == 0)
				{
					return true;
				}
			}
			return false;
		}
		if (xx > 0)
		{
			if((tileMove[tile] & 0x0f00) == 0 &&
			   (tileMove[tile2] & 0xf000) == 0)
			{
				return true;
			}
		}
		else if (xx < 0)
		{
			if((tileMove[tile] & 0xf000) == 0 &&
			   (tileMove[tile2] & 0x0f00) == 0)
			{
				return true;
			}
		}
		if (yy > 0)
		{
			if((tileMove[tile] & 0x000f) == 0 &&
			   (tileMove[tile2] & 0x00f0) == 0)
			{
				return true;
			}
		}
		else if (yy < 0)
		{
			if((tileMove[tile] & 0x00f0) == 0&&
			   (tileMove[tile2] & 0x000f) == 0	)
			{
				return true;
			}
		}
		if (yy == 0 && xx == 0) return true;
		return false;
	}
	/**
	 * Used when spawning: a cell is free unless its ground value is 0 or fully closed (0x1111), or
	 * its object is fully closed.
	 */
	boolean isAvailableTile(int x, int y)
	{
		int tile = maps[MAPY * 48 * 8 + MAPX * 8 + ((x/16) + (y/16)*48) ] - 1;
		int object = maps[MAPY * 48 * 8 + MAPX * 8 + (x/16) + (y/16)*48 + 48*48] - 1;
		if (object >= 0)
		{
			if (objMove[object] == 0x1111)
			{
				return false;
			}
		}
		if (tile < 0)
		{
			return false;
		}
		else
		{
			if (tileMove[tile] == 0x1111)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * monImgInfo holds five bytes per monster: width, height, walking frames, attack frames and
	 * type. These accessors read them at no * 5.
	 */
	int getMonWidth(int no)
	{
		return monImgInfo[no*5];
	}
	int getMonHeight(int no)
	{
		return monImgInfo[no*5+1];
	}
	int getMonWalkingMaxFrame(int no)
	{
		return monImgInfo[no*5+2];
	}
	int getMonAttackMaxFrame(int no)
	{
		return monImgInfo[no*5+3];
	}
	int getMonType(int no)
	{
		return monImgInfo[no*5+4];
	}
	/**
	 * While a quest is being collected, a kill first yields that quest's next missing item, or a
	 * completion message once all are held. Otherwise, and whenever nothing was chosen, the normal
	 * drop roll runs. An item is added only if it fits under getMaxWeight.
	 */
	void getRandomItem(int monNo)
	{
		int no = -1;
		if (questIng == 1)
		{
			switch(questNo)
			{
				case 0:
					if (item_have[2] < 20) no = 2;
					else {setFieldMessageBox("任务完成!", _cx - 50,_cy-10,100,20,5); return ;};
					break;
				case 1:
					// Ninety percent of kills give the first still-missing material; the other ten
					// percent go to the normal drop roll.
					if (getRandom(100) < 90) 
					if (item_have[3] < 20) no = 3;
					else if (item_have[4] < 10) no = 4;
					else {setFieldMessageBox("任务完成!", _cx - 50,_cy-10,100,20,5); return ;};
					break;
				case 2:
					if (getRandom(100) < 90) 
					if (item_have[3] < 5)  no = 3;
					else if (item_have[4] < 15) no = 4;
					else if (item_have[5] < 25) no = 5;
					else {setFieldMessageBox("任务完成!", _cx - 50,_cy-10,100,20,5); return ;};					
					break;
				case 3:
					// Gems for quest 3 come only from monsters of level 15 or higher.
					if (getMonLevel(monNo) >= 15)
					{
						if (getRandom(100) < 90)
						if (item_have[6] < 20) no = 6;
						else {setFieldMessageBox("任务完成!", _cx - 50,_cy-10,100,20,5); return ;};
					}
					break;
				case 4:
					// Monster 10 adds to the tally. No item is chosen here, so the normal drop
					// roll still runs after the message.
					if (monNo == 10) {
						dragonTailNo++;
						if (dragonTailNo > 15)
						{
							setFieldMessageBox("任务完成!", _cx - 50,_cy-10,100,20,5); return ;
						} else {
							setFieldMessageBox("获得" + dragonTailNo + "龙须了!!!", _cx - 50,_cy-10,100,20,5);
						}
					}
					break;
			}
		}
		if (no == -1)
		{
			// After a monDropRate percent roll, one of items 0 to 6 is picked uniformly; equipment
			// never drops.
			if (getRandom(100) < monDropRate[monNo])
			{
				no = getRandom(7);
			}
		}
		if (no != -1 && WEIGHT + item_value[no*4+1] <= getMaxWeight()) {
			setFieldMessageBox("获得" + item_names[no] + "!", _cx - 50, _cy - 10,100,20,5);
			item_have[no]++;
			createWeight();
		}
	}
	/**
	 * Accessors into monInfo at no * 9 plus the column named in its header.
	 */
	int getMonDef(int no)
	{
		return monInfo[no*9 + 4];
	}
	int getMonMinAtk(int no)
	{
		return monInfo[no*9 + 2];
	}
	int getMonMaxAtk(int no)
	{
		return monInfo[no*9 + 3];
	}
	int getMonFlee(int no)
	{
		return monInfo[no*9 + 6];
	}
	int getMonCri(int no)
	{
		return monInfo[no*9 + 7];
	}
	int getMonLevel(int no)
	{
		return monInfo[no*9];
	}
	int getMonExp(int no)
	{
		return monInfo[no*9+8];
	}
	/**
	 * Returns 0 to val - 1 by folding the sign of nextInt's remainder; val 0 gives 0. For example,
	 * -17 with val 5 leaves -2, folded to 2.
	 */
	int getRandom(int val)
	{
		int tmp = ran.nextInt();
		if (tmp == 0 || val == 0) return 0;
		tmp = tmp % val;
		if (tmp < 0)
			tmp *= -1;
		return tmp;
	}
	/**
	 * Rolls three monsters for a new screen. One more than five levels above the player leaves its
	 * slot empty, so at LEVEL 1 only monsters up to level 6 appear. Positions are tile centres
	 * from 8 to 120 pixels, re-rolled until isAvailableTile accepts them. Effects are cleared
	 * because they belong to the old screen.
	 */
	void initMon()
	{
		for (int i = 0; i < 3; i++)
		{
			monsterNo[i] = getRandom(11);
			if (LEVEL < getMonLevel(monsterNo[i]) - 5) {
				// too strong for the player: not spawned
				monsterAction[i] = -1;
			} else {
				monsterAction[i] = 0;
				monsterDir[i] = 0;
				monsterTurn[i] = 0;
				monImg[i] = imgs[19+monsterNo[i]];
				monsterHp[i] = monInfo[monsterNo[i]*9+1];
				monsterAngry[i] = true;
				monsterThinkTurn[i] = 0;
				int x,y;
				while(true) {
					x = getRandom(8) * 16 + 8;
					y = getRandom(8) * 16 + 8;
					if (isAvailableTile(x,y)) break;	
				}
				monsterX[i] = x;
				monsterY[i] = y;
			}			
		}
		resetEffects();
	}
	/**
	 * Draws and advances each slot; an action of -1 matches no case, so that slot is neither drawn
	 * nor given a turn. Walking moves 3 pixels a frame and stops at the 5 to 125 bounds or a
	 * blocked tile. The sheet holds walking frames for left then right, then attack frames for
	 * left then right: monster 2 (width 23, 2 walk frames, 1 attack frame) attacks left at 92 and
	 * right at 115.
	 */
	void drawMonster(Graphics g)
	{
		int dir = 0;
		for (int i = 0; i < 3; i++) {
			if (monsterNo[i] == -1) continue;
			// standing and walking monsters use the walking frames
			boolean isWalk = false;
			switch(monsterAction[i])
			{
				case 0:
					isWalk = true;
					break;
				case 1:
					switch(monsterDir[i])
					{
						case 0:
							if (monsterX[i] - 3 < 5 || !availableMoveTile(monsterX[i],monsterY[i],-3,0))
							{
								monsterAction[i] = 0;
							}
							else
								monsterX[i] -= 3;
							dir = monsterDir[i];
							break;
						case 1:
							if (monsterX[i] + 3 >= 125 || !availableMoveTile(monsterX[i],monsterY[i],3,0))
							{
								monsterAction[i] = 0;
							}
							else
								monsterX[i] += 3;
							dir = monsterDir[i];
							break;
						case 2:
							if (monsterY[i] - 3 < 5 || !availableMoveTile(monsterX[i],monsterY[i],0,-3))
							{
								monsterAction[i] = 0;
							}
							else
								monsterY[i] -= 3;
							break;
						case 3:
							if (monsterY[i] + 3 >= 125 || !availableMoveTile(monsterX[i],monsterY[i],0,3))
							{
								monsterAction[i] = 0;
							}
							else
								monsterY[i] += 3;
							break;
					}
					isWalk = true;
					break;
				case 2:
					if (plX < monsterX[i]) dir = 0; else dir = 1;
					// 攻撃
			
					drawImage(
						monImg[i],
						_cx - 64 + monsterX[i] - (getMonWidth(monsterNo[i]) >> 1), _cy - 64 + monsterY[i] - getMonHeight(monsterNo[i]),
						( ((getMonWidth(monsterNo[i]) * getMonWalkingMaxFrame(monsterNo[i])) * 2) ) + 
								getMonWidth(monsterNo[i]) * monsterTurn[i] + 
								dir * getMonWidth(monsterNo[i]) * getMonAttackMaxFrame(monsterNo[i]),
						0,
						getMonWidth(monsterNo[i]),
						getMonHeight(monsterNo[i]),
						g
					);
					if (monsterTurn[i] < getMonAttackMaxFrame(monsterNo[i]) - 1) {
						// 攻撃中
						monsterTurn[i]++;
					} else {
						// 攻撃終り
						// 被害を与える
						if (action != 8)
						{
							// A dying player (action 8) takes no more hits. Otherwise getFlee
							// gives a dodge roll. Damage is the monster's middle attack, or its
							// maximum on a critical, less getDef, with a negative result raised to
							// 1. Monster 2 does 4 + 5 / 2 = 6, less a new player's defence of 1,
							// which leaves 5.
							if (getRandom(100) < getFlee()) {
								// 回避
								addNumberEffect(0,plX,plY - 30);
							} else {
								int val = 0;
								if (getRandom(100) < getMonCri(monsterNo[i]))
								{
									val = getMonMaxAtk(monsterNo[i]);
								}
								else
								{
									val = getMonMinAtk(monsterNo[i]) + (getMonMaxAtk(monsterNo[i]) - getMonMinAtk(monsterNo[i])) / 2;
								}
								val = val - getDef();
								if (val < 0) val = 1;
								HP -= val;
								if (HP <= 0) {
									HP=0;
									action=8;
									plAniTurn=0;
								}
								addNumberEffect(val,plX,plY - 30);
							}
							monsterTurn[i] = 0;
							monsterAction[i] = 0;
						}
					}
					break;
			}
			if (isWalk)
			{
				drawImage(
					monImg[i],
					_cx - 64 + monsterX[i] - (getMonWidth(monsterNo[i]) >> 1), _cy - 64 + monsterY[i] - getMonHeight(monsterNo[i]),
					dir * getMonWidth(monsterNo[i]) * getMonWalkingMaxFrame(monsterNo[i]) + getMonWidth(monsterNo[i]) * monsterTurn[i],0,
					getMonWidth(monsterNo[i]),
					getMonHeight(monsterNo[i]),
					g
				);
				if (monsterTurn[i] < getMonWalkingMaxFrame(monsterNo[i]) - 1) {
					monsterTurn[i]++;	
				} else {
					monsterTurn[i] = 0;
				}
			}
			// Only standing monsters choose their next action.
			if (monsterAction[i] == 0) think(i);
		}
	}
	/**
	 * Monsters 0, 1 and 4 never act. An angry monster within 20 pixels attacks with a 1-in-5
	 * chance and otherwise stands facing away. Any other monster counts monsterThinkTurn down
	 * while standing; at 0 it stands, or walks left, right, up or down (rnd - 1), for the next
	 * five decisions' worth of time.
	 */
	void think(int no)
	{
		if (monsterNo[no] == 0) return;	// 赤キノコ
		if (monsterNo[no] == 1) return;	// grass
		if (monsterNo[no] == 4) return;	// 昆虫の卵
		if (monsterAngry[no] && Math.abs(plX - monsterX[no]) < 20 && Math.abs(plY - monsterY[no]) <20) {
			monsterTurn[no] = 0;
			int rnd = getRandom(5);
			if (rnd == 0)
			{
				// attack the player
				monsterAction[no]= 2;
				monsterDir[no] = plX - monsterX[no] < 0 ? 0 : 1;
			}
			else
			{
				monsterAction[no] = 0;
				monsterDir[no] = plX - monsterX[no] < 0 ? 1 : 0;
			}
			return ;
		}
		
		monsterThinkTurn[no]--;
		if (monsterThinkTurn[no] > 0) return ;
		int rnd = getRandom(5);
		switch(rnd)
		{
			case 0:	// じっとして
				monsterTurn[no] = 0;
				monsterAction[no] = 0;
				monsterThinkTurn[no] = 5;
				break;
			case 1:
			case 2:
			case 3:
			case 4:	// 移動
				monsterDir[no] = rnd - 1;
				monsterTurn[no] = 0;
				monsterAction[no] = 1;
				monsterThinkTurn[no] = 5;
				break;
		}
	}
	void resetEffects()
	{
		/*****************************
		 * EFFECT RESET
		 * **************************/
		for (int i = 0; i < effectNo.length; i++) {
			effectNo[i] = -1;
		}
	}
	/**
	 * Sprite effects also store their id in effectValue; only number effects display that value.
	 */
	void addEffect(int effect,int x,int y)
	{
		effectNo[effCurrent] = effect;
		effectX[effCurrent] = x;
		effectY[effCurrent] = y;
		effectTurn[effCurrent] = 0;
		effectValue[effCurrent] = effect;
		effCurrent++;
		if (effCurrent > 19) effCurrent = 0;
	}
	void addNumberEffect(int val,int x, int y)
	{
		effectNo[effCurrent] = 0;
		effectX[effCurrent] = x;
		effectY[effCurrent] = y;
		effectTurn[effCurrent] = 0;
		effectValue[effCurrent] = val;
		effCurrent++;
		if (effCurrent > 19) effCurrent = 0;
	}
	/**
	 * Each effect advances one step per frame and frees its slot after its last frame, and most
	 * rise one pixel per frame. Numbers rise by effectTurn and last six frames; the hit animation
	 * steps through 9-pixel frames and the level-up through 50-pixel frames.
	 */
	void drawEffect(Graphics g)
	{
		for (int i = 0; i < effectNo.length; i++) {
			if (effectNo[i] == -1) continue;
			switch(effectNo[i]) {
				case 0:
					drawNumber(effectValue[i], _cx - 64 + effectX[i], _cy - 64 + effectY[i] - effectTurn[i]++, g,0);
					if (effectTurn[i] > 5) effectNo[i] = -1;
					break;
				case 1:
					g.drawImage(
						imgs[30],
						_cx -64 + effectX[i] - (imgs[30].getWidth()>>1), _cy -64 + effectY[i] - imgs[30].getHeight(),0
					);
					if (effectTurn[i] > 5) {
						effectNo[i] = -1;
					} else {
						effectTurn[i]++;
					}
					effectY[i]--;
					break;
				case 2:
					drawImage(
						imgs[31], _cx -64 + effectX[i] - 4, _cy -64 + effectY[i] - 9,
						effectTurn[i] * 9, 0,
						9,9,
						g
					);
					if (effectTurn[i] > 2) {
						effectNo[i] = -1;
					} else {
						effectTurn[i]++;	
					}
					effectY[i]--;
					break;
				case 3:
					drawImage(
						imgs[32],
						_cx -64 + effectX[i] - 25, _cy - 64 + effectY[i] - 31,
						effectTurn[i] * 50, 0,
						50,31,
						g
					);
					if (effectTurn[i] > 3) {
						effectNo[i] = -1;
					} else {
						effectTurn[i]++;	
					}	
					effectY[i]--;
					break;
				case 4:
					drawImage(
						imgs[34],
						_cx -64 + effectX[i] - 12, _cy - 64 + effectY[i] - 7,
						0, 0,
						23,7,
						g
					);
					if (effectTurn[i] > 3) {
						effectNo[i] = -1;
					} else {
						effectTurn[i]++;	
					}	
					effectY[i]--;
					break;
					
				case 5:
					drawImage(
						imgs[35],
						_cx -64 + effectX[i] - 6, _cy - 64 + effectY[i] - 12,
						effectTurn[i] * 13, 0,
						13,12,
						g
					);
					if (effectTurn[i] > 2) {
						effectNo[i] = -1;
					} else {
						effectTurn[i]++;	
					}	
					break;
				case 6:
					drawImage(
						imgs[36],
						_cx -64 + effectX[i] - 10, _cy - 64 + effectY[i] - 22,
						effectTurn[i] * 21, 0,
						21, 22,
						g
					);
					if (effectTurn[i] > 2) {
						effectNo[i] = -1;
					} else {
						effectTurn[i]++;	
					}	
				default:
					break;
			}
		}
	}
	/*****************************
	 * status情報入手
	 * **************************/
	int getMaxHP()
	{
		int temp = 35 + 4 * VIT;
		temp += (LEVEL * VIT / 4) * 2;
		return temp;
	}
	/**
	 * INT / 10 is integer division, so INT below 10 adds nothing beyond 10 + LEVEL. Level 5 with
	 * INT 20 gives 10 + 3 * 10 + 5 = 45.
	 */
	int getMaxSP()
	{
		return (10 + 3 * (LEVEL * (INT / 10))) + LEVEL;
	}
	/**
	 * Weapon effect plus 2 * STR, scaled to 90 percent here and to 110 percent in getAtkMax. A
	 * short sword (40) with STR 1 gives 37 to 46.
	 */
	int getAtkMin() {
		int temp = 0;
		if (nowArm[0] != 0) {
			temp = item_value[(nowArm[0] - 1)*4 + 3];
		}
		return (temp + 2*STR) * 90 / 100;
	}
	int getAtkMax()
	{
		int temp = 0;
		if (nowArm[0] != 0) {
			temp = item_value[(nowArm[0] - 1)*4 + 3];
		}
		return (temp + 2*STR) * 110 / 100;
	}
	/**
	 * The middle of the range, e.g. 37 + (46 - 37) / 2 = 41.
	 */
	int getAtk()
	{
		return getAtkMin() + ((getAtkMax() - getAtkMin()) >> 1);
	}
	/**
	 * Armour effect + DEX + LEVEL / 3; leather (20) with DEX 5 at level 9 gives 28.
	 */
	int getDef() {
		int temp = 0;
		if (nowArm[1] != 0) {
			temp = item_value[(nowArm[1] - 1)*4 + 3];
		}
		
		return temp + DEX + LEVEL / 3;
	}
	/**
	 * Percent chance to dodge a monster's attack; AGI 10 gives 15.
	 */
	int getFlee()
	{
		return 10 + AGI * 50/100;
	}
	/**
	 * Percent chance of a critical melee hit; LUK 10 gives 22.
	 */
	int getCritical()
	{
		return 15 + LUK * 70/100;
	}
	/**
	 * The threshold is LEVEL^3 / 2 - 2 * LEVEL^2 + LEVEL + 10 in integer division: 9 at level 1, 8
	 * at levels 2 and 3, 16 at 4 and 320 at 10. Crossing it raises one level, discards all EXP,
	 * grants one status point and one skill point and refills HP and SP. Levels stop at 50.
	 */
	void putExp(int no)
	{
		EXP += no;
		if (EXP > LEVEL*LEVEL*LEVEL/2 - 2*(LEVEL*LEVEL) + LEVEL + 10 &&
			LEVEL < 50)
		{ 
			addEffect(3,plX,plY - 30); 
			EXP = 0;
			LEVEL += 1; 
			STATUS_POINT++; 
			SKILL_POINT++; 
			HP = (short)getMaxHP();
			SP = (short)getMaxSP();
		}
	}
	/**
	 * A new game gives 400 + 30 + 5 + 0 = 435; the tailoring skill adds 50 at level 1.
	 */
	int getMaxWeight()
	{
		return 400 + STR*30 + LEVEL*5 + getSkillValue(1,false);
	}
	/**
	 * The value means summon damage for skill 0, extra carry weight for 1, whirlwind damage for 2
	 * and sell bonus percent for 3, as their callers use it.
	 */
	int getSkillValue(int no,boolean sp)
	{
		if (no == -1 || SKILLS[no] <= 0) return 0;
		// Worked example: skill 0 at level 1 reads index 0 + (0 - 1) + 1 = 0 for SP cost (12) and
		// index 1 for value (5). Skill 3 at level 1 reads index 61 (value 7). Level 0 and an
		// unlearned skill (-1) return 0 before indexing.
		return skill_value[(no*20+((SKILLS[no]-1)*2 - 1)+((sp?0:1)+1) )];
	}
	/**
	 * A new game's 3 HP potions (20 each) and 1 SP potion (30) give 90.
	 */
	void createWeight()
	{
		WEIGHT = 0;
		for (int i = 0; i < item_names.length; i++)
		{
			if (item_have[i] != 0)
			{
				WEIGHT += item_value[i * 4 + 1] * item_have[i];
			}
		}
	}
	/**
	 * Starts with 24 status points, every attribute at 1, no skills learned (-1), 3 HP potions and
	 * 1 SP potion, and 500 silver at level 1. HP and SP start full at 39 and 11. WEIGHT is
	 * recomputed last because it depends on item_have.
	 */
	void NewGame() {
		SKILL_POINT = 0;
		STATUS_POINT = 24;
		STR = 1;
		VIT = 1;
		INT = 1;
		AGI = 1;
		DEX = 1;
		LUK = 1;
		EXP = 0;
		for (int i = 0; i < SKILLS.length; i++) SKILLS[i] = -1;
		for (int i = 0; i < item_have.length; i++) item_have[i] = 0;
		item_have[0] = 3;
		item_have[1] = 1;
		slots[0] = 0;
		slots[1] = 0;
		nowArm[0] = 0;
		nowArm[1] = 0;
		questNo = 0;
		questIng = 0;
		dragonTailNo = 0;
		LEVEL = 1;
		ZENY = 500;
		HP = (short)getMaxHP();
		SP = (short)getMaxSP();
		createWeight();
	}
	/**
	 * Writes every field as an int, in a fixed order, to record 1, adding that record the first
	 * time. load reads the same order, so the order and item_have's length must change in both
	 * methods together. Failures are swallowed.
	 */
	void save()
	{
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(WEIGHT);
			dos.writeInt(ZENY);
			dos.writeInt(LEVEL);
			dos.writeInt(EXP);
			dos.writeInt(HP);
			dos.writeInt(SP);
			dos.writeInt(STATUS_POINT);
			dos.writeInt(SKILL_POINT);
			dos.writeInt(STR);
			dos.writeInt(DEX);
			dos.writeInt(INT);
			dos.writeInt(VIT);
			dos.writeInt(AGI);
			dos.writeInt(LUK);
			for (int i = 0; i < SKILLS.length; i++) {
				dos.writeInt(SKILLS[i]);
			}
			for (int i = 0; i < item_have.length; i++) {
				dos.writeInt(item_have[i]);
			}
			dos.writeInt(slots[0]);
			dos.writeInt(nowArm[0]);
			dos.writeInt(nowArm[1]);
			dos.writeInt(questNo);
			dos.writeInt(questIng);
			dos.writeInt(dragonTailNo);
			dos.close();
			bos.close();
			byte[] data = bos.toByteArray();
			RecordStore database = RecordStore.openRecordStore("RagMerchant", true);
			if (database.getNumRecords() == 0) {
				database.addRecord(data, 0, data.length);	
			} else {
				database.setRecord(1,data,0,data.length);
			}
			database.closeRecordStore();
			System.gc();
		} catch (Exception ex) {
		}
	}
	/**
	 * Reads the fields in save's order and narrows them back to their types. With no record, data
	 * stays null, the read fails inside the try and the fields are left as they were. If LEVEL is
	 * still 0 afterwards, as on a first launch, a new game starts.
	 */
	void load()
	{
		try {
			byte[] data = null;
			RecordStore database = RecordStore.openRecordStore("RagMerchant",true);
			if (database.getNumRecords() > 0) data = database.getRecord(1);
			database.closeRecordStore();
			
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			WEIGHT = (short)dis.readInt();
			ZENY = dis.readInt();
			LEVEL = (short)dis.readInt();
			EXP = dis.readInt();
			HP = (short)dis.readInt();
			SP = (short)dis.readInt();
			STATUS_POINT = (byte)dis.readInt();
			SKILL_POINT = (byte)dis.readInt();
			STR = (byte)dis.readInt();
			DEX = (byte)dis.readInt();
			INT = (byte)dis.readInt();
			VIT = (byte)dis.readInt();
			AGI = (byte)dis.readInt();
			LUK = (byte)dis.readInt();
			for (int i = 0; i < SKILLS.length; i++) {
				SKILLS[i] = (byte)dis.readInt();
			}
			for (int i = 0; i < item_have.length; i++) {
				item_have[i] = (byte)dis.readInt();
			}
			slots[0] = (byte)dis.readInt();
			nowArm[0] = (byte)dis.readInt();
			nowArm[1] = (byte)dis.readInt();
			questNo = dis.readInt();
			questIng = dis.readInt();
			dragonTailNo = dis.readInt();
			dis.close();
			bis.close();
			createWeight();
		} catch (Exception ex) {
		} 
		if (LEVEL == 0) NewGame();
	}

	/**
	 * Stores both flags as booleans in record 1 of a separate store, adding the record the first
	 * time.
	 */
	void saveOption() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeBoolean(isSound);
			dos.writeBoolean(isFast);
			dos.close();
			bos.close();
			byte[] data = bos.toByteArray();
			RecordStore database = RecordStore.openRecordStore("RagMOption", true);
			if (database.getNumRecords() == 0) {
				database.addRecord(data, 0, data.length);	
			} else {
				database.setRecord(1,data,0,data.length);
			}
			database.closeRecordStore();
			System.gc();
		} catch (Exception ex) {
		}
	}
	/**
	 * With no store or record, both flags keep their initial value of true.
	 */
	void loadOption() {
		try {
			byte[] data = null;
			RecordStore database = RecordStore.openRecordStore("RagMOption",true);
			if (database.getNumRecords() > 0) data = database.getRecord(1);
			database.closeRecordStore();
			
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			isSound = dis.readBoolean();
			isFast = dis.readBoolean();
			dis.close();
			bis.close();
			createWeight();
		} catch (Exception ex) {
		} 
	}
	void drawText(char[] val, int x, int y, int len,Graphics g)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xffffff);
		g.drawChars(val,0,len,x,y,0);
	}
	/**
	 * The string is copied into the shared 100-character textChars buffer, so it must fit there.
	 */
	void drawText(String str, int x, int y,Graphics g)
	{
		str.getChars(0,str.length(),textChars,0);
		drawText(textChars,x,y,str.length(),g);
	}
	/**
	 * Digits are written into number_Strs from index 19 backwards, so they sit in reading order
	 * from 20 - len. Each digit is a 6 by 9 frame at digit * 6 in imgs[6]. Type 1 right-aligns the
	 * number to end at x; type 0 starts it at x. 305, for example, fills 3, 0, 5 and with type 1
	 * starts at x - 18.
	 */
	void drawNumber(int number,int x, int y,Graphics g,int type)
	{
		int len = 0,count;
		int no = number;
		count = 0;
		if (no == 0)
		{
			number_Strs[19] = 0;
			len = 1;
			count = 19;
		}
		else
		{
			for (int i = 0; i < 20; i++)
			{
				number_Strs[19-i] = (byte)(no % 10);
				no /= 10;
				len++;
			
				if (no == 0)
					break;		
			}
			
		}
		count = 20 - len;
		if (type == 1) x = x - 6*len;
		for (int i = 0; i < len; i++)
		{
			drawImage(imgs[6],x + i*6 - 1, y, number_Strs[count + i] * 6, 0, 6, 9,g);
		}
	}

	// type selects the cursor frame
	void drawCursor(int type,int x,int y,Graphics g) {
		drawImage(imgs[10],x,y,type*7,0,7,7,g);
	}
	/**
	 * Fixed size in place of the device's; all layout assumes a 176 by 208 canvas.
	 */
	public int getWidth() {
		return 176;
	}
	public int getHeight() {
		return 208;
	}
}
