/*
 * Draws an abstract client screen that lists blessing definitions as rows inside a centred,
 * code-drawn panel. Each row has an optional icon, a numbered title, wrapped condition text and
 * one button. Subclasses supply each row's condition, button label, enabled flag and press action.
 * layout() runs on every render, click and scroll, so these hooks are queried afresh each time and
 * rows always show current values. layout() sizes the panel from the screen, wraps conditions
 * through one ReversalTextLayoutCache per row, and clamps the shared scrollOffset that
 * Row.screenY() reads to place rows. Drawing is clipped to the content band, and clicks and hover
 * only count inside that band.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;
import com.taltalio.BlessingNbt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Scrollable list of blessings with a code-drawn frame, rows and buttons.
 */
@OnlyIn(Dist.CLIENT)
public abstract class ReversalHudScreenBase extends Screen {
    /**
     * Caps on the panel size; on smaller screens the panel shrinks to the space left after the
     * margins.
     */
    private static final int MAX_PANEL_WIDTH = 560;
    private static final int MAX_PANEL_HEIGHT = 392;
    private static final int BUTTON_HEIGHT = 16;
    private static final int TITLE_Y = 12;
    /**
     * Distances from the panel's top and bottom edges to the scrollable content band; the bottom
     * gap holds the widget that init() places 23 pixels above the panel bottom.
     */
    private static final int CONTENT_TOP_OFFSET = 30;
    private static final int CONTENT_BOTTOM_OFFSET = 29;
    private static final Component ORNAMENT = Component.literal("✦");

    /**
     * Cloned in the constructor, so later changes to the caller's array do not alter the rows;
     * index i here is the row index passed to the abstract hooks.
     */
    protected final BlessingDefinitions[] definitions;
    /**
     * Per-row icon stacks built lazily by icon() and cleared whenever the resource revision
     * changes.
     */
    private final ItemStack[] icons;
    private final Component[] rowTitles;
    /**
     * One wrap cache per row, so each condition is split again only when its text, width, font,
     * language or resource revision changes.
     */
    private final List<ReversalTextLayoutCache<FormattedCharSequence>> conditionLayouts;
    /**
     * Starts at -1 so the first layout() sees a different revision and clears the icons.
     */
    private long iconResourceRevision = -1L;
    /**
     * Pixels scrolled from the top of the row list; layout() keeps it within 0..scrollMax.
     */
    private int scrollOffset;

    protected ReversalHudScreenBase(Component title, BlessingDefinitions[] definitions) {
        super(title);
        this.definitions = definitions.clone();
        this.icons = new ItemStack[definitions.length];
        this.rowTitles = new Component[definitions.length];
        this.conditionLayouts = new ArrayList<>(definitions.length);
        for (int i = 0; i < definitions.length; i++) {
            // Titles are numbered from the definition's ordinal plus one, not from the row
            // position, so a subset of definitions keeps its numbering; ordinal 4 shows as "5. ".
            rowTitles[i] = Component.literal((definitions[i].ordinal() + 1) + ". ")
                    .append(Component.translatable(definitions[i].nameKey()));
            conditionLayouts.add(new ReversalTextLayoutCache<>());
        }
    }

    /**
     * Hooks receive the row index into definitions and are called from every layout pass, which
     * runs each frame.
     */
    protected abstract Component condition(int index);
    protected abstract Component buttonLabel(int index);
    protected abstract boolean buttonEnabled(int index);
    protected abstract void onButtonPressed(int index);

    @Override
    protected void init() {
        // init runs when the screen opens and again on resize, so scrolling restarts at the top
        // each time.
        scrollOffset = 0;
        Layout layout = layout();
        // Added as a renderable widget so super.render draws it and super.mouseClicked routes
        // clicks to it. It is given the panel's right edge less 10, its bottom less 23, and the
        // panel width less 20 (at least 1).
        MovementSpeedLimitButton speedLimit = addRenderableWidget(new MovementSpeedLimitButton());
        speedLimit.place(font, layout.panelX + layout.panelWidth - 10, layout.panelY + layout.panelHeight - 23,
                Math.max(1, layout.panelWidth - 20));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open in single-player.
        return false;
    }

    /**
     * Left empty so no default screen background is drawn; only the panel covers the world.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Right click closes the screen.
        if (button == 1) {
            onClose();
            return true;
        }
        if (button == 0) {
            Layout layout = layout();
            for (Row row : layout.rows) {
                // Rows scrolled fully out of view are skipped. Clicks above or below the content
                // band are ignored, because a partly visible row's button can reach into the
                // clipped area where it is not drawn.
                if (!intersectsViewport(layout, row)) {
                    continue;
                }
                if (mouseY < layout.contentTop || mouseY >= layout.contentBottom) {
                    continue;
                }
                // Only enabled buttons react. A click on a disabled one falls through to
                // super.mouseClicked, which can still reach the speed-limit widget.
                if (row.buttonEnabled && row.containsButton(mouseX, mouseY)) {
                    onButtonPressed(row.index);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        Layout layout = layout();
        // Nothing to scroll when all rows fit; returning false reports the event as unhandled.
        if (layout.scrollMax <= 0 || delta == 0.0) {
            return false;
        }
        int viewport = layout.contentBottom - layout.contentTop;
        // Step is half the tallest row, kept at least 8 and at most a third of the viewport
        // (itself at least 8). A tallest row of 43 and a viewport of 281 give min(21, 93) = 21
        // pixels per notch.
        int step = Math.max(8, Math.min(layout.rowHeightHint / 2, Math.max(8, viewport / 3)));
        // Positive delta scrolls up toward offset 0; negative delta scrolls down toward scrollMax.
        scrollOffset = delta > 0.0
                ? Math.max(0, scrollOffset - step)
                : Math.min(layout.scrollMax, scrollOffset + step);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Layout is rebuilt each frame, so screen size, hook values and scroll clamping are
        // current before anything is drawn.
        Layout layout = layout();
        int right = layout.panelX + layout.panelWidth;
        int bottom = layout.panelY + layout.panelHeight;
        drawPanelFrame(graphics, layout, right, bottom);
        graphics.drawCenteredString(font, title, layout.panelX + layout.panelWidth / 2, layout.panelY + TITLE_Y, 0xFFFFFFFF);

        // Clip to the content band, one pixel inside the frame sides, so partly scrolled rows are
        // cut off. The finally block disables the scissor even if drawing a row throws.
        graphics.enableScissor(layout.panelX + 1, layout.contentTop, right - 1, layout.contentBottom);
        try {
            for (Row row : layout.rows) {
                if (intersectsViewport(layout, row)) {
                    drawRow(graphics, layout, row, mouseX, mouseY);
                }
            }
        } finally {
            graphics.disableScissor();
        }

        if (layout.scrollMax > 0) {
            drawScrollbar(graphics, layout);
        }
        // Called last so widgets such as the speed-limit button draw on top of the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawPanelFrame(GuiGraphics graphics, Layout layout, int right, int bottom) {
        // Three nested fills form a two-pixel border and the panel body. Thin inner lines then
        // follow along each edge, and an ornament glyph goes in each corner.
        graphics.fill(layout.panelX - 2, layout.panelY - 2, right + 2, bottom + 2, 0xFF5E3D12);
        graphics.fill(layout.panelX - 1, layout.panelY - 1, right + 1, bottom + 1, 0xFFD8A84C);
        graphics.fill(layout.panelX, layout.panelY, right, bottom, 0xF20F1720);
        graphics.fill(layout.panelX + 2, layout.panelY + 2, right - 2, layout.panelY + 3, 0x66332808);
        graphics.fill(layout.panelX + 2, bottom - 3, right - 2, bottom - 2, 0x66332808);
        graphics.fill(layout.panelX + 2, layout.panelY + 3, layout.panelX + 3, bottom - 3, 0x40332808);
        graphics.fill(right - 3, layout.panelY + 3, right - 2, bottom - 3, 0x40332808);
        graphics.drawString(font, ORNAMENT, layout.panelX + 6, layout.panelY + 1, 0xFFF1D27B);
        graphics.drawString(font, ORNAMENT, right - 13, layout.panelY + 1, 0xFFF1D27B);
        graphics.drawString(font, ORNAMENT, layout.panelX + 6, bottom - 9, 0xFFF1D27B);
        graphics.drawString(font, ORNAMENT, right - 13, bottom - 9, 0xFFF1D27B);
    }

    private void drawRow(GuiGraphics graphics, Layout layout, Row row, int mouseX, int mouseY) {
        int rowY = row.screenY();
        int rowBottom = rowY + row.height;
        // The separator sits at rowBottom, inside the 4-pixel gap that layout() leaves between
        // rows.
        graphics.fill(layout.panelX + 10, rowBottom, layout.panelX + layout.panelWidth - 10, rowBottom + 1, 0x28251B08);
        // The text block is a 12-pixel title line plus 9 per condition line, centred in the row
        // but at least 2 pixels below its top. Three lines in a 43-pixel row give 39, so text
        // starts 2 pixels down.
        int contentHeight = 12 + row.conditionLines.size() * 9;
        int contentY = rowY + Math.max(2, (row.height - contentHeight) / 2);
        // Icons appear only on panels at least 260 wide, where textX leaves a 32-pixel column; the
        // 16-pixel item is centred vertically in the row.
        if (layout.hasIconSpace) {
            ItemStack blessingStack = icon(row.index);
            if (!blessingStack.isEmpty()) {
                graphics.renderItem(blessingStack, layout.panelX + 10, rowY + (row.height - 16) / 2);
            }
        }

        graphics.drawString(font, rowTitles[row.index], layout.textX, contentY, 0xFFE8E8E8);
        for (int lineIndex = 0; lineIndex < row.conditionLines.size(); lineIndex++) {
            graphics.drawString(font, row.conditionLines.get(lineIndex), layout.textX, contentY + 12 + lineIndex * 9,
                    0xFFB8C8D8);
        }

        int buttonY = row.buttonY();
        // Hover also requires the pointer inside the content band, matching the click test, so a
        // clipped button never highlights.
        drawButton(graphics, row, layout.buttonWidth, buttonY,
                mouseY >= layout.contentTop && mouseY < layout.contentBottom
                        && row.containsButton(mouseX, mouseY));
    }

    /**
     * Disabled buttons get a flat look with no bevel lines and dimmed text; enabled ones change
     * fill, top highlight and text colour when hovered.
     */
    private void drawButton(GuiGraphics graphics, Row row, int buttonWidth, int buttonY, boolean hovered) {
        int left = row.buttonX;
        int right = left + buttonWidth;
        int bottom = buttonY + BUTTON_HEIGHT;
        boolean enabled = row.buttonEnabled;
        graphics.fill(left - 1, buttonY - 1, right + 1, bottom + 1, enabled ? 0xFF101820 : 0xFF0A0D10);
        graphics.fill(left, buttonY, right, bottom, enabled ? 0xFFD9A441 : 0xFF3A4046);
        graphics.fill(left + 1, buttonY + 1, right - 1, bottom - 1, enabled ? (hovered ? 0xFF3A556A : 0xFF223546) : 0xFF25282C);
        if (enabled) {
            graphics.fill(left + 2, buttonY + 2, right - 2, buttonY + 3, hovered ? 0xFF587387 : 0xFF4C657A);
            graphics.fill(left + 2, bottom - 3, right - 2, bottom - 2, 0xFF18242D);
            graphics.fill(left + 2, buttonY + 2, left + 3, bottom - 2, 0xFF8F6B2F);
        }
        int textColor = enabled ? (hovered ? 0xFFFFFFE6 : 0xFFFFE5A8) : 0xFF7A8288;
        // Label is centred horizontally and drawn 4 pixels down inside the 16-pixel button.
        graphics.drawCenteredString(font, row.buttonLabel, left + buttonWidth / 2, buttonY + 4, textColor);
    }

    private void drawScrollbar(GuiGraphics graphics, Layout layout) {
        int viewHeight = layout.contentBottom - layout.contentTop;
        int trackX = layout.panelX + layout.panelWidth - 3;
        graphics.fill(trackX, layout.contentTop, trackX + 2, layout.contentBottom, 0x66000000);
        // Thumb length is proportional to the visible share of content, at least 12. A view of 281
        // and content of 600 give a 131-pixel thumb with 150 pixels of travel, and offset 160 of
        // scrollMax 319 puts the thumb 75 pixels down.
        int thumbHeight = Math.max(12, viewHeight * viewHeight / layout.contentHeight);
        int available = viewHeight - thumbHeight;
        // When the thumb fills the whole track, available is zero or less and the thumb stays at
        // the top instead of moving by a negative amount.
        int thumbY = layout.contentTop + (available <= 0
                ? 0
                : (int) ((double) available * scrollOffset / layout.scrollMax));
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFFD8A84C);
    }

    /**
     * True when any part of the row overlaps the band from contentTop (inclusive) to contentBottom
     * (exclusive).
     */
    private boolean intersectsViewport(Layout layout, Row row) {
        int screenY = row.screenY();
        return screenY < layout.contentBottom && screenY + row.height > layout.contentTop;
    }

    private Layout layout() {
        // A new resource revision drops all cached icons so that icon() rebuilds them.
        long resourceRevision = ReversalUiResources.revision();
        if (iconResourceRevision != resourceRevision) {
            Arrays.fill(icons, null);
            iconResourceRevision = resourceRevision;
        }
        // Margins are 1/36 of the screen size clamped to 4..18. A 640x360 screen gets margins of
        // 17 and 10, leaving 606x340 available, so the panel is 560x340 and centred.
        int horizontalMargin = Math.max(4, Math.min(18, width / 36));
        int verticalMargin = Math.max(4, Math.min(18, height / 36));
        int availableWidth = Math.max(1, width - horizontalMargin * 2);
        int availableHeight = Math.max(1, height - verticalMargin * 2);
        int panelWidth = Math.min(MAX_PANEL_WIDTH, availableWidth);
        int panelHeight = Math.min(MAX_PANEL_HEIGHT, availableHeight);
        int panelX = (width - panelWidth) / 2;
        int panelY = (height - panelHeight) / 2;
        // Below 260 wide the icon column is dropped and text starts 8 pixels in. Narrow panels get
        // buttons a quarter of the panel wide (at least 50); others get a sixth, clamped to
        // 66..86. A 560-wide panel has 86-wide buttons at panelX+464, with text from panelX+32
        // wrapped to 424 pixels.
        boolean hasIconSpace = panelWidth >= 260;
        int textX = panelX + (hasIconSpace ? 32 : 8);
        int buttonWidth = panelWidth < 260 ? Math.max(50, panelWidth / 4) : Math.min(86, Math.max(66, panelWidth / 6));
        int buttonX = panelX + panelWidth - buttonWidth - 10;
        int textMaxWidth = Math.max(1, buttonX - textX - 8);
        int contentTop = panelY + CONTENT_TOP_OFFSET;
        // contentBottom never sits above contentTop, so viewHeight is zero rather than negative on
        // very short panels.
        int contentBottom = Math.max(contentTop, panelY + panelHeight - CONTENT_BOTTOM_OFFSET);
        int viewHeight = contentBottom - contentTop;

        List<Row> rows = new ArrayList<>(definitions.length);
        int rowTop = 0;
        int rowHeightHint = 36;
        // Rows are stacked in content coordinates starting at 0, each followed by a 4-pixel gap;
        // screen positions come later from Row.screenY().
        for (int i = 0; i < definitions.length; i++) {
            Component condition = condition(i);
            // The cache returns the previous split when nothing that affects wrapping changed; the
            // supplier runs only on a change.
            List<FormattedCharSequence> lines = conditionLayouts.get(i).lines(
                    condition,
                    textMaxWidth,
                    font,
                    Language.getInstance(),
                    resourceRevision,
                    () -> font.split(condition, textMaxWidth)
            );
            // Row height is 16 plus 9 per condition line (at least 8 for empty text), with a
            // minimum of 34. One line gives 34 and three lines give 43, which places the button 13
            // pixels down.
            int conditionHeight = Math.max(8, lines.size() * 9);
            int height = Math.max(34, 16 + conditionHeight);
            // Tallest row so far, starting from 36; mouseScrolled uses it to size the scroll step.
            rowHeightHint = Math.max(rowHeightHint, height);
            rows.add(new Row(i, rowTop, height, lines, buttonLabel(i), buttonEnabled(i),
                    buttonX, buttonWidth, contentTop, buttonYWithin(height)));
            rowTop += height + 4;
        }
        // Removes the trailing gap after the last row; with no rows this is max(1, -4) = 1.
        int contentHeight = Math.max(1, rowTop - 4);
        int scrollMax = Math.max(0, contentHeight - viewHeight);
        // Clamped on every pass, so if rows shrink or the screen grows, the offset never points
        // past the end.
        scrollOffset = Math.max(0, Math.min(scrollMax, scrollOffset));
        return new Layout(panelX, panelY, panelWidth, panelHeight, contentTop, contentBottom,
                textX, buttonX, buttonWidth, hasIconSpace, rows, contentHeight, scrollMax, rowHeightHint);
    }

    private ItemStack icon(int index) {
        ItemStack icon = icons[index];
        // A cached stack is also rebuilt when its item no longer matches the definition's curse
        // item.
        if (icon == null || icon.getItem() != definitions[index].curseItem()) {
            icon = BlessingNbt.createStack(definitions[index]);
            icons[index] = icon;
        }
        return icon;
    }

    private int buttonYWithin(int rowHeight) {
        // Centres the 16-pixel button vertically in the row, never above the row's top.
        return Math.max(0, (rowHeight - BUTTON_HEIGHT) / 2);
    }

    /**
     * Snapshot of one layout pass: panel and content-band screen coordinates, the shared button
     * column and the rows, used until the next layout() call.
     */
    private final class Layout {
        private final int panelX;
        private final int panelY;
        private final int panelWidth;
        private final int panelHeight;
        private final int contentTop;
        private final int contentBottom;
        private final int textX;
        private final int buttonX;
        private final int buttonWidth;
        private final boolean hasIconSpace;
        private final List<Row> rows;
        private final int contentHeight;
        private final int scrollMax;
        private final int rowHeightHint;

        private Layout(int panelX, int panelY, int panelWidth, int panelHeight,
                       int contentTop, int contentBottom, int textX, int buttonX, int buttonWidth,
                       boolean hasIconSpace, List<Row> rows, int contentHeight, int scrollMax,
                       int rowHeightHint) {
            this.panelX = panelX;
            this.panelY = panelY;
            this.panelWidth = panelWidth;
            this.panelHeight = panelHeight;
            this.contentTop = contentTop;
            this.contentBottom = contentBottom;
            this.textX = textX;
            this.buttonX = buttonX;
            this.buttonWidth = buttonWidth;
            this.hasIconSpace = hasIconSpace;
            this.rows = rows;
            this.contentHeight = contentHeight;
            this.scrollMax = scrollMax;
            this.rowHeightHint = rowHeightHint;
        }
    }

    /**
     * One list entry; top is relative to the start of the content, and hook results are captured
     * at layout time.
     */
    private final class Row {
        private final int index;
        private final int top;
        private final int height;
        private final List<FormattedCharSequence> conditionLines;
        private final Component buttonLabel;
        private final boolean buttonEnabled;
        private final int buttonX;
        private final int buttonWidth;
        private final int contentTop;
        private final int buttonYWithin;

        private Row(int index, int top, int height, List<FormattedCharSequence> conditionLines,
                    Component buttonLabel, boolean buttonEnabled, int buttonX, int buttonWidth,
                    int contentTop, int buttonYWithin) {
            this.index = index;
            this.top = top;
            this.height = height;
            this.conditionLines = conditionLines;
            this.buttonLabel = buttonLabel;
            this.buttonEnabled = buttonEnabled;
            this.buttonX = buttonX;
            this.buttonWidth = buttonWidth;
            this.contentTop = contentTop;
            this.buttonYWithin = buttonYWithin;
        }

        /**
         * Converts to screen Y by adding the content top and subtracting the current scroll, which
         * is read from the enclosing screen at call time.
         */
        private int screenY() {
            return contentTop + top - scrollOffset;
        }

        private int buttonY() {
            return screenY() + buttonYWithin;
        }

        /**
         * Hit test in screen coordinates, with both edges inclusive.
         */
        private boolean containsButton(double mouseX, double mouseY) {
            return mouseX >= buttonX && mouseX <= buttonX + buttonWidth
                    && mouseY >= buttonY() && mouseY <= buttonY() + BUTTON_HEIGHT;
        }
    }
}
