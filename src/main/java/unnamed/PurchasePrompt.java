/*
 * Runs an in-game purchase offer as a small state machine. update() moves through mode 0 (check
 * the saved purchase state), 1 (show the offer text), 2 (sending), 3 (success) and 4 (failure),
 * and paint() draws the text for the current mode through a cached, word-wrapped, scrollable
 * layout. Key presses arrive through the request methods as flags that update() consumes. A
 * subclass supplies verifyStep(), and run() turns its answer into the success or failure mode and
 * writes three purchase bytes to the "buyGame" record store. The caller picks the offer with
 * setStep() and setPhase() and then polls update(), which returns 2 when the offer is confirmed, 1
 * when it is abandoned and 0 otherwise.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class PurchasePrompt {
    /**
     * Number of successful sends that step 0 needs, compared with the low two bits of saved byte
     * 0; with 2, the first success returns to the offer and the second completes it.
     */
    static int unlockLevel = 2;
    /**
     * Offer texts, where '|' forces a line break in drawWrappedText. paint uses index 0 when
     * unlockLevel is 1, indices 1 and 2 for the first and second send of step 0, 3 for step 1 and
     * 4 for step 2.
     */
    private static final String[] messages = {
        "您是否已经体验到此|款经典游戏的魅力了|？如果还意犹未尽的|话，请您激活【故事|模式】继续挑战游戏，|一定不会让您失望的。|仅需4元，发送1条短|信（4元/条，不含通|信费）是否激活游戏？",
        "您是否已经体验到此|款经典游戏的魅力了|？如果还意犹未尽的|话，请您激活【故事|模式】继续挑战游戏，|一定不会让您失望的。|仅需4元，发送2条短|信（2元/条，不含通|信费）是否激活游戏？|当前发送第一条短信|收费2元（不含通信费）",
        "您是否已经体验到此|款经典游戏的魅力了|？如果还意犹未尽的|话，请您激活【故事|模式】继续挑战游戏，|一定不会让您失望的。|仅需4元，发送2条短|信（2元/条，不含通|信费）是否激活游戏？|当前发送第二条短信|收费2元（不含通信费）",
        "您是不是已经厌倦了|单纯打关的【故事模|式】了，那就开启本|模式吧，一定给您一|种崭新的游戏体验。|仅需2元，发送1条短|信（2元/条，不含通|信费）是否开启？",
        "想使用【必杀连消】|来化险为夷吗？本功|能不仅能把您直接代|入【连消模式】30秒|，而且最后还能为您|保留【噗哟】的最后|状态，可谓居家旅行，|复活克敌必备良技。|仅需2元，发送1条短|信（2元/条，不含通|信费）是否使用？"
    };
    private static boolean showSuccess = true;
    /**
     * Created once on entering mode 2 and cleared in modes 3 and 4 and on reset, so a non-null
     * value means a send is in progress.
     */
    private static Notice dialog;
    /**
     * Set in mode 0 from the saved bytes and in run() on completion; when it is true in mode 0,
     * update() returns 2 at once.
     */
    private static boolean confirmed = false;
    /**
     * Current state, 0 to 4; change it through setMode() so that the text layout is rebuilt.
     */
    public static int mode;
    /**
     * Mirror of record 1 of "buyGame": byte 0 keeps the send count in bits 0-1 and a counter in
     * the bits above, and byte 1 is nonzero once step 1 is bought; null until the first load.
     */
    private static byte[] saveData = null;
    private static Font font;
    private static int lineHeight;
    /**
     * Wrapped lines of the text now on screen; null makes drawWrappedText rebuild them, which
     * setMode() and reset() rely on.
     */
    private static String[] lines;
    private static int lineCount;
    private static int scrollOffset;
    private static boolean canScrollUp;
    /**
     * Recomputed by each paint. In mode 1, update() accepts OK or cancel only while it is false,
     * so the player must scroll to the end of the offer first.
     */
    public static boolean canScrollDown;
    /**
     * Input flags set by the request methods; they are cleared at the end of each update() that
     * returns 0, so each press acts on one update.
     */
    private static boolean pendingOk;
    private static boolean pendingCancel;
    private static boolean pendingScrollUp;
    private static boolean pendingScrollDown;
    /**
     * Selects the offer: 0, 1 and 2 each have a message and a purchase rule, and in mode 1 the
     * value 5 makes OK exit at once.
     */
    private static int step;
    /**
     * Only phase 2 has an effect, in mode 0 for step 0.
     */
    private static int phase;
    /**
     * Limits the counter increment of mode 0 to once per setStep() call.
     */
    private static boolean bonusGranted;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Two pixels of spacing between wrapped lines; this height also decides how many lines fit
        // in the box.
        lineHeight = font.getHeight() + 2;
        lines = null;
        lineCount = 0;
        scrollOffset = 0;
    }

    /**
     * True once the send count in the low two bits of byte 0 reaches unlockLevel; for example,
     * byte 0 = 6 gives 6 & 3 = 2, which meets a level of 2. The record is loaded first if needed.
     */
    public static boolean isUnlocked() {
        byte flags;
        if (((flags = getFlag(0)) & 3) < unlockLevel) {
            return false;
        }
        return true;
    }

    /**
     * Calls verifyStep() for the current step and only treats the result 9999 as success; any
     * other value or any exception leads to mode 4 without writing the saved bytes.
     */
    public void run() {
        PurchasePrompt self = this;
        try {
            int result;
            switch (result = self.verifyStep(step)) {
            case 9999: // verification passed; grant purchase and persist unlock state
                showSuccess = true;
                switch (step) {
                case 0:
                    // Each success adds one to the low bits. With unlockLevel 2 and byte 0 at 0,
                    // the first success gives 1, so the prompt goes back to mode 1 and paint shows
                    // messages[2]; the second success gives 2 and completes the purchase.
                    saveData[step]++;
                    if ((saveData[step] & 3) != unlockLevel) {
                        confirmed = false;
                        // Clearing the dialog lets mode 2 create a new one for the second send.
                        dialog = null;
                        setMode(1);
                    } else {
                        confirmed = true;
                        setMode(3);
                    }
                    break;
                case 1:
                    // Step 1 is a one-time purchase recorded as a nonzero byte 1, which mode 0
                    // then treats as already confirmed.
                    saveData[step] = 1;
                    confirmed = true;
                    setMode(3);
                    break;
                case 2:
                    // Step 2 stores nothing, so mode 0 shows its offer again on every selection.
                    confirmed = true;
                    setMode(3);
                    break;
                }
                saveRecord();
                return;
            default:
                setMode(4);
                return;
            }
        } catch (final Exception ex) {
            setMode(4);
            return;
        }
    }

    /**
     * Implemented by a subclass; it must return 9999 for the given step to count as a success.
     */
    abstract int verifyStep(final int step);

    /**
     * Copies the three bytes of saveData over record 1 of the existing store. It needs saveData
     * loaded and ignores every failure, in which case only the copy in memory is updated.
     */
    private static void saveRecord() {
        byte[] data = new byte[3];
        for (int i = 0; i < 3; ++i) {
            data[i] = saveData[i];
        }
        try {
            RecordStore store = RecordStore.openRecordStore("buyGame", false);
            store.setRecord(1, data, 0, 3);
            store.closeRecordStore();
        } catch (final Exception ex) {}
    }

    /**
     * Returns one saved byte, loading the record on first use.
     */
    private static byte getFlag(final int step) {
        if (saveData == null) {
            loadRecord();
        }
        return saveData[step];
    }

    /**
     * Always replaces saveData with a fresh zeroed array and then copies the first three bytes of
     * record 1. If the store does not exist, it is created with one three-byte zero record, which
     * as the first record gets id 1. Any other failure is printed and leaves the bytes at zero.
     */
    private static void loadRecord() {
        byte[] data = new byte[3];
        saveData = new byte[3];
        try {
            RecordStore store;
            data = (store = RecordStore.openRecordStore("buyGame", false)).getRecord(1);
            for (int i = 0; i < saveData.length; ++i) {
                saveData[i] = data[i];
            }
        } catch (final RecordStoreNotFoundException ex) {
            try {
                RecordStore store;
                (store = RecordStore.openRecordStore("buyGame", true)).addRecord(data, 0, 3);
                store.closeRecordStore();
                for (int i = 0; i < saveData.length; ++i) {
                    saveData[i] = 0;
                }
                saveRecord();
            } catch (final Exception ex2) {
                ex2.printStackTrace();
            }
        } catch (final Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * One tick of the state machine, followed by scroll handling for the current text.
     */
    public static int update() {
        switch (mode) {
        case 0: {
            final int initialStep = step;
            // Mode 0 reads the stored bytes afresh rather than trusting the cached copy.
            loadRecord();
            switch (initialStep) {
            case 0: {
                byte flags;
                boolean result;
                // The counter in bit 2 and above of byte 0 decides step 0. Below 2 in phase 2 it
                // is raised once and the offer is shown; below 2 in any other phase the step is
                // confirmed at once; at exactly 2 the offer is shown, and above 2 it is confirmed.
                // Example: byte 0 = 0 in phase 2 becomes 4 and the offer appears; a later
                // selection in phase 2 makes it 8, and 8 >> 2 = 2 then shows the offer in every
                // phase.
                if ((flags = getFlag(0)) >> 2 < 2) {
                    if (phase == 2) {
                        // count this attempt only once per step selection
                        if (!bonusGranted) {
                            saveData[0] = (byte) (flags + 4);
                            saveRecord();
                            bonusGranted = true;
                        }
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    result = flags >> 2 != 2;
                }
                confirmed = result;
                break;
            }
            case 1: {
                byte flags;
                // Step 1 is confirmed once byte 1 is nonzero.
                confirmed = (flags = getFlag(1)) != 0;
                break;
            }
            case 2:
                // Step 2 is never confirmed here, so its offer is shown.
                confirmed = false;
                break;
            }
            final boolean confirmed = PurchasePrompt.confirmed;
            // Confirmed steps skip the prompt and return 2 while the mode stays at 0.
            if (PurchasePrompt.confirmed) {
                return 2;
            }
            setMode(1);
            break;
        }
        case 1:
            // The end-of-text check uses the scroll state from the last paint.
            if (!canScrollDown) {
                // OK switches to mode 2 before the cancel check below, so a cancel pressed in the
                // same tick still wins and returns 1.
                if (pendingOk) {
                    if (step == 5) {
                        reset();
                        return 1;
                    }
                    setMode(2);
                }
                if (pendingCancel) {
                    reset();
                    return 1;
                }
            }
            break;
        case 2:
            // The dialog is made once, and the mode stays at 2 until run() sets mode 3 or 4.
            if (dialog == null) {
                dialog = new Notice();
                break;
            }
            break;
        case 3:
            dialog = null;
            if (pendingOk) {
                reset();
                return 2;
            }
            break;
        case 4:
            dialog = null;
            // After a failure, OK goes back to mode 0 and returns 0, so the next update() checks
            // the saved state again and can show the offer again.
            if (pendingOk) {
                reset();
                break;
            }
            break;
        }
        // Scrolling up wins if both directions are pending; both bounds come from the last paint.
        if (pendingScrollUp) {
            if (canScrollUp) {
                --scrollOffset;
            }
        }
        else if (pendingScrollDown && canScrollDown) {
            ++scrollOffset;
        }
        pendingOk = false;
        pendingCancel = false;
        pendingScrollUp = false;
        pendingScrollDown = false;
        return 0;
    }

    /**
     * Returns to mode 0 with no dialog and no layout. Unlike setMode(), it also clears
     * canScrollDown; step, phase and the saved bytes are kept.
     */
    private static void reset() {
        dialog = null;
        setMode(0);
        lines = null;
        lineCount = 0;
        scrollOffset = 0;
        canScrollUp = false;
        canScrollDown = false;
    }

    /**
     * The region arguments are not used: every text is drawn in a fixed box centred at x 90,
     * starting at y 5, 170 pixels wide and 150 high.
     */
    public static void paint(final Graphics graphics, final int regionX, final int regionY, final int regionWidth, final int regionHeight) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (mode) {
        case 1:
            String message = null;
            switch (step) {
            case 0:
                // With unlockLevel 1 the single-send text is used; otherwise the low bits of byte
                // 0 pick the first-send or second-send text, so 0 selects messages[1] and 1
                // selects messages[2]. This needs saveData loaded, which mode 0 does.
                message = ((unlockLevel == 1) ? PurchasePrompt.messages[0] : PurchasePrompt.messages[(PurchasePrompt.saveData[0] & 0x3) + 1]);
                break;
            case 1:
                message = PurchasePrompt.messages[3];
                break;
            case 2:
                message = PurchasePrompt.messages[4];
                break;
            }
            drawWrappedText(graphics, message, 90, 5, 170, 150, Graphics.TOP | Graphics.HCENTER);
            break;
        case 2:
            // The leading '|' characters produce empty lines that push the text down.
            drawWrappedText(graphics, "||正在发送消息|请稍候……", 90, 5, 170, 150, Graphics.TOP | Graphics.HCENTER);
            break;
        case 3:
            if (PurchasePrompt.showSuccess) {
                drawWrappedText(graphics, "您已购买成功|请继续游戏。|||祝您游戏愉快!", 90, 5, 170, 150, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            break;
        case 4:
            drawWrappedText(graphics, "|购买失败|请稍后重试", 90, 5, 170, 150, Graphics.TOP | Graphics.HCENTER);
            break;
        }
    }

    /**
     * Builds the wrapped lines once and caches them in lines, then on every call recomputes the
     * scroll flags and draws the arrow marks and the visible lines in white. Because of the cache,
     * a new text argument has no effect until setMode() or reset() clears lines.
     */
    private static void drawWrappedText(final Graphics graphics, final String text, final int x, final int y, final int width, final int height, final int anchor) {
        graphics.setColor(16777215);
        if (PurchasePrompt.lines == null) {
            final Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            final Vector lineBuffer = new Vector();
            int segmentStart = 0;
            final int paragraphLength = text.length();
            String currentLine = null;
        nextLine:
            while (true) {
                int segmentEnd = segmentStart;
                // The next '|' ends the line whatever its width.
                final int delimiter = text.indexOf('|', segmentEnd);
                while (true) {
                    final int previousSegmentEnd = segmentEnd;
                    final String previousLine = currentLine;
                    segmentEnd = nextBreak(text, segmentEnd);
                    // A candidate that runs past the '|' is clipped to it.
                    if (delimiter > -1 && delimiter < segmentEnd) {
                        segmentEnd = delimiter;
                    }
                    currentLine = text.substring(segmentStart, segmentEnd).trim();
                    // When the line is too wide, it goes back to the previous candidate; if the
                    // first candidate alone overflows, it is cut instead.
                    if (f.stringWidth(currentLine) > width) {
                        if (previousSegmentEnd == segmentStart) {
                            // a single word wider than the box: cut it to the longest prefix that fits
                            for (int length = currentLine.length() - 1; length > 0; --length) {
                                final String prefix = currentLine.substring(0, length);
                                if (f.stringWidth(prefix) <= width) {
                                    segmentEnd = previousSegmentEnd + length;
                                    currentLine = prefix;
                                    break;
                                }
                            }
                        }
                        else {
                            segmentEnd = previousSegmentEnd;
                            currentLine = previousLine;
                        }
                    }
                    else if (segmentEnd == delimiter) {
                        // Steps over the '|' so the next line starts after it. A line ending at a
                        // delimiter is stored even if empty: for "||x", the text becomes "", ""
                        // and "x".
                        ++segmentEnd;
                    }
                    else if (segmentEnd < paragraphLength) {
                        // The line still fits and text remains, so the next candidate is tried.
                        continue;
                    }
                    lineBuffer.addElement(currentLine);
                    segmentStart = segmentEnd;
                    // With text left, the outer loop starts the next line; otherwise the vector is
                    // frozen into the cache.
                    if (segmentEnd < paragraphLength) {
                        break;
                    }
                    final String[] result = new String[lineBuffer.size()];
                    lineBuffer.copyInto(result);
                    PurchasePrompt.lines = result;
                    break nextLine;
                }
            }
        }
        PurchasePrompt.lineCount = PurchasePrompt.lines.length;
        if (PurchasePrompt.scrollOffset <= 0) {
            PurchasePrompt.scrollOffset = 0;
            PurchasePrompt.canScrollUp = false;
        }
        else {
            PurchasePrompt.canScrollUp = true;
        }
        // Scrolling down is possible while more lines remain than fit. With a lineHeight of 16,
        // 150 / 16 = 9 lines fit, so 11 lines give true at offset 0 and false at offset 2.
        if (PurchasePrompt.lineCount - PurchasePrompt.scrollOffset <= height / PurchasePrompt.lineHeight) {
            PurchasePrompt.canScrollDown = false;
        }
        else {
            PurchasePrompt.canScrollDown = true;
        }
        if (PurchasePrompt.canScrollDown) {
            // A small triangle pointing down, just below the box; the one above the box points up.
            graphics.drawLine(x - 4, y + height + 2, x + 4, y + height + 2);
            graphics.drawLine(x - 2, y + height + 3, x + 2, y + height + 3);
            graphics.drawLine(x, y + height + 4, x, y + height + 4);
        }
        if (PurchasePrompt.canScrollUp) {
            graphics.drawLine(x - 4, y - 2, x + 4, y - 2);
            graphics.drawLine(x - 2, y - 3, x + 2, y - 3);
            graphics.drawLine(x, y - 4, x, y - 4);
        }
        int line = 0;
        // Draws from scrollOffset while the bottom of the next line stays inside the box.
        for (int i = PurchasePrompt.scrollOffset; i < PurchasePrompt.lineCount && y + PurchasePrompt.lineHeight * (line + 1) <= y + height; ++i, ++line) {
            graphics.drawString(PurchasePrompt.lines[i], x, y + PurchasePrompt.lineHeight * line, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Returns the end of the next unbreakable piece starting at pos. A wide character stands
     * alone; other text runs up to and including the next space or the end, but stops before any
     * wide character inside that run. Example: in "ab cd" from 0 it returns 3, just after the
     * space.
     */
    private static int nextBreak(final String s, int pos) {
        char ch = s.charAt(pos);
        if (isWideChar(ch)) {
            return pos + 1;
        }
        int spacePos;
        // Only a space at index 0 is skipped here; a space anywhere else is taken as the break.
        for (; (spacePos = s.indexOf(' ', pos)) == 0; pos++) {}
        int end = spacePos;
        if (end == -1) {
            end = s.length();
        }
        else {
            end++;
        }
        for (int newPos = pos + 1; newPos < end; ++newPos) {
            if (isWideChar(s.charAt(newPos))) {
                return newPos;
            }
        }
        return end;
    }

    /**
     * Code points in three ranges count as wide, so a line may break before or after each one; the
     * Chinese characters and fullwidth punctuation in the messages fall in these ranges, while
     * ASCII letters and spaces do not.
     */
    private static boolean isWideChar(final int i) {
        if (i >= 11904 && i < 44032) {
            return true;
        }
        if (i >= 63744 && i < 64256) {
            return true;
        }
        if (i >= 65280 && i < 65504) {
            return true;
        }
        return false;
    }

    /**
     * Each mode change drops the cached layout and the scroll position so the next paint lays out
     * the new text; canScrollDown keeps its old value until that paint.
     */
    private static void setMode(final int n) {
        lines = null;
        scrollOffset = 0;
        canScrollUp = false;
        mode = n;
    }

    /**
     * Records an OK press for the next update(); the other request methods work the same way.
     */
    public static void requestOk() {
        pendingOk = true;
    }

    public static void requestCancel() {
        pendingCancel = true;
    }

    public static void requestScrollUp() {
        pendingScrollUp = true;
    }

    public static void requestScrollDown() {
        pendingScrollDown = true;
    }

    /**
     * Selecting a step also rearms the one-time counter increment of mode 0.
     */
    public static void setStep(final int selector) {
        step = selector;
        bonusGranted = false;
    }

    public static int getStep() {
        return step;
    }

    public static void setPhase(final int phase) {
        PurchasePrompt.phase = phase;
    }

    public static int getPhase() {
        return phase;
    }
}
