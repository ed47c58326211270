/*
 * Draws text from one glyph image whose layout comes from a byte array: a header, a list of extra
 * chars, then one packed width-and-row byte per glyph. load builds the widths and packed
 * positions, and drawString and the width methods then map each char to a glyph index. Chars
 * outside firstChar..lastChar go through mapChar.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
	private Image fontImage;
	public int cellHeight;
	public int spaceWidth;
	private int firstChar;
	private int lastChar;
	private int lastIndex;
	private String extraChars;
	private byte[] glyphWidths;
	private short[] glyphPos;
	private int charSpacing;
	public int maxGlyphWidth;

	public ImageFont(Image fontImage, byte[] fontData) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(fontData);
			DataInputStream dis = new DataInputStream(bis);
			// Any Throwable is dropped, so short data leaves later fields at their defaults and
			// fontImage unset.
			this.load(fontImage, dis);
		} catch (Throwable exc) {
		}
	}

	public final void load(Image fontImage, DataInputStream in) throws IOException {
		this.maxGlyphWidth = 0;
		this.cellHeight = in.readByte() & 255;
		this.spaceWidth = in.readByte() & 255;
		// Read signed, so the spacing may be negative.
		this.charSpacing = in.readByte();
		this.firstChar = in.readByte() & 255;
		this.lastChar = in.readByte() & 255;
		int nTotalExtra = in.readByte() & 255;
		this.lastIndex = this.lastChar + nTotalExtra;
		// Glyphs for firstChar..lastChar come first, then one per extra char; e.g. 32..126 with 3
		// extras gives 98 entries and lastIndex 129.
		int arrayLength = this.lastChar - this.firstChar + 1 + nTotalExtra;
		StringBuffer sb = new StringBuffer(nTotalExtra);
		for (int idx = 0; idx < nTotalExtra; idx++) {
			sb.append((char) (in.readByte() & 255));
		}
		this.extraChars = sb.toString();
		this.glyphWidths = new byte[arrayLength + 1];
		// One spare slot, since each glyph also writes where the next one starts.
		this.glyphPos = new short[arrayLength + 1];
		int prevRow = 0;
		for (int idx = 0; idx < this.lastChar - this.firstChar + 1 + nTotalExtra; ++idx) {
			int entry = in.readByte() & 255;
			// The top three bits pick the image row, kept in bits 13-15 of glyphPos, and the low
			// five bits are the width; e.g. 37 gives row bits 0x2000 (row 1) and width 5.
			int row = (entry & 224) << 8;
			if (row != prevRow) {
				prevRow = row;
				this.glyphPos[idx] = (short) row;
			}
			int width = entry & 31;
			this.glyphWidths[idx] = (byte) width;
			if (width > this.maxGlyphWidth) {
				this.maxGlyphWidth = width;
			}
			// The next glyph starts right after this one on the same row; a row change resets its
			// x to 0 on the next pass.
			this.glyphPos[idx + 1] = (short) (this.glyphPos[idx] + width | row);
		}
		this.fontImage = fontImage;
	}

	public final void drawString(Graphics g, String s, int dstTx, int dstTy, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0) {
			dstTx -= this.stringWidth(s);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			dstTx -= this.stringWidth(s) / 2;
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			dstTy -= this.cellHeight;
		}

		int stringLen = s.length();

		for (int idx = 0; idx < stringLen; ++idx) {
			char c;
			if ((c = s.charAt(idx)) == 32 || c == 167) {
				dstTx += this.spaceWidth;
				continue;
			}

			if (c < this.firstChar || c > this.lastChar) {
				c = this.mapChar(c);
			}

			if (c >= this.firstChar && c <= this.lastIndex) {
				c -= this.firstChar;
				int srcTx = this.glyphPos[c] & 8191;
				// The low 13 bits are x, and the row times cellHeight gives y.
				int srcTy = (this.glyphPos[c] >> 13 & 7) * this.cellHeight;
				byte cwidth;
				if ((cwidth = this.glyphWidths[c]) != 0) {
					// Clip to the glyph cell and shift the whole image so only this glyph shows at
					// dstTx.
					g.setClip(dstTx, dstTy, cwidth, this.cellHeight);
					g.drawImage(this.fontImage, dstTx - srcTx, dstTy - srcTy,
						Graphics.TOP | Graphics.LEFT);
					dstTx += cwidth + this.charSpacing;
				}
			}
		}

		g.setClip(0, 0, 240, 320);
	}

	public final int charWidth(char ch) {
		if (ch == ' ' || ch == 167) {
			return this.spaceWidth;
		}

		if (ch < this.firstChar || ch > this.lastChar) {
			ch = this.mapChar(ch);
		}

		return ch >= this.firstChar && ch <= this.lastIndex ? this.glyphWidths[ch - this.firstChar] + this.charSpacing
				: 0;
	}

	public final int stringWidth(String s) {
		return rangeWidth(s, 0, s.length());
	}

	public final int rangeWidth(String s, int start, int len) {
		int width = 0;

		for (int idx = 0; idx < len; ++idx) {
			width += this.charWidth(s.charAt(start + idx));
		}

		// Each char adds charSpacing, so one is taken off for the last; an empty range returns
		// -charSpacing.
		return width - this.charSpacing;
	}

	/**
	 * Extra chars take the indices after lastChar; Character.MAX_VALUE fails the range checks, so
	 * unknown chars are skipped.
	 */
	private char mapChar(char ch) {
		for (int idx = 0; idx < this.extraChars.length(); ++idx) {
			if (ch == this.extraChars.charAt(idx)) {
				return (char) (this.lastChar + idx + 1);
			}
		}

		return Character.MAX_VALUE;
	}
}
