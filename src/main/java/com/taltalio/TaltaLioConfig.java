/*
 * Declares the mod's configuration file: a few global switches, then one section per
 * curse-to-blessing reversal holding its thresholds and chances. Callers read these through static
 * getters, which return whatever the loaded file holds at that moment. A mod-bus listener handles
 * config events for this spec in two ways. On load, it runs a one-time correction of the
 * sixth-curse experience value and saves the file. On reload, it pushes the new values and
 * reversal state to every online player on the server thread.
 */
package com.taltalio;

import com.taltalio.network.BlessingNetwork;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Subscribes on the mod event bus, which is where ModConfigEvent is posted, so onConfigLoad is
 * called for this mod's config events.
 */
@EventBusSubscriber(modid = "taltalio", bus = EventBusSubscriber.Bus.MOD)
public final class TaltaLioConfig {
    public static final ModConfigSpec SPEC;
    public static final String FILE_NAME = "taltalio.toml";
    /** Key under which ALLOW_MAID_COMPAT is defined. */
    public static final String MAID_COMPAT_KEY = "allowMaidCompat";

    public static final ModConfigSpec.BooleanValue ALLOW_MAID_COMPAT;
    public static final ModConfigSpec.BooleanValue ENABLE_COMMANDS;
    public static final ModConfigSpec.BooleanValue ENABLE_DETAILED_LOGS;

    public static final ModConfigSpec.BooleanValue GIVE_STARTING_NECKLACE;
    public static final ModConfigSpec.BooleanValue GIVE_STARTING_CURSES;

    public static final ModConfigSpec.ConfigValue<String> FIRST_MOB;
    public static final ModConfigSpec.DoubleValue FIRST_BASE_CHANCE_PERCENT;
    public static final ModConfigSpec.DoubleValue FIRST_FAILURE_BONUS_PERCENT;
    public static final ModConfigSpec.IntValue SECOND_START_Y;
    public static final ModConfigSpec.IntValue SECOND_TARGET_Y;
    public static final ModConfigSpec.ConfigValue<String> THIRD_EFFECT;
    public static final ModConfigSpec.DoubleValue FOURTH_MAX_HEALTH;
    public static final ModConfigSpec.ConfigValue<String> FOURTH_EFFECT;
    public static final ModConfigSpec.ConfigValue<String> FOURTH_MOB;
    public static final ModConfigSpec.ConfigValue<String> FIFTH_MOB;
    public static final ModConfigSpec.DoubleValue FIFTH_BASE_CHANCE_PERCENT;
    public static final ModConfigSpec.DoubleValue FIFTH_FAILURE_BONUS_PERCENT;
    public static final ModConfigSpec.IntValue SIXTH_EXPERIENCE;
    /**
     * Persisted marker kept private. Once the file stores true, onConfigLoad never touches the
     * experience value again.
     */
    private static final ModConfigSpec.BooleanValue SIXTH_EXPERIENCE_DEFAULT_MIGRATED;
    public static final ModConfigSpec.DoubleValue SEVENTH_BASE_CHANCE_PERCENT;
    public static final ModConfigSpec.DoubleValue SEVENTH_CURSE_BONUS_PERCENT;
    public static final ModConfigSpec.BooleanValue SEVENTH_CLEAR_CURSE_ENCHANTMENTS;

    static {
        // The order of define, push and pop calls sets the file layout. Top-level keys come first,
        // then each push opens a section that its pop closes. That is why keys such as mob, effect
        // and baseChancePercent can repeat without clashing.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        GIVE_STARTING_NECKLACE = b.comment("首次进入世界是否赠送潘多拉项链；默认 true，false 时若开启赠送诅咒，则将七个诅咒物品直接给予玩家；不影响已领取的物品。").define("giveStartingNecklace", true);
        GIVE_STARTING_CURSES = b.comment("首次进入世界是否赠送七个现实诅咒；默认 true，有项链时放入项链，无项链时直接给予玩家；false 时项链为空，两个开关均为 false 时均不赠送。").define("giveStartingCurses", true);
        ALLOW_MAID_COMPAT = b.comment("是否允许车万女仆联动；默认 false。设为 true 并安装车万女仆可启用爱恋和永生不悔·此生难忘。修改后须重启游戏或服务器，多人游戏双方设置须一致；关闭期间已有宝珠与绑定进度保留。")
                .define(MAID_COMPAT_KEY, false);
        ENABLE_COMMANDS = b.comment("是否启用 /taltalio 和 /giveblessing 管理员指令；默认 false，修改后需重启。").define("enableCommands", false);
        ENABLE_DETAILED_LOGS = b.comment("是否输出潘多拉之祝的详细调试日志；默认 false。").define("enableDetailedLogs", false);

        b.comment("现实第一诅咒：囚笼 → 理想第一祝福：自由").push("reversal_first");
        FIRST_MOB = b.comment("玩家或其仆从需要击杀的生物注册 ID（如 minecraft:wither）；填写 any 表示任意生物，玩家仍需佩戴对应诅咒并允许自动反转。").define("mob", "minecraft:wither");
        // The value must lie in 0 to 100. It is a percentage, not a fraction, so 20 means a
        // one-in-five chance.
        FIRST_BASE_CHANCE_PERCENT = b.comment("佩戴第一诅咒且允许自动反转时，每次击杀目标的基础转化概率，单位为百分比；默认 20，即 20%。").defineInRange("baseChancePercent", 20.0D, 0.0D, 100.0D);
        FIRST_FAILURE_BONUS_PERCENT = b.comment("每次符合条件但未转化的击杀，为后续击杀增加的概率，单位为百分点；默认 10，最高累计至 100%；失败次数在卸下、重登和死亡后保留，成功转化后重置。").defineInRange("failureBonusPercent", 10.0D, 0.0D, 100.0D);
        b.pop();

        b.comment("现实第二诅咒：制限 → 理想第二祝福：无限").push("reversal_second");
        // Each bound is limited to -4096..4096 on its own. Nothing here requires startY to be
        // above targetY.
        SECOND_START_Y = b.comment("在主世界开始下落的最低 Y 坐标；默认 666。").defineInRange("startY", 666, -4096, 4096);
        SECOND_TARGET_Y = b.comment("下落必须到达的 Y 坐标或更低位置；默认 -60。").defineInRange("targetY", -60, -4096, 4096);
        b.pop();

        b.comment("现实第三诅咒：血肉 → 理想第三祝福：精神").push("reversal_third");
        THIRD_EFFECT = b.comment("被闪电击中时必须拥有的药水效果注册 ID；默认 minecraft:invisibility（隐身）。").define("effect", "minecraft:invisibility");
        b.pop();

        b.comment("现实第四诅咒：羸弱 → 理想第四祝福：强壮").push("reversal_fourth");
        // The lower bound of 1 keeps the health threshold positive.
        FOURTH_MAX_HEALTH = b.comment("被击杀生物的最低生命上限，单位为生命值（2 点 = 1 颗心）；默认 325。").defineInRange("maxHealth", 325.0D, 1.0D, 1_000_000.0D);
        FOURTH_EFFECT = b.comment("被击杀生物必须拥有的药水效果注册 ID；默认 minecraft:weakness（虚弱）。").define("effect", "minecraft:weakness");
        FOURTH_MOB = b.comment("玩家或其仆从需要击杀的生物注册 ID（如 minecraft:wither）；填写 any 表示任意生物，玩家仍需佩戴对应诅咒并允许自动反转。").define("mob", "any");
        b.pop();

        b.comment("现实第五诅咒：恐惧 → 理想第五祝福：无畏").push("reversal_fifth");
        FIFTH_MOB = b.comment("玩家或其仆从需要击杀的生物注册 ID（如 minecraft:warden）；填写 any 表示任意生物，玩家仍需佩戴对应诅咒并允许自动反转。").define("mob", "minecraft:warden");
        FIFTH_BASE_CHANCE_PERCENT = b.comment("佩戴第五诅咒且允许自动反转时，每次击杀目标的基础转化概率，单位为百分比；默认 20，即 20%。").defineInRange("baseChancePercent", 20.0D, 0.0D, 100.0D);
        FIFTH_FAILURE_BONUS_PERCENT = b.comment("每次符合条件但未转化的击杀，为后续击杀增加的概率，单位为百分点；默认 10，最高累计至 100%；失败次数在卸下、重登和死亡后保留，成功转化后重置。").defineInRange("failureBonusPercent", 10.0D, 0.0D, 100.0D);
        b.pop();

        b.comment("现实第六诅咒：碎魂 → 理想第六祝福：安魂").push("reversal_sixth");
        // The minimum of 1 means a zero experience requirement cannot be configured.
        SIXTH_EXPERIENCE = b.comment("拥有塑魂效果时需要累计吸收的经验点数；默认 1200000。").defineInRange("experience", 1_200_000, 1, 1_000_000_000);
        SIXTH_EXPERIENCE_DEFAULT_MIGRATED = b.comment("模组自动记录第六诅咒的默认经验是否已升级到 1200000；自定义门槛请修改 experience。").define("experienceDefaultMigrated", false);
        b.pop();

        b.comment("现实第七诅咒：咒缚 → 理想第七祝福：解脱").push("reversal_seventh");
        // Per-tick percentage. The default 0.0001 becomes 0.000001 through seventhBaseChance,
        // applied about 20 times a second.
        SEVENTH_BASE_CHANCE_PERCENT = b.comment("每游戏刻的基础转化概率，单位为百分比（正常每秒 20 刻）；默认 0.0001，即 0.0001%。").defineInRange("baseChancePercent", 0.0001D, 0.0D, 100.0D);
        SEVENTH_CURSE_BONUS_PERCENT = b.comment("每个诅咒附魔提供的每游戏刻额外转化概率，单位为百分比；默认 0.0005，即增加 0.0005%。").defineInRange("curseBonusPercent", 0.0005D, 0.0D, 100.0D);
        SEVENTH_CLEAR_CURSE_ENCHANTMENTS = b.comment("第七诅咒转化为祝福时是否清除该物品上的诅咒附魔（包含潘多拉诅咒）；默认 true，false 时保留全部附魔；不影响普通附魔及其他装备。").define("clearCurseEnchantmentsOnConversion", true);
        b.pop();

        // Must run after every push has been matched by a pop. SPEC then carries all values
        // defined above.
        SPEC = b.build();
    }

    /**
     * Only static members are used, so instances are never made.
     */
    private TaltaLioConfig() {
    }

    public static boolean commandsEnabled() {
        // Reads the live value on each call, so a reload takes effect without caching anything
        // here.
        return ENABLE_COMMANDS.get();
    }

    public static boolean detailedLogsEnabled() {
        return ENABLE_DETAILED_LOGS.get();
    }

    public static String firstMob() {
        return FIRST_MOB.get();
    }

    public static double firstBaseChancePercent() {
        return FIRST_BASE_CHANCE_PERCENT.get();
    }

    public static double firstFailureBonusPercent() {
        return FIRST_FAILURE_BONUS_PERCENT.get();
    }

    public static int secondStartY() {
        return SECOND_START_Y.get();
    }

    public static int secondTargetY() {
        return SECOND_TARGET_Y.get();
    }

    public static String thirdEffect() {
        return THIRD_EFFECT.get();
    }

    public static double fourthMaxHealth() {
        return FOURTH_MAX_HEALTH.get();
    }

    public static String fourthEffect() {
        return FOURTH_EFFECT.get();
    }

    public static String fourthMob() {
        return FOURTH_MOB.get();
    }

    public static double fifthBaseChancePercent() {
        return FIFTH_BASE_CHANCE_PERCENT.get();
    }

    public static double fifthFailureBonusPercent() {
        return FIFTH_FAILURE_BONUS_PERCENT.get();
    }

    public static String fifthMob() {
        return FIFTH_MOB.get();
    }

    public static int sixthExperience() {
        return SIXTH_EXPERIENCE.get();
    }

    public static double seventhBaseChancePercent() {
        return SEVENTH_BASE_CHANCE_PERCENT.get();
    }

    public static double seventhCurseBonusPercent() {
        return SEVENTH_CURSE_BONUS_PERCENT.get();
    }

    public static double seventhBaseChance() {
        // Turns the percentage into a probability fraction. For example, 0.0001 / 100 gives
        // 0.000001.
        return seventhBaseChancePercent() / 100.0D;
    }

    public static double seventhCurseBonus() {
        // Same conversion for the per-curse bonus. The default 0.0005 becomes 0.000005.
        return seventhCurseBonusPercent() / 100.0D;
    }

    // ModConfigEvent itself is abstract, and the bus takes listeners only for its subclasses.
    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        onConfigLoad(event);
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        onConfigLoad(event);
    }

    public static void onConfigLoad(ModConfigEvent event) {
        // Events arrive for any config of this mod, so only this exact spec instance is handled.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // One-time migration of the old sixth-curse experience default to the current default
        if (event instanceof ModConfigEvent.Loading && !SIXTH_EXPERIENCE_DEFAULT_MIGRATED.get()) {
            // Only the exact value 2_000_000 is replaced with the current default. A custom figure
            // such as 1_500_000 is left as it is.
            if (SIXTH_EXPERIENCE.get() == 2_000_000) {
                SIXTH_EXPERIENCE.set(SIXTH_EXPERIENCE.getDefault());
            }
            // Set whether or not the value was replaced, so the check runs once per file.
            SIXTH_EXPERIENCE_DEFAULT_MIGRATED.set(true);
            // Writes the corrected value and the marker back to the file so they survive the next
            // start.
            SPEC.save();
        }
        // Only reloads trigger a sync. The first load happens before there are players to update.
        if (event instanceof ModConfigEvent.Reloading) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // There is no current server while none is running, and then nothing is sent.
            if (server != null) {
                // Hands the work to the server thread. The player list and networking are then
                // used there, not on whichever thread delivered the event.
                server.execute(() -> server.getPlayerList().getPlayers().forEach(player -> {
                    // For each player, config values are sent first and then reversal state is
                    // re-synced, so both reflect the reloaded file.
                    BlessingNetwork.syncConfig(player);
                    BlessingReversals.syncReversalState(player);
                }));
            }
        }
    }
}
