/*
 * Shows a client-side info panel for an inspected love orb stack: a header with icon, name and a
 * status line, optional Powers/Conditions tabs, and a scrolling column of text cards. All text
 * wrapping and card placement is built by ensureLayout, which caches the result and rebuilds only
 * when the progress packet, viewer, window size, language, UI resource revision or an explicit
 * dirty flag changes. Rendering, input handlers and layoutSnapshot each call ensureLayout first,
 * so they always read a layout that matches the current inputs. Card rectangles come from
 * LoveHudLayout.arrange and are shifted by the shared scroll offset, which every path clamps to
 * the layout's scrollMax.
 */
package com.taltalio.client;

import com.taltalio.LoveOrbRegistration;
import com.taltalio.compat.love.LoveLedger;
import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.network.LoveProgressS2CPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.ClientHooks;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public class LoveHudScreen extends Screen {
    private static final int INK = 0xFFE7DADD;
    private static final int MUTED = 0xFFB9A8AF;
    private static final int ROSE = 0xFFD5A0B2;
    private static final int WARNING = 0xFFE0A6A8;
    private static final int PAPER = 0xF51D1921;
    private static final int CARD = 0xFF29232C;
    private static final int EDGE = 0xFF604754;
    /**
     * LINE is the pixel height of every wrapped text row and also the height reported for each
     * TextBounds rect; PAD is the inner margin of a card on all sides.
     */
    private static final int LINE = 11;
    private static final int PAD = 9;

    /**
     * For card lines, x and y are relative to the card's top-left corner and render adds the card
     * position; header lines instead hold absolute screen coordinates.
     */
    private record Line(FormattedCharSequence text, int x, int y, int width, int color) {}
    /**
     * A NaN progress means the card has no progress bar; height already includes both top and
     * bottom PAD.
     */
    private record Card(List<Line> lines, int height, boolean fullWidth, double progress, int accent) {}
    /**
     * These snapshot records carry absolute, scroll-adjusted rectangles so the computed layout can
     * be inspected from outside the screen.
     */
    public record TextBounds(LoveHudLayout.Rect bounds, FormattedCharSequence text) {}
    public record CardSnapshot(LoveHudLayout.Rect bounds, List<TextBounds> text) {}
    public record LayoutSnapshot(LoveHudLayout.Rect panel, LoveHudLayout.Rect viewport,
                                 List<TextBounds> headerText, List<CardSnapshot> cards,
                                 int columns, int scrollMax, int scrollOffset,
                                 boolean evolved, boolean conditions, boolean personalData, int revision) {}

    private final Screen parent;
    private final ItemStack inspected;
    private final Supplier<UUID> viewer;
    private final Supplier<LoveProgressS2CPacket> liveState;

    /**
     * The cached* fields are the keys compared in ensureLayout; the -1 starting values never match
     * a real size or revision, so the first call always builds.
     */
    private LoveProgressS2CPacket cachedProgress;
    private UUID cachedViewer;
    private Language cachedLanguage;
    private long cachedResources = -1;
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    /**
     * Incremented on every rebuild, so callers of layoutRevision or layoutSnapshot can tell
     * whether the layout was recomputed.
     */
    private int revision;
    private int scroll;
    private boolean dirty = true;
    /**
     * Guards the fresh-progress request so it is sent once per screen instance, even though init
     * runs again on every resize.
     */
    private boolean requested;
    private boolean evolved;
    /**
     * Reset to !evolved whenever the evolved state flips, so a non-evolved orb always shows
     * conditions and an evolved one starts on the powers tab.
     */
    private boolean conditions = true;
    private boolean personal;
    private boolean dragging;
    /**
     * Set by asGuiLayer; makes onClose pop this GUI layer instead of replacing the current screen.
     */
    private boolean layered;

    private LoveHudLayout.Layout layout;
    private List<Card> cards = List.of();
    private List<Line> headerLines = List.of();
    private ItemStack icon = ItemStack.EMPTY;
    private LoveHudLayout.Rect powersTab;
    private LoveHudLayout.Rect conditionsTab;
    private LoveHudLayout.Rect statusBar;
    private FormattedCharSequence footer;
    private FormattedCharSequence powersLabel;
    private FormattedCharSequence conditionsLabel;
    private MovementSpeedLimitButton speedLimit;

    public LoveHudScreen(Screen parent, ItemStack inspected) {
        // The default viewer supplier yields null while there is no local player, which
        // ensureLayout treats as "not the owner".
        this(parent, inspected, () -> Minecraft.getInstance().player == null
                        ? null : Minecraft.getInstance().player.getUUID(),
                LoveProgressClient::current);
    }

    public LoveHudScreen(Screen parent, ItemStack inspected,
                         Supplier<UUID> viewer,
                         Supplier<LoveProgressS2CPacket> liveState) {
        super(Component.translatable("taltalio.love_hud.title"));
        this.parent = parent;
        // Copied so later changes to the caller's stack cannot change what this screen shows.
        this.inspected = inspected.copy();
        this.viewer = viewer;
        this.liveState = liveState;
    }

    /**
     * Overridable hooks; every read of progress and viewer goes through these so a subclass can
     * supply its own sources.
     */
    protected LoveProgressS2CPacket progress() { return liveState.get(); }
    protected UUID viewerId() { return viewer.get(); }

    @Override
    protected void init() {
        // A new button is created on each init, and only ensureLayout positions it, so dirty must
        // be set to force a rebuild that places it.
        speedLimit = addRenderableWidget(new MovementSpeedLimitButton());
        dirty = true;
        if (!requested) { requested = true; LoveProgressClient.requestFresh(); }
    }

    @Override public boolean isPauseScreen() { return false; }
    public LoveHudScreen asGuiLayer() { this.layered = true; return this; }

    @Override
    public void onClose() {
        if (minecraft == null) return;
        // When the parent container screen's menu is no longer the player's open menu, returning
        // to it would show a stale container, so the screen is closed entirely instead.
        if (parent instanceof AbstractContainerScreen<?> screen
                && minecraft.player != null && screen.getMenu() != minecraft.player.containerMenu) {
            minecraft.setScreen(null);
        } else if (layered) {
            ClientHooks.popGuiLayer(minecraft);
        } else {
            minecraft.setScreen(parent);
        }
    }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    public int layoutRevision() { ensureLayout(); return revision; }
    public int scrollOffset() { return scroll; }
    public boolean showingEvolved() { ensureLayout(); return evolved; }
    public boolean showingConditions() { ensureLayout(); return conditions; }

    private void ensureLayout() {
        // All six cache keys are read up front and compared together; if any differs, the whole
        // layout is rebuilt and the keys are stored before building.
        LoveProgressS2CPacket data = progress();
        UUID viewerId = viewerId();
        Language language = Language.getInstance();
        long resources = ReversalUiResources.revision();
        if (!dirty && width == cachedWidth && height == cachedHeight
                && Objects.equals(data, cachedProgress)
                && Objects.equals(viewerId, cachedViewer)
                && language == cachedLanguage && resources == cachedResources) return;
        dirty = false;
        cachedProgress = data; cachedViewer = viewerId;
        cachedWidth = width; cachedHeight = height;
        cachedLanguage = language; cachedResources = resources;

        UUID owner = LoveProgressEvents.owner(inspected);
        // ownPacket implies data is non-null, so the later data.* calls guarded by ownPacket
        // cannot hit a null packet; personal additionally needs the item bound to the viewer and a
        // maid in the packet. Example: viewer A, packet owner A, item owner B gives foreign true,
        // personal false.
        boolean ownPacket = viewerId != null && data != null && viewerId.equals(data.owner());
        boolean foreign = owner != null && !owner.equals(viewerId);
        personal = ownPacket && (owner != null && owner.equals(viewerId)) && data.maid() != null;
        // Without personal data, the evolved look comes from the item itself rather than from the
        // packet.
        boolean nextEvolved = personal ? data.evolved() : LoveOrbRegistration.isEternal(inspected);
        // Tab choice and scroll reset only on the first build or when evolved flips, so ordinary
        // rebuilds such as a resize keep the user's tab and position.
        if (layout == null || evolved != nextEvolved) {
            evolved = nextEvolved;
            conditions = !evolved;
            scroll = 0;
        }

        // The packet's worn flag is shown only when the item belongs to the viewer, or is unbound
        // and the packet has no maid; status priority is foreign, then banned, then waiting, then
        // worn or unworn.
        boolean knownWear = ownPacket && !foreign && (personal || (owner == null && data.maid() == null));
        boolean banned = ownPacket && !foreign && data.banned();
        String status = foreign ? "foreign"
                : banned ? "banned" : !knownWear ? "waiting" : data.worn() ? "worn" : "unworn";

        icon = evolved ? LoveOrbRegistration.createEternalStack() : LoveOrbRegistration.createStack();
        // The registered stack takes the inspected stack's component patch so it keeps custom name
        // and data; if the registered stack is empty, a copy of the inspected stack is used
        // instead.
        if (!icon.isEmpty()) icon.applyComponents(inspected.getComponentsPatch());
        if (icon.isEmpty()) icon = inspected.copy();

        int panelWidth = LoveHudLayout.panelWidth(width);
        // 76 pixels of panel width are reserved beside the name and 44 beside the status text;
        // Math.max keeps the wrap width at least 1.
        int titleWidth = Math.max(1, panelWidth - 76);
        List<FormattedCharSequence> name = font.split(icon.getHoverName(), titleWidth);
        // The name block is at least 22 pixels tall, and the name is centred in it. Example: one
        // line gives an offset of (22 - 11) / 2 = 5, while three lines would go negative and are
        // clamped to 0.
        int nameHeight = Math.max(22, name.size() * LINE);
        List<FormattedCharSequence> statusLines = font.split(tr("status." + status),
                Math.max(1, panelWidth - 44));
        int statusHeight = 10 + statusLines.size() * LINE;
        // Adds 25 pixels when evolved for the tab row, which sits 5 below the status bar and is 18
        // tall.
        int headerHeight = nameHeight + 7 + statusHeight + (evolved ? 25 : 0);
        LoveHudLayout.Geometry geometry = LoveHudLayout.geometry(width, height, headerHeight);
        LoveHudLayout.Rect header = geometry.header();

        ArrayList<Line> headings = new ArrayList<>();
        int nameY = header.y() + Math.max(0, (22 - name.size() * LINE) / 2);
        for (FormattedCharSequence line : name) {
            headings.add(new Line(line, header.x() + 30, nameY, font.width(line), INK));
            nameY += LINE;
        }
        statusBar = new LoveHudLayout.Rect(header.x(), header.y() + nameHeight + 7,
                header.width(), statusHeight);
        int statusY = statusBar.y() + 5;
        for (FormattedCharSequence line : statusLines) {
            headings.add(new Line(line, statusBar.x() + 7, statusY, font.width(line),
                    banned ? WARNING : MUTED));
            statusY += LINE;
        }
        headerLines = List.copyOf(headings);
        // The two tabs share the header width with a 6-pixel gap, and the conditions tab takes the
        // remainder. Example: width 201 gives 97 for powers and 98 for conditions.
        int tabWidth = (header.width() - 6) / 2;
        int tabY = statusBar.bottom() + 5;
        powersTab = new LoveHudLayout.Rect(header.x(), tabY, tabWidth, 18);
        conditionsTab = new LoveHudLayout.Rect(header.x() + tabWidth + 6, tabY,
                header.width() - tabWidth - 6, 18);
        // Labels are cut to the tab width minus 8 and converted to visual order, so right-to-left
        // languages draw correctly.
        powersLabel = language.getVisualOrder(font.substrByWidth(tr("tab.powers"),
                Math.max(1, tabWidth - 8)));
        conditionsLabel = language.getVisualOrder(font.substrByWidth(tr("tab.conditions"),
                Math.max(1, tabWidth - 8)));
        LoveHudLayout.Rect footerArea = geometry.footer();
        // The button is placed before the footer is measured because the footer is truncated to
        // end 5 pixels left of the button's x.
        speedLimit.place(font, footerArea.right(), footerArea.y() - 4, footerArea.width());
        footer = language.getVisualOrder(font.substrByWidth(tr("footer"),
                Math.max(0, speedLimit.getX() - footerArea.x() - 5)));

        ArrayList<Card> prepared = new ArrayList<>();
        String intro = (evolved ? tr("intro.eternal") : tr("intro.love")).getString();
        // Viewers without personal data get an extra paragraph saying the orb is private (foreign)
        // or unbound.
        if (!personal) intro += "\n" + tr(foreign ? "private" : "unbound").getString();
        prepared.add(card(tr("overview").getString(), intro, "",
                Double.NaN, true, ROSE, geometry));
        if (conditions) {
            addConditions(prepared, personal ? data : null, geometry);
        } else {
            // The powers tab shows seven effect cards; only the seventh spans the full width.
            for (int i = 1; i <= 7; i++) {
                String full = Component.translatable(
                        "item.taltalio.eternal_love.effect." + i).getString();
                // Split "name: description" at a full-width or ASCII colon
                int split = full.indexOf('\uff1a');
                if (split < 0) split = full.indexOf(':');
                // With no colon the whole text becomes the title and the body is empty; otherwise
                // the text after the colon is trimmed into the body.
                prepared.add(card(split < 0 ? full : full.substring(0, split),
                        split < 0 ? "" : full.substring(split + 1).trim(), "",
                        Double.NaN, i == 7, ROSE, geometry));
            }
        }
        prepared.add(card(tr("obtain.title").getString(), tr("obtain.body").getString(), "",
                Double.NaN, true, MUTED, geometry));
        String binding = personal
                ? tr("binding.own", data.maidName(), data.maid().toString()).getString()
                : tr(foreign ? "binding.foreign" : "binding.none").getString();
        prepared.add(card(tr("binding.title").getString(), binding, "",
                Double.NaN, true, ROSE, geometry));
        String safety = tr("safety.body").getString();
        if (evolved) safety += "\n" + Component.translatable(
                "item.taltalio.eternal_love.revoke").getString()
                + "\n" + tr("eternal_limits").getString();
        prepared.add(card(tr("safety.title").getString(), safety, "",
                Double.NaN, true, MUTED, geometry));
        prepared.add(card(tr("penalty.title").getString(), tr("penalty.body").getString(), "",
                Double.NaN, true, WARNING, geometry));
        cards = List.copyOf(prepared);
        // arrange returns one rectangle per size, in the same order, and render and layoutSnapshot
        // index layout.cards() by card position, so the two lists must stay aligned.
        layout = LoveHudLayout.arrange(geometry, cards.stream()
                .map(c -> new LoveHudLayout.Size(c.height(), c.fullWidth())).toList());
        // The content may have shrunk, so the old scroll is clamped to the new maximum.
        scroll = Mth.clamp(scroll, 0, layout.scrollMax());
        revision++;
    }

    private void addConditions(List<Card> output, LoveProgressS2CPacket data,
                               LoveHudLayout.Geometry geometry) {
        // With null data every condition shows the private status and a NaN ratio, so no bars are
        // drawn. A ratio above 1 is clamped when drawn.
        for (int i = 1; i <= 7; i++) {
            String status = tr("progress.private").getString();
            double ratio = Double.NaN; int accent = ROSE;
            if (data != null) {
                switch (i) {
                    // 1,728,000 ticks at 20 per second is the 24:00:00 shown. Example: 864,000
                    // ticks shows 12:00:00 and a half-filled bar.
                    case 1 -> { status = clock(data.time()) + " / 24:00:00";
                        ratio = data.time() / (double) LoveLedger.ETERNITY_TICKS; }
                    case 2 -> { status = tr(data.dead() ? "progress.dead" : "progress.alive").getString();
                        ratio = data.dead() ? 0 : 1; if (data.dead()) accent = WARNING; }
                    case 3 -> { status = String.format(Locale.ROOT, "%,.1f / 1,314,520", data.damage());
                        ratio = data.damage() / LoveLedger.DAMAGE_TARGET; }
                    case 4 -> { status = tr("progress.games", mark(data.games(), 1),
                            mark(data.games(), 2), mark(data.games(), 4)).getString();
                        // games is a bit mask of three wins (1, 2 and 4). Example: games 5 has two
                        // of those bits set, so the ratio is 2/3.
                        ratio = Integer.bitCount(data.games() & 7) / 3.0; }
                    case 5 -> { status = clock(data.romance()) + " / >00:30:00";
                        // The ratio reaches 1 only at 36,001 ticks, one tick past the 00:30:00
                        // label, matching the "more than" target.
                        ratio = data.romance() / (LoveLedger.ROMANCE_TICKS + 1.0); }
                    // This condition sets no ratio, so its card never has a progress bar.
                    case 6 -> status = tr(data.started() ? "progress.jealousy_active"
                            : "progress.not_started").getString();
                    case 7 -> { status = tr(data.oath() ? "progress.oath" : "progress.oath_wait").getString();
                        ratio = data.oath() ? 1 : 0; }
                    default -> { }
                }
            }
            output.add(card(tr("condition." + i + ".title").getString(),
                    tr("condition." + i + ".body").getString(), status, ratio, i == 7, accent, geometry));
        }
    }

    /**
     * Height is built top-down: PAD, title, a 5-pixel gap, body, then the status after a 7-pixel
     * gap if present, 10 pixels for the bar when a ratio exists, and a final PAD.
     */
    private Card card(String title, String body, String status, double ratio,
                      boolean fullWidth, int accent, LoveHudLayout.Geometry geometry) {
        int width = (fullWidth ? geometry.viewport().width() : geometry.columnWidth()) - PAD * 2;
        ArrayList<Line> lines = new ArrayList<>();
        int y = PAD;
        y = addLines(lines, title, width, y, accent) + 5;
        // A newline followed by three spaces becomes a plain newline, dropping that indentation
        // from translated text.
        y = addLines(lines, body.replace("\n   ", "\n"), width, y, INK);
        if (!status.isEmpty()) y = addLines(lines, status, width, y + 7, MUTED);
        if (!Double.isNaN(ratio)) y += 10;
        return new Card(List.copyOf(lines), y + PAD, fullWidth, ratio, accent);
    }

    /**
     * Returns the y below the last line written. An empty paragraph adds a 5-pixel gap, and split
     * with -1 keeps trailing empty paragraphs so they add their gap too.
     */
    private int addLines(List<Line> lines, String text, int width, int y, int color) {
        if (text.isEmpty()) return y;
        for (String paragraph : text.split("\n", -1)) {
            if (paragraph.isEmpty()) { y += 5; continue; }
            for (FormattedCharSequence sequence : font.split(Component.literal(paragraph),
                    Math.max(1, width))) {
                lines.add(new Line(sequence, PAD, y, font.width(sequence), color));
                y += LINE;
            }
        }
        return y;
    }

    private static Component tr(String key, Object... arguments) {
        return Component.translatable("taltalio.love_hud." + key, arguments);
    }

    private static Component mark(int games, int bit) {
        return tr((games & bit) != 0 ? "progress.won" : "progress.not_won");
    }

    private static String clock(long ticks) {
        // Converts ticks to seconds at 20 per second with negatives shown as zero; hours are not
        // wrapped, so long values can exceed 24. Example: 72,000 ticks gives 01:00:00.
        long seconds = Math.max(0, ticks) / 20;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600,
                seconds / 60 % 60, seconds % 60);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The layout is refreshed before drawing so size or data changes since the last frame are
        // picked up.
        ensureLayout();
        LoveHudLayout.Geometry geometry = layout.geometry();
        graphics.fill(0, 0, width, height, 0x8A0C0A10);
        frame(graphics, geometry.panel(), PAPER, EDGE);

        LoveHudLayout.Rect h = geometry.header();
        frame(graphics, new LoveHudLayout.Rect(h.x(), h.y(), 23, 23), CARD, EDGE);
        graphics.renderItem(icon, h.x() + 3, h.y() + 3);
        frame(graphics, statusBar, 0xFF302730, 0xFF493641);
        for (Line line : headerLines) {
            graphics.drawString(font, line.text(), line.x(), line.y(), line.color(), false);
        }

        LoveHudLayout.Rect close = geometry.close();
        frame(graphics, close, close.contains(mouseX, mouseY) ? 0xFF60424F : CARD, EDGE);
        graphics.drawCenteredString(font, "\u00d7", close.x() + close.width() / 2,
                close.y() + 3, MUTED);

        if (evolved) {
            drawTab(graphics, powersTab, powersLabel, !conditions, mouseX, mouseY);
            drawTab(graphics, conditionsTab, conditionsLabel, conditions, mouseX, mouseY);
        }

        LoveHudLayout.Rect viewport = geometry.viewport();
        // Cards are clipped to the viewport; the finally block turns the scissor off even if
        // drawing throws, so later rendering is not clipped.
        graphics.enableScissor(viewport.x(), viewport.y(), viewport.right(), viewport.bottom());
        try {
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                LoveHudLayout.Rect c = layout.cards().get(i).offsetY(-scroll);
                // Cards lying wholly above or below the viewport after scrolling are skipped.
                if (c.bottom() <= viewport.y() || c.y() >= viewport.bottom()) continue;
                frame(graphics, c, CARD, 0xFF44343F);
                graphics.fill(c.x(), c.y() + 1, c.x() + 2, c.bottom() - 1, card.accent());
                for (Line line : card.lines()) {
                    graphics.drawString(font, line.text(), c.x() + line.x(), c.y() + line.y(),
                            line.color(), false);
                }
                if (!Double.isNaN(card.progress())) {
                    // The bar is 4 pixels tall and sits inside the 10 pixels reserved by card, 5
                    // above the bottom padding.
                    int left = c.x() + PAD, right = c.right() - PAD, top = c.bottom() - PAD - 5;
                    graphics.fill(left, top, right, top + 4, 0xFF17141B);
                    graphics.fill(left, top, left + (int) Math.round((right - left)
                            * Mth.clamp(card.progress(), 0, 1)), top + 4, card.accent());
                }
            }
        } finally {
            graphics.disableScissor();
        }

        if (layout.scrollMax() > 0) {
            LoveHudLayout.Rect track = scrollTrack();
            graphics.fill(track.x(), track.y(), track.right(), track.bottom(), 0xFF392B35);
            // Thumb length is the viewport's share of the content, at least 14 pixels; long
            // arithmetic avoids int overflow. Example: track 100, thumb 20 and scroll at half of
            // max puts the thumb 40 pixels down.
            int thumb = Math.max(14, (int) ((long) track.height() * viewport.height()
                    / Math.max(1, layout.contentHeight())));
            int top = track.y() + (int) ((long) Math.max(0, track.height() - thumb)
                    * scroll / layout.scrollMax());
            graphics.fill(track.x(), top, track.right(), top + thumb, ROSE);
        }

        graphics.drawString(font, footer, geometry.footer().x(), geometry.footer().y(),
                MUTED, false);
        // Widgets such as the speed-limit button are drawn last, on top of the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a one-pixel border by filling the whole rect with the border colour, then the fill
     * colour inset by one pixel.
     */
    private static void frame(GuiGraphics graphics, LoveHudLayout.Rect rect, int fill, int border) {
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.bottom(), border);
        graphics.fill(rect.x() + 1, rect.y() + 1, rect.right() - 1,
                rect.bottom() - 1, fill);
    }

    private void drawTab(GuiGraphics graphics, LoveHudLayout.Rect rect, FormattedCharSequence text,
                         boolean active, int mouseX, int mouseY) {
        frame(graphics, rect, active ? 0xFF503844 : (rect.contains(mouseX, mouseY) ? 0xFF3E2E39 : CARD),
                active ? ROSE : EDGE);
        graphics.drawString(font, text, rect.x() + (rect.width() - font.width(text)) / 2,
                rect.y() + 5, active ? INK : MUTED, false);
    }

    private LoveHudLayout.Rect scrollTrack() {
        // The track is 3 pixels wide, starts 3 pixels right of the viewport and spans its full
        // height.
        LoveHudLayout.Rect viewport = layout.geometry().viewport();
        return new LoveHudLayout.Rect(viewport.right() + 3, viewport.y(), 3, viewport.height());
    }

    /**
     * Changing tabs changes the card set, so a rebuild is forced and scroll goes back to the top;
     * choosing the current tab does nothing.
     */
    private void selectConditions(boolean selected) {
        if (conditions == selected) return;
        conditions = selected;
        dirty = true;
        scroll = 0;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        ensureLayout();
        if (button == 0) {
            if (layout.geometry().close().contains(mouseX, mouseY)) {
                onClose();
                return true;
            }
            if (evolved && powersTab.contains(mouseX, mouseY)) {
                selectConditions(false);
                return true;
            }
            if (evolved && conditionsTab.contains(mouseX, mouseY)) {
                selectConditions(true);
                return true;
            }
            LoveHudLayout.Rect track = scrollTrack();
            if (layout.scrollMax() > 0 && mouseX >= track.x() - 2 && mouseX < track.right() + 2
                    && mouseY >= track.y() && mouseY < track.bottom()) {
                dragging = true;
                dragScroll(mouseY);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double delta) {
        ensureLayout();
        // Returns false when nothing can scroll, so the event passes on unhandled.
        if (layout.scrollMax() <= 0 || delta == 0) return false;
        // Each wheel unit moves 28 pixels; positive delta scrolls toward the top.
        scroll = Mth.clamp(scroll - (int) Math.round(delta * 28), 0, layout.scrollMax());
        return true;
    }

    private void dragScroll(double mouseY) {
        LoveHudLayout.Rect track = scrollTrack();
        // Maps the pointer's position along the track linearly onto the scroll range. Example:
        // track height 100, scrollMax 300, pointer 25 below the top gives scroll 75.
        scroll = Mth.clamp((int) Math.round((mouseY - track.y())
                / Math.max(1, track.height()) * layout.scrollMax()), 0, layout.scrollMax());
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        // Once a drag starts on the track it keeps tracking the pointer even outside the track,
        // until the left button is released.
        if (dragging && button == 0) { dragScroll(mouseY); return true; }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) { dragging = false; return true; }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        ensureLayout();
        // Left and right switch tabs only on evolved orbs; right selects conditions.
        if (evolved && (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT)) {
            selectConditions(key == GLFW.GLFW_KEY_RIGHT);
            return true;
        }
        if (key == GLFW.GLFW_KEY_PAGE_DOWN || key == GLFW.GLFW_KEY_PAGE_UP) {
            // Page keys move by the viewport height less 20, at least 20 pixels, so a little of
            // the previous page stays visible.
            scroll = Mth.clamp(scroll + (key == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : -1)
                    * Math.max(20, layout.geometry().viewport().height() - 20),
                    0, layout.scrollMax());
            return true;
        }
        if (key == GLFW.GLFW_KEY_HOME || key == GLFW.GLFW_KEY_END) {
            scroll = key == GLFW.GLFW_KEY_HOME ? 0 : layout.scrollMax();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Card and text rectangles are shifted by the current scroll and made absolute; header lines
     * already hold screen coordinates, and every text rect is LINE pixels tall.
     */
    public LayoutSnapshot layoutSnapshot() {
        ensureLayout();
        ArrayList<CardSnapshot> snapshots = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            LoveHudLayout.Rect bounds = layout.cards().get(i).offsetY(-scroll);
            List<TextBounds> text = cards.get(i).lines().stream().map(line -> new TextBounds(
                    new LoveHudLayout.Rect(bounds.x() + line.x(), bounds.y() + line.y(), line.width(), LINE),
                    line.text())).toList();
            snapshots.add(new CardSnapshot(bounds, text));
        }
        List<TextBounds> header = headerLines.stream().map(line -> new TextBounds(
                new LoveHudLayout.Rect(line.x(), line.y(), line.width(), LINE), line.text())).toList();
        LoveHudLayout.Geometry geometry = layout.geometry();
        return new LayoutSnapshot(geometry.panel(), geometry.viewport(), header, List.copyOf(snapshots),
                geometry.columns(), layout.scrollMax(), scroll, evolved, conditions, personal, revision);
    }
}
