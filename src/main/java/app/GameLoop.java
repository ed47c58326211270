package app;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLoop extends Canvas implements Runnable {

	/**
	 * Sprite ids are row << 16 | column of a 24x24 cell on the sheet. Item kinds 1–6 sit on row 6
	 * and gold, kind 7, on row 5.
	 */
	public static int[] itemImages = {
		-1, 393216, 393217, 393218, 393219, 393220, 393221, 327680
	};

	public MainMidlet midlet;

	public BoardRenderer board;

	public ImageFont font;

	public Image tileSheet;

	// Per terrain type: 0 empty and 1 gold draw the overlay, 2 and 3 use spriteIds, 4 bar,
	// 5 ladder.
	public int[] tileImageIds = { -1, -1, 131072, 196608, 262144, 458752 };

	public int[] spriteIds = new int[47];

	public short[] tiles;

	public byte[] tileVariant, edgeFlags, overlay, itemKind, markers, slotA, slotB;

	public int[] entityIds, entityState;

	public int[] markerSlots = new int[10];

	public int[][] entities;

	public int entityCount, markerCount, pickupCount;

	public int loadedLevel = -1, requestedLevel = 0;

	public int startX, startY, playerX, playerY;

	// The top left corner of the view on the board, in pixels.
	public int scrollX, scrollY, viewY, offsetY;

	public int hits, speed, combo, timeLeft, moveState, fireCooldown, tickCount, stepCount,
			resetCounter, resetTimer;

	public boolean flagA, flagB, flagC, flagD, dirty;

	public Random random = new Random();

	public short centerTile, northTile, southTile, eastTile, westTile;

	// The game action of the last key pressed, 0 once the step has taken it.
	public int key;

	private int clipX, clipY, clipW = 240, clipH = 320;

	public GameLoop(MainMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public final void init() {
		try {
			tileSheet = Image.createImage("/sheet.png");
			DataInputStream in = new DataInputStream(openResource("font.dat"));
			// Entry 0's length sizes the font data, and the stream is then at its first byte.
			byte[] fontData = new byte[skipHeader(in, 0)];
			readFully(in, fontData);
			in.close();
			font = new ImageFont(Image.createImage("/font.png"), fontData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Brick variants 17–44 take row 2 and concrete variants row 3, one column each modulo 16.
		for (int v = 0; v < 47; v++) {
			// For example v = 20 gives 2 << 16 | 4, and v = 46 gives 3 << 16 | 14.
			spriteIds[v] = (v > 16 && v < 45 ? 2 : 3) << 16 | v % 16;
		}
		board = new BoardRenderer(this);
		board.loadLevel(requestedLevel);
	}

	public final void run() {
		while (midlet.state != 0) {
			step();
			repaint();
			serviceRepaints();
			try {
				// Each pass sleeps 60 ms after painting, so play runs at most about 16 steps a
				// second.
				Thread.sleep(60);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		key = getGameAction(keyCode);
	}

	/**
	 * One step of play: FIRE reloads the level; otherwise a player with nothing to stand on falls
	 * one tile, or else takes the key's move. Then gold is taken, guards catch, and the view
	 * follows.
	 */
	private synchronized void step() {
		// The key is cleared even when the step cannot use it, which is how the test's step helper
		// tells that a step has run.
		int action = key;
		key = 0;
		if (action == FIRE) {
			requestedLevel = loadedLevel;
			board.loadLevel(requestedLevel);
			return;
		}
		probeTile(playerX, playerY);
		// Nothing to stand on: the fall takes priority over any key, one tile per step, and the
		// key is lost.
		if (edgeFlags[playerX / 24 + playerY / 24 * 21] == 0) {
			playerY += 24;
		} else if (action == LEFT && isOpen(westTile)) {
			playerX -= 24;
		} else if (action == RIGHT && isOpen(eastTile)) {
			playerX += 24;
		} else if (action == UP && (centerTile & 0x0F) == 5 && isOpen(northTile)) {
			playerY -= 24;
		} else if (action == DOWN && isOpen(southTile)) {
			playerY += 24;
		}

		// The tile the player ended on; gold and guards are checked there.
		int idx = playerX / 24 + playerY / 24 * 21;
		if (itemKind[idx] == 7) {
			// The view is still the one last painted, so only this tile is drawn into the buffer.
			itemKind[idx] = 0;
			pickupCount--;
			board.redrawTile(idx);
			board.setCachedOffset(scrollX, scrollY);
			if (pickupCount == 0) {
				// Levels run 0 to 99, so taking the last gold of level 99 loads level 0.
				requestedLevel = (loadedLevel + 1) % 100;
				board.loadLevel(requestedLevel);
				return;
			}
		}

		for (int i = 0; i < entityCount; i++) {
			// Two guards on one tile leave the higher index in entityIds.
			entityIds[entities[i][2] / 24 + entities[i][3] / 24 * 21] = i;
		}
		// resetState runs when a guard shares the player's tile.
		if (entityIds[idx] >= 0) {
			board.resetState();
		}
		followPlayer();
	}

	// Only types 2 and 3 block; off the board probeTile reads 243, which is type 3.
	private boolean isOpen(short tile) {
		return (tile & 0x0F) != 2 && (tile & 0x0F) != 3;
	}

	// Centres the view on the player, kept within the 504x456 board.
	private void followPlayer() {
		// For playerX 264 (column 11): 264 + 12 - 120 = 156, inside 0..264. For playerY 408 (row
		// 17) the 260 is clamped to 136.
		scrollX = Math.max(0, Math.min(504 - 240, playerX + 12 - 120));
		scrollY = Math.max(0, Math.min(456 - 320, playerY + 12 - 160));
	}

	protected final synchronized void paint(Graphics g) {
		board.drawVisibleTiles(board.offscreenGraphics, scrollX, scrollY, false, -1);
		board.setCachedOffset(scrollX, scrollY);
		// Sprites are drawn after the blit so they sit on top of the board.
		board.blitWrapped(g, scrollX, scrollY);
		// The player is on sheet row 0 and a guard of kind k at row 1, column k.
		drawSprite(playerX - scrollX + 12, playerY - scrollY + 12, 0, g, tileSheet);
		for (int i = 0; i < entityCount; i++) {
			drawSprite(entities[i][2] - scrollX + 12, entities[i][3] - scrollY + 12,
				65536 | entities[i][0], g, tileSheet);
		}
		// loadedLevel counts from 0, the screen from 1.
		font.drawString(g, "LEVEL ".concat(String.valueOf(loadedLevel + 1)), 4, 4,
			Graphics.TOP | Graphics.LEFT);
		font.drawString(g, "GOLD ".concat(String.valueOf(pickupCount)), 236, 4,
			Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Reads the tile at pixel (px, py) into centerTile and its neighbours into the other four. A
	 * neighbour off the board reads 243, ground, like the bottom row.
	 */
	public final void probeTile(int px, int py) {
		int col = px / 24;
		int row = py / 24;
		int idx = col + row * 21;
		centerTile = tiles[idx];
		// Row 18 is the last of 19 rows and column 20 the last of 21.
		northTile = row > 0 ? tiles[idx - 21] : 243;
		southTile = row < 18 ? tiles[idx + 21] : 243;
		westTile = col > 0 ? tiles[idx - 1] : 243;
		eastTile = col < 20 ? tiles[idx + 1] : 243;
	}

	/**
	 * Draws the sheet cell that id names centred on (cx, cy). As in ImageFont, the whole sheet is
	 * drawn shifted so only the cell falls inside the clip, here also limited by clipRect.
	 */
	public final void drawSprite(int cx, int cy, int id, Graphics g, Image sheet) {
		int x = cx - 12;
		int y = cy - 12;
		// The 24x24 cell is cut to the clip rectangle; if nothing is left, nothing is drawn and
		// g's clip is not touched.
		int left = Math.max(x, clipX);
		int top = Math.max(y, clipY);
		int right = Math.min(x + 24, clipX + clipW);
		int bottom = Math.min(y + 24, clipY + clipH);
		if (right > left && bottom > top) {
			g.setClip(left, top, right - left, bottom - top);
			// For id 393217 (row 6, column 1) the sheet is drawn 24 pixels left and 144 up of the
			// cell. The clip set here stays on g afterwards.
			g.drawImage(sheet, x - (id & 0xFFFF) * 24, y - (id >> 16) * 24,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void clipRect(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	public final InputStream openResource(String name) {
		return getClass().getResourceAsStream("/".concat(name));
	}

	/**
	 * A data file starts with a count byte and then a big-endian short length per entry. Skips the
	 * entries before entry and returns the length of entry.
	 */
	public static int skipHeader(DataInputStream in, int entry) throws IOException {
		// Count and lengths are read unsigned: up to 255 entries of up to 65535 bytes. For lengths
		// 2, 3, 1 and entry 2 this skips 5 bytes and returns 1.
		int count = in.readByte() & 0xFF;
		int skip = 0;
		int length = 0;
		// Every length is read, even past entry, so the stream ends at the start of the data. An
		// entry at or past count returns 0 after all data is skipped.
		for (int i = 0; i < count; i++) {
			int size = in.readShort() & 0xFFFF;
			if (i < entry) {
				skip += size;
			} else if (i == entry) {
				length = size;
			}
		}
		skipBytes(in, skip);
		return length;
	}

	public final byte readByte(DataInputStream in) throws IOException {
		return in.readByte();
	}

	// Skips exactly n bytes; the end of the file throws EOFException.
	public static void skipBytes(DataInputStream in, int n) throws IOException {
		while (n > 0) {
			int skipped = (int) in.skip(n);
			// skip can return 0 before the end; reading a byte makes progress or throws at the
			// end.
			if (skipped <= 0) {
				in.readByte();
				skipped = 1;
			}
			n -= skipped;
		}
	}

	public final void readFully(DataInputStream in, byte[] buf) throws IOException {
		in.readFully(buf);
	}

	// Guards are linked again by each step, so every tile starts unlinked.
	public final void rebuildLinks() {
		// 399 tiles make up the 21x19 board.
		for (int i = 0; i < 399; i++) {
			entityIds[i] = -1;
		}
	}

	/**
	 * Markers in column x link when a ladder joins them: every tile from the upper row + 1 down to
	 * the lower row is type 5.
	 */
	public final boolean canClimbBetween(int y1, int y2, int x) {
		// The upper row's own tile is not checked. Equal rows have no tiles between them and link.
		for (int r = Math.min(y1, y2) + 1; r <= Math.max(y1, y2); r++) {
			if ((tiles[x + r * 21] & 0x0F) != 5) {
				return false;
			}
		}
		return true;
	}

	// Markers in row y link when every tile from the left x to the right x can be walked.
	public final boolean canWalkBetween(int x1, int x2, int y) {
		// Both ends are included, so equal columns check that one tile.
		for (int c = Math.min(x1, x2); c <= Math.max(x1, x2); c++) {
			if (edgeFlags[c + y * 21] == 0) {
				return false;
			}
		}
		return true;
	}

	public final void finishLoad() {
		followPlayer();
		board.invalidate();
	}
}
