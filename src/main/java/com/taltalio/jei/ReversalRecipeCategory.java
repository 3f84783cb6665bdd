/*
 * Provides a JEI category with one entry per BlessingDefinitions value: a slot that cycles between
 * the curse item and the blessing stack, above a scroll box of reversal instructions. The scroll
 * box holds a LiveDescription drawable that rebuilds the description component on every getHeight
 * and draw call, so text from ReversalLiveData shows its latest value. Layout goes through
 * ReversalTextLayoutCache, keyed on that component, the width, the font, the language and the
 * resource revision, with arrange as the builder. present restyles each paragraph by Tone and
 * fixes spacing around numbers before addParagraph wraps it into positioned lines.
 */
package com.taltalio.jei;

import com.taltalio.BlessingDefinitions;
import com.taltalio.BlessingNbt;
import com.taltalio.ReversalDescriptions;
import com.taltalio.client.ReversalHudClient;
import com.taltalio.client.ReversalLiveData;
import com.taltalio.client.ReversalTextLayoutCache;
import com.taltalio.client.ReversalUiResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IScrollBoxWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ReversalRecipeCategory implements IRecipeCategory<BlessingDefinitions> {
    public static final RecipeType<BlessingDefinitions> TYPE =
            RecipeType.create("taltalio", "reversal", BlessingDefinitions.class);

    /**
     * The description area starts at y 24, below the slot at (77, 1), so the scroll box is 150 -
     * 24 = 126 pixels tall.
     */
    private static final int WIDTH = 170;
    private static final int HEIGHT = 150;
    private final IDrawable icon;

    public ReversalRecipeCategory(IGuiHelper helper) {
        // Falls back to an ender eye when FREEDOM has no curse item.
        Item icon = BlessingDefinitions.FREEDOM.curseItem();
        this.icon = helper.createDrawableItemStack(new ItemStack(icon == null ? Items.ENDER_EYE : icon));
    }

    @Override
    public RecipeType<BlessingDefinitions> getRecipeType() { return TYPE; }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.taltalio.reversal.title");
    }

    @Override
    public int getWidth() { return WIDTH; }

    @Override
    public int getHeight() { return HEIGHT; }

    @Override
    public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, BlessingDefinitions blessing, IFocusGroup focuses) {
        Item curse = blessing.curseItem();
        // A blessing without a curse item gets no slots or ingredients.
        if (curse == null) return;
        // Both stacks go in one slot, which cycles between them. The same list is also registered
        // as invisible outputs, so this entry turns up both when looking for uses of either item
        // and when looking for its recipes.
        List<ItemStack> options = List.of(new ItemStack(curse), BlessingNbt.createStack(blessing));
        builder.addInputSlot(77, 1).setStandardSlotBackground().addItemStacks(options);
        builder.addInvisibleIngredients(RecipeIngredientRole.OUTPUT).addItemStacks(options);
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, BlessingDefinitions blessing, IFocusGroup focuses) {
        IScrollBoxWidget scroll = builder.addScrollBoxWidget(WIDTH, HEIGHT - 24, 0, 24);
        // The content area width leaves room for the scroll bar, so the text wraps inside it.
        scroll.setContents(createDescriptionDrawable(blessing, scroll.getContentAreaWidth()));
    }

    /**
     * Creates a drawable that lays out the reversal description, including live state lines.
     */
    public static IDrawable createDescriptionDrawable(BlessingDefinitions blessing, int width) {
        return new LiveDescription(blessing, width);
    }

    /**
     * Joins title, steps, live line, Liberation line and result with newlines, in the same order
     * arrange draws them. lines() passes this component to the layout cache, so any change in live
     * text yields a different component.
     */
    public static Component description(BlessingDefinitions blessing) {
        MutableComponent description = ReversalDescriptions.title(blessing).copy();
        for (Component step : ReversalDescriptions.steps(blessing)) {
            description.append("\n").append(step);
        }
        Component live = blessing == BlessingDefinitions.REQUIEM
                ? ReversalLiveData.liveRequiemStep()
                : ReversalLiveData.liveStateStep(blessing);
        // An empty live line is left out, but Liberation's own line is always added.
        if (!live.getString().isEmpty()) description.append("\n").append(live);
        if (blessing == BlessingDefinitions.LIBERATION) {
            description.append("\n").append(ReversalLiveData.liveLiberationStep());
        }
        return description.append("\n").append(ReversalDescriptions.result(blessing));
    }

    private static final class LiveDescription implements IDrawable {
        private static final int PADDING = 4;
        private static final int CONDITION_INDENT = 12;
        private static final TextColor GOLD = TextColor.fromRgb(0x795414);
        private static final TextColor TEAL = TextColor.fromRgb(0x006775);
        private static final TextColor GREEN = TextColor.fromRgb(0x286238);
        private static final TextColor GRAY = TextColor.fromRgb(0x555555);

        private final BlessingDefinitions blessing;
        private final int width;
        /**
         * Stays false until requestState returns true, so draw asks again on each frame until the
         * request succeeds.
         */
        private boolean requestedProgress;
        private final ReversalTextLayoutCache<TextLine> layout = new ReversalTextLayoutCache<>();

        private LiveDescription(BlessingDefinitions blessing, int width) {
            this.blessing = blessing;
            // Clamped to at least 1 so the wrap widths worked out in addParagraph stay positive.
            this.width = Math.max(1, width);
        }

        @Override public int getWidth() { return width; }

        @Override
        public int getHeight() {
            List<TextLine> lines = lines();
            // The height is the last line's top plus one line height plus 4. For example, a last
            // line at y 100 with a 9-pixel font gives 113. With no lines it is 8.
            return lines.isEmpty() ? 8 : lines.get(lines.size() - 1).y() + Minecraft.getInstance().font.lineHeight + 4;
        }

        @Override
        public void draw(GuiGraphics graphics, int x, int y) {
            if (blessing == BlessingDefinitions.REQUIEM && !requestedProgress) {
                requestedProgress = ReversalHudClient.requestState();
            }
            Font font = Minecraft.getInstance().font;
            for (TextLine line : lines()) {
                if (line.divider()) {
                    // The divider is drawn 5 pixels above the line's top and inset by PADDING on
                    // both sides. Divider paragraphs are placed at y + 5, which leaves room for
                    // it.
                    graphics.hLine(x + PADDING, x + width - PADDING - 1, y + line.y() - 5, 0xFF9B9B9B);
                }
                graphics.drawString(font, line.text(), x + line.x(), y + line.y(), 0xFF303030, false);
            }
        }

        private List<TextLine> lines() {
            // Rebuilt on every call so the layout cache sees changes in the live text.
            Component current = description(blessing);
            Font font = Minecraft.getInstance().font;
            return layout.lines(current, width, font, Language.getInstance(),
                    ReversalUiResources.revision(), () -> arrange(font));
        }

        private List<TextLine> arrange(Font font) {
            List<TextLine> lines = new ArrayList<>();
            int y = addParagraph(lines, font, Component.translatable(blessing.nameKey()),
                    PADDING, PADDING, "", Tone.TITLE, false) + 4;
            int number = 1;
            List<Component> steps = ReversalDescriptions.steps(blessing);
            for (int index = 0; index < steps.size(); index++) {
                // Requiem's third step is drawn as an unnumbered gray note. number only increments
                // for other steps, so steps 0, 1 and 3 are numbered 1, 2 and 3.
                boolean note = blessing == BlessingDefinitions.REQUIEM && index == 2;
                y = addParagraph(lines, font, steps.get(index), PADDING + CONDITION_INDENT, y,
                        note ? "" : number++ + ".", note ? Tone.NOTE : Tone.BODY, false) + 3;
            }
            Component live = blessing == BlessingDefinitions.REQUIEM
                    ? ReversalLiveData.liveRequiemStep() : ReversalLiveData.liveStateStep(blessing);
            // The state heading appears when there is live text, and always for Liberation, whose
            // Liberation line is added whether or not it is empty.
            if (!live.getString().isEmpty() || blessing == BlessingDefinitions.LIBERATION) {
                y = addParagraph(lines, font, Component.translatable("jei.taltalio.reversal.state"),
                        PADDING, y + 5, "", Tone.HEADING, true) + 2;
                if (!live.getString().isEmpty()) {
                    y = addParagraph(lines, font, live, PADDING, y, "", Tone.BODY, false) + 3;
                }
                if (blessing == BlessingDefinitions.LIBERATION) {
                    y = addParagraph(lines, font, ReversalLiveData.liveLiberationStep(),
                            PADDING, y, "", Tone.BODY, false) + 3;
                }
            }
            // The result is drawn gold and bold with a divider above it. Its returned y is not
            // used because nothing follows it.
            addParagraph(lines, font, ReversalDescriptions.result(blessing), PADDING, y + 5, "",
                    Tone.RESULT, true);
            return lines;
        }

        private int addParagraph(List<TextLine> lines, Font font, Component text, int x, int y,
                String prefix, Tone tone, boolean divider) {
            // Keeps the text start inside the width. For example, with width 10 and x 16, textX
            // becomes 5 and wrapWidth becomes max(1, 10 - 5 - 4) = 1.
            int textX = Math.min(x, Math.max(0, width - PADDING - 1));
            int wrapWidth = Math.max(1, width - textX - PADDING);
            if (!prefix.isEmpty()) {
                // The step number sits at PADDING, in the gap left by CONDITION_INDENT, on the
                // same y as the first wrapped line.
                lines.add(new TextLine(Component.literal(prefix).withStyle(ChatFormatting.DARK_GRAY)
                        .getVisualOrderText(), PADDING, y, false));
            }
            boolean first = true;
            for (FormattedCharSequence line : font.split(present(text, tone), wrapWidth)) {
                // Only the first wrapped line carries the divider flag, so each paragraph draws at
                // most one rule.
                boolean lineDivider = divider && first;
                lines.add(new TextLine(line, textX, y, lineDivider));
                first = false;
                // Lines are spaced one line height plus 2 pixels apart. The returned y is just
                // below the last line.
                y += font.lineHeight + 2;
            }
            return y;
        }

        /**
         * Flattens the component into styled runs, clears italics, and drops a leading "· " from
         * the first non-empty segment. Title, result, heading and note tones override the colour.
         * Body text maps yellow, aqua, green and gray to the darker GOLD, TEAL, GREEN and GRAY
         * constants.
         */
        private static Component present(Component source, Tone tone) {
            List<TextRun> runs = new ArrayList<>();
            boolean[] firstRun = {true};
            source.visit((style, segment) -> {
                if (segment.isEmpty()) return Optional.empty();
                if (firstRun[0]) {
                    if (segment.startsWith("· ")) segment = segment.substring(2);
                    firstRun[0] = false;
                }
                Style returned = style.withItalic(false);
                TextColor color = style.getColor();
                if (tone == Tone.TITLE || tone == Tone.RESULT) {
                    returned = returned.withColor(GOLD).withBold(true);
                } else if (tone == Tone.HEADING) {
                    returned = returned.withColor(GRAY).withBold(true);
                } else if (tone == Tone.NOTE) {
                    returned = returned.withColor(GRAY);
                } else if (TextColor.fromLegacyFormat(ChatFormatting.YELLOW).equals(color)) {
                    returned = returned.withColor(GOLD);
                } else if (TextColor.fromLegacyFormat(ChatFormatting.AQUA).equals(color)) {
                    returned = returned.withColor(TEAL);
                } else if (TextColor.fromLegacyFormat(ChatFormatting.GREEN).equals(color)) {
                    returned = returned.withColor(GREEN);
                } else if (TextColor.fromLegacyFormat(ChatFormatting.GRAY).equals(color)) {
                    returned = returned.withColor(GRAY);
                }
                runs.add(new TextRun(segment, returned));
                return Optional.empty();
            }, Style.EMPTY);
            // Rebuilds the text so that each number has one space before it and one after. For
            // example, the runs "Reach ", "64", "%." and " blocks" become "Reach 64%. blocks". No
            // space is added before a number at a fragment start or right after "Y≥" or "Y≤", so
            // "Y≥" followed by "60" becomes "Y≥60 ".
            MutableComponent result = Component.empty();
            boolean fragmentStart = true;
            for (int index = 0; index < runs.size(); index++) {
                TextRun run = runs.get(index);
                String text = run.text();
                if (text.isEmpty()) continue;
                if (isNumber(text)) {
                    boolean afterRangeLabel = index > 0
                            && (runs.get(index - 1).text().endsWith("Y≥")
                            || runs.get(index - 1).text().endsWith("Y≤"));
                    if (!fragmentStart && !afterRangeLabel) result.append(" ");
                    result.append(Component.literal(text).setStyle(run.style()));
                    // Keep trailing punctuation attached to the number before the separating space.
                    for (int next = index + 1; next < runs.size(); next++) {
                        TextRun follower = runs.get(next);
                        if (follower.text().isEmpty()) continue;
                        int split = 0;
                        while (split < follower.text().length()
                                && "%，。；：！？、,.;:!?)]}）】》」』".indexOf(follower.text().charAt(split)) >= 0) {
                            split++;
                        }
                        if (split == 0) break;
                        result.append(Component.literal(follower.text().substring(0, split))
                                .setStyle(follower.style()));
                        // The follower is replaced by whatever is left after the moved
                        // punctuation, so the outer loop never emits that punctuation twice. A
                        // fully consumed run becomes empty and is skipped.
                        runs.set(next, new TextRun(follower.text().substring(split), follower.style()));
                        // The scan only goes on to the next run when this run was entirely
                        // punctuation.
                        if (split < follower.text().length()) break;
                    }
                    result.append(" ");
                    fragmentStart = true;
                } else {
                    // Drops one leading space when the output already ends at a fragment start,
                    // which prevents a double space after the space added behind a number.
                    if (fragmentStart && text.startsWith(" ")) text = text.substring(1);
                    if (!text.isEmpty()) {
                        result.append(Component.literal(text).setStyle(run.style()));
                        // Records whether the output now ends in whitespace.
                        fragmentStart = Character.isWhitespace(text.charAt(text.length() - 1));
                    }
                }
            }
            return result;
        }

        /**
         * Accepts digits and dots, with an optional minus sign only in the first position, and
         * requires at least one digit. "-1.5" passes, while ".", "-" and "1-2" fail.
         */
        private static boolean isNumber(String text) {
            boolean digit = false;
            for (int index = 0; index < text.length(); index++) {
                char value = text.charAt(index);
                if (value >= '0' && value <= '9') digit = true;
                else if (value != '.' && !(index == 0 && value == '-')) return false;
            }
            return digit;
        }

        private enum Tone { TITLE, HEADING, BODY, NOTE, RESULT }
        private record TextRun(String text, Style style) {}
        /**
         * x and y are offsets from the drawable's origin. divider marks the line that has a rule
         * drawn above it.
         */
        private record TextLine(FormattedCharSequence text, int x, int y, boolean divider) {}
    }
}
