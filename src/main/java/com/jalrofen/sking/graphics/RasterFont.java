package com.jalrofen.sking.graphics;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// 点阵字体：每行2字节（最多16个像素），逐字转换成16x16的ARGB数据后绘制
public class RasterFont {

    public static final String ENCODE = "GB2312";
    /**
     * Two bytes per glyph row cap each glyph at 16 pixels wide, which is why the ARGB buffer and
     * every drawRGB call use a fixed width of 16.
     */
    private static final int bytePerLine = 2;//存储时每行需要的字节数
    private static RasterFont INSTANCE = null;
    /**
     * Glyph bitmaps stored back to back in charset order, each taking bytePerFont bytes.
     */
    private byte[] cnFontData = null;
    /**
     * One 16x16 ARGB buffer that each glyph is expanded into just before drawRGB; every draw call
     * reuses and overwrites it.
     */
    private static int[] temp = new int[256];
    /**
     * 16 groups of 4 pixels, one group per 4-bit value, with bit 3 as the leftmost pixel: value 10
     * (binary 1010) selects entries 40 to 43, giving set, clear, set, clear. Zero entries are
     * transparent, and setColor recolours only the nonzero ones.
     */
    private static final int[] charPatternPure = {// 纯色点阵，每4个元素对应一个4位值的像素
            0, 0, 0, 0, 0, 0, 0, -16777216, 0, 0, -16777216, 0, 0, 0, -16777216, -16777216,
            0, -16777216, 0, 0, 0, -16777216, 0, -16777216, 0, -16777216, -16777216, 0, 0, -16777216, -16777216, -16777216,
            -16777216, 0, 0, 0, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, 0, -16777216, 0, -16777216, -16777216,
            -16777216, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216};
    /**
     * The 64-entry table repeated four times, once for each nibble position in a row. This lets
     * horizontal mode give each of the 16 columns its own colour, while vertical mode uses only
     * the first copy.
     */
    private static final int[] charPattern = {// 点阵，4组，分别对应一行中的4个4位值
            0, 0, 0, 0, 0, 0, 0, -16777216, 0, 0, -16777216, 0, 0, 0, -16777216, -16777216,
            0, -16777216, 0, 0, 0, -16777216, 0, -16777216, 0, -16777216, -16777216, 0, 0, -16777216, -16777216, -16777216,
            -16777216, 0, 0, 0, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, 0, -16777216, 0, -16777216, -16777216,
            -16777216, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216,
            0, 0, 0, 0, 0, 0, 0, -16777216, 0, 0, -16777216, 0, 0, 0, -16777216, -16777216,
            0, -16777216, 0, 0, 0, -16777216, 0, -16777216, 0, -16777216, -16777216, 0, 0, -16777216, -16777216, -16777216,
            -16777216, 0, 0, 0, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, 0, -16777216, 0, -16777216, -16777216,
            -16777216, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216,
            0, 0, 0, 0, 0, 0, 0, -16777216, 0, 0, -16777216, 0, 0, 0, -16777216, -16777216,
            0, -16777216, 0, 0, 0, -16777216, 0, -16777216, 0, -16777216, -16777216, 0, 0, -16777216, -16777216, -16777216,
            -16777216, 0, 0, 0, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, 0, -16777216, 0, -16777216, -16777216,
            -16777216, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216,
            0, 0, 0, 0, 0, 0, 0, -16777216, 0, 0, -16777216, 0, 0, 0, -16777216, -16777216,
            0, -16777216, 0, 0, 0, -16777216, 0, -16777216, 0, -16777216, -16777216, 0, 0, -16777216, -16777216, -16777216,
            -16777216, 0, 0, 0, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, 0, -16777216, 0, -16777216, -16777216,
            -16777216, -16777216, 0, 0, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216, 0, -16777216, -16777216, -16777216, -16777216};
    /**
     * A single 16-colour row, indexed by pixel column in horizontal mode or by glyph row in
     * vertical mode.
     */
    private static final int[][] palette = {
            {
                    -1055345, -1055345, -1055345, -1055345, -1186930, -1318773,
                    -1516664, -1912189, -2571143, -3361682, -3955099, -3955099,
                    -3955099, -3955099, -3955099, -3955099 }};
    /**
     * Glyph height in pixels and also the horizontal advance per character, so glyphs are laid out
     * as squares.
     */
    private int diameter;// 直径
    private int paletteIndex;// 配色索引
    /**
     * Only the low 8 bits are used; they are shifted into the top byte of each ARGB colour.
     */
    private byte alpha = (byte) 0xff;// 透明度
    private boolean horizontal = true;// 字颜色水平等间距分布or垂直等间距分布
    /**
     * Colour currently written into charPatternPure, kept so drawString only rebuilds the table
     * when the colour changes.
     */
    private int color = 0xff000000;// 文字颜色
    public String charset = "";// 字库文字
    private int bytePerFont = 0;//每个文字占用的字节数
    public int charSpace = 0;// 文字间距

    private RasterFont() {
    }

    public int getRasterFontHeight() {
        return diameter;
    }

    /**
     * Created lazily and loaded once from the bundled asset; later calls return the same object
     * without reloading.
     */
    public static RasterFont getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RasterFont();
            INSTANCE.load("/uires/_z_12_12.bin");
        }
        return INSTANCE;
    }

    /**
     * File layout: one ignored byte, a height byte, a DataInputStream UTF string listing the
     * characters in order, then charset.length() * height * 2 bitmap bytes.
     */
    public void load(String fontFileName) {
        try {
            InputStream in = Global.gGameActivity.getAssets().open(fontFileName);
            DataInputStream dis = new DataInputStream(in);
            dis.readByte();// 跳过首字节
            int height = dis.readByte();
            charset = dis.readUTF();
            // With 100 characters of height 12, this allocates 100 * 12 * 2 = 2400 bytes, and
            // readFully requires all of them to be present.
            cnFontData = new byte[charset.length() * height * bytePerLine];
            dis.readFully(cnFontData);
            dis.close();
            in.close();
            this.diameter = height;
            bytePerFont = diameter * bytePerLine;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.out.println("加载字库错误：" + fontFileName);
        }
    }

    /**
     * Same format as the asset loader, but reads from a stream supplied by the caller, and closes
     * that stream when it succeeds.
     */
    public void load(InputStream inputStream) {
        try {
            DataInputStream dis = new DataInputStream(inputStream);
            dis.readByte();// 跳过首字节
            int height = dis.readByte();
            charset = dis.readUTF();
            cnFontData = new byte[charset.length() * height * bytePerLine];
            dis.readFully(cnFontData);
            dis.close();
            inputStream.close();
            diameter = height;
            bytePerFont = diameter * bytePerLine;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.out.println("Warnning: exception when loading font.");
        }
    }

    /**
     * The width includes one trailing charSpace: with diameter 12 and charSpace 1, "abc" measures
     * 39.
     */
    public int stringWidth(String str) {
        return (diameter + charSpace) * str.length();
    }

    public void drawString(Graphics g, String str, int x, int y, int anchor) {
        int[] offset = Utils.getAnchorOffset(stringWidth(str), diameter, anchor);
        // The current graphics colour is taken with its alpha stripped, so this object's alpha can
        // be applied below.
        int gColor=g.getColor()& 0x00FFFFFF;
        // A colour of 0 would turn the glyph's set pixels into the same value that marks
        // transparent pixels, and setColor could then no longer find them to recolour.
        if(gColor==0) {//纯黑色，会与点阵文字中的透明色冲突，所以把色值给默认修改一丢丢
            gColor=(0x00010101);
        }
        gColor|=((int)alpha&0xff)<<24;// 叠加透明度
        // Rewriting the table happens only when the colour changes, so repeated draws in one
        // colour skip the loop.
        if (gColor != color) {
            setColor(gColor);
        }
        int interval = 0;
        for (int index = 0; index < str.length(); index++) {// 逐个绘制
            char ch = str.charAt(index);
            // Characters are located by their position in the loaded charset string; missing
            // characters are drawn as the first glyph.
            int charIndex = charset.indexOf(ch);
            if (charIndex == -1) {// 没找到，用第0个字代替
                charIndex = 0;
            }
            // With height 12, each glyph takes 24 bytes, so the character at index 3 starts at
            // byte 72.
            int dataOffset = bytePerFont * charIndex;
            drawPureColorChar(cnFontData, dataOffset);
            // processAlpha is true, so zero entries in the buffer are drawn transparent.
            g.drawRGB(temp, 0, 16, offset[0] + x + interval, y + offset[1], 16, 16, true);
            interval += diameter + charSpace;
        }
    }

    /**
     * Like drawString, but it ignores the graphics colour and takes its colours from the palette
     * and alpha, in the direction chosen by setColorfulEffects.
     */
    public void drawStringEx(Graphics g, String str, int x, int y, int anchor) {
        int[] offset = Utils.getAnchorOffset(stringWidth(str), diameter, anchor);
        int interval = 0;
        for (int index = 0; index < str.length(); index++) {// 逐个绘制
            char ch = str.charAt(index);
            int charIndex = charset.indexOf(ch);
            if (charIndex == -1) {// 没找到，用第0个字代替
                charIndex = 0;
            }
            int dataOffset = bytePerFont * charIndex;
            drawColorfulChar(cnFontData, dataOffset);
            g.drawRGB(temp, 0, 16, offset[0] + x + interval, y + offset[1], 16, 16, true);
            interval += diameter + charSpace;
        }
    }

    /**
     * Looks up a glyph by GB2312 area and position bytes, assuming the bitmap data is laid out in
     * 94 positions per area. The local bytePerLine rounds the height up to whole bytes.
     */
    protected byte[] read(int areaCode, int posCode) {
        byte[] data = null;
        int area = areaCode - 0xa0;// 区号
        int pos = posCode - 0xa0;// 位号
        try {
            InputStream in = new ByteArrayInputStream(cnFontData);
            int bytePerLine = (diameter - 1) / 8 + 1;// 每行字节数
            int bytePerFont = bytePerLine * diameter;// 每个字形占用的字节数
            // For area byte 0xB0 and position byte 0xA1: area 16, position 1, giving (15 * 94 + 0)
            // * 24 = 33840 at height 12.
            long offset = ((area - 1) * 94 + pos - 1) * bytePerFont;// 偏移量
            in.skip(offset);
            data = new byte[bytePerFont];
            in.read(data, 0, bytePerFont);
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Always returns null.
     */
    protected byte[] readEn(int ascii) {
        return null;
    }

    /**
     * Returns the two GB2312 bytes of the string's first character as unsigned values. If the
     * encoding yields fewer than two bytes, the exception is caught and the missing entries stay
     * 0.
     */
    protected int[] getByteCode(String str) {
        int[] byteCode = new int[2];
        try {
            byte[] data = str.getBytes(ENCODE); // 一个汉字编码占两字节
            byteCode[0] = data[0] & 0xff;
            byteCode[1] = data[1] & 0xff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteCode;
    }

    /**
     * Only nonzero entries are replaced, so the transparent pattern is kept. A colour of 0 is
     * nudged for the same reason as in drawString.
     */
    private void setColor(int color) {
        if (color == 0) {
            color = 0x00010101;
        }
        this.color = color;
        for (int i = 0; i < 64; i++) {// 64:字的象素/点阵配色数组
            if (charPatternPure[i] != 0) {
                charPatternPure[i] = color;
            }
        }
    }

    /**
     * An out-of-range index is reported and the previous palette is kept, but the direction is
     * still updated.
     */
    public void setColorfulEffects(int paletteIndex, boolean horizontal) {
        if (paletteIndex < 0 || paletteIndex >= palette.length) {
            System.out.println("Warnning:set invalid palette index to RasterFont:" + paletteIndex);
        } else {
            this.paletteIndex = paletteIndex;
        }
        this.horizontal = horizontal;
    }

    public void setAlpha(int alpha) {
        this.alpha = (byte) alpha;
    }

    /**
     * Gives every set pixel in the first table copy the palette colour for row index. Rows
     * therefore index the 16-entry palette, which limits the height to 16.
     */
    private void setPaletteColorV(int index) {// 垂直
        for (int i = 0; i < 64; i++) {// 64:字的象素/点阵配色数组
            if (charPattern[i] != 0) {
                charPattern[i] = palette[paletteIndex][index] & 0x00FFFFFF;
                charPattern[i] |= ((int) alpha & 0xff) << 24;
            }
        }
    }

    private void setPaletteColorH() {// 水平
        for (int i = 0; i < charPattern.length; i++) {
            if (charPattern[i] != 0) {
                // i >> 6 picks which of the four copies the entry is in, and i % 4 picks the pixel
                // within its group. For example, i = 70 is in copy 1 at position 2, which is
                // column 6.
                charPattern[i] = palette[paletteIndex][(i % 4) + ((i >> 6) << 2)] & 0x00FFFFFF;
                charPattern[i] |= ((int) alpha & 0xff) << 24;
            }
        }
    }

    /**
     * Expands one glyph into temp, one row at a time. Each row's 16 bits are split into four
     * nibbles, and each nibble copies its 4-pixel pattern.
     */
    private void drawPureColorChar(byte[] data, int offset) {
        for (int line = 0; line < diameter; line++) {// 循环绘制每一行(高度)
            // This reads the two row bytes big-endian, so the first byte holds the leftmost 8
            // pixels.
            int pixelPair = ((data[(line << 1) + offset] & 0xff) << 8) | (data[(line << 1) + offset + 1] & 0xff);
            int pixel1 = (pixelPair >> 12) & 0xf;
            int pixel2 = (pixelPair >> 8) & 0xf;
            int pixel3 = (pixelPair >> 4) & 0xf;
            int pixel4 = (pixelPair >> 0) & 0xf;
            System.arraycopy(charPatternPure, pixel1 << 2, temp, (line * 16), 4);
            System.arraycopy(charPatternPure, pixel2 << 2, temp, (line * 16 + 4), 4);
            System.arraycopy(charPatternPure, pixel3 << 2, temp, (line * 16 + 8), 4);
            System.arraycopy(charPatternPure, pixel4 << 2, temp, (line * 16 + 12), 4);
        }
    }

    /**
     * Horizontal mode recolours the whole table once per glyph. Vertical mode recolours it again
     * before each row, so every row takes the palette colour for that row.
     */
    private void drawColorfulChar(byte[] data, int offset) {
        if (horizontal) {
            setPaletteColorH();
            for (int line = 0; line < diameter; line++) {
                int pixelPair = ((data[(line << 1) + offset] & 0xff) << 8) | (data[(line << 1) + offset + 1] & 0xff);
                int pixel1 = (pixelPair >> 12) & 0xf;
                int pixel2 = (pixelPair >> 8) & 0xf;
                int pixel3 = (pixelPair >> 4) & 0xf;
                int pixel4 = (pixelPair >> 0) & 0xf;
                System.arraycopy(charPattern, pixel1 << 2, temp, (line * 16), 4);
                // The second to fourth nibbles read from copies 1 to 3 of the table, so they pick
                // up the colours of columns 4 to 15.
                System.arraycopy(charPattern, (pixel2 << 2) + 64, temp, (line * 16 + 4), 4);
                System.arraycopy(charPattern, (pixel3 << 2) + 128, temp, (line * 16 + 8), 4);
                System.arraycopy(charPattern, (pixel4 << 2) + 192, temp, (line * 16 + 12), 4);
            }
        } else {
            for (int line = 0; line < diameter; line++) {// line:循环绘制每一行(高度)
                int pixelPair = ((data[(line << 1) + offset] & 0xff) << 8) | (data[(line << 1) + offset + 1] & 0xff);// 16：字宽
                int pixel1 = (pixelPair >> 12) & 0xf;// 高4位
                int pixel2 = (pixelPair >> 8) & 0xf;
                int pixel3 = (pixelPair >> 4) & 0xf;
                int pixel4 = (pixelPair >> 0) & 0xf;// 低4位
                // This must run before the copies for this row, because the table still holds the
                // previous row's colour.
                setPaletteColorV(line);
                System.arraycopy(charPattern, pixel1 << 2, temp, (line * 16), 4);
                System.arraycopy(charPattern, pixel2 << 2, temp, (line * 16 + 4), 4);
                System.arraycopy(charPattern, pixel3 << 2, temp, (line * 16 + 8), 4);
                System.arraycopy(charPattern, pixel4 << 2, temp, (line * 16 + 12), 4);
            }
        }
    }
}
