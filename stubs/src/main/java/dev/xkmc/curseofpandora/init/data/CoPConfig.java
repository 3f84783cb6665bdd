/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.init.data.CoPConfig: the server config values the project
 * reads, each with a default (not Curse of Pandora's own numbers) that a host or test may set.
 */
package dev.xkmc.curseofpandora.init.data;

import java.util.function.Supplier;

public final class CoPConfig {
    public static final Server SERVER = new Server();

    private CoPConfig() {
    }

    /**
     * Each value sits in a plain field: get returns it at any time, and set replaces it at once
     * with no range check. A NeoForge ModConfigSpec value instead reads the loaded server config
     * and throws if read before that config has loaded.
     */
    public static final class Value<T> implements Supplier<T> {
        private T value;

        Value(T value) { this.value = value; }

        @Override
        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    static Value<Integer> i(int v) { return new Value<>(v); }

    static Value<Double> d(double v) { return new Value<>(v); }

    public static final class Server {
        public final Curse curse = new Curse();
        public final Angelic angelic = new Angelic();
        public final Abyssal abyssal = new Abyssal();
        public final Barbaric barbaric = new Barbaric();
        public final Compat compat = new Compat();
        public final Elemental elemental = new Elemental();
        public final Evil evil = new Evil();
        public final Hell hell = new Hell();
        public final Shadow shadow = new Shadow();

        public static final class Curse {
            public final Value<Integer> curseOfPrudenceDuration = i(60), curseOfPrudenceMaxLevel = i(5), curseOfTensionMaxLevel = i(5),
                    curseOfTensionPenaltyDuration = i(200), curseOfTensionTokenEffectiveTime = i(60), curseOfTensionTokenMatureTime = i(40);
            public final Value<Double> curseOfInertiaBase = d(1), curseOfInertiaBonus = d(0.5), curseOfInertiaCap = d(4),
                    curseOfProximityBase = d(3), curseOfProximityBonus = d(0.2), curseOfProximityCap = d(3),
                    curseOfPrudenceDamageFactor = d(0.8), curseOfPrudenceMaxDamage = d(0.2), curseOfSpellDamageFactor = d(0.05),
                    curseOfSpellLoadFactor = d(1), curseOfSpellWeakenFactor = d(0.05), curseOfTensionDamageBonus = d(0.1),
                    curseOfTensionPenaltyThreshold = d(0.2);
        }

        public static final class Angelic {
            public final Value<Integer> angelicBlessRealityIndex = i(3), angelicDescentRealityIndex = i(4), angelicProtectionCoolDown = i(6000),
                    angelicProtectionRealityIndex = i(5), angelicPunishmentCoolDown = i(200), angelicPunishmentRealityIndex = i(7),
                    angelicWingRealityIndex = i(3);
            public final Value<Double> angelicBlessAbsorption = d(2), angelicBlessDamageReduction = d(0.2), angelicDescentMeleeBonus = d(0.2),
                    angelicDescentUndeadBonus = d(0.5), angelicPunishmentDamageBase = d(0.05), angelicWingBoost = d(0.05), angelicWingMaxSpeed = d(2);
        }

        public static final class Abyssal {
            public final Value<Integer> abyssalCrownRealityIndex = i(6), abyssalDepthStep = i(16), abyssalShellRealityIndex = i(3),
                    abyssalTreasureRealityIndex = i(3), abyssalWatcherRealityIndex = i(4), abyssalWillCoolDown = i(6000),
                    abyssalWillDepthStep = i(8), abyssalWillDuration = i(100), abyssalWillRealityIndex = i(5);
            public final Value<Double> abyssalCrownChance = d(0.02), abyssalShellBonus = d(0.05), abyssalWatcherRegen = d(0.005);
        }

        public static final class Barbaric {
            public final Value<Integer> barbaricBladeRealityIndex = i(4), barbaricInstinctCoolDown = i(40), barbaricInstinctRealityIndex = i(3),
                    barbaricRoarRealityIndex = i(4), barbaricWrathRealityIndex = i(3), primalForceRealityIndex = i(6);
            public final Value<Double> barbaricBladeAttack = d(0.2), barbaricBladeProjectile = d(0.2), barbaricInstinctHeal = d(0.05),
                    barbaricRoarAttack = d(0.2), barbaricRoarReduction = d(0.2), barbaricWrathCritBonus = d(0.5), barbaricWrathToughBonus = d(4),
                    magicDamageDebuff = d(0.2), primalForceSelfArmor = d(0.1), primalForceTargetArmor = d(-0.1);
        }

        public static final class Compat {
            public final Value<Double> spellSingularityMagicDamageBonusPerReality = d(0.05), spellSingularitySpellBonusPerReality = d(1);
        }

        public static final class Elemental {
            public final Value<Integer> curseRedirectionRealityIndex = i(3), earthCrushRealityIndex = i(3), flamingExplosionRealityIndex = i(3),
                    wavingSpellRealityIndex = i(3), windThrustRealityIndex = i(3);
            public final Value<Double> curseRedirectionBonus = d(0.1), earthCrushBonus = d(0.5), earthCrushThreshold = d(1),
                    flamingExplosionBonus = d(0.5), wavingSpellBonus = d(0.3), windThrustDamage = d(0.2), windThrustSpeed = d(0.2);
        }

        public static final class Evil {
            public final Value<Integer> evilSpiritAwakeningDuration = i(200), evilSpiritAwakeningMaxLevel = i(5),
                    evilSpiritAwakeningRealityIndex = i(5), evilSpiritCurseRealityIndex = i(4), evilSpiritWalkCoolDown = i(6000),
                    evilSpiritWalkRealityIndex = i(6);
            public final Value<Double> evilSpiritAwakeningMagicBonus = d(0.1), evilSpiritAwakeningReduction = d(0.05), evilSpiritCurseBonus = d(0.5),
                    evilSpiritCurseThreshold = d(0.5), evilSpiritWalkAtkBonus = d(0.2), evilSpiritWalkMagicBonus = d(0.2);
        }

        public static final class Hell {
            public final Value<Integer> crownOfDemonBaseHealthThreshold = i(40), crownOfDemonRange = i(16), crownOfDemonRealityIndex = i(6),
                    cursedSoulCrystalRealityIndex = i(5), cursedSoulCrystalTriggerCoolDown = i(100), eyeOfCursedSoulCoolDown = i(100),
                    eyeOfCursedSoulRealityIndex = i(4), hellfireReformationRealityIndex = i(5), hellfireSkullMinimumDuration = i(60),
                    hellfireSkullRealityIndex = i(3);
            public final Value<Double> cursedSoulCrystalRange = d(16), eyeOfCursedSoulRange = d(16);
        }

        public static final class Shadow {
            public final Value<Integer> shadowConsolidationCoolDown = i(60), shadowConsolidationDelay = i(20),
                    shadowConsolidationRealityIndex = i(5), shadowConvergenceRealityIndex = i(4), shadowCoreDurationPerIndex = i(20),
                    shadowCoreRealityIndex = i(3), shadowReformationRealityIndex = i(4), voidOverflowRealityIndex = i(7);
            public final Value<Double> shadowConsolidationFactor = d(0.5), shadowConsolidationRange = d(3), shadowConvergenceHealFactor = d(0.1),
                    shadowReformationBonus = d(0.3), shadowReformationReduction = d(0.3);
        }
    }
}
