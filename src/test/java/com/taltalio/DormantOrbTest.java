/*
 * Issue 10, the dormant side: with allowMaidCompat = false, or without Touhou Little Maid, the love
 * orbs stay dormant. Each case loads the mod afresh in its own class loader, as a separate game
 * start would, since the choice is made once at load.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DormantOrbTest {
	/**
	 * The loader covers the test run's class path, taking surefire's property when set and
	 * java.class.path otherwise. Its parent is the platform loader, so it shares no game or mod
	 * classes with the copies already loaded.
	 */
	private static URLClassLoader freshGame() throws Exception {
		String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<URL> urls = new ArrayList<>();
		for (String entry : path.split(File.pathSeparator)) urls.add(Path.of(entry).toUri().toURL());
		return new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object load(ClassLoader game, String config, String... otherMods) throws Exception {
		Path dir = Files.createTempDirectory("taltalio-dormant");
		Files.writeString(dir.resolve("taltalio.toml"), config);
		// Dist is taken from the new loader and used as a raw type, so Enum.valueOf yields that
		// loader's constant; the test's own Dist would not match the load method's parameter.
		Class dist = game.loadClass("net.neoforged.api.distmarker.Dist");
		Class<?> loader = game.loadClass("net.neoforged.fml.ModLoader");
		loader.getMethod("load", String.class, Class.class, dist, Path.class, String[].class).invoke(null,
				"taltalio", game.loadClass(TaltaLio.class.getName()), Enum.valueOf(dist, "DEDICATED_SERVER"), dir, otherMods);
		return game.loadClass(LoveOrbRegistration.class.getName());
	}

	/**
	 * Invokes a public static method with no arguments on a class returned by load.
	 */
	private static Object call(Object type, String method) throws Exception {
		return ((Class<?>) type).getMethod(method).invoke(null);
	}

	@Test
	void orbsStayDormantWhenSwitchedOffOrWithoutTheMaidMod() throws Exception {
		try (URLClassLoader game = freshGame()) {
			// In this case the maid mod is present, but the mod is switched off in its config.
			Object registration = load(game, "allowMaidCompat = false\n", LoveOrbRegistration.MAID_MOD_ID);
			assertFalse((boolean) call(registration, "isAvailable"));
			assertFalse((boolean) call(registration, "enabledAtStartup"));
			Object stack = call(registration, "createStack");
			// The check goes through reflection because the stack's class comes from the other
			// loader.
			assertEquals(true, stack.getClass().getMethod("isEmpty").invoke(stack));
		}
		try (URLClassLoader game = freshGame()) {
			// In this case the config switches the mod on, but no other mod id is passed, so the
			// maid mod is absent.
			Object registration = load(game, "allowMaidCompat = true\n");
			assertFalse((boolean) call(registration, "enabledAtStartup"));
			assertFalse((boolean) call(registration, "isAvailable"));
		}
	}
}
