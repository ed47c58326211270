/*
 * Tests play the game through MicroEmulator with no display, sharing one static GameLoop that
 * start boots once for the whole class. The test thread and the loop's thread both touch its
 * fields, so every helper that changes them holds the GameLoop's monitor, the same lock that step
 * and paint take, and no step or paint can run halfway through a change. Tests can run in any
 * order and leave the level, player and gold as they ended, so each test loads the level it needs
 * first.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Runs the MIDlet under MicroEmulator with no display, as the phone would, and plays it through
 * keys delivered to its canvas. Level 1 is the hand-drawn one: start (2,17) with a wall at (1,17),
 * ladders in columns 5 and 13, gold at (9,17), (15,17), (3,12), (17,7) and a guard at (18,17).
 */
public class GameLoopTest {
	/**
	 * Colours compared with pixels after their alpha byte is masked off.
	 */
	static final int PLAYER = 0xFFFFFF, BRICK = 0xB5651D, GOLD = 0xFFD700;

	static GameLoop game;

	static int startLevel, startPixel;

	@BeforeClass
	public static void start() throws Exception {
		// The 240x320 screen matches the 240x320 clip that GameLoop starts with.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
			"app.MainMidlet" });
		game = ((MainMidlet) MIDletBridge.getCurrentMIDlet()).loop;
		// Read before any test calls load, so this is the level the MIDlet chose for itself.
		startLevel = game.loadedLevel;
		// The player at the start (2,17) is drawn at (60, 284) with the view at (0, 136).
		for (int i = 0; i < 100 && startPixel != PLAYER; i++) {
			Thread.sleep(50);
			startPixel = pixel(DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage(), 60, 284);
		}
	}

	static void load(int level) {
		synchronized (game) {
			game.loadedLevel = -1;
			game.requestedLevel = level;
			game.board.loadLevel(level);
		}
	}

	/**
	 * Only moves the player; the view catches up in the next step's followPlayer.
	 */
	static void put(int col, int row) {
		synchronized (game) {
			game.playerX = col * 24;
			game.playerY = row * 24;
		}
	}

	// Waits until the loop's step has taken the key, -1 being a step with no key.
	static void step(int action) throws InterruptedException {
		synchronized (game) {
			if (action != -1) {
				// The key code is mapped back to the same game action in keyPressed.
				game.keyPressed(game.getKeyCode(action));
			} else {
				// -1 is no game action, so the step only falls, takes gold, checks guards and
				// scrolls.
				game.key = -1;
			}
		}
		// step clears key while it holds the lock, so a 0 seen under the lock means a whole step
		// has run. The wait ends after 200 tries of 5 ms each without failing.
		for (int i = 0; i < 200; i++) {
			synchronized (game) {
				if (game.key == 0) {
					return;
				}
			}
			Thread.sleep(5);
		}
	}

	static void press(int action, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			step(action);
		}
	}

	/**
	 * Up to 50 keyless steps let a fall finish, since a step drops the player one tile.
	 */
	static void assertAt(int col, int row) throws InterruptedException {
		for (int i = 0; i < 50 && (game.playerX != col * 24 || game.playerY != row * 24); i++) {
			step(-1);
		}
		assertEquals(col * 24, game.playerX);
		assertEquals(row * 24, game.playerY);
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * Paints on the test thread into a fresh image; paint is synchronized, so it cannot overlap a
	 * step.
	 */
	static int[] screen() {
		Image img = Image.createImage(240, 320);
		game.paint(img.getGraphics());
		int[] rgb = new int[240 * 320];
		img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	@Test
	public void startsOnLevelOneDrawnOnTheCanvas() {
		assertEquals(2, game.midlet.state);
		assertEquals(0, startLevel);
		assertEquals(PLAYER, startPixel);
	}

	@Test
	public void everyLevelLoadsAsItsRecordHolds() throws Exception {
		for (int pack = 0; pack < 4; pack++) {
			DataInputStream in = new DataInputStream(game.openResource("D" + (6 + pack)));
			GameLoop.skipHeader(in, 0);
			for (int level = pack * 25; level < pack * 25 + 25; level++) {
				load(level);
				assertEquals(level, game.loadedLevel);
				byte[] map = new byte[165];
				in.readFully(map);
				for (int n = 0; n < 330; n++) {
					int col = n % 22;
					int idx = col + (n / 22 + 3) * 21;
					// Type 1 is gold: the tile becomes type 0 and its item kind 7.
					int type = (n % 2 == 0 ? map[n / 2] >> 4 : map[n / 2]) & 15;
					if (col < 21) {
						assertEquals(type == 1 ? 0 : type, game.tiles[idx] & 15);
						assertEquals(type == 1, game.itemKind[idx] == 7);
						// Bricks and concrete get a variant of their neighbours.
						assertEquals(type == 2 || type == 3, game.tileVariant[idx] != 0);
					}
				}
				// Then a count of items, each stored as kind + 5, column and row; then guards as
				// kind + 13, column and row; then the start column and row.
				for (int i = in.readByte(); i > 0; i--) {
					int kind = in.readByte() - 5;
					assertEquals(kind, game.itemKind[in.readByte() + (in.readByte() + 3) * 21]);
				}
				assertEquals(in.readByte(), game.entityCount);
				for (int i = 0; i < game.entityCount; i++) {
					assertEquals(in.readByte() - 13, game.entities[i][0]);
					assertEquals(in.readByte() * 24, game.entities[i][2]);
					assertEquals((in.readByte() + 3) * 24, game.entities[i][3]);
				}
				assertEquals(in.readByte() * 24, game.startX);
				assertEquals((in.readByte() + 3) * 24, game.startY);
				assertTrue(game.markerCount > 0);
				assertTrue(game.edgeFlags[game.startX / 24 + game.startY / 24 * 21] != 0);
			}
		}
	}

	@Test
	public void drawsTheBoardThroughTheWrappedBuffer() throws Exception {
		load(0);
		put(11, 17);
		step(-1);
		// Column 11 gives 264 + 12 - 120 = 156, below the limit of 264.
		assertEquals(156, game.scrollX);
		int[] rgb = screen();
		// Brick (10,13) comes from the buffer's first copy, brick (12,8) from the wrapped one.
		assertEquals(BRICK, rgb[(13 * 24 - 136 + 12) * 240 + 10 * 24 - 156 + 12] & 0xFFFFFF);
		assertEquals(BRICK, rgb[(8 * 24 - 136 + 12) * 240 + 12 * 24 - 156 + 12] & 0xFFFFFF);
		assertEquals(GOLD, rgb[(17 * 24 - 136 + 12) * 240 + 9 * 24 - 156 + 12] & 0xFFFFFF);
	}

	@Test
	public void imageFontSkipsUnknownCharsAndDrawsExtraOnes() {
		ImageFont font = game.font;
		// Digits are the font's extra chars; '?' is not in it at all.
		assertTrue(font.charWidth('1') > 0);
		assertEquals(0, font.charWidth('?'));
		assertEquals(font.stringWidth("L1"), font.stringWidth("L?1"));
		Image img = Image.createImage(20, 20);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 20, 20);
		// '?' advances nothing, so '1' starts at x 0: its last column is white and the next is
		// still black.
		font.drawString(g, "?1", 0, 0, Graphics.TOP | Graphics.LEFT);
		int width = font.stringWidth("1");
		assertEquals(0xFFFFFF, pixel(img, width - 1, 1));
		assertEquals(0, pixel(img, width, 1));
	}

	@Test
	public void probeTileReadsGroundOffTheBoard() {
		load(0);
		game.probeTile(0, 0);
		assertEquals(243, game.northTile);
		assertEquals(243, game.westTile);
		assertEquals(game.tiles[1], game.eastTile);
		// The last pixel of the bottom right tile, index 20 + 18*21 = 398.
		game.probeTile(20 * 24 + 23, 18 * 24 + 23);
		assertEquals(243, game.southTile);
		assertEquals(243, game.eastTile);
		assertEquals(game.tiles[17 * 21 + 20], game.northTile);
	}

	@Test
	public void markersLinkAlongLaddersAndWalkableRows() {
		load(0);
		assertTrue(game.canClimbBetween(17, 12, 5));
		assertTrue(game.canClimbBetween(7, 17, 13));
		// The column 5 ladder reaches only up to row 12.
		assertFalse(game.canClimbBetween(7, 17, 5));
		assertTrue(game.canWalkBetween(12, 2, 17));
		// Blocked by the wall at (1,17).
		assertFalse(game.canWalkBetween(0, 4, 17));
		int top = -1, bottom = -1;
		for (int i = 0; i < game.markerCount; i++) {
			if (game.markers[i * 6] == 5) {
				if (game.markers[i * 6 + 1] == 12) {
					top = i;
				} else if (game.markers[i * 6 + 1] == 17) {
					bottom = i;
				}
			}
		}
		// Of the six bytes per marker, byte 2 of the upper marker names the lower one and byte 3
		// of the lower names the upper.
		assertEquals(bottom, game.markers[top * 6 + 2]);
		assertEquals(top, game.markers[bottom * 6 + 3]);
	}

	@Test
	public void skipHeaderSkipsTheEntriesBefore() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
			new byte[] { 3, 0, 2, 0, 3, 0, 1, 10, 11, 20, 21, 22, 30 }));
		assertEquals(1, GameLoop.skipHeader(in, 2));
		assertEquals(30, in.readByte());
	}

	@Test
	public void aPackCutShortLeavesTheLevelAsItWas() {
		load(0);
		synchronized (game) {
			short[] tiles = (short[]) game.tiles.clone();
			// D9 holds levels 75-99, so the record of level 100 is past its end.
			game.requestedLevel = 100;
			game.board.loadLevel(100);
			// Restored inside the lock, so the loop never sees 100 as the requested level.
			game.requestedLevel = 0;
			assertEquals(0, game.loadedLevel);
			assertArrayEquals(tiles, game.tiles);
		}
	}

	@Test
	public void walksClimbsAndFallsWithTheViewFollowing() throws Exception {
		load(0);
		// The wall stops LEFT, and UP needs a ladder tile under the player.
		press(Canvas.LEFT, 1);
		press(Canvas.UP, 1);
		assertAt(2, 17);
		press(Canvas.RIGHT, 3);
		press(Canvas.UP, 5);
		assertAt(5, 12);
		// The player walks off the ladder top at row 12 and falls to row 17.
		press(Canvas.RIGHT, 6);
		assertAt(11, 17);
		press(Canvas.RIGHT, 2);
		press(Canvas.UP, 10);
		assertAt(13, 7);
		// UP stops at row 7, where the tile under the player is no ladder: 7*24 + 12 - 160 = 20.
		assertEquals(20, game.scrollY);
		// What the strips left in the buffer is what a whole redraw gives.
		int[] drawn = screen();
		// invalidate forces a full redraw, which must give the same pixels as the strips drawn
		// while scrolling.
		game.board.invalidate();
		assertArrayEquals(screen(), drawn);
		press(Canvas.LEFT, 2);
		assertAt(11, 17);
		drawn = screen();
		game.board.invalidate();
		assertArrayEquals(screen(), drawn);
	}

	@Test
	public void goldVanishesAndTheLastOpensTheNextLevel() throws Exception {
		load(0);
		press(Canvas.RIGHT, 7);
		assertAt(9, 17);
		assertEquals(0, game.itemKind[9 + 17 * 21]);
		// Level 1 has four gold, so one is taken.
		assertEquals(3, game.pickupCount);
		// The buffer is 384 pixels high, so row 17 at 408 pixels wraps to y 24.
		assertTrue(pixel(game.board.offscreen, 9 * 24 + 12, 17 * 24 % 384 + 12) != GOLD);
		takeLastGold(24);
		// Index 24 + 1 is the next level.
		assertEquals(25, game.loadedLevel);
		assertTrue(game.pickupCount > 0);
		takeLastGold(99);
		// (99 + 1) % 100 wraps to level 0.
		assertEquals(0, game.loadedLevel);
	}

	/**
	 * Leaves only the last gold on the board and puts the player on it, so the next step takes it
	 * and ends the level.
	 */
	static void takeLastGold(int level) throws InterruptedException {
		load(level);
		synchronized (game) {
			int last = -1;
			for (int i = 0; i < 399; i++) {
				if (game.itemKind[i] == 7) {
					game.itemKind[i] = 0;
					last = i;
				}
			}
			game.itemKind[last] = 7;
			game.pickupCount = 1;
			put(last % 21, last / 21);
		}
		step(-1);
	}

	@Test
	public void aGuardSendsThePlayerBackKeepingTakenGold() throws Exception {
		load(0);
		put(15, 17);
		step(-1);
		assertEquals(3, game.pickupCount);
		// Walking onto the guard at (18,17) sends the player back to the start.
		press(Canvas.RIGHT, 3);
		assertAt(2, 17);
		assertEquals(3, game.pickupCount);
		assertEquals(18 * 24, game.entities[0][2]);
	}

	@Test
	public void fireReloadsTheLevelKeepingItsDecorations() throws Exception {
		load(0);
		put(9, 17);
		step(-1);
		assertEquals(3, game.pickupCount);
		byte[] decorations = (byte[]) game.overlay.clone();
		press(Canvas.FIRE, 1);
		assertEquals(0, game.loadedLevel);
		// FIRE reloads level 0, so all four gold come back.
		assertEquals(4, game.pickupCount);
		assertEquals(7, game.itemKind[9 + 17 * 21]);
		assertArrayEquals(decorations, game.overlay);
		assertAt(2, 17);
	}
}
