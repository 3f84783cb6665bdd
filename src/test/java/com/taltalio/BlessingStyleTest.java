/*
 * Job 28 through the handlers the client mixins call: the mod's advancements get the animated title
 * in the tab and in chat (BlessingAdvancementChatStyle.drawLine), and a love orb's name carries the
 * love-name marker, drawn by LoveNameFontEffects with the shipped love_name shader and its uniforms.
 * Also the love orbs' tooltip (issue 7): progress lines from the server, the bound-maid line once.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.taltalio.client.BlessingAdvancementChatStyle;
import com.taltalio.client.BlessingAdvancementStyle;
import com.taltalio.client.LoveNameFontEffects;
import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.network.LoveProgressS2CPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/**
 * The tests draw through one shared Minecraft client into fresh GuiGraphics objects, whose texts
 * list records each text run; counting and reading those runs shows how a line was drawn.
 * drawnLines builds a chat line with a hover over a title and a description, draws it with
 * BlessingAdvancementChatStyle and returns the run count. The tooltip test makes a server player
 * the client's player through TestHost.client, and its finally block clears MC.player and the
 * queued packets.
 */
class BlessingStyleTest {
	private static final Minecraft MC = Minecraft.getInstance();

	private static int drawnLines(String title, String description) {
		// The hover joins a title key and a description key with a newline; the tests vary which
		// keys it holds.
		Component hover = Component.translatable(title).append("\n").append(Component.translatable(description));
		Component line = Component.literal("Tester made ").append(Component.literal("[Ab]")
				.withStyle(style -> style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover))));
		GuiGraphics graphics = new GuiGraphics(MC);
		// The expected end is six units for each of the 12 characters of the plain text and the 4
		// of the bracketed title, plus one, on every call.
		assertEquals(12 * 6 + 4 * 6 + 1, new BlessingAdvancementChatStyle().drawLine(graphics, MC.font, line.getVisualOrderText(), 0, 0, -1));
		return graphics.texts.size();
	}

	@Test
	void modAdvancementsGetTheAnimatedTitle() {
		// Only ids in the taltalio namespace are styled.
		assertTrue(BlessingAdvancementStyle.isStyled(new AdvancementHolder(ResourceLocation.parse("taltalio:reversal/freedom"), new Advancement(List.of()))));
		assertFalse(BlessingAdvancementStyle.isStyled(new AdvancementHolder(ResourceLocation.parse("minecraft:story/root"), new Advancement(List.of()))));
		// The plain run once; each of the title run's 4 glyphs as shadow, 4 rim copies and face.
		assertEquals(1 + 4 * 6, drawnLines("advancements.taltalio.freedom.title", "advancements.taltalio.freedom.description"));
		// A freedom title with a spirit description draws as one plain run, as does a vanilla
		// advancement.
		assertEquals(1, drawnLines("advancements.taltalio.freedom.title", "advancements.taltalio.spirit.description"));
		assertEquals(1, drawnLines("advancements.story.root.title", "advancements.story.root.description"));
	}

	@Test
	void loveNameDrawsThroughTheLoveShader() {
		// decorate adds the marker to the orb's name; plain text carries none.
		Component name = LoveNameStyle.decorate(LoveOrbRegistration.createStack().getHoverName());
		Component line = Component.literal("To ").append(name);
		assertTrue(LoveNameFontEffects.hasMarker(line.getVisualOrderText()));
		assertFalse(LoveNameFontEffects.hasMarker(Component.literal("To").getVisualOrderText()));
		// shaderLoaded must be true for the draw below to go through the love_name shader.
		assertTrue(LoveNameFontEffects.shaderLoaded());
		GuiGraphics graphics = new GuiGraphics(MC);
		int end = LoveNameFontEffects.draw(MC.font, line.getVisualOrderText(), 10, 20, 0xFFFFFFFF, true, new Matrix4f(),
				graphics.bufferSource(), Font.DisplayMode.NORMAL, 0, 0xF000F0);
		// draw returns the end x, which is the start 10 plus the line's width plus one.
		assertEquals(10 + MC.font.width(line) + 1, end);
		List<GuiGraphics.Text> texts = graphics.texts;
		// The plain run is at index 0 and the name's face at index 5.
		assertEquals(List.of("To ", name.getString()), List.of(texts.get(0).text(), texts.get(5).text()));
		// The plain run in the font's own type; two halo rings of two samples each, then the name.
		assertEquals(Font.TEXT, texts.get(0).type());
		texts.get(5).type().setupRenderState();
		var shader = RenderSystem.getShader();
		assertEquals("taltalio:love_name", shader.getName());
		assertEquals(0, shader.getUniform("AtlasMode").getIntBuffer().get(0));
		// OriginX 28 matches the start 10 plus "To " at six per character, which is where the name
		// begins.
		assertEquals(28F, shader.getUniform("OriginX").getFloatBuffer().get(0));
		// Halo 0 marks the face run and 1 the first halo run.
		assertEquals(0F, shader.getUniform("Halo").getFloatBuffer().get(0));
		texts.get(1).type().setupRenderState();
		assertEquals(1F, shader.getUniform("Halo").getFloatBuffer().get(0));
	}

	@Test
	void loveOrbTooltipShowsProgressWithOneBoundLine() {
		ServerPlayer player = TestHost.player();
		TestHost.client(player);
		ItemStack orb = LoveOrbRegistration.createStack();
		CompoundTag tag = new CompoundTag();
		// The orb data names the player as owner and gives a maid name, so the tooltip has a bound
		// line to show.
		tag.putUUID(LoveProgressEvents.OWNER, player.getUUID());
		tag.putString("taltalio:love_maid_name", "Reimu");
		ItemData.write(orb, tag);
		try {
			// The progress packet goes to the player first, because the tooltip's progress lines
			// come from the server.
			PacketDistributor.sendToPlayer(player, new LoveProgressS2CPacket(player.getUUID(), UUID.randomUUID(), "Reimu",
					40L, 0L, 0D, 5, true, false, false, false, true, true));
			List<Component> tooltip = new ArrayList<>();
			orb.getItem().appendHoverText(orb, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
			NeoForge.EVENT_BUS.post(new ItemTooltipEvent(orb, MC.player, tooltip));
			// Literal lines map to an empty key. Exactly one bound or unbound line is allowed
			// across appendHoverText and the tooltip event together.
			List<String> keys = tooltip.stream().map(line -> line.getContents() instanceof TranslatableContents t ? t.getKey() : "").toList();
			assertEquals(1, keys.stream().filter(key -> key.endsWith("love.bound") || key.endsWith("unbound")).count());
			assertTrue(keys.contains("item.taltalio.love.eternity"));
		} finally {
			// Clears the client player and leftover packets so that later tests start without
			// them.
			MC.player = null;
			PacketDistributor.CLIENTBOUND.remove(player.getUUID());
		}
	}
}
