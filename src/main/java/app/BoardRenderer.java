/*
 * Maintains a scrolling board of 24-pixel tiles, 21 columns by 19 rows, and builds each level's
 * board state inside the shared GameLoop. The board is drawn into an offscreen image that is used
 * as a wrap-around ring buffer. loadLevel reads one packed level record and fills tiles, items and
 * entities; on a new level it also derives tile variants, random decorations and a table of linked
 * marker cells. resetState later returns the same level to its start. drawVisibleTiles paints only
 * the strips that the cached scroll offset does not yet cover, and blitWrapped copies the wrapped
 * buffer to the screen. invalidate, redrawTile and resetState set the cached offset to a sentinel
 * that forces a full repaint, and callers record finished paints through setCachedOffset.
 */
package app;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardRenderer {

	/**
	 * Static, so every BoardRenderer shares it, and each constructor call replaces it. All board
	 * arrays and drawing helpers are reached through it.
	 */
	public static GameLoop game;

	/**
	 * Ring buffer: board pixel (px, py) is stored at (px mod bufferWidth, py mod bufferHeight), so
	 * scrolling only needs the newly exposed strips repainted.
	 */
	public Image offscreen = null;

	public Graphics offscreenGraphics = null;

	/**
	 * Set once in initBuffer to 264 by 384 pixels, which gives 11 columns and 16 rows of tiles per
	 * paint.
	 */
	public int bufferWidth;

	public int viewHeight;

	public int bufferHeight;

	public int visibleCols;

	public int visibleRows;

	/**
	 * Scroll position the buffer already holds. The -5000 sentinel lies far outside the board, so
	 * no strip counts as cached and the next drawVisibleTiles repaints the whole view.
	 * drawVisibleTiles never updates these itself; callers record a finished paint with
	 * setCachedOffset.
	 */
	private int cachedX = -5000, cachedY = -5000;

	/**
	 * Sprite ids for overlay values 1 to 28, looked up by value minus one in drawTile.
	 */
	private static final int[] overlayImageIds = {
		589824, 524288, 589825, 589826, 589827, 524289, 
		524290, 589828, 589829, 589830, 589831, 524291, 
		524292, 524293, 589832, 524294, 524295, 589833, 
		524296, 524297, 524298, 524299, 524300, 524301, 
		524302, 589834, 524303, 524304
	};

	/**
	 * Replaces the static game reference for all instances, then creates and clears the buffer.
	 */
	public BoardRenderer(GameLoop game) {
		BoardRenderer.game = game;
		initBuffer();
	}

	/**
	 * Makes the next drawVisibleTiles treat the whole view as uncached.
	 */
	public final void invalidate() {
		cachedX = -5000;
		cachedY = -5000;
	}

	/**
	 * Call after painting the view at (cx, cy), so the next drawVisibleTiles paints only what has
	 * scrolled in since.
	 */
	public final void setCachedOffset(int cx, int cy) {
		cachedX = cx;
		cachedY = cy;
	}

	/**
	 * Invalidating first makes the computed strips span the full view, so the target is reached
	 * wherever it sits on screen; single-tile mode returns right after drawing it. The cache stays
	 * invalidated, so the next normal draw repaints everything.
	 */
	public final void redrawTile(int tileIdx) {
		cachedX = -5000;
		cachedY = -5000;
		drawVisibleTiles(offscreenGraphics, game.scrollX, game.scrollY, true, tileIdx);
	}

	private void initBuffer() {
		// Worked sizes: bufferHeight = (318 - 318 % 24) + 72 = 312 + 72 = 384, visibleCols = 262 /
		// 24 + 1 = 11, visibleRows = 382 / 24 + 1 = 16. The image is created only once; later
		// calls just clear it.
		if (offscreen == null) {
			bufferWidth = 264;
			viewHeight = 320;
			bufferHeight = ((viewHeight - 2) - (viewHeight - 2) % 24) + 72;
			visibleCols = (bufferWidth - 2) / 24 + 1;
			visibleRows = (bufferHeight - 2) / 24 + 1;
			offscreen = Image.createImage(bufferWidth, bufferHeight);
			offscreenGraphics = offscreen.getGraphics();
		}
		// Clearing to black together with invalidate means the following draw rebuilds every
		// visible tile.
		offscreenGraphics.setColor(0x000000);
		offscreenGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
		invalidate();
	}

	// Draws only the columns and rows that are not already covered by the cached offset.
	public final void drawVisibleTiles(Graphics g, int viewX, int viewY,
			boolean singleTile, int targetIdx) {
		int drawX = 0;
		try {
			// First board column and row under the view. The end values are exclusive and are
			// clamped to the 21 by 19 board.
			int col = viewX / 24;
			int row = viewY / 24;
			int endCol = col + visibleCols;
			int endRow = row + visibleRows;
			if (endCol > 21) {
				endCol = 21;
			}
			if (endRow > 19) {
				endRow = 19;
			}

			int firstCol = col;
			int lastCol = endCol;
			int firstRow = row;
			int lastRow = endRow;

			// Same window for the cached offset. With the sentinel, prevCol = -5000 / 24 = -208
			// (Java truncates toward zero) and prevEndCol = -197, so the view and the cache never
			// overlap.
			int prevCol = cachedX / 24;
			int prevRow = cachedY / 24;
			int prevEndCol = prevCol + visibleCols;
			int prevEndRow = prevRow + visibleRows;
			if (prevEndCol > 21) {
				prevEndCol = 21;
			}

			// Narrows col..endCol to the columns newly exposed on the left or right. Example:
			// cached X 0 and view X 24 give col 1, endCol 12, prevCol 0 and prevEndCol 11, so the
			// else branch moves col to 11 and only column 11 is new.
			if (col <= prevCol) {
				if (endCol > prevCol) {
					endCol = prevCol;
				}
			} else if (endCol >= prevEndCol && col < prevEndCol) {
				col = prevEndCol;
			}

			// firstCol..lastCol becomes the remaining, already cached columns, which the second
			// pass paints for new rows only. Continuing the example, lastCol drops from 12 to 11.
			// On a full repaint col was not moved, so firstCol jumps to endCol and the second pass
			// has no columns.
			if (col < endCol) {
				if (firstCol == col) {
					firstCol = endCol;
				} else if (lastCol == endCol) {
					lastCol = col;
				}
			}

			if (prevEndRow > 19) {
				prevEndRow = 19;
			}
			// Only firstRow..lastRow are narrowed; the first pass always covers row..endRow for
			// its columns. With no vertical scroll firstRow equals prevRow, so lastRow is cut to
			// prevRow and the second pass has no rows.
			if (firstRow <= prevRow) {
				if (lastRow > prevRow) {
					lastRow = prevRow;
				}
			} else if (lastRow >= prevEndRow && firstRow < prevEndRow) {
				firstRow = prevEndRow;
			}

			// Positions start one tile before the strip and step by 24 before each draw, wrapping
			// at the buffer size. For col 0 this is -24 % 264 = -24, then 0 for the first tile;
			// column 11 lands at 264 % 264 = 0 and reuses the slot that scrolled out.
			drawX = (col - 1) * 24 % bufferWidth;
			int drawY;
			int tileIdx;
			for (int c = col; c < endCol; c++) {
				drawX += 24;
				drawX %= bufferWidth;
				drawY = (row - 1) * 24 % bufferHeight;
				// tileIdx also starts one row back and adds 21 before each read, so the first tile
				// read is c + row * 21.
				tileIdx = c + (row - 1) * 21;
				for (int r = row; r < endRow; r++) {
					drawY += 24;
					drawY %= bufferHeight;
					tileIdx += 21;
					int tileVal = game.tiles[tileIdx] & 0xFF;
					// In single-tile mode every other tile is skipped and the method returns right
					// after the target. If the target lies in neither strip, nothing is drawn.
					if (!singleTile || tileIdx == targetIdx) {
						drawTile(g, drawX, drawY, tileVal, tileIdx);
						if (singleTile && tileIdx == targetIdx) {
							return;
						}
					}
				}
			}

			// Second pass: the already cached columns, limited to newly exposed rows.
			drawX = (firstCol - 1) * 24 % bufferWidth;
			for (int c = firstCol; c < lastCol; c++) {
				drawX += 24;
				drawX %= bufferWidth;
				drawY = (firstRow - 1) * 24 % bufferHeight;
				tileIdx = c + (firstRow - 1) * 21;
				for (int r = firstRow; r < lastRow; r++) {
					drawY += 24;
					drawY %= bufferHeight;
					tileIdx += 21;
					int tileVal = game.tiles[tileIdx] & 0xFF;
					if (!singleTile || tileIdx == targetIdx) {
						drawTile(g, drawX, drawY, tileVal, tileIdx);
						if (singleTile && tileIdx == targetIdx) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as an index outside tiles, abandons the rest of the paint after
			// printing its trace.
			e.printStackTrace();
			return;
		}
	}

	public final void blitWrapped(Graphics g, int destX, int destY) {
		// Reduces the offset into the buffer, then draws four copies of the buffer around the
		// destination so the wrapped contents read as one continuous image. Example: destX 30
		// gives x = -30 and x2 = 234; the first copy puts buffer columns 30 to 263 at screen 0 to
		// 233, and the copy at 234 continues from buffer column 0.
		destX = destX % bufferWidth;
		destY = destY % bufferHeight;

		int x = -destX;
		int y = -destY;
		int x2 = x + bufferWidth;
		int y2 = y + bufferHeight;

		game.clipRect(0, 0, bufferWidth, bufferHeight);
		offscreenGraphics.setClip(-x, -y, x2, y2);
		g.drawImage(offscreen, x, y, 0);

		offscreenGraphics.setClip(0, -y, -x, y2);
		g.drawImage(offscreen, x2, y, 0);

		offscreenGraphics.setClip(-x, 0, x2, -y);
		g.drawImage(offscreen, x, y2, 0);

		offscreenGraphics.setClip(0, 0, -x, -y);
		g.drawImage(offscreen, x2, y2, 0);

		offscreenGraphics.setClip(0, 0, bufferWidth, bufferHeight);
	}

	private void drawTile(Graphics g, int x, int y, int tile, int idx) {
		try {
			// The low nibble is the tile type. A type without an entry in tileImageIds draws
			// nothing, not even its background.
			int type = tile & 0x0F;
			if (type < 0 || type >= game.tileImageIds.length) {
				return;
			}
			// The catch below falls through to the clip resets at the end, so the clip is restored
			// even after a failed sprite draw.
			game.clipRect(x, y, 24, 24);
			g.setClip(x, y, 24, 24);
			int zone = idx / 21;
			int fromR, fromG, fromB, toR, toG, toB;

			// Rows 0 to 8 blend the first colour toward the second. Rows 9 to 18 restart at the
			// second colour and blend toward the third, with zone counting rows within that half.
			if (zone < 9) {
				fromR = 0x83; fromG = 0x8F; fromB = 0xD1;
				toR = 0x2E; toG = 0x90; toB = 0xFF;
			} else {
				zone -= 9;
				fromR = 0x2E; fromG = 0x90; fromB = 0xFF;
				toR = 0xA6; toG = 0xCE; toB = 0xF9;
			}

			// background gradient by board row
			int r = fromR + (toR - fromR) * zone * 2 / 19;
			int gCh = fromG + (toG - fromG) * zone * 2 / 19;
			int b = fromB + (toB - fromB) * zone * 2 / 19;
			// Worked: row 4 gives red 0x83 + (0x2E - 0x83) * 8 / 19 = 131 - 35 = 96; row 9
			// restarts at zone 0, which is exactly 0x2E90FF.
			g.setColor(r << 16 | gCh << 8 | b);
			g.fillRect(x, y, 24, 24);

			// A type with an image id draws a sprite centred in the cell. A type with a negative
			// id draws its decoration overlay instead.
			if (game.tileImageIds[type] >= 0) {
				// The high nibble must be 15 for the normal image; loadLevel and resetState set
				// it, and any other value shows the single fixed sprite below. Types 2 and 3 use
				// the shape that computeTileTypes stored in tileVariant.
				if ((tile >> 4 & 0x0F) == 15) {
					if (type == 3 || type == 2) {
						game.drawSprite(x + 12, y + 12,
							game.spriteIds[game.tileVariant[idx]], g,
							game.tileSheet);
					} else {
						game.drawSprite(x + 12, y + 12,
							game.tileImageIds[type], g, game.tileSheet);
					}
				} else {
					game.drawSprite(x + 12, y + 12, 458756, g,
						game.tileSheet);
				}
			} else {
				switch (game.overlay[idx]) {
				case 0:
					break;

				default:
					// Overlay values 1–28 map to overlayImageIds[value-1]. The table has 28
					// entries, so larger values are skipped.
					if (game.overlay[idx] <= 28) {
						game.drawSprite(x + 12, y + 12,
							overlayImageIds[game.overlay[idx] - 1], g,
							game.tileSheet);
					}
					break;
				}
			}

			// Item sprites are drawn only over type-0 cells and only for kinds 1 to 7, which
			// includes the kind 7 that loadLevel gives to former type-1 tiles.
			if (game.itemKind[idx] > 0 && game.itemKind[idx] < 8
				&& (game.tiles[idx] & 0x0F) == 0) {
				game.drawSprite(x + 12, y + 12,
					GameLoop.itemImages[game.itemKind[idx]], g,
					game.tileSheet);
			}
		} catch (Exception e) {
		}

		// Both clip trackers are reset after every cell.
		game.clipRect(0, 0, 240, 320);
		g.setClip(0, 0, bufferWidth, bufferHeight);
	}

	public final void resetState() {
		// Returns a loaded level to its start without rereading the resource: the player goes back
		// to startX/startY and the counters to fixed starting values.
		game.hits = 0;
		game.speed = 10;
		game.combo = 0;
		game.timeLeft = 16;
		game.playerX = game.startX;
		game.playerY = game.startY;
		game.moveState = 0;
		game.fireCooldown = 0;
		game.flagA = false;
		game.flagB = false;
		game.flagC = false;
		game.flagD = false;
		game.tickCount = 1500;
		game.stepCount = 0;
		// Sets the high nibble of all 399 tiles back to 15, which drawTile needs to show each
		// type's normal image, and clears entity occupancy.
		for (int i = 398; i >= 0; i--) {
			game.tiles[i] |= 0x000000F0;
			game.entityIds[i] = -1;
		}

		// Each entity returns to the spawn position that addEntity kept in slots 7 and 8.
		for (int i = game.entityCount - 1; i >= 0; i--) {
			game.entities[i][1] = 5;
			game.entities[i][2] = game.entities[i][7];
			game.entities[i][3] = game.entities[i][8];
			game.entities[i][6] = 0;
			game.entities[i][4] = 0;
			game.entities[i][10] = -1;
			game.entities[i][11] = 3;
			game.entityState[i] = 0;
		}

		// Tiles may look different now, so the next paint must cover the whole view.
		cachedX = -5000;
		cachedY = -5000;
	}

	/**
	 * Scans the board from the bottom row up and from right to left. It derives edgeFlags for
	 * every tile and a tileVariant for every type-2 and type-3 tile from their neighbours, and
	 * drawTile later indexes spriteIds with that variant.
	 */
	private void computeTileTypes() {
		int rowOff, belowOff, cornerA, cornerB;
		for (int r = 18; r >= 0; r--) {
			rowOff = r * 21;
			for (int c = 20; c >= 0; c--) {
				belowOff = c + rowOff + 21;
				// cornerA here means the tile below exists and has type 2, 3 or 5. On the bottom
				// row belowOff is 399 or more, so cornerA stays 0.
				cornerA = (belowOff < 399
						&& ((game.tiles[c + rowOff + 21] & 0x0F) >= 2
							&& (game.tiles[c + rowOff + 21] & 0x0F) <= 3
							|| (game.tiles[c + rowOff + 21] & 0x0F) == 5)) ? 1 : 0;
				cornerB = (game.tiles[c + rowOff] & 0x0F) >= 2
					&& (game.tiles[c + rowOff] & 0x0F) <= 3 ? 1 : 0;
				// edgeFlags is 0 for type-2 or type-3 tiles, and for tiles that are neither type 4
				// nor 5 and sit on nothing of type 2, 3 or 5. Otherwise it is 2 when the tile
				// below exists and is neither type 0 nor 4, else 1.
				if (cornerB == 0
						&& ((game.tiles[c + rowOff] & 0x0F) == 4
						|| (game.tiles[c + rowOff] & 0x0F) == 5 || cornerA != 0)) {
					if ((c + rowOff + 21 < 399
							&& (game.tiles[c + rowOff + 21] & 0x0F) != 0 && (game.tiles[c
								+ rowOff + 21] & 0x0F) != 4)) {
						game.edgeFlags[c + rowOff] = 2;
					} else {
						game.edgeFlags[c + rowOff] = 1;
					}
				} else {
					game.edgeFlags[c + rowOff] = 0;
				}

				// Overlay and variant are cleared here; placeDecorations depends on this running
				// first so it starts from an empty overlay.
				game.overlay[c + rowOff] = 0;
				game.tileVariant[c + rowOff] = 0;
				// For type 3 a side counts as open when its neighbour is type 0, 4 or 5; north
				// also accepts 2, and south accepts only 0 or 4. Each of the 16 open/closed
				// combinations picks its own variant; for example, west, east and south closed
				// with north open gives 46.
				if ((game.tiles[c + rowOff] & 0x0F) == 3) {
					game.probeTile(c * 24, r * 24);
					cornerA = (game.northTile & 0x0F) == 0
						|| (game.northTile & 0x0F) == 4
						|| (game.northTile & 0x0F) == 5
						|| (game.northTile & 0x0F) == 2 ? 1 : 0;
					if ((game.westTile & 0x0F) != 0
						&& (game.westTile & 0x0F) != 4
						&& (game.westTile & 0x0F) != 5) {
						if ((game.eastTile & 0x0F) != 0
							&& (game.eastTile & 0x0F) != 4
							&& (game.eastTile & 0x0F) != 5) {

							if ((game.southTile & 0x0F) != 0
								&& (game.southTile & 0x0F) != 4) {
								if (cornerA != 0) {
									game.tileVariant[c + rowOff] = 46;
								} else {
									game.tileVariant[c + rowOff] = 16;
								}
							} else if (cornerA != 0) {
								game.tileVariant[c + rowOff] = 10;
							} else {
								game.tileVariant[c + rowOff] = 45;
							}
						} else if ((game.southTile & 0x0F) != 0
							&& (game.southTile & 0x0F) != 4) {
							if (cornerA != 0) {
								game.tileVariant[c + rowOff] = 11;
							} else {
								game.tileVariant[c + rowOff] = 14;
							}
						} else if (cornerA != 0) {
							game.tileVariant[c + rowOff] = 7;
						} else {
							game.tileVariant[c + rowOff] = 5;
						}
					} else if ((game.southTile & 0x0F) != 0
						&& (game.southTile & 0x0F) != 4) {
						if (cornerA != 0) {
							if ((game.eastTile & 0x0F) == 0
								|| (game.eastTile & 0x0F) == 4
								|| (game.eastTile & 0x0F) == 5) {
								game.tileVariant[c + rowOff] = 1;
							} else {
								game.tileVariant[c + rowOff] = 12;
							}
						} else if ((game.eastTile & 0x0F) == 0
							|| (game.eastTile & 0x0F) == 4
							|| (game.eastTile & 0x0F) == 5) {
							game.tileVariant[c + rowOff] = 2;
						} else {
							game.tileVariant[c + rowOff] = 15;
						}
					} else if (cornerA != 0) {
						if ((game.eastTile & 0x0F) == 0
							|| (game.eastTile & 0x0F) == 4
							|| (game.eastTile & 0x0F) == 5) {
							game.tileVariant[c + rowOff] = 9;
						} else {
							game.tileVariant[c + rowOff] = 8;
						}
					} else if ((game.eastTile & 0x0F) == 0
						|| (game.eastTile & 0x0F) == 4
						|| (game.eastTile & 0x0F) == 5) {
						game.tileVariant[c + rowOff] = 4;
					} else {
						game.tileVariant[c + rowOff] = 6;
					}
				} else if ((game.tiles[c + rowOff] & 0x0F) == 2) {
					game.probeTile(c * 24, r * 24);
					cornerA = (game.northTile & 0x0F) == 0
						|| (game.northTile & 0x0F) == 4
						|| (game.northTile & 0x0F) == 5 ? 1 : 0;
					if ((game.westTile & 0x0F) != 0
						&& (game.westTile & 0x0F) != 4
						&& (game.westTile & 0x0F) != 5) {
						if ((game.eastTile & 0x0F) != 0
							&& (game.eastTile & 0x0F) != 4
							&& (game.eastTile & 0x0F) != 5) {

							if ((game.southTile & 0x0F) != 0
								&& (game.southTile & 0x0F) != 4) {
								if (cornerA != 0) {
									if ((game.eastTile & 0x0F) == 3) {
										if ((game.westTile & 0x0F) == 3) {
											game.tileVariant[c + rowOff] = 17;
										} else {
											game.tileVariant[c + rowOff] = 26;
										}
									} else if ((game.westTile & 0x0F) == 3) {
										game.tileVariant[c + rowOff] = 25;
									} else {
										game.tileVariant[c + rowOff] = 44;
									}
								} else if ((game.eastTile & 0x0F) == 3) {
									if ((game.westTile & 0x0F) == 3) {
										game.tileVariant[c + rowOff] = 18;
									} else {
										game.tileVariant[c + rowOff] = 28;
									}
								} else if ((game.westTile & 0x0F) == 3) {
									game.tileVariant[c + rowOff] = 27;
								} else {
									game.tileVariant[c + rowOff] = 43;
								}
							} else if (cornerA != 0) {
								if ((game.eastTile & 0x0F) == 3) {
									if ((game.westTile & 0x0F) == 3) {
										game.tileVariant[c + rowOff] = 20;
									} else {
										game.tileVariant[c + rowOff] = 22;
									}
								} else if ((game.westTile & 0x0F) == 3) {
									game.tileVariant[c + rowOff] = 21;
								} else {
									game.tileVariant[c + rowOff] = 37;
								}
							} else if ((game.eastTile & 0x0F) == 3) {
								if ((game.westTile & 0x0F) == 3) {
									game.tileVariant[c + rowOff] = 19;
								} else {
									game.tileVariant[c + rowOff] = 24;
								}
							} else if ((game.westTile & 0x0F) == 3) {
								game.tileVariant[c + rowOff] = 23;
							} else {
								game.tileVariant[c + rowOff] = 42;
							}
						} else if ((game.southTile & 0x0F) != 0
							&& (game.southTile & 0x0F) != 4) {
							if (cornerA != 0) {
								game.tileVariant[c + rowOff] = 38;
							} else {
								game.tileVariant[c + rowOff] = 40;
							}
						} else if (cornerA != 0) {
							game.tileVariant[c + rowOff] = 34;
						} else {
							game.tileVariant[c + rowOff] = 32;
						}
					} else if ((game.southTile & 0x0F) != 0
						&& (game.southTile & 0x0F) != 4) {
						if (cornerA != 0) {
							if ((game.eastTile & 0x0F) != 0
								&& (game.eastTile & 0x0F) != 4
								&& (game.eastTile & 0x0F) != 5) {
								game.tileVariant[c + rowOff] = 39;
							} else {
								game.tileVariant[c + rowOff] = 30;
							}
						} else if ((game.eastTile & 0x0F) != 0
							&& (game.eastTile & 0x0F) != 4
							&& (game.eastTile & 0x0F) != 5) {
							game.tileVariant[c + rowOff] = 41;
						} else {
							game.tileVariant[c + rowOff] = 43;
						}
					} else if (cornerA != 0) {
						if ((game.eastTile & 0x0F) != 0
							&& (game.eastTile & 0x0F) != 4
							&& (game.eastTile & 0x0F) != 5) {
							game.tileVariant[c + rowOff] = 35;
						} else {
							game.tileVariant[c + rowOff] = 36;
						}
					} else if ((game.eastTile & 0x0F) != 0
						&& (game.eastTile & 0x0F) != 4
						&& (game.eastTile & 0x0F) != 5) {
						game.tileVariant[c + rowOff] = 33;
					} else {
						game.tileVariant[c + rowOff] = 31;
					}
				}
			}
		}
	}

	/**
	 * Randomly fills overlay, which computeTileTypes has just cleared, in two phases. The first
	 * phase places pieces that rest on type-2/3 tiles below them; the second places free-floating
	 * two-tile pieces. Limits per level: 4 tall pieces, 3 of each pair kind and 1 of each 2 by 2
	 * block.
	 */
	private void placeDecorations() {
		int blockCountA = 0, pairCountA = 0, pairCountB = 0, blockCountB = 0;
		int failStreak = 0;
		int tallCount = 0;
		int cx, cy;
		int roll, tileIdx;
		for (int r = 0; r < 19; r++) {
			int col = 0;
			// Each board row gets four slots, one per 5-column band. Math.abs of nextInt() % 5
			// gives 0 to 4, so cx runs from 0 to 19. A slot ends when a piece is placed or when
			// failStreak passes 2.
			while (col < 4) {
				cx = col * 5 + Math.abs(game.random.nextInt() % 5);
				cy = r;
				game.probeTile(cx * 24, cy * 24);
				roll = Math.abs(game.random.nextInt() % 30);
				// Placement needs an empty tile above type-2/3 ground and no overlay already
				// there. Overlay values are roll + 1, so they stay within 1–30.
				if ((game.centerTile & 0x0F) == 0
					&& (game.southTile & 0x0F) >= 2
					&& (game.southTile & 0x0F) <= 3
					&& game.overlay[cx + cy * 21] == 0) {
					// Rolls 0 to 2 change nothing, not even failStreak, so the same slot simply
					// rolls again.
					switch (roll) {
					// Only rolls 3, 4, 7 to 10 and 25 reach default, so it places the single-tile
					// overlays 4, 5, 8 to 11 and 26.
					default:
						col++;
						failStreak = 0;
						tileIdx = cx + cy * 21;
						game.overlay[tileIdx] = (byte) (roll + 1);
						break;

					case 0: 
					case 1: 
					case 2: 
						break;

					// Tall piece: overlay 15 goes in the empty cell above and 25 in this one. cy >
					// 0 keeps the upper index on the board.
					case 14: 
					case 24: 
						if (tallCount < 4 && (game.northTile & 0x0F) == 0
							&& cy > 0) {
							col++;
							tallCount++;
							failStreak = 0;
							tileIdx = cx + cy * 21 - 21;
							game.overlay[tileIdx] = 15;
							tileIdx = cx + cy * 21;
							game.overlay[tileIdx] = 25;
							break;
						}

						failStreak++;
						break;

					// Side-by-side pair with left value 19 and right value 20, tried to the east
					// first and then to the west. The partner cell must be empty and free of
					// overlay, with type-2/3 ground under it; ground off the board reads as 243.
					case 18: 
					case 19: 
						if (pairCountA < 3) {
							short rightTile, leftTile;
							if ((game.eastTile & 0x0F) == 0
								&& game.overlay[cx + 1 + cy * 21] == 0) {
								rightTile = 243;
								if (cy < 18 && cx < 20) {
									rightTile = game.tiles[cx + 1 + (cy + 1)
										* 21];
								}
								if ((rightTile & 0x0F) >= 2
									&& (rightTile & 0x0F) <= 3) {
									col++;
									failStreak = 0;
									tileIdx = cx + 1 + cy * 21;
									game.overlay[tileIdx] = 20;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 19;
									pairCountA++;
									break;
								}

							}
							leftTile = 243;
							if ((game.westTile & 0x0F) == 0
								&& game.overlay[cx - 1 + cy * 21] == 0) {
								if (cy < 18 && cx > 0) {
									leftTile = game.tiles[cx - 1 + (cy + 1)
										* 21];
								}
								if ((leftTile & 0x0F) >= 2
									&& (leftTile & 0x0F) <= 3) {
									col++;
									failStreak = 0;
									tileIdx = cx - 1 + cy * 21;
									game.overlay[tileIdx] = 19;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 20;
									pairCountA++;
									break;
								}

							}
						}
						failStreak++;
						break;

					// Same pair placement with values 27 and 28, counted separately in pairCountB.
					case 26: 
					case 27: 
						if (pairCountB < 3) {
							short rightTile, leftTile;
							if ((game.eastTile & 0x0F) == 0
								&& game.overlay[cx + 1 + cy * 21] == 0) {
								rightTile = 243;
								if (cy < 18 && cx < 20) {
									rightTile = game.tiles[cx + 1 + (cy + 1)
										* 21];
								}
								if ((rightTile & 0x0F) >= 2
									&& (rightTile & 0x0F) <= 3) {
									col++;
									failStreak = 0;
									tileIdx = cx + 1 + cy * 21;
									game.overlay[tileIdx] = 28;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 27;
									pairCountB++;
									break;
								}
								
							}
							if ((game.westTile & 0x0F) == 0
								&& game.overlay[cx - 1 + cy * 21] == 0) {
								leftTile = 243;
								if (cy < 18 && cx > 0) {
									leftTile = game.tiles[cx - 1 + (cy + 1)
										* 21];
								}
								if ((leftTile & 0x0F) >= 2
									&& (leftTile & 0x0F) <= 3) {
									col++;
									failStreak = 0;
									tileIdx = cx - 1 + cy * 21;
									game.overlay[tileIdx] = 27;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 28;
									pairCountB++;
									break;
								}
								
							}
						}
						failStreak++;
						break;

					// Rolls 28 and 29, like 11, 20 and 21 below, only count as failures.
					case 28: 
					case 29: 
						failStreak++;
						break;

					// 2 by 2 block with 16/17 at the bottom and 6/7 on top. It needs empty cells
					// above both this cell and its partner, plus ground under the partner, and
					// only one such block is placed per level.
					case 5: 
					case 6: 
					case 15: 
					case 16: 
					case 17: 
						if (blockCountA == 0 && (game.northTile & 0x0F) == 0) {
							short upperTile, lowerTile;
							upperTile = 243;
							if (cy > 0 && cx < 20) {
								upperTile = game.tiles[cx + 1 + (cy - 1) * 21];
							}
							if ((game.eastTile & 0x0F) == 0
								&& (upperTile & 0x0F) == 0
								&& game.overlay[cx + 1 + cy * 21] == 0) {
								lowerTile = 243;
								if (cy < 18 && cx < 20) {
									lowerTile = game.tiles[cx + 1 + (cy + 1)
										* 21];
								}
								if ((lowerTile & 0x0F) >= 2
									&& (lowerTile & 0x0F) <= 3) {
									col++;
									blockCountA = 1;
									failStreak = 0;
									tileIdx = cx + 1 + cy * 21;
									game.overlay[tileIdx] = 17;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 16;
									tileIdx = cx + 1 + (cy - 1) * 21;
									game.overlay[tileIdx] = 7;
									tileIdx = cx + (cy - 1) * 21;
									game.overlay[tileIdx] = 6;
									break;
								}

							}
							if (cy > 0 && cx > 0) {
								upperTile = game.tiles[cx - 1 + (cy - 1) * 21];
							}
							if ((game.westTile & 0x0F) == 0
								&& (upperTile & 0x0F) == 0
								&& game.overlay[cx - 1 + cy * 21] == 0) {
								lowerTile = 243;
								if (cy < 18 && cx > 0) {
									lowerTile = game.tiles[cx - 1 + (cy + 1)
										* 21];
								}
								if ((lowerTile & 0x0F) >= 2
									&& (lowerTile & 0x0F) <= 3) {
									col++;
									blockCountA = 1;
									failStreak = 0;
									tileIdx = cx - 1 + cy * 21;
									game.overlay[tileIdx] = 16;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 17;
									tileIdx = cx - 1 + (cy - 1) * 21;
									game.overlay[tileIdx] = 6;
									tileIdx = cx + (cy - 1) * 21;
									game.overlay[tileIdx] = 7;
									break;
								}

							}
						}
						failStreak++;
						break;

					case 11: 
					case 20: 
					case 21: 
						failStreak++;
						break;

					// Second 2 by 2 block, with 23/24 at the bottom and 13/14 on top, also limited
					// to one.
					case 12: 
					case 13: 
					case 22: 
					case 23: 
						if (blockCountB == 0 && (game.northTile & 0x0F) == 0) {
							short upperTile, lowerTile;
							upperTile = 243;
							if (cy > 0 && cx < 20) {
								upperTile = game.tiles[cx + 1 + (cy - 1) * 21];
							}
							if ((game.eastTile & 0x0F) == 0
								&& (upperTile & 0x0F) == 0
								&& game.overlay[cx + 1 + cy * 21] == 0) {
								lowerTile = 243;
								if (cy < 18 && cx < 20) {
									lowerTile = game.tiles[cx + 1 + (cy + 1)
										* 21];
								}
								if ((lowerTile & 0x0F) >= 2
									&& (lowerTile & 0x0F) <= 3) {
									col++;
									blockCountB = 1;
									failStreak = 0;
									tileIdx = cx + 1 + cy * 21;
									game.overlay[tileIdx] = 24;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 23;
									tileIdx = cx + 1 + (cy - 1) * 21;
									game.overlay[tileIdx] = 14;
									tileIdx = cx + (cy - 1) * 21;
									game.overlay[tileIdx] = 13;
									break;
								}
								
							}
							if (cy > 0 && cx > 0) {
								upperTile = game.tiles[cx - 1 + (cy - 1) * 21];
							}
							if ((game.westTile & 0x0F) == 0
								&& (upperTile & 0x0F) == 0
								&& game.overlay[cx - 1 + cy * 21] == 0) {
								lowerTile = 243;
								if (cy < 18 && cx > 0) {
									lowerTile = game.tiles[cx - 1 + (cy + 1)
										* 21];
								}
								if ((lowerTile & 0x0F) >= 2
									&& (lowerTile & 0x0F) <= 3) {
									col++;
									blockCountB = 1;
									failStreak = 0;
									tileIdx = cx - 1 + cy * 21;
									game.overlay[tileIdx] = 23;
									tileIdx = cx + cy * 21;
									game.overlay[tileIdx] = 24;
									tileIdx = cx - 1 + (cy - 1) * 21;
									game.overlay[tileIdx] = 13;
									tileIdx = cx + (cy - 1) * 21;
									game.overlay[tileIdx] = 14;
									break;
								}
								
							}
						}
						failStreak++;
						break;
					}
				} else {
					failStreak++;
				}
				// Three failures in a row give up on this slot and move to the next band.
				if (failStreak > 2) {
					col++;
					failStreak = 0;
				}
			}
		}
		// Second phase: places overlay 1 with 3 to its right, at columns 3 to 18 and rows 3 to 16.
		// Both probes must show empty neighbours, and the cell and its right, upper and lower
		// neighbours must hold no overlay. remaining counts down from 14 to below 0, which allows
		// at most 15 pieces, and three failed rolls in a row also use up one.
		int pairFailStreak = 0, pairCol, pairRow;
		int remaining = 14;
		while (remaining >= 0) {
			pairCol = Math.abs(game.random.nextInt() % 21);
			pairRow = Math.abs(game.random.nextInt() % 19);
			if (pairCol > 2 && pairCol < 19 && pairRow > 2 && pairRow < 17) {
				tileIdx = pairCol + 21 * pairRow;
				game.probeTile(pairCol * 24, pairRow * 24);
				if ((game.northTile & 0x0F) == 0
					&& (game.southTile & 0x0F) == 0
					&& (game.westTile & 0x0F) == 0
					&& (game.eastTile & 0x0F) == 0) {
					game.probeTile(pairCol * 24 + 1, pairRow * 24);
					if ((game.northTile & 0x0F) == 0
						&& (game.southTile & 0x0F) == 0
						&& (game.westTile & 0x0F) == 0
						&& (game.eastTile & 0x0F) == 0) {
						if ((game.overlay[tileIdx] == 0)
							&& (game.overlay[tileIdx + 1] == 0)
							&& (game.overlay[tileIdx - 21] == 0)
							&& (game.overlay[tileIdx + 21] == 0)) {
							remaining--;
							pairFailStreak = 0;
							game.overlay[tileIdx] = 1;
							game.overlay[tileIdx + 1] = 3;
							continue;
						}
					} else {
						pairFailStreak++;
					}
				} else {
					pairFailStreak++;
				}
			} else {
				pairFailStreak++;
			}
			if (pairFailStreak > 2) {
				remaining--;
				pairFailStreak = 0;
			}
		}
	}

	/**
	 * Level files hold 25 levels each, in D6 through D9. levelIdx - packIndex*25 records
	 * are skipped to reach the one wanted. For example, level 60 uses D8 and skips 10 records.
	 */
	public final void loadLevel(int levelIdx) {
		try {
			int packIndex;
			int i;
			game.stepCount = 0;
			packIndex = 0;
			// The pack is chosen by range: levels 0 to 24 use D6, 25 to 49 D7, 50 to 74 D8, and 75
			// and above D9.
			String packName = "D6";
			if (levelIdx > 74) {
				packName = "D9";
				packIndex = 3;
			} else if (levelIdx > 49) {
				packName = "D8";
				packIndex = 2;
			} else if (levelIdx > 24) {
				packName = "D7";
				packIndex = 1;
			}

			DataInputStream stream = new DataInputStream(game.openResource(packName));
			GameLoop.skipHeader(stream, 0);

			// Each skipped record is 165 map bytes, an item count with 3 bytes per item, an entity
			// count, then 2 start bytes and 3 bytes per entity, which matches the reads below.
			for (i = 0; levelIdx - packIndex * 25 != 0; levelIdx--) {
				game.skipBytes(stream, 165);
				i = game.readByte(stream) & 0xFF;
				game.skipBytes(stream, 3 * i);
				game.entityCount = game.readByte(stream) & 0xFF;
				game.skipBytes(stream, 2 + 3 * game.entityCount);
			}

			byte[] levelMap = new byte[165];
			game.readFully(stream, levelMap);
			try {
				System.gc();
				Thread.yield();
			} catch (Exception e) {
			}

			// The arrays are allocated once, on the first load, and reused; every later load
			// overwrites them in place.
			if (game.tiles == null) {
				game.tileVariant = new byte[399];
				game.edgeFlags = new byte[399];
				game.tiles = new short[399];
				game.entityIds = new int[399];
				game.markers = new byte[300];
				game.slotA = new byte[50];
				game.slotB = new byte[50];
				game.overlay = new byte[399];
				game.itemKind = new byte[399];
			}

			// Bottom row 18 (indices 378 to 398) is filled with the constant 243 instead of map
			// data.
			for (i = 0; i < 21; i++) {
				game.tiles[i + 378] = 243;
			}

			// Map rows fill board rows 3 to 17, starting at index 63 = 3 * 21, and rows 0 to 2 are
			// not written here. Each row's 11 bytes give 22 nibbles for only 21 columns, so the
			// low nibble of the eleventh byte is dropped. Example: byte 0x32 at mapCol 0 gives
			// tiles 0xF3 and 0xF2.
			int mapRow = 0;
			int k = 0;
			i = 63;
			game.pickupCount = 0;
			// each map byte holds two tiles, high nibble first
			for (mapRow = 3; mapRow < 18; mapRow++) {
				for (int mapCol = 0; mapCol < 11; mapCol++) {
					game.itemKind[i] = 0;
					game.tiles[i] = (short) (levelMap[k] >> 4 & 0xF | 0xF0);
					game.entityIds[i] = -1;
					// Type 1 becomes an empty type-0 tile carrying item kind 7 and counts toward
					// pickupCount.
					if ((game.tiles[i] & 0x0F) == 1) {
						game.tiles[i] = 240;
						game.itemKind[i] = 7;
						game.pickupCount++;
					}
					i++;
					if (mapCol * 2 + 1 < 21) {
						game.itemKind[i] = 0;
						game.tiles[i] = (short) (levelMap[k] & 0xF | 0xF0);
						game.entityIds[i] = -1;
						if ((game.tiles[i] & 0x0F) == 1) {
							game.tiles[i] = 240;
							game.itemKind[i] = 7;
							game.pickupCount++;
						}
						i++;
					}
					k++;
				}
			}

			// Variants and decorations are rebuilt only when switching to a different level.
			// Reloading the same level keeps the previous overlay and tileVariant, so its random
			// decorations stay the same. A failure here is ignored and loading continues.
			try {
				if (game.loadedLevel != game.requestedLevel) {
					computeTileTypes();
					placeDecorations();
				}
			} catch (Exception e) {
			}

			// Each item is a type, a column and a row counted from board row 3, and its kind is
			// type - 5. For example, type 8 at column 4, row 2 sets itemKind[4 + 5 * 21] = 3.
			byte levelItemCount = game.readByte(stream);
			for (int itemIdx = 0; itemIdx < levelItemCount; itemIdx++) {
				int itemType = game.readByte(stream);
				byte itemX = game.readByte(stream);
				int itemY = game.readByte(stream) + 3;
				i = itemType - 6 + 1;
				game.itemKind[itemX + itemY * 21] = (byte) i;
			}

			game.rebuildLinks();
			i = game.readByte(stream);
			game.entityState = new int[i];
			game.entities = new int[i][13];
			game.entityCount = 0;
			for (int entIdx = 0; entIdx < i; entIdx++) {
				// Java evaluates the arguments left to right, so the three bytes are read as type,
				// column and row; the row is shifted by 3 like the items.
				addEntity(game.readByte(stream), game.readByte(stream), game.readByte(stream) + 3);
			}

			game.startX = game.readByte(stream) * 24;
			// The start row is offset by the same 3 rows, which is the 72 pixels.
			game.startY = game.readByte(stream) * 24 + 72;
			game.playerX = game.startX;
			game.playerY = game.startY;
			game.scrollX = 264;
			game.viewY = 0;
			game.offsetY = 0;
			game.scrollY = 0;
			stream.close();

			try {
				System.gc();
				Thread.yield();
			} catch (Exception e) {
			}

			// Repeats the edgeFlags rule of computeTileTypes from row 17 upward; row 18 keeps the
			// flags set there.
			int c = 0, rowBase = 0, tileA = 0, tileB = 0;

			if (game.loadedLevel != game.requestedLevel) {
				for (int r = 17; r >= 0; r--) {
					rowBase = r * 21;
					for (c = 20; c >= 0; c--) {
						tileA = ((game.tiles[c + rowBase + 21] & 0x0F) >= 2
							&& (game.tiles[c + rowBase + 21] & 0x0F) <= 3
							|| (game.tiles[c + rowBase + 21] & 0x0F) == 5) ? 1
							: 0;
						tileB = (game.tiles[c + rowBase] & 0x0F) >= 2
							&& (game.tiles[c + rowBase] & 0x0F) <= 3 ? 1 : 0;
						if (tileB == 0
								&& ((game.tiles[c + rowBase] & 0x0F) == 4
								|| (game.tiles[c + rowBase] & 0x0F) == 5 || tileA != 0)) {
							if ((game.tiles[c + rowBase + 21] & 0x0F) != 0
									&& (game.tiles[c + rowBase + 21] & 0x0F) != 4) {
								game.edgeFlags[c + rowBase] = 2;
							} else {
								game.edgeFlags[c + rowBase] = 1;
							}
						} else {
							game.edgeFlags[c + rowBase] = 0;
						}
					}
				}

				// Each marker takes 6 bytes, column and row followed by four link slots, and
				// markers holds 300 bytes, room for 50. For every type-5 tile in rows 3 to 18, a
				// marker goes on the empty cell above it. Another goes on the tile itself when
				// type-2/3 ground is below it or a horizontal neighbour has a nonzero edgeFlags.
				game.markerCount = 0;
				for (int r = 18; r >= 3; r--) {
					rowBase = r * 21;
					for (c = 20; c >= 0; c--) {
						if ((game.tiles[rowBase + c] & 0x0F) == 5) {
							int markIdx;
							game.probeTile(c * 24, (r - 1) * 24);
							markIdx = game.markerCount * 6;
							if ((game.centerTile & 0x0F) == 0) {
								game.markers[markIdx] = (byte) c;
								game.markers[markIdx + 1] = (byte) (r - 1);
								game.markerCount++;
								markIdx = game.markerCount * 6;
							}
							game.probeTile(c * 24, r * 24);
							if ((game.southTile & 0x0F) >= 2
								&& (game.southTile & 0x0F) <= 3) {
								game.markers[markIdx] = (byte) c;
								game.markers[markIdx + 1] = (byte) r;
								game.markerCount++;
							} else if (c > 0
									&& game.edgeFlags[rowBase + (c - 1)] != 0
									|| c < 20
									&& game.edgeFlags[rowBase + (c + 1)] != 0) {
								game.markers[markIdx] = (byte) c;
								game.markers[markIdx + 1] = (byte) r;
								game.markerCount++;
							}
						}
					}
				}

				// link each marker to its nearest reachable neighbours in the same column and row
				for (int markIdx = 0; markIdx < game.markerCount; markIdx++) {
					int base = markIdx * 6;
					// Byte.MAX_VALUE marks a slot with no link. c and tileA are reused as the best
					// distances found so far upward and downward, starting at 100, larger than any
					// gap on the board.
					game.markers[base + 2] = Byte.MAX_VALUE;
					game.markers[base + 3] = Byte.MAX_VALUE;
					game.markers[base + 4] = Byte.MAX_VALUE;
					game.markers[base + 5] = Byte.MAX_VALUE;
					c = 100;
					tileA = 100;
					for (i = 0; i < game.markerCount; i++) {
						if (markIdx == i
								|| game.markers[markIdx * 6] != game.markers[i * 6]) {
							continue;
						}
						int markerCol = game.markers[markIdx * 6];
						int markerRow = game.markers[markIdx * 6 + 1];
						int otherRow = game.markers[i * 6 + 1];
						if (!game.canClimbBetween(markerRow, otherRow, markerCol)) {
							continue;
						}
						if (game.markers[markIdx * 6 + 1] > game.markers[i * 6 + 1]) {
							tileB = game.markers[markIdx * 6 + 1]
										- game.markers[i * 6 + 1];
							if (tileB < c) {
								// Among markers in the same column, the nearest one above is
								// stored in slot 3 and the nearest one below in slot 2. Only pairs
								// passing canClimbBetween are linked.
								game.markers[base + 3] = (byte) i;
								c = game.markers[markIdx * 6 + 1]
										- game.markers[i * 6 + 1];
							}
						} else {
							tileB = game.markers[i * 6 + 1]
										- game.markers[markIdx * 6 + 1];
							if (tileB < tileA) {
								game.markers[base + 2] = (byte) i;
								tileA = game.markers[i * 6 + 1]
										- game.markers[markIdx * 6 + 1];
							}
						}
					}
					c = 100;
					tileA = 100;
					// Row pass: slot 5 keeps the nearest marker to the left and slot 4 the nearest
					// to the right, only among pairs that canWalkBetween accepts.
					for (i = 0; i < game.markerCount; i++) {
						if (markIdx == i
								|| game.markers[markIdx * 6 + 1] != game.markers[i * 6 + 1]) {
							continue;
						}
						int markerRow = game.markers[markIdx * 6 + 1];
						int markerCol = game.markers[markIdx * 6];
						int otherCol = game.markers[i * 6];
						if (!game.canWalkBetween(otherCol, markerCol, markerRow)) {
							continue;
						}
						if (game.markers[markIdx * 6] > game.markers[i * 6]) {
							tileB = game.markers[markIdx * 6] - game.markers[i * 6];
							if (tileB < c) {
								game.markers[base + 5] = (byte) i;
								c = game.markers[markIdx * 6] - game.markers[i * 6];
							}
						} else {
							tileB = game.markers[i * 6] - game.markers[markIdx * 6];
							if (tileB < tileA) {
								game.markers[base + 4] = (byte) i;
								tileA = game.markers[i * 6] - game.markers[markIdx * 6];
							}
						}
					}

				}

			}

			game.finishLoad();
			// Later loads compare against this value to skip the rebuild. An exception anywhere
			// above returns before this line, so loadedLevel keeps its old value.
			game.loadedLevel = game.requestedLevel;
			game.flagA = false;
			game.flagB = false;
			game.flagC = false;
			game.flagD = false;
			game.resetCounter = 0;
			for (i = 0; i < 5; i++) {
				// Only the even entries, indices 0 to 8, are set here.
				game.markerSlots[i * 2] = -1;

			}
			game.dirty = false;
			game.resetTimer = 10;
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Appends at entityCount, so entities must already be sized for every entity in the level, as
	 * loadLevel does. The type is stored minus 13. The spawn pixel position goes both into current
	 * slots 2 and 3 and into home slots 7 and 8, which resetState restores.
	 */
	private void addEntity(int type, int col, int row) {
		game.entities[game.entityCount][0] = type - 13;
		game.entities[game.entityCount][1] = 5;
		game.entities[game.entityCount][2] = col * 24;
		game.entities[game.entityCount][3] = row * 24;
		game.entities[game.entityCount][7] = col * 24;
		game.entities[game.entityCount][8] = row * 24;
		game.entities[game.entityCount][4] = 0;
		game.entities[game.entityCount][5] = 0;
		game.entities[game.entityCount][6] = 0;
		game.entities[game.entityCount][9] = 0;
		game.entities[game.entityCount][10] = -1;
		game.entities[game.entityCount][11] = -1;
		game.entities[game.entityCount][12] = -1;
		game.entityCount++;
	}
}
