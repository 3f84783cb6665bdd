/*
 * Looks up who owns a summoned creature or familiar through two optional mod APIs, Iron's Spells
 * and Ars Nouveau, each used only when its mod is loaded. The API types are referenced only inside
 * the nested Iron and Ars classes, so the JVM loads them only when a call passes the enabled
 * flags. owner tries Iron first and falls back to Ars when Iron finds no owner; ownerUuid asks
 * only Ars. Any runtime or linkage failure clears that API's flag for the rest of the session and
 * logs a warning.
 */
package com.taltalio;

import com.hollingsworth.arsnouveau.api.familiar.IFamiliar;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Centralizes optional summon/familiar ownership APIs, avoiding ClassNotFound when one library is absent.
 * An API that fails at runtime is disabled for the rest of the session.
 */
final class ReversalSummonCompat {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * These are volatile so that a failure on one thread disables the API for all threads. Nothing
	 * in this class sets them back to true.
	 */
	private static volatile boolean ironEnabled = ModList.get().isLoaded("irons_spellbooks");
	private static volatile boolean arsEnabled = ModList.get().isLoaded("ars_nouveau");

	private ReversalSummonCompat() {
	}

	static Entity owner(Entity entity) {
		if (entity == null) {
			return null;
		}
		if (ironEnabled) {
			try {
				// A null from Iron is not final, because the entity may still be an Ars familiar,
				// so control falls through to the Ars check.
				Entity owner = Iron.owner(entity);
				if (owner != null) {
					return owner;
				}
			} catch (RuntimeException | LinkageError exception) {
				ironEnabled = false;
				LOGGER.warn("[TaltaLio] Disabling unavailable Iron's Spells ownership API", exception);
			}
		}
		if (arsEnabled) {
			try {
				// Ars is the last source, so its answer is returned as it is, even when null.
				return Ars.owner(entity);
			} catch (RuntimeException | LinkageError exception) {
				arsEnabled = false;
				LOGGER.warn("[TaltaLio] Disabling unavailable Ars Nouveau ownership API", exception);
			}
		}
		return null;
	}

	/**
	 * Returns the stored owner UUID of an Ars familiar, available even when the owner entity is not.
	 */
	static UUID ownerUuid(Entity entity) {
		if (entity != null && arsEnabled) {
			try {
				return Ars.ownerUuid(entity);
			} catch (RuntimeException | LinkageError exception) {
				arsEnabled = false;
				LOGGER.warn("[TaltaLio] Disabling unavailable Ars Nouveau ownership API", exception);
			}
		}
		return null;
	}

	private static final class Iron {
		static Entity owner(Entity entity) {
			return entity instanceof IMagicSummon summon ? summon.getSummoner() : null;
		}
	}

	private static final class Ars {
		static Entity owner(Entity entity) {
			return entity instanceof IFamiliar familiar ? familiar.getOwner() : null;
		}

		static UUID ownerUuid(Entity entity) {
			return entity instanceof IFamiliar familiar ? familiar.getOwnerID() : null;
		}
	}
}
