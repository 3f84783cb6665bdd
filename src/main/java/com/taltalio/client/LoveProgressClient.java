/*
 * Keeps the latest love-progress packet from the server and turns it into item tooltip lines. set
 * stores a packet and logout clears it. requestFresh asks the server for a new one. append only
 * shows progress when the local player, the packet's owner and the item's owner all match; the love
 * orbs' tooltips get its lines, less the bound/unbound line when LoveOrbItem already named the maid.
 */
package com.taltalio.client;

import com.taltalio.LoveOrbRegistration;
import com.taltalio.compat.love.LoveLedger;
import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.LoveHudRequestC2SPacket;
import com.taltalio.network.LoveProgressS2CPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT)
public final class LoveProgressClient {
    /**
     * Last received progress, or null before any packet arrives and after logging out. Read once
     * into a local in append so one tooltip uses a single snapshot.
     */
    private static LoveProgressS2CPacket state;

    private LoveProgressClient() {
    }

    public static void set(LoveProgressS2CPacket value) {
        state = value;
    }

    public static LoveProgressS2CPacket current() {
        return state;
    }

    public static void requestFresh() {
        Minecraft minecraft = Minecraft.getInstance();
        // Sends only while in a world with a live connection; otherwise the call does nothing.
        if (minecraft.player != null && minecraft.getConnection() != null) {
            BlessingNetwork.sendToServer(new LoveHudRequestC2SPacket());
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        state = null;
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!LoveOrbRegistration.isLoveFamily(event.getItemStack())) return;
        List<Component> lines = new ArrayList<>();
        append(event.getItemStack(), lines);
        if (event.getToolTip().stream().anyMatch(line -> key(line).equals("item.taltalio.love.bound")))
            lines.removeIf(line -> key(line).endsWith("bound"));
        event.getToolTip().addAll(lines);
    }

    private static String key(Component line) {
        return line.getContents() instanceof TranslatableContents translated ? translated.getKey() : "";
    }

    public static void append(ItemStack stack, List<Component> tooltip) {
        LocalPlayer player = Minecraft.getInstance().player;
        LoveProgressS2CPacket data = state;
        UUID owner = LoveProgressEvents.owner(stack);
        // Any mismatch or missing piece gives a single "unbound" line and nothing else, so stale
        // data for another player or item never shows.
        if (player == null || data == null || !player.getUUID().equals(data.owner())
                || owner == null || !owner.equals(data.owner()) || data.maid() == null) {
            tooltip.add(Component.translatable("item.taltalio.love.unbound").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.translatable("item.taltalio.love.bound", data.maidName())
            .withStyle(ChatFormatting.LIGHT_PURPLE));
        if (data.evolved()) tooltip.add(Component.translatable("item.taltalio.love.completed")
                .withStyle(ChatFormatting.GOLD));
        // ETERNITY_TICKS is 86_400 s at 20 ticks per second, matching the 24:00:00 target shown.
        add(tooltip, "eternity", time(data.time()), "24:00:00", data.time() >= LoveLedger.ETERNITY_TICKS);
        tooltip.add(Component.translatable(data.dead() ? "item.taltalio.love.death_failed"
                : "item.taltalio.love.death_clean").withStyle(data.dead() ? ChatFormatting.RED : ChatFormatting.GREEN));
        add(tooltip, "battle", String.format(Locale.ROOT, "%.1f", data.damage()), "1314520",
                data.damage() >= LoveLedger.DAMAGE_TARGET);
        // games is a bit mask; bits 1, 2 and 4 are shown one by one, and the line turns green only
        // when all three are set (7).
        tooltip.add(Component.translatable("item.taltalio.love.games", mark(data.games(), 1),
                mark(data.games(), 2), mark(data.games(), 4))
            .withStyle(data.games() == 7 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        // Strictly greater than ROMANCE_TICKS (1800 s), matching the ">00:30:00" target.
        add(tooltip, "romance", time(data.romance()), ">00:30:00", data.romance() > LoveLedger.ROMANCE_TICKS);
        tooltip.add(Component.translatable("item.taltalio.love.jealousy").withStyle(ChatFormatting.YELLOW));
        tooltip.add(Component.translatable(data.oath() ? "item.taltalio.love.oath_done"
                : "item.taltalio.love.oath_wait").withStyle(data.oath() ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.taltalio.love.warning").withStyle(ChatFormatting.RED));
    }

    private static Component mark(int games, int bit) {
        return Component.translatable((games & bit) != 0 ? "item.taltalio.love.yes"
                : "item.taltalio.love.no");
    }

    private static void add(List<Component> lines, String key, String value, String target, boolean done) {
        lines.add(Component.translatable("item.taltalio.love." + key, value, target)
            .withStyle(done ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    private static String time(long ticks) {
        // Negative ticks count as zero. Hours do not wrap, so 1_728_000 ticks gives "24:00:00" and
        // 100 hours gives "100:00:00".
        long seconds = Math.max(0L, ticks) / 20L;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600L,
                seconds / 60L % 60L, seconds % 60L);
    }
}
