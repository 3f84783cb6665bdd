/*
 * Jobs 23-25 on the stand-in client. 23: a P click (read on the client tick) opens the reversal HUD,
 * one drawn row per blessing with its condition, live state and permission button; a press and the
 * speed-limit button toggle on the server; P on the open screen closes it. 24: using the Reversal
 * Control opens the action screen for an op only; its buttons convert and revert on the server.
 * 25: using a held curse or blessing opens that blessing's single screen.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.client.ReversalActionHudScreen;
import com.taltalio.client.ReversalHudScreen;
import com.taltalio.client.ReversalKeybindings;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ReversalHudTest {
	/**
	 * The client singleton outlives each test, so reset clears its screen and player afterwards.
	 */
	private static final Minecraft MC = Minecraft.getInstance();
	private ServerPlayer player;

	@AfterEach
	void reset() {
		MC.setScreen(null);
		MC.player = null;
		// Drops this player's queued clientbound packets; player is set by client(), which every
		// test calls first.
		PacketDistributor.CLIENTBOUND.remove(player.getUUID());
	}

	private LocalPlayer client() {
		// Also stores the server player used by click and reset.
		player = TestHost.player();
		return TestHost.client(player);
	}

	/**
	 * Renders the open screen into a recording GuiGraphics and returns the drawn texts with their
	 * positions; a screen must be open.
	 */
	private static List<GuiGraphics.Text> draw() {
		GuiGraphics graphics = new GuiGraphics(MC);
		MC.screen.render(graphics, 0, 0, 0F);
		return graphics.texts;
	}

	private static String text(String key, Object... args) {
		return Component.translatable(key, args).getString();
	}

	/** Clicks the first drawn text equal to label, as the row buttons and widgets draw it. */
	private void click(String label) {
		// orElseThrow fails the test if no such label is drawn; the click lands 2 pixels inside
		// the text's origin.
		GuiGraphics.Text at = draw().stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow();
		MC.screen.mouseClicked(at.x() + 2, at.y() + 2, 0);
		// Ten server ticks let the sent packet be handled and the updated state come back.
		for (int i = 0; i < 10; i++) player.server.tickServer();
	}

	private static void use(LocalPlayer local, InteractionHand hand) {
		NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(local, hand));
	}

	@Test
	void pKeyTogglesTheHudWhoseButtonsToggleOnTheServer() {
		LocalPlayer local = client();
		TestHost.wear(local, TestHost.curse(BlessingDefinitions.FREEDOM));
		KeyMapping.click(ReversalKeybindings.OPEN_REVERSAL_HUD.getKey());
		// KeyMapping.click only queues the press; the client tick reads it and opens the screen.
		MC.tick();
		assertTrue(MC.screen instanceof ReversalHudScreen);
		StringBuilder drawn = new StringBuilder();
		// Drawing at each of 17 scroll steps (eight up, then nine down) gathers rows that any
		// single scroll position leaves out of view.
		for (int notch = -8; notch <= 8; notch++) {
			draw().forEach(t -> drawn.append(t.text()).append(' '));
			MC.screen.mouseScrolled(0, 0, 0, notch < 0 ? -1 : 1);
		}
		for (BlessingDefinitions definition : BlessingDefinitions.values()) {
			// Rows are numbered from one: ordinal 0 draws as "1. " followed by the translated
			// name.
			assertTrue(drawn.indexOf(definition.ordinal() + 1 + ". " + text(definition.nameKey())) >= 0, definition.id());
			// Only the condition's text before its first ". " has to appear.
			assertTrue(drawn.indexOf(ReversalDescriptions.condition(definition).getString().split("\\. ")[0]) >= 0, definition.id());
		}
		String curse = new ItemStack(BlessingDefinitions.FREEDOM.curseItem()).getHoverName().getString();
		assertTrue(drawn.indexOf(text("taltalio.hud.state.wearing_curse", curse)) >= 0);
		assertTrue(drawn.indexOf(text("taltalio.hud.state.not_worn",
				new ItemStack(BlessingDefinitions.SPIRIT.curseItem()).getHoverName().getString())) >= 0);
		// Clicking the first "allowed" button denies FREEDOM, and its "denied" replacement must
		// then be drawn near the top (y below 80).
		click(text("taltalio.hud.button.allowed"));
		assertFalse(ReversalPermission.isAllowed(player, BlessingDefinitions.FREEDOM));
		assertTrue(draw().stream().anyMatch(t -> t.text().equals(text("taltalio.hud.button.denied")) && t.y() < 80));
		click(text("taltalio.hud.speed_limit.off"));
		assertTrue(MovementSpeedLimit.isEnabled(player));
		assertTrue(MC.screen.keyPressed(GLFW.GLFW_KEY_P, 0, 0));
		assertNull(MC.screen);
	}

	@Test
	void reversalControlOpensTheActionScreenForAnOp() {
		LocalPlayer local = client();
		ItemStack control = new ItemStack(TaltaLio.REVERSAL_CONTROL.get());
		local.setItemInHand(InteractionHand.MAIN_HAND, control.copy());
		player.setItemInHand(InteractionHand.MAIN_HAND, control);
		TestHost.wear(local, TestHost.curse(BlessingDefinitions.FREEDOM));
		TestHost.wear(player, TestHost.curse(BlessingDefinitions.FREEDOM));
		use(local, InteractionHand.MAIN_HAND);
		assertNull(MC.screen);
		// The permission level is set on both the client and the server player: the first use,
		// before this, opened nothing.
		local.setPermissionLevel(2);
		player.setPermissionLevel(2);
		use(local, InteractionHand.MAIN_HAND);
		assertTrue(MC.screen instanceof ReversalActionHudScreen);
		click(text("taltalio.hud.button.convert_to_blessing"));
		assertTrue(BlessingNbt.isWearingBlessing(player, BlessingDefinitions.FREEDOM));
		ItemStack blessed = TestHost.curse(BlessingDefinitions.FREEDOM);
		// The client's worn curse is swapped for a blessed copy before the next click.
		BlessingNbt.convertToBlessing(blessed, BlessingDefinitions.FREEDOM, local.getUUID());
		TestHost.wear(local, blessed);
		click(text("taltalio.hud.button.convert_to_curse"));
		assertFalse(BlessingNbt.isWearingBlessing(player, BlessingDefinitions.FREEDOM));
		use(local, InteractionHand.MAIN_HAND);
		assertNull(MC.screen);
	}

	@Test
	void heldCurseOrBlessingOpensItsOwnScreen() {
		LocalPlayer local = client();
		ItemStack blessed = TestHost.curse(BlessingDefinitions.LIBERATION);
		BlessingNbt.convertToBlessing(blessed, BlessingDefinitions.LIBERATION, local.getUUID());
		local.setItemInHand(InteractionHand.OFF_HAND, blessed);
		local.setItemInHand(InteractionHand.MAIN_HAND, TestHost.curse(BlessingDefinitions.STRENGTH));
		// The main hand holds a Strength curse and the off hand a blessed Liberation; each hand
		// opens the screen for its own item's definition.
		for (InteractionHand hand : InteractionHand.values()) {
			use(local, hand);
			BlessingDefinitions shown = ((ReversalHudScreen) MC.screen).singleDefinition();
			assertEquals(hand == InteractionHand.MAIN_HAND ? BlessingDefinitions.STRENGTH : BlessingDefinitions.LIBERATION, shown);
			List<String> drawn = draw().stream().map(GuiGraphics.Text::text).toList();
			assertTrue(drawn.contains(shown.ordinal() + 1 + ". " + text(shown.nameKey())));
			// Exactly one numbered row is drawn; the pattern matches single-digit numbers only.
			assertEquals(1, drawn.stream().filter(t -> t.matches("\\d\\. .*")).count());
		}
	}
}
