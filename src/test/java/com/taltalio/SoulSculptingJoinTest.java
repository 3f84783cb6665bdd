/*
 * Job 20 (join): a living entity joining a server level with Soul Sculpting and ten other effects
 * gets its max health x1.2 and damage taken x1.2 back (SoulSculptingHandler.restoreLoadedAttributes),
 * health left as it was; with nine others it gets nothing.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.Test;

class SoulSculptingJoinTest {
	private static Monster join(int others) {
		var level = TestHost.player().level();
		Monster zombie = EntityType.ZOMBIE.create(level);
		List.of(MobEffects.MOVEMENT_SPEED, MobEffects.DIG_SPEED, MobEffects.DAMAGE_BOOST, MobEffects.JUMP,
				MobEffects.REGENERATION, MobEffects.DAMAGE_RESISTANCE, MobEffects.FIRE_RESISTANCE,
				MobEffects.INVISIBILITY, MobEffects.NIGHT_VISION, MobEffects.WEAKNESS).subList(0, others)
				.forEach(effect -> zombie.addEffect(new MobEffectInstance(effect, 200)));
		zombie.addEffect(new MobEffectInstance(TaltaLio.SOUL_SCULPTING, 200));
		level.addFreshEntity(zombie);
		return zombie;
	}

	@Test
	void joiningRestoresTheModifiers() {
		Monster zombie = join(10);
		assertEquals(24F, zombie.getMaxHealth(), 1e-4F);
		assertEquals(1.2, zombie.getAttributeValue(TaltaLio.SOUL_DAMAGE_TAKEN), 1e-9);
		assertEquals(20F, zombie.getHealth());

		zombie = join(9);
		assertEquals(20F, zombie.getMaxHealth());
		assertEquals(1.0, zombie.getAttributeValue(TaltaLio.SOUL_DAMAGE_TAKEN));
	}
}
