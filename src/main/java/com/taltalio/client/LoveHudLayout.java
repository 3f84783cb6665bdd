/*
 * Computes rectangles for a centred panel from the screen size: a header, a scrolling viewport, a
 * footer and a small close box, then stacks card rectangles into that viewport. geometry runs
 * first, and arrange takes its result plus each card's height and width mode. arrange returns the
 * card positions, the total content height and the maximum scroll. All values are integer GUI
 * coordinates, and the methods keep no state.
 */
package com.taltalio.client;

import java.util.ArrayList;
import java.util.List;

public final class LoveHudLayout {
    public static final int GAP = 8;

    private LoveHudLayout() {}

    /**
     * A half-open rectangle: contains includes the x and y edges but excludes right() and
     * bottom().
     */
    public record Rect(int x, int y, int width, int height) {
        public int right() { return x + width; }
        public int bottom() { return y + height; }
        public boolean contains(final double px, final double py) {
            return px >= x && px < right() && py >= y && py < bottom();
        }
        public Rect offsetY(final int offset) { return new Rect(x, y + offset, width, height); }
    }

    public record Size(int height, boolean fullWidth) {}
    public record Geometry(Rect panel, Rect header, Rect viewport, Rect footer,
                           Rect close, int columns, int columnWidth) {}
    public record Layout(Geometry geometry, List<Rect> cards, int contentHeight, int scrollMax) {}

    public static int panelWidth(final int screenWidth) {
        // Subtracts a margin on both sides, 6 on screens narrower than 360 and 12 otherwise, and
        // caps the width at 620; a 320-wide screen gives 308.
        final int margin = screenWidth < 360 ? 6 : 12;
        return Math.max(1, Math.min(620, screenWidth - margin * 2));
    }

    public static Geometry geometry(final int screenWidth, final int screenHeight, final int requestedHeaderHeight) {
        final int width = panelWidth(screenWidth);
        // Caps the height at 470 after subtracting 12 (screens under 240 tall) or 24; a 300-tall
        // screen gives 276.
        final int height = Math.max(1, Math.min(470, screenHeight - (screenHeight < 240 ? 12 : 24)));
        final int x = (screenWidth - width) / 2;
        final int y = (screenHeight - height) / 2;
        final Rect panel = new Rect(x, y, width, height);
        // The inset is width/8 clamped to 2..10, so a 620-wide panel gets 10 and a 40-wide one
        // gets 5.
        final int inset = Math.min(10, Math.max(2, width / 8));
        // The header never exceeds its request and is capped at height minus 52, though that cap
        // never drops below 24, which leaves room for the footer and gaps.
        final int headerHeight = Math.min(requestedHeaderHeight, Math.max(24, height - 52));
        final Rect header = new Rect(x + inset, y + 10, Math.max(1, width - inset * 2), headerHeight);
        final Rect footer = new Rect(x + inset, y + height - 18, Math.max(1, width - inset * 2), 10);
        final int top = header.bottom() + GAP;
        // The viewport runs from GAP below the header to GAP above the footer and is 6 narrower
        // than the header.
        final Rect viewport = new Rect(x + inset, top,
                Math.max(1, width - inset * 2 - 6), Math.max(1, footer.y() - top - GAP));
        // Two columns need a viewport at least 440 wide; a 594-wide viewport gives columns of (594
        // - 8) / 2 = 293.
        final int columns = viewport.width() >= 440 ? 2 : 1;
        final int columnWidth = (viewport.width() - (columns - 1) * GAP) / columns;
        return new Geometry(panel, header, viewport, footer,
                new Rect(panel.right() - inset - 14, y + 10, 14, 14), columns, columnWidth);
    }

    public static Layout arrange(final Geometry geometry, final List<Size> sizes) {
        final List<Rect> cards = new ArrayList<>(sizes.size());
        final Rect viewport = geometry.viewport();
        int y = viewport.y();
        int i = 0;
        while (i < sizes.size()) {
            final Size first = sizes.get(i);
            // Pairs only two consecutive half-width cards; a full-width card or an unpaired last
            // card takes a row of its own.
            if (geometry.columns() == 2 && !first.fullWidth() && i + 1 < sizes.size()
                    && !sizes.get(i + 1).fullWidth()) {
                final int height = Math.max(first.height(), sizes.get(i + 1).height());
                cards.add(new Rect(viewport.x(), y, geometry.columnWidth(), height));
                cards.add(new Rect(viewport.x() + geometry.columnWidth() + GAP, y,
                        geometry.columnWidth(), height));
                y += height + GAP;
                i += 2;
            } else {
                // An unpaired half-width card in two-column mode keeps the column width and sits
                // at the left.
                final int width = first.fullWidth() || geometry.columns() == 1
                        ? viewport.width() : geometry.columnWidth();
                cards.add(new Rect(viewport.x(), y, width, first.height()));
                y += first.height() + GAP;
                i++;
            }
        }
        // Removes the GAP added after the last row; two rows 40 high give 40 + 8 + 40 = 88.
        final int contentHeight = Math.max(0, y - viewport.y() - (sizes.isEmpty() ? 0 : GAP));
        // scrollMax is how far the content overflows the viewport, and 0 when it fits.
        return new Layout(geometry, List.copyOf(cards), contentHeight,
                Math.max(0, contentHeight - viewport.height()));
    }
}
