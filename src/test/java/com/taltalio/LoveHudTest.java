/*
 * Job 32 (Touhou Little Maid integration): holding Alt on a love orb's tooltip on the stand-in
 * client (LoveHudKeyHandler, LoveHudHoldTooltip) opens LoveHudScreen, whose LoveHudRequestC2SPacket
 * is answered with the progress packet its cards are drawn from. Then the rules it rests on: the
 * request's rate limit, the hold gesture's timing, the tooltip bar's width, a foreign orb's view.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.datafixers.util.Either;
import com.taltalio.client.LoveHudHoldGesture;
import com.taltalio.client.LoveHudHoldTooltip;
import com.taltalio.client.LoveHudScreen;
import com.taltalio.client.LoveProgressClient;
import com.taltalio.network.LoveHudRequestC2SPacket;
import com.taltalio.network.LoveProgressS2CPacket;

import dev.xkmc.pandora.content.base.IPandoraHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class LoveHudTest {
	/**
	 * Minecraft.getInstance() is shared by every test, so the open screen, the client player and
	 * the cached progress are cleared after each one; otherwise a HUD or snapshot from one test
	 * would be read by the next.
	 */
	@AfterEach
	void resetClient() {
		Minecraft.getInstance().setScreen(null);
		Minecraft.getInstance().player = null;
		LoveProgressClient.set(null);
	}

	/** The orb's tooltip lines as the host gathers them, with the given screen width. */
	private static RenderTooltipEvent.GatherComponents gather(ItemStack stack, int screenWidth, int maxWidth) {
		List<Component> lines = new ArrayList<>();
		// The empty context and the normal flag give the plain tooltip, without advanced lines.
		stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
		List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
		lines.forEach(line -> elements.add(Either.left(line)));
		// Posting returns the same event, so callers read the elements and max width after the
		// mod's listeners have added the hold bar or changed the width.
		return NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(stack, screenWidth, elements, maxWidth));
	}

	private static List<LoveProgressS2CPacket> received(ServerPlayer player) {
		// Drains this player's clientbound queue and keeps only progress packets; because the
		// entry is removed, each call sees only what was sent since the previous call.
		List<LoveProgressS2CPacket> packets = PacketDistributor.CLIENTBOUND.getOrDefault(player.getUUID(), List.of()).stream()
				.filter(LoveProgressS2CPacket.class::isInstance).map(LoveProgressS2CPacket.class::cast).toList();
		PacketDistributor.CLIENTBOUND.remove(player.getUUID());
		return packets;
	}

	private static String text(FormattedCharSequence sequence) {
		StringBuilder builder = new StringBuilder();
		// Returning true from the visitor keeps it going to the last code point.
		sequence.accept((index, style, codePoint) -> {
			builder.appendCodePoint(codePoint);
			return true;
		});
		return builder.toString();
	}

	@Test
	void holdingAltOnAnOrbTooltipOpensTheHudDrawnFromFreshProgress() throws InterruptedException {
		ServerPlayer player = TestHost.player();
		LoveProgressTest.bonded(player);
		// 72,000 ticks is 3,600 seconds at 20 ticks per second, which the HUD draws below as
		// 01:00:00.
		LoveProgressTest.bond(player).wornTicks = 72_000L;
		// bonded put the orb inside the Pandora holder in necklace slot 0, so it is read from
		// there rather than from the inventory.
		ItemStack orb = IPandoraHolder.getItems(CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("necklace")
				.getStacks().getStackInSlot(0)).get(0);
		Minecraft mc = Minecraft.getInstance();
		TestHost.client(player);
		// A bare screen acts as the parent that the HUD must return to when closed.
		Screen inventory = new Screen(Component.literal("Inventory")) {};
		mc.setScreen(inventory);
		// Discards packets sent while bonding, so the count after the hold sees only the HUD's
		// answer.
		received(player);
		var elements = gather(orb, mc.screen.width, -1).getTooltipElements();
		// The hold bar is expected as the last tooltip element, after the orb's own text lines.
		LoveHudHoldTooltip bar = (LoveHudHoldTooltip) elements.get(elements.size() - 1).right().orElseThrow();
		try {
			// Frame 0 has the key up and frame 1 presses it without waiting, which starts the
			// clock; frames 2 to 7 each sleep 110 ms, just over the tenth of a second one frame
			// may count, giving six capped steps against the five a full hold needs by the gesture
			// test below.
			for (int frame = 0; frame < 8; frame++) {
				InputConstants.setKeyDown(342, frame > 0);
				if (frame > 1) Thread.sleep(110);
				NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
				NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Color(orb));
				NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
			}
			GuiGraphics tooltip = new GuiGraphics(mc);
			// The bar is drawn after the hold; its second recorded fill must end at the bar's full
			// width.
			new LoveHudHoldTooltip.Renderer(bar).renderImage(mc.font, 0, 0, tooltip);
			assertEquals(bar.width(), tooltip.fills.get(1).x2());
			// The HUD opens on the client tick that follows the completed hold, not during the
			// render frames.
			NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
		} finally {
			// The key state is global, so it is released even when an assertion above fails.
			InputConstants.setKeyDown(342, false);
		}
		LoveHudScreen hud = assertInstanceOf(LoveHudScreen.class, mc.screen);
		List<LoveProgressS2CPacket> packets = received(player);
		// Exactly one progress packet answered the HUD's request, and it carries the 72,000 ticks
		// set above; the client keeps that same packet as its current progress.
		assertEquals(1, packets.size());
		assertEquals(72_000L, packets.get(0).time());
		assertEquals(packets.get(0), LoveProgressClient.current());
		GuiGraphics graphics = new GuiGraphics(mc);
		hud.render(graphics, 0, 0, 0F);
		assertTrue(graphics.texts.stream().anyMatch(text -> text.text().equals("01:00:00 / 24:00:00")));
		// The viewer owns this orb, so personal data is shown; the foreign-orb test below gets
		// false here.
		assertTrue(hud.layoutSnapshot().personalData());
		hud.onClose();
		// Closing returns to the inventory screen that was open when the hold began.
		assertSame(inventory, mc.screen);
	}

	@Test
	void hudRequestsAreAnsweredAtMostOnceEveryTenTicks() {
		ServerPlayer player = TestHost.player();
		TestHost.client(player);
		received(player);
		// Two requests in the same tick get one answer; the next is refused after nine ticks and
		// answered after the tenth, so with an answer at tick 0 the next can come no earlier than
		// tick 10.
		PacketDistributor.sendToServer(new LoveHudRequestC2SPacket());
		PacketDistributor.sendToServer(new LoveHudRequestC2SPacket());
		assertEquals(1, received(player).size());
		for (int tick = 0; tick < 9; tick++) player.server.tickServer();
		PacketDistributor.sendToServer(new LoveHudRequestC2SPacket());
		assertEquals(0, received(player).size());
		player.server.tickServer();
		PacketDistributor.sendToServer(new LoveHudRequestC2SPacket());
		assertEquals(1, received(player).size());
	}

	@Test
	void holdCountsAtMostATenthPerFrameAndFiresOncePerPress() {
		// By the asserted numbers, the first update only starts the clock and a frame counts at
		// most 0.1 s: the two-second gap at 3 s counts once, giving 0.2, so a full hold is five
		// such steps.
		LoveHudHoldGesture hold = new LoveHudHoldGesture();
		assertFalse(hold.update(1_000_000_000L, true, true));
		assertFalse(hold.update(3_000_000_000L, true, true));
		assertEquals(0.2D, hold.fraction(), 1e-9);
		// Steps at 3.1, 3.2 and 3.3 s reach 0.8 and stay below the threshold; the step at 3.4 s
		// fires.
		for (long t = 3_100_000_000L; t <= 3_300_000_000L; t += 100_000_000L) assertFalse(hold.update(t, true, true));
		assertTrue(hold.update(3_400_000_000L, true, true));
		// Releasing the key returns false and drops the fraction to 0.
		assertFalse(hold.update(3_500_000_000L, false, true));
		assertEquals(0D, hold.fraction());
		hold.consume();
		// After consume, a full second of held updates never fires again; only an update with the
		// third argument false, at 5 s, rearms the gesture.
		for (long t = 4_000_000_000L; t < 5_000_000_000L; t += 100_000_000L) assertFalse(hold.update(t, true, true));
		hold.update(5_000_000_000L, true, false);
		hold.update(5_000_000_000L, true, true);
		// Counting then restarts from zero: one step after the restart gives 0.2 again.
		assertFalse(hold.update(5_100_000_000L, true, true));
		assertEquals(0.2D, hold.fraction(), 1e-9);
	}

	@Test
	void tooltipBarFitsTheScreenAndAForeignOrbShowsNoProgress() {
		ServerPlayer owner = TestHost.player();
		LoveProgressTest.bonded(owner);
		ItemStack orb = LoveOrbRegistration.createStack();
		// A 200-wide screen gives 176, a wide one is capped at 260, an existing smaller width of
		// 100 is kept, and a 30-wide screen still gets 40.
		assertEquals(176, gather(orb, 200, 0).getMaxWidth());
		assertEquals(260, gather(orb, 1000, -1).getMaxWidth());
		assertEquals(100, gather(orb, 1000, 100).getMaxWidth());
		assertEquals(40, gather(orb, 30, 0).getMaxWidth());
		// Items outside the love orb family keep the width they came with.
		assertEquals(-1, gather(new ItemStack(dev.xkmc.pandora.init.registrate.PandoraItems.NECKLACE), 1000, -1).getMaxWidth());

		// The client player is a new player, not the owner, so the copy below is a foreign orb to
		// it.
		TestHost.client(TestHost.player());
		ItemStack foreign = orb.copy();
		// Custom data is read, changed and written back to stamp the copy with the owner's UUID.
		var tag = ItemData.read(foreign);
		tag.putUUID(com.taltalio.compat.love.LoveProgressEvents.OWNER, owner.getUUID());
		ItemData.write(foreign, tag);
		LoveHudScreen hud = new LoveHudScreen(null, foreign);
		Minecraft.getInstance().setScreen(hud);
		// The owner's real progress is supplied, so the hiding below comes from ownership, not
		// from missing data.
		LoveProgressClient.set(com.taltalio.compat.love.LoveProgressEvents.snapshot(owner));
		var layout = hud.layoutSnapshot();
		// Personal data is hidden, while the conditions themselves stay listed.
		assertFalse(layout.personalData());
		assertTrue(layout.conditions());
		String privateStatus = Component.translatable("taltalio.love_hud.progress.private").getString();
		// Seven card lines show the private status in place of the owner's numbers.
		assertEquals(7, layout.cards().stream().flatMap(card -> card.text().stream())
				.filter(line -> text(line.text()).equals(privateStatus)).count());
		// The header lines after the first are joined with spaces and must read as the foreign-orb
		// status.
		assertEquals(Component.translatable("taltalio.love_hud.status.foreign").getString(),
				layout.headerText().stream().skip(1).map(line -> text(line.text())).reduce("", (a, b) -> a.isEmpty() ? b : a + " " + b));
	}
}
