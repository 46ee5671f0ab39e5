/*
 * Tests drive the game through GameHarness by pressing keys, painting frames and reading or
 * setting its fields. Helpers such as title(), village() and field() reach a starting point, and
 * direct set() and put() calls skip slow parts of play. Because the harness holds the event
 * thread, every key and frame runs in order on the test thread. Each test begins with the
 * in-memory record stores deleted, and launch() in mid-test keeps them, so saves can be checked
 * across a restart.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class RagMerchantTest extends GameHarness {

	/**
	 * Tests compare rows of this table with nowMenu by identity, so the check passes only when
	 * that exact row array is the current menu.
	 */
	String[][] menus() throws Exception {
		return (String[][]) get("menus");
	}

	/**
	 * Copies the game's dialogue buffer into a String, so assertEquals compares the characters on
	 * screen.
	 */
	String text() throws Exception {
		return new String((char[]) get("triggerText"));
	}

	@Test
	public void startShowsTheLogosThenTheTitleWithItsTune() throws Exception {
		// The game canvas must already be the current displayable before the first frame is
		// painted.
		assertSame(gc, ((Display) field(midlet, midlet.getClass(), "dis")).getCurrent());
		frames(1);
		assertEquals(0, i("current"));
		set("start_time", System.currentTimeMillis() - 2800);
		frames(1);
		assertEquals(1, i("mode"));
		frames(1);
		assertEquals(1, i("mode"));
		// The tune starts only when '5' moves current from 0 to 1.
		assertFalse(playing());
		key('5');
		assertEquals(1, i("current"));
		assertEquals(0, i("mode"));
		assertTrue(playing());
		frames(1);
		key(RIGHT);
		assertEquals(1, i("mode"));
		assertSame(menus()[0], get("nowMenu"));
		frames(1);
	}

	@Test
	public void titleMenuCursorIsBoundedAndKeysPickRows() throws Exception {
		title();
		// The cursor is clamped to 0..5: UP at 0 stays at 0, and seven DOWNs stop at 5.
		key(UP);
		assertEquals(0, i("index_cursor"));
		key(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(5, i("index_cursor"));
		key(UP, UP, UP);
		key(SELECT);
		// SELECT picks the row one above the cursor's index: 5 - 3 UPs = 2 becomes menu_cursor 3.
		assertEquals(3, i("menu_cursor"));
		key(RSK, DOWN);
		key(LSK);
		assertEquals(4, i("menu_cursor"));
		// A digit key picks its row directly without moving the cursor.
		key(RSK, '5');
		assertEquals(5, i("menu_cursor"));
	}

	@Test
	public void newGameAsksThenStartsAFreshCharacterInTheVillage() throws Exception {
		title();
		key('1');
		assertEquals(1, i("menu_cursor"));
		// '2' answers no to the new-game prompt, leaving the player on the title menu with
		// menu_cursor back at 0.
		key('2');
		assertEquals(1, i("current"));
		assertEquals(0, i("menu_cursor"));
		key('1', '1');
		assertEquals(2, i("current"));
		// A fresh character has 24 status points, 500 silver, three of item 0 and one of item 1.
		assertEquals(24, i("STATUS_POINT"));
		assertEquals(500, i("ZENY"));
		assertEquals(3, at("item_have", 0));
		assertEquals(1, at("item_have", 1));
		assertEquals(1, i("LEVEL"));
		assertEquals(39, i("HP"));
		assertEquals(0, i("mode"));
		assertEquals(0, i("questIng"));
		assertEquals(((String[][]) get("trigger"))[0][0], text());
		frames(6);
	}

	@Test
	public void helpPagesForwardToTheLastAndBack() throws Exception {
		title();
		key('3');
		assertSame(menus()[4], get("nowMenu"));
		key(STAR);
		assertEquals(0, i("game_tip_progress"));
		// 25 presses are more than the pages need, so this also checks that paging stops at
		// menus[22].
		for (int k = 0; k < 25; k++) key(POUND);
		assertSame(menus()[22], get("nowMenu"));
		frames(1);
		key(STAR);
		assertSame(menus()[21], get("nowMenu"));
		key(RSK);
		assertEquals(0, i("menu_cursor"));
		assertEquals(0, i("game_tip_progress"));
	}

	@Test
	public void optionsToggleSoundAndSpeedWithTheirLabelsAndAboutGoesBack() throws Exception {
		title();
		key('4');
		key('1');
		// Toggling an option rewrites its label inside menus[1], so the label tracks the flag.
		assertFalse(is("isSound"));
		assertFalse(playing());
		assertEquals("1.声音关闭", menus()[1][0]);
		key('1');
		assertTrue(is("isSound"));
		assertTrue(playing());
		assertEquals("1.声音开启", menus()[1][0]);
		key('2');
		assertFalse(is("isFast"));
		assertEquals("2.游戏减速", menus()[1][1]);
		frames(1);
		// RSK returns to the title menu, and '5' opens menus[2]; '5' there goes back with
		// menu_cursor 0.
		key(RSK, '5');
		assertSame(menus()[2], get("nowMenu"));
		frames(1);
		key('5');
		assertEquals(0, i("menu_cursor"));
	}

	@Test
	public void exitEndsTheMidletFromTitleGameMenuAndStatusMenu() throws Exception {
		title();
		key('6');
		// Ending is detected by MIDletBridge holding a different MIDlet; launch() then starts a
		// new one with the stores kept.
		assertEnded();
		launch();
		village();
		// LEFT wraps vill_cursor from 0 to 3, LSK opens the game menu, and four DOWNs reach its
		// last row.
		key(LEFT, LSK, DOWN, DOWN, DOWN, DOWN, LSK);
		assertEnded();
		launch();
		village();
		field();
		// In the field, LSK opens the status menu, and LEFT moves to its last tab.
		key(LSK, LEFT, DOWN, DOWN, DOWN, DOWN, SELECT);
		assertEnded();
	}

	@Test
	public void openingDialogueAlternatesFacesThenOpensTheVillageMenu() throws Exception {
		newGame();
		assertEquals(4, i("face"));
		// Two presses still leave triggerNo at 0; the third moves it to 1 and switches the face
		// from 4 to 0.
		key('5', '5');
		assertEquals(0, i("triggerNo"));
		key('5');
		assertEquals(1, i("triggerNo"));
		assertEquals(0, i("face"));
		read();
		assertEquals(1, i("questIng"));
		assertEquals(0, i("vill_cursor"));
		key(LEFT);
		// The four village rows wrap both ways: LEFT from 0 gives 3, then RIGHT twice gives 0 and
		// then 1.
		assertEquals(3, i("vill_cursor"));
		key(RIGHT, RIGHT);
		assertEquals(1, i("vill_cursor"));
		frames(1);
	}

	@Test
	public void shopSellsForSilverWithinTheCarryingLimit() throws Exception {
		village();
		key(RIGHT, RIGHT, LSK);
		frames(1);
		key(LSK);
		// One of item 0 costs 40: 500 - 40 = 460.
		assertEquals(460, i("ZENY"));
		assertEquals(4, at("item_have", 0));
		assertEquals(110, i("WEIGHT"));
		set("ZENY", 39);
		// With 39 silver, one short of the price, the purchase is refused.
		key(LSK);
		assertEquals(4, at("item_have", 0));
		set("ZENY", 1000);
		put("item_have", 2, 76);
		call("createWeight");
		// createWeight recomputes WEIGHT from item_have, here 414 against the 435 limit that
		// getMaxWeight gives.
		assertEquals(414, i("WEIGHT"));
		key(LSK);
		assertEquals(434, i("WEIGHT"));
		// A further 20 would make 454, over 435, so nothing is bought and ZENY stays at 1000 - 40
		// = 960.
		key(LSK);
		assertEquals(434, i("WEIGHT"));
		assertEquals(960, i("ZENY"));
		key(RSK);
		assertEquals(0, i("vill_isSub"));
	}

	@Test
	public void recyclerPaysHalfPlusBargainingAndUnequipsTheLastOne() throws Exception {
		village();
		key(RIGHT, LSK);
		key(LSK);
		// The recycler pays half of 40 for item 0: 500 + 20 = 520.
		assertEquals(520, i("ZENY"));
		assertEquals(2, at("item_have", 0));
		put("SKILLS", 3, 1);
		put("item_have", 7, 1);
		put("nowArm", 0, 8);
		for (int k = 0; k < 7; k++) key(DOWN);
		frames(1);
		key(LSK);
		// With bargaining (SKILLS[3]) at 1, item 7 fetches 535: 520 + 535 = 1055, and selling the
		// last one clears the equipped slot.
		assertEquals(1055, i("ZENY"));
		assertEquals(0, at("nowArm", 0));
		key(LSK);
		// Once the item count reaches zero, a second sale changes nothing.
		assertEquals(1055, i("ZENY"));
	}

	@Test
	public void gameMenuSavesLoadsAfterThePromptAndKeepsOptions() throws Exception {
		village();
		key(LEFT, LSK);
		frames(1);
		key(LSK);
		assertEquals(1, RecordStore.openRecordStore("RagMerchant", false).getNumRecords());
		key('5');
		set("ZENY", 7);
		key(DOWN, LSK);
		// Load first opens a yes/no prompt, which kaplaCursor 5 marks; '2' declines and keeps the
		// unsaved 7 silver.
		assertEquals(5, i("kaplaCursor"));
		frames(1);
		key('2');
		assertEquals(0, i("vill_isSub"));
		assertEquals(7, i("ZENY"));
		key(LEFT, LSK, DOWN, LSK, '1');
		// Accepting restores the saved 500 silver and puts the player back into the opening
		// dialogue, which read() finishes.
		assertEquals(500, i("ZENY"));
		assertEquals(0, i("kaplaCursor"));
		read();
		key(LEFT, LSK, DOWN, DOWN, LSK, DOWN, LSK);
		assertFalse(is("isSound"));
		assertFalse(playing());
		assertFalse(is("isFast"));
		// Both option flags and the speed label survive a restart of the MIDlet.
		launch();
		assertFalse(is("isSound"));
		assertFalse(is("isFast"));
		assertEquals("2.游戏减速", menus()[1][1]);
	}

	@Test
	public void fieldShowsTheHintWalksStopsCrossesScreensAndLeadsBack() throws Exception {
		village();
		key(LSK);
		assertEquals(3, i("current"));
		assertEquals(2, i("mode"));
		assertEquals(((String[]) get("questInfo"))[0], text());
		// Fixing the random values before the box closes makes every spawned monster type 0.
		rand(99);
		closeBox();
		assertEquals(0, i("mode"));
		key(RIGHT);
		frames(1);
		assertEquals(5, i("plX"));
		set("MAPY", 0);
		set("plY", 20);
		key(UP);
		frames(3);
		// Three frames after UP move the player from plY 20 to 16.
		assertEquals(16, i("plY"));
		set("plX", 124);
		key(RIGHT);
		put("monsterAction", 0, -1);
		frames(2);
		assertEquals(1, i("MAPX"));
		assertEquals(0, i("plX"));
		// Crossing the right edge moves to the next screen (MAPX 1, plX 0) and refills the emptied
		// monster slot.
		assertEquals(0, at("monsterAction", 0));
		set("MAPX", 0);
		set("plX", 12);
		key(LEFT);
		frames(1);
		// Leaving from the first screen takes one more frame before current changes from the field
		// (3) to the village (2).
		assertEquals(3, i("current"));
		frames(1);
		assertEquals(2, i("current"));
	}

	/** Puts a monster of type 2 (level 4, 50 HP, 3 EXP) at dx from the player, alone. */
	void monster(int slot, int dx, int hp) throws Exception {
		put("monsterNo", slot, 2);
		put("monsterAction", slot, 0);
		put("monsterX", slot, i("plX") + dx);
		put("monsterY", slot, i("plY"));
		put("monsterHp", slot, hp);
	}

	@Test
	public void fightHurtsKillsPaysLevelsUpAndDying() throws Exception {
		village();
		field();
		// Emptying slots 1 and 2 leaves the test monster alone, so no other monster adds damage or
		// rewards.
		put("monsterAction", 1, -1);
		put("monsterAction", 2, -1);
		monster(0, 10, 50);
		set("STR", 10);
		key('5');
		frames(2);
		// With STR 10, one hit takes 20 HP: 50 - 20 = 30.
		assertEquals(30, at("monsterHp", 0));
		set("monsterHp", new int[] {5, 0, 0});
		key('5');
		frames(2);
		assertEquals(-1, at("monsterAction", 0));
		// A kill pays 12 silver and 3 EXP and drops item 2.
		assertEquals(512, i("ZENY"));
		assertEquals(3, i("EXP"));
		assertEquals(1, at("item_have", 2));
		assertEquals("获得坚果!", text());
		closeBox();
		set("EXP", 8);
		monster(0, 10, 5);
		key('5');
		frames(2);
		// 8 + 3 EXP reaches level 2; EXP resets to 0 and one status point and one skill point are
		// added.
		assertEquals(2, i("LEVEL"));
		assertEquals(0, i("EXP"));
		assertEquals(25, i("STATUS_POINT"));
		assertEquals(1, i("SKILL_POINT"));
		closeBox();
		set("LEVEL", 1);
		set("HP", 39);
		set("EXP", 50);
		monster(0, 10, 50);
		put("monsterAction", 0, 2);
		frames(1);
		// Action 2 makes the monster strike, taking 5 HP: 39 - 34.
		assertEquals(34, i("HP"));
		set("HP", 3);
		put("monsterAction", 0, 2);
		for (int k = 0; k < 10 && i("current") == 3; k++) frames(1);
		assertEquals(2, i("current"));
		// Dying returns the player to the village with HP 19, SP 5 and 5 EXP lost (50 - 45).
		assertEquals(19, i("HP"));
		assertEquals(5, i("SP"));
		assertEquals(45, i("EXP"));
	}

	@Test
	public void starCastsTheShortcutSkillWhenSpCoversIt() throws Exception {
		village();
		field();
		monster(0, 30, 50);
		monster(1, 60, 50);
		put("monsterAction", 2, -1);
		put("SKILLS", 0, 1);
		put("slots", 0, 1);
		key(STAR);
		assertEquals(2, i("mode"));
		// With too little SP the shortcut shows only the SP message.
		assertEquals(get("sp_str"), text());
		closeBox();
		set("SP", 20);
		key(STAR);
		assertEquals(8, i("SP"));
		frames(6);
		// This skill costs 12 SP (20 - 8) and hits only the nearer monster, 30 away, for 5; the
		// one at 60 is untouched.
		assertEquals(45, at("monsterHp", 0));
		assertEquals(50, at("monsterHp", 1));
		put("SKILLS", 2, 1);
		put("slots", 0, 3);
		set("SP", 20);
		key(STAR);
		// The shortcut in slot 3 costs 9 SP (20 - 11) and kills the monster with 45 HP left.
		assertEquals(11, i("SP"));
		frames(4);
		assertEquals(-1, at("monsterAction", 0));
		assertEquals(512, i("ZENY"));
	}

	@Test
	public void statusMenuRaisesStatsAndSkillsEquipsAndDrinks() throws Exception {
		village();
		field();
		key(LSK);
		assertEquals(1, i("mode"));
		frames(1);
		key(SELECT, '5');
		assertEquals(2, i("STR"));
		// Raising STR from 1 to 2 spends one status point (24 - 23).
		assertEquals(23, i("STATUS_POINT"));
		key(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
		assertEquals(2, i("AGI"));
		set("STATUS_POINT", 0);
		key(SELECT);
		// With no points left, SELECT leaves AGI unchanged.
		assertEquals(2, i("AGI"));
		key(RIGHT);
		frames(1);
		put("SKILLS", 0, 0);
		set("SKILL_POINT", 1);
		key(SELECT, SELECT);
		assertEquals(1, at("SKILLS", 0));
		assertEquals(0, i("SKILL_POINT"));
		put("SKILLS", 0, 10);
		set("SKILL_POINT", 1);
		key(SELECT);
		// A skill at level 10 does not rise even with a point to spend.
		assertEquals(10, at("SKILLS", 0));
		key(STAR);
		assertEquals(1, at("slots", 0));
		key(DOWN, SELECT);
		assertEquals(-1, at("SKILLS", 1));
		key(RIGHT);
		frames(1);
		put("item_have", 7, 1);
		key(SELECT);
		// Equipping item 7 gives attack 8; selecting it again unequips it.
		assertEquals(8, ((Integer) call("getAtk")).intValue());
		key(SELECT);
		assertEquals(0, at("nowArm", 0));
		key(DOWN, DOWN, DOWN, SELECT);
		assertEquals(0, at("nowArm", 1));
		put("item_have", 10, 1);
		key(SELECT);
		assertEquals(11, at("nowArm", 1));
		assertEquals(11, ((Integer) call("getDef")).intValue());
		key(RIGHT);
		frames(1);
		set("HP", 1);
		key(SELECT);
		// Using item 0 at 1 HP restores the full 39 and spends one of the three.
		assertEquals(39, i("HP"));
		assertEquals(2, at("item_have", 0));
		set("INT", 100);
		set("SP", 0);
		key(DOWN, SELECT);
		// With INT 100, the second item fills SP from 0 to 40.
		assertEquals(40, i("SP"));
		key(RSK);
		assertEquals(0, i("mode"));
	}

	@Test
	public void statusMenuSystemTabSavesTogglesAndReturnsToTheTitle() throws Exception {
		village();
		field();
		key(LSK, LEFT);
		frames(1);
		key(SELECT);
		// The system tab's first row saves one record and shows the save message.
		assertEquals(1, RecordStore.openRecordStore("RagMerchant", false).getNumRecords());
		assertEquals("游戏保存", text());
		closeBox();
		assertEquals(1, i("mode"));
		key(DOWN, SELECT);
		assertFalse(is("isSound"));
		assertFalse(playing());
		frames(1);
		key(SELECT);
		assertTrue(playing());
		key(DOWN, SELECT);
		assertFalse(is("isFast"));
		frames(1);
		key(DOWN, SELECT);
		assertEquals(1, i("current"));
		assertEquals(0, i("mode"));
		assertEquals(0, i("menu_cursor"));
	}

	@Test
	public void questsTurnInTeachWaitForLevelsAndEndTheGame() throws Exception {
		village();
		put("item_have", 2, 20);
		back();
		assertEquals(2, i("current"));
		assertEquals(2, i("questIng"));
		assertEquals(0, at("SKILLS", 0));
		// Handing in the quest takes all 20 of item 2 and sets skill 0 to level 0.
		assertEquals(0, at("item_have", 2));
		assertEquals(((String[][]) get("Solution"))[0][0], text());
		read();
		assertEquals(3, i("questIng"));
		back();
		// Returning again before meeting the next quest's level gives only this message.
		assertEquals("天色还早,出去逛逛吧!", text());
		key('5');
		set("LEVEL", 8);
		back();
		// At LEVEL 8 the next quest starts (questNo 1).
		assertEquals(1, i("questNo"));
		assertEquals(0, i("questIng"));
		assertEquals(((String[][]) get("trigger"))[1][0], text());
		set("questNo", 4);
		set("questIng", 1);
		set("dragonTailNo", 15);
		set("mode", 1);
		back();
		read();
		assertEquals(4, i("current"));
		// Quest 4 with 15 dragon tails leads to the ending (current 4), which returns to the title
		// within 400 frames.
		for (int k = 0; k < 400 && i("current") == 4; k++) frames(1);
		assertEquals(1, i("current"));
	}

	@Test
	public void loadFromTheTitleBringsBackTheLastSaveOrStartsFresh() throws Exception {
		village();
		set("ZENY", 40000);
		set("LEVEL", 7);
		set("STR", 9);
		put("item_have", 5, 9);
		put("SKILLS", 1, 2);
		put("nowArm", 0, 8);
		set("questNo", 2);
		key(LEFT, LSK, LSK, '5');
		set("ZENY", 41000);
		// The second save, taken with 41000 silver, is the one a later load restores.
		key(LSK);
		launch();
		title();
		key('2');
		assertEquals(2, i("current"));
		assertEquals(41000, i("ZENY"));
		assertEquals(7, i("LEVEL"));
		assertEquals(9, i("STR"));
		assertEquals(9, at("item_have", 5));
		// WEIGHT is recomputed from the loaded item counts.
		assertEquals(162, i("WEIGHT"));
		assertEquals(2, at("SKILLS", 1));
		assertEquals(8, at("nowArm", 0));
		assertEquals(2, i("questNo"));
		// Once the stores are deleted, Load starts a fresh character with LEVEL 1 and 500 silver.
		startWithNoSaves();
		title();
		key('2');
		assertEquals(1, i("LEVEL"));
		assertEquals(500, i("ZENY"));
	}

	@Test
	public void hidingStopsTheTuneAndShowingResumesItKeepingTheOption() throws Exception {
		title();
		Object sound = get("sound");
		assertTrue(sound instanceof PlayerListener);
		Player p = (Player) field(sound, sound.getClass(), "p");
		// The sound object listens to its own player.
		assertTrue(((java.util.Vector) field(p, p.getClass(), "vListeners")).contains(sound));
		call("hideNotify");
		assertFalse(playing());
		// Hiding stops the tune but keeps isSound, so showNotify can resume it.
		assertTrue(is("isSound"));
		call("showNotify");
		assertTrue(playing());
		key('4', '1');
		call("hideNotify");
		call("showNotify");
		// With sound turned off, showing the game again does not restart the tune.
		assertFalse(playing());
	}

	@Test
	public void carryingLimitAndSkillValuesFollowTheTables() throws Exception {
		newGame();
		assertEquals(435, ((Integer) call("getMaxWeight")).intValue());
		put("SKILLS", 1, 2);
		// Each level of SKILLS[1] adds 50 to the carrying limit: 435 + 2 × 50 = 535.
		assertEquals(535, ((Integer) call("getMaxWeight")).intValue());
		assertEquals(0, ((Integer) call("getSkillValue", 0, true)).intValue());
		put("SKILLS", 0, 0);
		assertEquals(0, ((Integer) call("getSkillValue", 0, false)).intValue());
		put("SKILLS", 3, 10);
		// Bargaining (SKILLS[3]) at level 10 gives 25.
		assertEquals(25, ((Integer) call("getSkillValue", 3, false)).intValue());
	}
}
