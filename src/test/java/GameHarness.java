import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.sound.midi.Sequencer;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertNotSame;

/**
 * Runs the game in MicroEmulator's headless emulator: its MIDlet class loader serves the game's
 * classes and resources from target/classes, and its memory record stores hold the saves. Each
 * test starts the MIDlet afresh, then holds the game's event thread so that the frame loop stands
 * still while the test presses keys and paints frames itself.
 */
public abstract class GameHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LSK = -6, RSK = -7, STAR = 42, POUND = 35;
	static Common emulator;
	static CountDownLatch held;
	MIDlet midlet;
	Object gc;
	Graphics g;

	@Before
	public void startWithNoSaves() throws Exception {
		if (emulator != null) ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		launch();
	}

	/** Starts the MIDlet as the phone does (startApp), keeping the record stores. */
	void launch() throws Exception {
		if (emulator == null) {
			Headless.main(new String[] {"--appclasspath", "target/classes", "--resizableDevice", "176", "208", "RagMerchant"});
			emulator = (Common) field(null, Common.class, "instance");
		} else {
			emulator.initMIDlet(true);
		}
		if (held != null) held.countDown();
		midlet = MIDletBridge.getCurrentMIDlet();
		gc = field(midlet, midlet.getClass(), "gc");
		g = Image.createImage(176, 208).getGraphics();
		final CountDownLatch paused = new CountDownLatch(1), hold = new CountDownLatch(1);
		held = hold;
		((Display) field(midlet, midlet.getClass(), "dis")).callSerially(new Runnable() {
			public void run() {
				paused.countDown();
				try { hold.await(); } catch (InterruptedException e) {}
			}
		});
		paused.await();
	}

	static Field declared(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object field(Object o, Class c, String name) throws Exception {
		return declared(c, name).get(o);
	}

	Object get(String name) throws Exception {
		return field(gc, gc.getClass(), name);
	}

	int i(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	boolean is(String name) throws Exception {
		return ((Boolean) get(name)).booleanValue();
	}

	int at(String name, int index) throws Exception {
		return Array.getInt(get(name), index);
	}

	void set(String name, Object value) throws Exception {
		Field f = declared(gc.getClass(), name);
		if (f.getType() == short.class) value = Short.valueOf(((Number) value).shortValue());
		if (f.getType() == byte.class) value = Byte.valueOf(((Number) value).byteValue());
		if (f.getType() == long.class) value = Long.valueOf(((Number) value).longValue());
		f.set(gc, value);
	}

	void put(String name, int index, int value) throws Exception {
		Object a = get(name);
		if (a instanceof byte[]) Array.setByte(a, index, (byte) value);
		else Array.setInt(a, index, value);
	}

	Object call(String name, Object... args) throws Exception {
		for (Method m : gc.getClass().getDeclaredMethods()) {
			if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) continue;
			m.setAccessible(true);
			try {
				return m.invoke(gc, args);
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Presses keys with the phone's key codes, as the emulator hands them to the canvas. */
	void key(int... codes) throws Exception {
		for (int code : codes) call("keyPressed", code);
	}

	/** Paints frames as the frame loop does. */
	void frames(int n) throws Exception {
		for (int k = 0; k < n; k++) call("paint", g);
	}

	/** Fixes what the game draws from ran: every nextInt() returns v. */
	void rand(final int v) throws Exception {
		set("ran", new Random() {
			public int nextInt() { return v; }
		});
	}

	boolean playing() throws Exception {
		Object sound = get("sound");
		Object player = field(sound, sound.getClass(), "p");
		return ((Sequencer) field(player, player.getClass(), "sequencer")).isRunning();
	}

	void assertEnded() {
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	/** Logo, second logo, title, title menu. */
	void title() throws Exception {
		key('5', '5', '5');
	}

	void newGame() throws Exception {
		title();
		key('1', '1');
	}

	/** A new game with the opening dialogue read to its end: the village menu. */
	void village() throws Exception {
		newGame();
		read();
	}

	/** Reads the village's dialogue box to its end. */
	void read() throws Exception {
		for (int k = 0; k < 60 && i("mode") == 0; k++) key('5');
	}

	/** Lets the message box open, waits out its key delay and reads it to its end. */
	void closeBox() throws Exception {
		frames(6);
		set("messageTime", 1);
		for (int k = 0; k < 20 && i("mode") == 2; k++) key('5');
	}

	/** From the village menu into the field, past the quest hint; monsters spawn as type 0. */
	void field() throws Exception {
		rand(99);
		set("vill_cursor", 0);
		key(LSK);
		closeBox();
		set("turn", 1);
	}

	/** Walks left off the first column back to the village. */
	void back() throws Exception {
		field();
		set("plX", 4);
		key(LEFT);
		frames(1);
	}
}
