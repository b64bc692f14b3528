import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives GameRoom as MicroEmulator starts it. The canvas's timer is cancelled; each tick is a call
 * of its task's run().
 */
public class GameRoomTest {
	/** Taps (tile x, y) that win each level, in order. */
	static final int[][][] WINNING_TAPS = {
		{{12, 10}},
		{{5, 7}, {12, 7}},
		{{12, 10}},
		{{5, 8}, {12, 8}},
		{{6, 10}, {12, 10}},
		{{3, 4}, {12, 10}},
		{{4, 5}, {5, 5}, {12, 9}},
		{{4, 10}, {6, 4}, {8, 4}, {12, 4}},
		{{3, 9}, {6, 9}, {7, 9}, {12, 9}},
		{{3, 4}, {6, 4}, {3, 9}, {5, 9}, {6, 9}, {10, 9}, {12, 9}},
	};

	GameRoom room;
	Display display;
	GameCanvas canvas;

	@Before
	public void startHost() throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "GameRoom"});
		room = (GameRoom) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(room);
		canvas = room.gameCanvas;
		canvas.timer.cancel();
		while (display.getCurrent() == null)
			settle();
	}

	/** Waits until the host's event thread has handled what was queued so far. */
	void settle() throws InterruptedException {
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			display.callSerially(done::countDown);
			done.await();
		}
	}

	/** Chooses a command on the current screen, as the host does. */
	void choose(Command cmd) throws InterruptedException {
		room.commandAction(cmd, display.getCurrent());
		settle();
	}

	/** Taps the middle of tile (x, y) and lets the timer tick until the actor has settled. */
	void tap(int x, int y) {
		canvas.pointerPressed(x * canvas.UNITWIDTH + 8, y * canvas.UNITHEIGHT + 8);
		ticks(30);
	}

	void ticks(int n) {
		for (int i = 0; i < n; i++)
			canvas.timerTsk.run();
	}

	void assertActorAt(int x, int y) {
		assertEquals("actor x", x, canvas.myactor.posx);
		assertEquals("actor y", y, canvas.myactor.posy);
	}

	void assertLevelLaidOut(int level) {
		assertEquals(level, canvas.NowLevel);
		assertActorAt(BoxLevel.ActorPos[level][0], BoxLevel.ActorPos[level][1]);
		for (int x = 0; x < canvas.MAPWIDTH; x++)
			for (int y = 0; y < canvas.MAPHEIGHT; y++)
				assertEquals(BoxLevel.MapData[level][y * canvas.MAPWIDTH + x], canvas.MapDataCal[x][y]);
	}

	@Test
	public void openShowsTitleWithExitAndStart() throws Exception {
		Form main = (Form) display.getCurrent();
		assertNotNull(((ImageItem) main.get(0)).getImage());
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector<?> shown = (Vector<?>) commands.invoke(main);
		assertEquals(2, shown.size());
		assertTrue(shown.contains(room.cmdExit));
		assertTrue(shown.contains(room.cmdStart));
	}

	@Test
	public void startShowsLevelZero() throws Exception {
		choose(room.cmdStart);
		assertSame(canvas, display.getCurrent());
		assertTrue(canvas.IsGameStart);
		assertLevelLaidOut(0);
	}

	@Test
	public void everyLevelIsWonByTappingAndPlayThenStops() throws Exception {
		choose(room.cmdStart);
		for (int level = 0; level < 10; level++) {
			assertEquals(level, canvas.NowLevel);
			for (int[] t : WINNING_TAPS[level]) {
				assertFalse("won before the last tap of level " + level, canvas.IsWin);
				tap(t[0], t[1]);
			}
			assertTrue("level " + level, canvas.IsWin);
			int[] door = WINNING_TAPS[level][WINNING_TAPS[level].length - 1];
			assertActorAt(door[0], door[1]);
			assertEquals(3, canvas.MapDataCal[door[0]][door[1]]);
			// The win box is painted, and from then on a tap moves nothing.
			canvas.serviceRepaints();
			assertFalse(canvas.IsGameStart);
			tap(1, 1);
			assertActorAt(door[0], door[1]);
			choose(room.cmdNextLevel);
		}
	}

	@Test
	public void doorStaysShutWithoutKey() throws Exception {
		choose(room.cmdStart);
		canvas.MapDataCal[6][10] = 0; // no key on the way
		tap(12, 10);
		assertActorAt(11, 10);
		assertFalse(canvas.IsWin);
		assertEquals(-1, canvas.destx);
	}

	@Test
	public void oneCellDropOntoKeyPicksItUp() throws Exception {
		choose(room.cmdStart);
		// A ledge at (1,9) and a key on the floor at (2,10) below the next cell.
		canvas.MapDataCal[6][10] = 0;
		canvas.MapDataCal[1][10] = 1;
		canvas.MapDataCal[2][10] = 4;
		canvas.myactor.posy = 9;
		tap(2, 10);
		assertActorAt(2, 10);
		assertTrue(canvas.myactor.isgetkey);
		assertEquals(0, canvas.MapDataCal[2][10]);
		tap(12, 10);
		assertTrue(canvas.IsWin);
	}

	@Test
	public void tapBeyondGridOrOnUnreachableCellIsDropped() throws Exception {
		choose(room.cmdStart);
		canvas.pointerPressed(canvas.MAPWIDTH * canvas.UNITWIDTH + 3, 5);
		assertEquals(-1, canvas.destx);
		ticks(5);
		assertActorAt(1, 10);
		// Up only from a ladder: the actor walks under (4,5), then gives up.
		tap(4, 5);
		assertActorAt(4, 10);
		assertEquals(-1, canvas.destx);
		assertEquals(-1, canvas.desty);
	}

	@Test
	public void boxAndWoodMoveOnlyWhenTapped() throws Exception {
		choose(room.cmdStart);
		for (int i = 0; i < 3; i++)
			choose(room.cmdNextLevel);
		// Level 3: a tap past the box stops the actor beside it.
		tap(12, 8);
		assertActorAt(4, 8);
		assertEquals(5, canvas.MapDataCal[5][8]);
		assertEquals(-1, canvas.destx);
		choose(room.cmdNextLevel);
		// Level 4: a tap past the wood stops the actor beside it.
		tap(12, 10);
		assertActorAt(5, 10);
		assertEquals(6, canvas.MapDataCal[6][10]);
		// Tapped, the wood is eaten and the actor steps in.
		tap(6, 10);
		assertActorAt(6, 10);
		assertEquals(0, canvas.MapDataCal[6][10]);
	}

	@Test
	public void restartLaysTheLevelOutAgain() throws Exception {
		choose(room.cmdStart);
		for (int i = 0; i < 3; i++)
			choose(room.cmdNextLevel);
		tap(5, 8); // the box drops into the pit
		assertEquals(5, canvas.MapDataCal[6][9]);
		choose(room.cmdRestart);
		assertLevelLaidOut(3);
		assertFalse(canvas.myactor.isgetkey);
	}

	@Test
	public void nextLevelWrapsAfterTheTenth() throws Exception {
		choose(room.cmdStart);
		for (int level = 1; level < 10; level++) {
			choose(room.cmdNextLevel);
			assertLevelLaidOut(level);
		}
		choose(room.cmdNextLevel);
		assertLevelLaidOut(0);
	}

	@Test
	public void helpShowsHelpFormAndItsExitReturnsToGame() throws Exception {
		choose(room.cmdStart);
		choose(room.cmdHlp);
		Form help = (Form) display.getCurrent();
		assertSame(room.HelpInfo, help.get(0));
		choose(room.cmdExit);
		assertSame(canvas, display.getCurrent());
	}

	@Test
	public void exitGoesFromGameToMainFormThenEnds() throws Exception {
		Displayable main = display.getCurrent();
		choose(room.cmdStart);
		choose(room.cmdExit);
		assertSame(main, display.getCurrent());
		// The MIDlet's event thread ends with it, so nothing is waited for here.
		room.commandAction(room.cmdExit, main);
		assertNotSame(room, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void leavingPausesAndReturnRedrawsWholeMap() throws Exception {
		choose(room.cmdStart);
		canvas.serviceRepaints();
		choose(room.cmdHlp);
		assertTrue(canvas.IsGamePause);
		for (int x = 0; x < canvas.MAPWIDTH; x++)
			for (int y = 0; y < canvas.MAPHEIGHT; y++)
				assertEquals(-1, canvas.MapDataDis[x][y]);
		tap(12, 10);
		assertActorAt(1, 10);
		choose(room.cmdExit);
		assertFalse(canvas.IsGamePause);
		canvas.repaint();
		canvas.serviceRepaints();
		for (int x = 0; x < canvas.MAPWIDTH; x++)
			assertArrayEquals(canvas.MapDataCal[x], canvas.MapDataDis[x]);
	}
}
