/*
 * Builds the tooltip and recipe-viewer text that explains how each curse is reversed. Each
 * definition has a fixed number of steps: a wear step first, then steps that depend on the
 * definition and are filled in from ReversalSettings.display(). Configured values are shown in
 * bold yellow and live values in bold aqua. It also builds the live progress lines for Liberation
 * and Requiem. Chance percentages are formatted with BigDecimal so that sums such as base plus
 * bonus appear without binary rounding noise. The last chance text for each definition is cached
 * so repeated tooltip renders do not rebuild it.
 */
package com.taltalio;

import com.taltalio.client.ClientReversalPermission;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ReversalDescriptions {
    private static final ChatFormatting CONFIG_COLOR = ChatFormatting.YELLOW;
    private static final ChatFormatting LIVE_COLOR = ChatFormatting.AQUA;
    private static final ChatFormatting SOUL_ACQUISITION_COLOR = ChatFormatting.AQUA;
    /**
     * Holds one slot per BlessingDefinitions constant, indexed by ordinal, with the last formatted
     * chance. Atomic slots let one thread read a slot while another replaces it.
     */
    private static final AtomicReferenceArray<ChanceText> LAST_CHANCES = new AtomicReferenceArray<>(BlessingDefinitions.values().length);
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    /**
     * Twelve significant digits, used to trim binary noise from percentages that were computed as
     * doubles.
     */
    private static final MathContext SHORT_DECIMAL = new MathContext(12);

    /**
     * Holds the inputs of a formatted chance together with its text. A cache hit needs all three
     * numbers to be exactly equal.
     */
    private record ChanceText(double base, double bonus, long count, String text) {
    }

    private ReversalDescriptions() {
    }

    /**
     * The settings are read once, so every step in this list uses the same snapshot. The returned
     * list cannot be modified.
     */
    public static List<Component> steps(BlessingDefinitions definition) {
        ReversalSettings settings = ReversalSettings.display();
        List<Component> steps = new ArrayList<>(stepCount(definition));
        for (int i = 0; i < stepCount(definition); i++) {
            steps.add(step(definition, i, settings));
        }
        return List.copyOf(steps);
    }

    /**
     * Freedom and Fearlessness add a kill-chance step and a rule step, Requiem adds three steps,
     * and every other definition has only the wear step plus one more. step() must handle every
     * index below this count.
     */
    public static int stepCount(BlessingDefinitions definition) {
        return switch (definition) {
                case FREEDOM, FEARLESSNESS -> 3;
                case REQUIEM -> 4;
                default -> 2;
            };
    }

    public static Component step(BlessingDefinitions definition, int index) {
        return step(definition, index, ReversalSettings.display());
    }

    private static Component step(BlessingDefinitions definition, int index, ReversalSettings settings) {
        if (index < 0 || index >= stepCount(definition)) {
            throw new IndexOutOfBoundsException("Reversal step " + index + " for " + definition);
        }
        // Index 0 is always the wear step, whose translation key comes from the definition id.
        if (index == 0) {
            return wearStep(definition);
        }
        // This switch has no default branch, so a new BlessingDefinitions constant will not
        // compile until it gets a case here. Its index range must also match stepCount.
        return switch (definition) {
            case FREEDOM, FEARLESSNESS -> index == 1
                    ? killChanceStep(definition, settings)
                    : killChanceRuleStep(definition, settings);
            case REQUIEM -> switch (index) {
                case 1 -> requiemSoulStep();
                case 2 -> soulSculptingAcquisitionStep();
                default -> requiemExperienceStep(settings);
            };
            case INFINITY -> infinityStep(settings);
            case SPIRIT -> spiritStep(settings);
            case STRENGTH -> strengthStep(settings);
            case LIBERATION -> liberationChanceStep(settings);
        };
    }

    public static Component condition(BlessingDefinitions definition) {
        return condition(definition, null);
    }

    /**
     * The steps are joined with single spaces. The live step is appended only for Liberation and
     * Requiem, and it is ignored for every other definition.
     */
    public static Component condition(BlessingDefinitions definition, Component liveStep) {
        MutableComponent text = Component.empty();
        ReversalSettings settings = ReversalSettings.display();
        for (int i = 0; i < stepCount(definition); i++) {
            if (i > 0) {
                text.append(" ");
            }
            text.append(step(definition, i, settings));
        }
        if (liveStep != null && (definition == BlessingDefinitions.LIBERATION || definition == BlessingDefinitions.REQUIEM)) {
            text.append(" ").append(liveStep);
        }
        return text;
    }

    public static Component liveLiberationStep(long curseCount, double chancePercent) {
        return liveLiberationStep(curseCount, chancePercent, false);
    }

    /**
     * Rounds to 12 significant digits and keeps that shorter form only when it lies strictly
     * between 0 and 100 and differs from the input by at most one ulp. For example, 0.1 + 0.2
     * gives 0.30000000000000004, which rounds to 0.3 one ulp away, so "0.3" is shown. Values at 0,
     * at 100 or above keep their exact decimal expansion.
     */
    public static Component liveLiberationStep(long curseCount, double chancePercent, boolean heldPreview) {
        BigDecimal exact = BigDecimal.valueOf(chancePercent);
        BigDecimal display = exact.round(SHORT_DECIMAL);
        if (display.signum() > 0
                && display.compareTo(HUNDRED) < 0
                && Math.abs(chancePercent - display.doubleValue()) <= Math.ulp(chancePercent)) {
            exact = display;
        }
        return liveLiberationStep(curseCount, exact.stripTrailingZeros().toPlainString(), heldPreview);
    }

    public static Component liveLiberationStep(long curseCount, ReversalSettings settings, boolean heldPreview) {
        return liveLiberationStep(curseCount,
                formatSeventhChance(settings.seventhBaseChancePercent(), settings.seventhCurseBonusPercent(), curseCount),
                heldPreview);
    }

    /**
     * Uses the Liberation slot of the chance cache, so this shares cached text with the live
     * Liberation line.
     */
    static String formatSeventhChance(double baseChancePercent, double perCurseBonusPercent, long curseCount) {
        return formatChance(BlessingDefinitions.LIBERATION, baseChancePercent, perCurseBonusPercent, curseCount);
    }

    private static String formatChance(BlessingDefinitions definition, double base, double bonus, long count) {
        int index = definition.ordinal();
        ChanceText cached = LAST_CHANCES.get(index);
        if (cached != null && cached.base == base && cached.bonus == bonus && cached.count == count) {
            return cached.text;
        }
        // The chance is base plus bonus times count, capped at 100. For example, base 5, bonus 2.5
        // and 3 failures give 12.5, shown as "12.5". Base 50, bonus 10 and 6 curses give 110,
        // which is capped and shown as "100" because toPlainString avoids the "1E+2" form.
        String text = BigDecimal.valueOf(base)
                .add(BigDecimal.valueOf(bonus).multiply(BigDecimal.valueOf(count)))
                .min(HUNDRED)
                .stripTrailingZeros()
                .toPlainString();
        LAST_CHANCES.set(index, new ChanceText(base, bonus, count, text));
        return text;
    }

    private static Component liveLiberationStep(long curseCount, String chancePercent, boolean heldPreview) {
        // The held-preview key is used when the player is only holding the item rather than
        // wearing it. Both keys take the count and then the chance.
        return Component.translatable(
                heldPreview
                        ? "jei.taltalio.reversal_liberation.held_preview"
                        : "jei.taltalio.reversal_liberation.live",
                liveValue(formatNumber(curseCount)),
                liveValue(chancePercent)
        );
    }

    public static Component liveRequiemStep(long absorbedExperience) {
        return Component.translatable(
                "jei.taltalio.reversal_requiem.live",
                liveValue(formatNumber(absorbedExperience))
        );
    }

    public static Component liveRequiemNotWearing() {
        return Component.translatable("jei.taltalio.reversal_requiem.live.not_wearing");
    }

    public static Component soulSculptingAcquisitionStep() {
        return Component.translatable("taltalio.effect.soul_sculpting_acquire")
                .withStyle(SOUL_ACQUISITION_COLOR, ChatFormatting.ITALIC);
    }

    public static Component result(BlessingDefinitions definition) {
        return Component.translatable(key(definition, "result"));
    }

    public static Component title(BlessingDefinitions definition) {
        return Component.translatable(key(definition, "title"));
    }

    /**
     * Whole values print without a decimal point, so 3.0 becomes "3". Fractional values go through
     * BigDecimal.valueOf, so 2.50 becomes "2.5" instead of showing float artifacts.
     */
    public static String formatNumber(double value) {
        if (value == Math.floor(value)) {
            return String.valueOf((long) value);
        }
        return BigDecimal.valueOf(value)
                .stripTrailingZeros()
                .toPlainString();
    }

    private static Component wearStep(BlessingDefinitions definition) {
        return Component.translatable(key(definition, "step_1"));
    }

    private static Component killChanceStep(BlessingDefinitions definition, ReversalSettings settings) {
        // Freedom reads the "first" settings, and every other definition that reaches here reads
        // the "fifth" settings. Only Freedom and Fearlessness reach this method.
        boolean first = definition == BlessingDefinitions.FREEDOM;
        String mob = first ? settings.firstMob() : settings.fifthMob();
        String chance = formatChance(definition, first ? settings.firstBaseChancePercent() : settings.fifthBaseChancePercent(),
                first ? settings.firstFailureBonusPercent() : settings.fifthFailureBonusPercent(),
                ClientReversalPermission.killFailures(definition));
        return Component.translatable(
                key(definition, "step_2"),
                ReversalConfigUtil.isAny(mob)
                        ? anyEntity()
                        : configName(ReversalConfigUtil.displayEntityName(mob)),
                liveValue(chance)
        );
    }

    private static Component killChanceRuleStep(BlessingDefinitions definition, ReversalSettings settings) {
        boolean first = definition == BlessingDefinitions.FREEDOM;
        return Component.translatable(
                "jei.taltalio.reversal_kill.chance_rule",
                configValue(first ? settings.firstBaseChancePercent() : settings.fifthBaseChancePercent()),
                configValue(first ? settings.firstFailureBonusPercent() : settings.fifthFailureBonusPercent())
        );
    }

    private static Component infinityStep(ReversalSettings settings) {
        return Component.translatable(
                "jei.taltalio.reversal_infinity.step_2",
                configValue(settings.secondStartY()),
                configValue(settings.secondTargetY())
        );
    }

    private static Component spiritStep(ReversalSettings settings) {
        return Component.translatable(
                "jei.taltalio.reversal_spirit.step_2",
                configName(ReversalConfigUtil.displayEffectName(settings.thirdEffect()))
        );
    }

    private static Component strengthStep(ReversalSettings settings) {
        Component maxHealth = configValue(settings.fourthMaxHealth());
        Component effect = configName(ReversalConfigUtil.displayEffectName(settings.fourthEffect()));
        // A wildcard mob switches to a translation key with one fewer argument, so the mob name is
        // left out instead of printing "any".
        if (ReversalConfigUtil.isAny(settings.fourthMob())) {
            return Component.translatable(
                    "jei.taltalio.reversal_strength.step_2.any",
                    maxHealth,
                    effect
            );
        }
        return Component.translatable(
                "jei.taltalio.reversal_strength.step_2",
                configName(ReversalConfigUtil.displayEntityName(settings.fourthMob())),
                maxHealth,
                effect
        );
    }

    private static Component requiemSoulStep() {
        return Component.translatable("jei.taltalio.reversal_requiem.step_2");
    }

    private static Component requiemExperienceStep(ReversalSettings settings) {
        return Component.translatable(
                "jei.taltalio.reversal_requiem.step_3",
                configValue(settings.sixthExperience())
        );
    }

    private static Component liberationChanceStep(ReversalSettings settings) {
        return Component.translatable(
                "jei.taltalio.reversal_liberation.step_2",
                configValue(settings.seventhBaseChancePercent()),
                configValue(settings.seventhCurseBonusPercent())
        );
    }

    private static Component anyEntity() {
        return configName(Component.translatable("taltalio.value.any_entity"));
    }

    /**
     * Doubles go through formatNumber, so whole values appear without ".0".
     */
    private static Component configValue(double value) {
        return configValue(formatNumber(value));
    }

    private static Component configValue(int value) {
        return configValue(String.valueOf(value));
    }

    private static Component configValue(String value) {
        return Component.literal(value).withStyle(CONFIG_COLOR, ChatFormatting.BOLD);
    }

    private static Component liveValue(String value) {
        return Component.literal(value).withStyle(LIVE_COLOR, ChatFormatting.BOLD);
    }

    /**
     * Copies the name before styling it, so the component passed in is not changed.
     */
    private static Component configName(Component name) {
        return name.copy().withStyle(CONFIG_COLOR, ChatFormatting.BOLD);
    }

    /**
     * Drops as many leading characters as "blessing_of_" has, so ids are expected to carry that
     * prefix. An id of the form blessing_of_x gives "jei.taltalio.reversal_x." followed
     * by the suffix.
     */
    private static String key(BlessingDefinitions definition, String suffix) {
        String id = definition.id().substring("blessing_of_".length());
        return "jei.taltalio.reversal_" + id + "." + suffix;
    }
}
