/*
 * Issue 8 (display resources): every translation key the code names or builds is in en_us.json, as
 * the host loads it into Language, with one placeholder per argument its callers pass; messages,
 * tooltips and the love HUD read as text; the item models name textures that exist.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.client.LoveHudScreen;
import com.taltalio.client.LoveProgressClient;
import com.taltalio.client.ReversalLiveData;
import com.taltalio.compat.love.LoveProgressEvents;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanguageTest {
	/**
	 * Matches %s and %n$s; group 1 holds n when a position is given.
	 */
	private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
	/**
	 * Reading TestHost.LOADER when this class initialises loads the mod before the tests read
	 * Language.
	 */
	private static final Object HOST = TestHost.LOADER;

	@AfterEach
	void reset() {
		Minecraft.getInstance().player = null;
		LoveProgressClient.set(null);
	}

	/** The placeholders of a key's text (none other than %s, %n$s and %%). */
	private static int placeholders(String key) {
		// A missing key yields null here, and assertNotNull then reports the key.
		String text = Language.getInstance().getOrDefault(key, null);
		assertNotNull(text, key);
		Set<Integer> used = new HashSet<>();
		// %% is removed first so escaped percents are not read as placeholders. An unnumbered %s
		// takes the set's current size as its index, and %n$s takes n - 1, so the set's size
		// counts distinct arguments. For example, "a %s and %2$s" adds 0 and then 1, giving 2,
		// while "%1$s %1$s" gives 1.
		Matcher m = ARG.matcher(text.replace("%%", ""));
		while (m.find()) used.add(m.group(1) == null ? used.size() : Integer.parseInt(m.group(1)) - 1);
		// Any % left once the matched placeholders are removed means a format outside the allowed
		// ones, such as %d.
		assertFalse(m.replaceAll("").contains("%"), key);
		return used.size();
	}

	/** Every mod key in the component tree is translated with one placeholder per argument. */
	private static void check(Component component) {
		// The check recurses into component arguments and siblings, counting only keys containing
		// taltalio. The final getString check catches a mod key shown raw.
		if (component.getContents() instanceof TranslatableContents t) {
			if (t.getKey().contains("taltalio")) assertEquals(t.getArgs().length, placeholders(t.getKey()), t.getKey());
			for (Object arg : t.getArgs()) if (arg instanceof Component c) check(c);
		}
		component.getSiblings().forEach(LanguageTest::check);
		assertFalse(component.getString().contains("taltalio."), component.getString());
	}

	@Test
	void builtKeysResolveWithTheirArguments() {
		String first = TaltaLioConfig.FIRST_MOB.get(), fourth = TaltaLioConfig.FOURTH_MOB.get();
		try {
			// Runs twice: once with the configured mob ids and once with "any" and
			// minecraft:wither, so the descriptions are checked under both.
			for (String[] mobs : new String[][] {{first, fourth}, {"any", "minecraft:wither"}}) {
				TaltaLioConfig.FIRST_MOB.set(mobs[0]);
				TaltaLioConfig.FOURTH_MOB.set(mobs[1]);
				for (BlessingDefinitions definition : BlessingDefinitions.values()) {
					check(Component.translatable(definition.nameKey()));
					check(ReversalDescriptions.condition(definition, ReversalDescriptions.liveRequiemStep(5)));
					check(ReversalDescriptions.result(definition));
					check(ReversalDescriptions.title(definition));
				}
			}
		} finally {
			TaltaLioConfig.FIRST_MOB.set(first);
			TaltaLioConfig.FOURTH_MOB.set(fourth);
		}
		check(ReversalDescriptions.liveLiberationStep(2, 0.5, true));
		check(ReversalDescriptions.liveLiberationStep(2, 0.5, false));
		check(ReversalDescriptions.liveRequiemNotWearing());
		check(new ItemStack(TaltaLio.REVERSAL_CONTROL.get()).getHoverName());
		check(Component.translatable(TaltaLio.SOUL_SCULPTING.value().getDescriptionId()));
		check(Component.translatable(TaltaLio.SOUL_DAMAGE_TAKEN.value().getDescriptionId()));
	}

	@Test
	void messagesTooltipsAndLoveHudReadAsText() {
		ServerPlayer player = TestHost.player();
		TestHost.wear(player, TestHost.curse(BlessingDefinitions.FREEDOM));
		TestHost.client(player);
		// The live state is checked before converting, after converting and after reverting, and
		// the two system messages left behind are checked too.
		check(ReversalLiveData.liveStateStep(BlessingDefinitions.FREEDOM));
		assertTrue(ReversalActions.convertWornCurse(player, BlessingDefinitions.FREEDOM));
		check(ReversalLiveData.liveStateStep(BlessingDefinitions.FREEDOM));
		assertTrue(ReversalActions.revertWornBlessing(player, BlessingDefinitions.FREEDOM));
		check(ReversalLiveData.liveStateStep(BlessingDefinitions.LIBERATION));
		assertEquals(2, player.systemMessages.size());
		player.systemMessages.forEach(LanguageTest::check);
		// The first message must read as resolved English text, not as a key.
		assertTrue(player.systemMessages.get(0).getString().contains("Blessing of Freedom"));

		ItemStack orb = LoveOrbRegistration.createStack();
		// After bindReward, the client has current progress, so append adds the love lines;
		// together with the item's own hover text there are more than 10.
		LoveProgressEvents.bindReward(player, UUID.randomUUID(), "Reimu", orb);
		assertNotNull(LoveProgressClient.current());
		List<Component> tooltip = new ArrayList<>();
		orb.getItem().appendHoverText(orb, null, tooltip, null);
		LoveProgressClient.append(orb, tooltip);
		assertTrue(tooltip.size() > 10);
		tooltip.forEach(LanguageTest::check);
		check(LoveOrbRegistration.createEternalStack().getHoverName());
		for (String status : List.of("foreign", "banned", "waiting", "worn", "unworn"))
			assertEquals(0, placeholders("taltalio.love_hud.status." + status));
		for (ItemStack stack : List.of(orb, LoveOrbRegistration.createEternalStack())) {
			// Each screen is laid out at 480 by 320, and every header and card line is flattened
			// code point by code point. The visitor always returns true, since appendCodePoint
			// returns the builder, so every character is visited.
			LoveHudScreen screen = new LoveHudScreen(null, stack);
			screen.init(Minecraft.getInstance(), 480, 320);
			LoveHudScreen.LayoutSnapshot snapshot = screen.layoutSnapshot();
			var texts = new ArrayList<>(snapshot.headerText());
			snapshot.cards().forEach(card -> texts.addAll(card.text()));
			for (var text : texts) {
				StringBuilder line = new StringBuilder();
				text.text().accept((index, style, codePoint) -> line.appendCodePoint(codePoint) != null);
				assertFalse(line.toString().contains("taltalio.") || line.toString().contains("%"), line.toString());
			}
		}
	}

	/** Keys in code and data; translatable("key", args) and love HUD tr("key", args) calls count their arguments. */
	@Test
	void literalKeysAndModelTexturesExist() throws IOException {
		// Matches a quoted string with taltalio as one dot-separated segment, possibly after
		// lowercase prefixes, ending in a letter or digit. File names such as taltalio.toml also
		// match, which is why .toml strings are skipped.
		Pattern literal = Pattern.compile("\"((?:[a-z_]+\\.)*taltalio\\.[a-z0-9_.]*[a-z0-9])\"");
		// Finds translatable( or a tr( not preceded by a word character or a dot, so str( and
		// x.tr( are skipped.
		Pattern call = Pattern.compile("(translatable|[^\\w.]tr)\\(");
		// Matches each quoted lowercase string inside the first argument.
		Pattern piece = Pattern.compile("\"([a-z0-9_][a-z0-9_.]*[a-z0-9])\"");
		int calls = 0;
		try (Stream<Path> files = Stream.concat(Files.walk(Path.of("src/main/java")), Files.walk(Path.of("src/main/resources/data")))) {
			for (Path file : files.filter(Files::isRegularFile).toList()) {
				String source = Files.readString(file);
				Matcher m = literal.matcher(source);
				while (m.find()) if (!m.group(1).endsWith(".toml")) placeholders(m.group(1));
				for (Matcher c = call.matcher(source); c.find(); ) {
					// Starting just after the opening parenthesis, the walk tracks depth over
					// parentheses and braces outside quotes and counts top-level commas. For
					// example, translatable("a.b", x, f(y, z)) ends with commas = 2, since the
					// comma inside f is at depth 2.
					int depth = 1, commas = 0, i = c.end();
					boolean quoted = false;
					StringBuilder firstArg = new StringBuilder();
					for (; depth > 0; i++) {
						char ch = source.charAt(i);
						if (ch == '"' && source.charAt(i - 1) != '\\') quoted = !quoted;
						else if (!quoted && (ch == '(' || ch == '{')) depth++;
						else if (!quoted && (ch == ')' || ch == '}')) depth--;
						else if (!quoted && depth == 1 && ch == ',') commas++;
						// Everything before the first top-level comma, including the closing
						// parenthesis when there is no comma, forms the first argument.
						if (commas == 0) firstArg.append(ch);
					}
					for (Matcher k = piece.matcher(firstArg); k.find(); calls++) {
						// tr keys are relative to taltalio.love_hud., so tr("status.worn") is
						// checked as taltalio.love_hud.status.worn, while translatable keys are
						// taken whole. Every piece counts toward calls, even the ones skipped.
						String key = (c.group(1).equals("translatable") ? "" : "taltalio.love_hud.") + k.group(1);
						if (key.contains("taltalio")) assertEquals(commas, placeholders(key), key);
					}
				}
			}
		}
		// At least 101 pieces must be found, so a pattern that matches nothing fails instead of
		// passing with no checks.
		assertTrue(calls > 100);
		Path assets = Path.of("src/main/resources/assets/taltalio");
		for (String item : List.of("reversal_control", "love_orb", "eternal_love_orb")) {
			// Each item model's layer0 must name taltalio:item/<item>, and that PNG must exist
			// under the textures folder.
			Matcher layer = Pattern.compile("\"layer0\"\\s*:\\s*\"taltalio:([a-z_/]+)\"")
					.matcher(Files.readString(assets.resolve("models/item/" + item + ".json")));
			assertTrue(layer.find() && layer.group(1).equals("item/" + item), item);
			assertTrue(Files.isRegularFile(assets.resolve("textures/" + layer.group(1) + ".png")), item);
		}
		assertTrue(Files.isRegularFile(assets.resolve("textures/mob_effect/soul_sculpting.png")));
	}
}
