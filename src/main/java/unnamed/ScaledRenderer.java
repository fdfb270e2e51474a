/*
 * Holds the one shared small system font and scales drawing coordinates by 3/4 before handing them
 * to Graphics. init creates the instance only once; release drops it, and getInstance returns null
 * until init runs again, which GameCanvas.paint checks for. The static drawing helpers need no
 * instance and take coordinates in an unscaled space.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Coordinates passed to the drawing helpers are scaled to 3/4.
public final class ScaledRenderer {
    private static ScaledRenderer instance = null;
    private Font font;
    private int charWidth;

    public static void init() {
        if (instance == null) {
            instance = new ScaledRenderer();
            instance.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Width of one wide glyph scaled up by 4/3, giving it in the helpers' unscaled space.
            // For example, a 12-pixel glyph gives 48 / 3 = 16.
            instance.charWidth = (instance.font.stringWidth("好") << 2) / 3;
        }
    }

    public static ScaledRenderer getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public static Image createBuffer(int width, int height) {
        // Creates a mutable 180 by 180 image that can be drawn into.
        return Image.createImage(180, 180);
    }

    public static void drawScaledImage(Graphics graphics, Image image, int x, int y, int anchor) {
        // Each coordinate maps through (v * 3) >> 2: 100 becomes 75 and 10 becomes 7. The shift
        // rounds down, so -1 stays -1.
        graphics.drawImage(image, (x * 3) >> 2, (y * 3) >> 2, anchor);
    }

    public static void drawScaledString(Graphics graphics, String str, int x, int y, int anchor) {
        graphics.drawString(str, (x * 3) >> 2, (y * 3) >> 2, anchor);
    }

    public static void fillScaledRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.fillRect((x * 3) >> 2, (y * 3) >> 2, (width * 3) >> 2, (height * 3) >> 2);
    }

    public static void drawScaledLine(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine((x1 * 3) >> 2, (y1 * 3) >> 2, (x2 * 3) >> 2, (y2 * 3) >> 2);
    }

    /**
     * Draws the whole image with the given transform, anchored top-left at the scaled position.
     */
    public static void drawScaledImageFull(Graphics graphics, Image image, int transform, int x, int y) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, (x * 3) >> 2, (y * 3) >> 2, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        // Scales the source rectangle as well as the destination, so source coordinates are in the
        // same unscaled space as positions.
        graphics.drawRegion(image, (srcX * 3) >> 2, (srcY * 3) >> 2, (width * 3) >> 2, (height * 3) >> 2, Sprite.TRANS_NONE, (x * 3) >> 2, (y * 3) >> 2, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageRegionRaw(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        // Unlike drawImageRegion, the source rectangle is used as given and only the destination
        // is scaled.
        graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, (x * 3) >> 2, (y * 3) >> 2, Graphics.TOP | Graphics.LEFT);
    }

    public static void setScaledClip(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip((x * 3) >> 2, (y * 3) >> 2, (width * 3) >> 2, (height * 3) >> 2);
    }

    public final int getCharWidth() {
        return this.charWidth;
    }

    public final Font getFont() {
        return this.font;
    }
}
