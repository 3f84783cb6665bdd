/*
 * Applies blessing effects on the server each living tick and adjusts damage in two stages. Each
 * call rebuilds a bitmask of equipped blessings from LoveSharing plus usable Pandora items in
 * Curios slots. tick turns that mask into attribute modifiers with fixed ids, so the same modifier
 * is found, replaced or removed on every tick. STATES holds per-attacker memory: fearlessness
 * marks and requiem combos keyed by victim. The damage hooks create these entries; tick prunes
 * them and drops empty states, and death, logout, dimension change and server stop discard them.
 */
package com.taltalio;

import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.compat.love.LoveSharing;

import java.util.EnumSet;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

@EventBusSubscriber(modid = "taltalio")
public final class BlessingBenefits {
    /**
     * Fixed modifier ids let later ticks and clear find and remove exactly the modifiers added
     * here.
     */
    public static final ResourceLocation FREEDOM_SPEED =
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1600-4000-8000-000000000001");
    public static final ResourceLocation INFINITY_REACH =
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1600-4000-8000-000000000002");
    public static final ResourceLocation SPIRIT_HEALTH =
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1600-4000-8000-000000000003");
    public static final ResourceLocation STRENGTH_ATTACK =
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1600-4000-8000-000000000004");
    public static final ResourceLocation STRENGTH_SPEED =
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1600-4000-8000-000000000005");
    public static final ResourceLocation IGNORE_SLOWNESS =
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-1600-4000-8000-000000000006");
    /**
     * Persistent-data key for the spirit timer, so the count survives saving and reloading.
     */
    public static final String SPIRIT_FED_TICKS = "taltalio:spirit_fed_ticks";

    /**
     * Per-attacker memory. Weak keys let victims that are gone from memory drop out without
     * explicit removal.
     */
    private static final class State {
        final Map<LivingEntity, FearlessnessMarks> marks = new WeakHashMap<>();
        final Map<LivingEntity, RequiemCombo> combos = new WeakHashMap<>();
    }

    private static final ResourceLocation REALITY =
            ResourceLocation.parse("curseofpandora:reality_index");
    private static final TagKey<DamageType> NO_SCALE =
            TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.parse("l2damagetracker:no_scale"));
    /**
     * Weakly keyed by attacker, so an entity unloaded without any of the handled events does not
     * stay pinned here.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();
    /**
     * Cached once because values() returns a fresh array on every call.
     */
    private static final BlessingDefinitions[] DEFINITIONS = BlessingDefinitions.values();

    private BlessingBenefits() {
    }

    /**
     * Passes false so reading the set never triggers the slot-count update that only tick
     * performs.
     */
    public static EnumSet<BlessingDefinitions> equipped(LivingEntity entity) {
        int mask = equippedMask(entity, false);
        EnumSet<BlessingDefinitions> result = EnumSet.noneOf(BlessingDefinitions.class);
        for (BlessingDefinitions blessing : DEFINITIONS) {
            if (contains(mask, blessing)) {
                result.add(blessing);
            }
        }
        return result;
    }

    /**
     * Each blessing sets bit 1 << ordinal, so the int mask can represent at most 32 distinct
     * definitions. A dead entity has no blessings at all.
     */
    private static int equippedMask(LivingEntity entity, boolean updateCounts) {
        if (!entity.isAlive()) {
            return 0;
        }
        int mask = LoveSharing.blessingMask(entity);
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(entity).orElse(null);
        if (curios == null) {
            // Without a Curios inventory only the shared mask counts.
            return mask;
        }

        // Single-element arrays let the lambda below update values that must be effectively final.
        int[] result = new int[]{mask};
        int[] counts = updateCounts ? BlessingSlots.newCounts() : null;
        EquippedPandora.forEach(curios, stack -> {
            BlessingDefinitions blessing = BlessingNbt.getUsableBlessing(stack, entity);
            if (blessing != null) {
                result[0] |= 1 << blessing.ordinal();
                if (counts != null) BlessingSlots.count(counts, blessing);
            }
        });
        // Counts are applied only after every stack has been scanned, so the update sees complete
        // totals.
        if (counts != null) BlessingSlots.apply(curios, counts);
        return result[0];
    }

    private static boolean contains(int mask, BlessingDefinitions blessing) {
        return (mask & 1 << blessing.ordinal()) != 0;
    }

    /**
     * Lowest priority lets other tick handlers change equipment and attributes before the mask is
     * read.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide) return;
        tick(entity);
    }

    public static void tick(LivingEntity entity) {
        int mask = equippedMask(entity, true);
        // Each bonus is active only while the attribute, computed without that bonus, stays at or
        // below the threshold. Excluding its own id stops the bonus from switching itself off the
        // next tick. Freedom doubles attack speed at or below 0.5; Infinity multiplies reach by
        // 1.5 at or below 2.
        conditionalMultiplier(entity, Attributes.ATTACK_SPEED, FREEDOM_SPEED, "freedom_attack_speed",
                contains(mask, BlessingDefinitions.FREEDOM), 0.5, 1);
        conditionalMultiplier(entity, Attributes.ENTITY_INTERACTION_RANGE, INFINITY_REACH, "infinity_attack_reach",
                contains(mask, BlessingDefinitions.INFINITY), 2, 0.5);

        State state = STATES.get(entity);
        // Non-players get -1, which fails the spirit check and makes foodBonus return 0.
        int food = entity instanceof Player player ? player.getFoodData().getFoodLevel() : -1;
        int spiritTicks = BlessingBenefitMath.updateSpiritTimer(entity.getPersistentData(),
                contains(mask, BlessingDefinitions.SPIRIT) && food >= 14);
        if (state != null) {
            // Marks are dropped when the blessing is gone, or per victim when the victim is dead,
            // in another level, or has no marks left at the current game time.
            if (!contains(mask, BlessingDefinitions.FEARLESSNESS)) state.marks.clear();
            else state.marks.entrySet().removeIf(entry -> !entry.getKey().isAlive() || entry.getKey().level() != entity.level()
                    || entry.getValue().empty(entity.level().getGameTime()));
            if (!contains(mask, BlessingDefinitions.REQUIEM)) state.combos.clear();
            else state.combos.entrySet().removeIf(entry -> !entry.getKey().isAlive() || entry.getKey().level() != entity.level()
                    || entry.getValue().layers(entity.level().getGameTime()) == 0);
        }

        AttributeMap attributes = entity.getAttributes();
        // Captured before any change so the health clamp below knows the modifier was removed this
        // tick.
        boolean had = attributes.hasModifier(Attributes.MAX_HEALTH, SPIRIT_HEALTH);
        // The health instance is fetched only when the timer is full or the modifier exists. An
        // ADD_MULTIPLIED_TOTAL of 1 doubles max health after 2400 consecutive satisfied ticks.
        AttributeInstance health = spiritTicks < 2400 && !had ? null : entity.getAttribute(Attributes.MAX_HEALTH);
        setModifier(health, SPIRIT_HEALTH, "spirit_max_health",
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 1, spiritTicks >= 2400);

        boolean strength = contains(mask, BlessingDefinitions.STRENGTH);
        double multiplier = 0;
        if (strength) {
            Holder<Attribute> reality = BuiltInRegistries.ATTRIBUTE.getHolder(REALITY).orElse(null);
            // An unregistered or absent reality attribute counts as 0, which keeps the strength
            // multiplier at 0.
            double realityIndex = reality != null && attributes.hasAttribute(reality)
                    ? entity.getAttributeValue(reality) : 0;
            multiplier = BlessingBenefitMath.foodBonus(food, realityIndex);
        }
        AttributeInstance attackDamage = neededAttribute(entity, Attributes.ATTACK_DAMAGE, STRENGTH_ATTACK, multiplier > 0);
        setModifier(attackDamage, STRENGTH_ATTACK, "strength_attack_damage",
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE, multiplier, multiplier > 0);

        boolean hunger = strength && food >= 20;
        // Speed is fetched when either modifier is wanted or already present, so stale ones still
        // get removed.
        AttributeInstance speed = multiplier > 0 || hunger
                || attributes.hasModifier(Attributes.MOVEMENT_SPEED, STRENGTH_SPEED)
                || attributes.hasModifier(Attributes.MOVEMENT_SPEED, IGNORE_SLOWNESS)
                ? entity.getAttribute(Attributes.MOVEMENT_SPEED) : null;
        setModifier(speed, STRENGTH_SPEED, "strength_movement_speed",
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE, multiplier, multiplier > 0);
        // ADD_VALUE 0 leaves the speed value unchanged; only the modifier's presence differs.
        setModifier(speed, IGNORE_SLOWNESS, "strength_ignore_slowness",
                AttributeModifier.Operation.ADD_VALUE, 0, hunger);
        // Removing the doubled max health can leave current health above the new maximum, so it is
        // clamped.
        if (had && spiritTicks < 2400 && entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }

        // States are created again by the damage hooks when needed, so an empty one is dropped.
        if (state != null && state.marks.isEmpty() && state.combos.isEmpty()) {
            STATES.remove(entity);
        }
    }

    @Nullable
    private static AttributeInstance neededAttribute(LivingEntity entity, Holder<Attribute> type,
                                                     ResourceLocation id, boolean active) {
        // Returns null when there is nothing to add or remove. setModifier treats null as nothing
        // to do.
        return active || entity.getAttributes().hasModifier(type, id) ? entity.getAttribute(type) : null;
    }

    private static void conditionalMultiplier(LivingEntity entity, Holder<Attribute> type, ResourceLocation id,
                                              String name, boolean equipped, double threshold, double bonus) {
        AttributeInstance attribute = neededAttribute(entity, type, id, equipped);
        boolean active = equipped && attribute != null
                && BlessingBenefitMath.valueWithout(attribute, id, false) <= threshold;
        setModifier(attribute, id, name, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, bonus, active);
    }

    static void setModifier(@Nullable AttributeInstance instance, ResourceLocation id, String name,
                            AttributeModifier.Operation operation, double amount, boolean active) {
        if (instance == null) return;
        AttributeModifier existing = instance.getModifier(id);
        // An identical active modifier is left alone. Any other change is made by removing and
        // re-adding, because the amount or operation may have changed.
        if (active && existing != null && existing.amount() == amount && existing.operation() == operation) return;
        if (existing != null) instance.removeModifier(id);
        if (active) {
            AttributeModifier modifier = new AttributeModifier(id, amount, operation);
            // Only spirit health is permanent, so it is saved with the entity together with the
            // persisted timer. The others are transient and rebuilt each tick.
            if (id.equals(SPIRIT_HEALTH)) instance.addPermanentModifier(modifier);
            else instance.addTransientModifier(modifier);
        }
    }

    public static float modifyDamage(LivingEntity victim, DamageSource source, float amount) {
        if (victim.level().isClientSide || !Float.isFinite(amount) || amount <= 0) return amount;
        // No-scale damage, non-living sources and self-damage are left unscaled.
        if (source.is(NO_SCALE) || !(source.getEntity() instanceof LivingEntity attacker) || attacker == victim) return amount;

        int mask = equippedMask(attacker, false);
        State state = STATES.get(attacker);
        long gameTime = attacker.level().getGameTime();
        double result = amount;
        if (contains(mask, BlessingDefinitions.FEARLESSNESS)) {
            if (state == null) state = STATES.computeIfAbsent(attacker, key -> new State());
            FearlessnessMarks marks = state.marks.computeIfAbsent(victim, key -> new FearlessnessMarks());
            // Reads mature marks before recording this hit, so a hit never boosts itself. Three
            // mature marks give ×1.6.
            result *= 1 + marks.mature(gameTime) * 0.2;
            marks.hit(gameTime);
        } else if (state != null) {
            state.marks.clear();
        }

        if (state != null) {
            if (contains(mask, BlessingDefinitions.REQUIEM)) {
                // Only reads combos here; finalizeDamage records them. Two layers give ×1.2.
                RequiemCombo combo = state.combos.get(victim);
                if (combo != null) result *= 1 + combo.layers(gameTime) * 0.1;
            } else {
                state.combos.clear();
            }
        }
        return (float) Math.min(Float.MAX_VALUE, result);
    }

    public static float finalizeDamage(LivingEntity victim, DamageSource source, float amount) {
        if (victim.level().isClientSide || !Float.isFinite(amount) || amount <= 0) return amount;
        // Null when the source isn't living or is the victim itself.
        LivingEntity attacker = source.getEntity() instanceof LivingEntity living && living != victim ? living : null;
        boolean attackerHasRequiem = attacker != null
                && contains(equippedMask(attacker, false), BlessingDefinitions.REQUIEM);
        boolean requiemApplies = attackerHasRequiem && !source.is(NO_SCALE);
        // Enchantment levels count only when the victim wears Liberation.
        int liberationLevels = contains(equippedMask(victim, false), BlessingDefinitions.LIBERATION)
                ? BlessingEnchantmentLevels.total(victim) : 0;
        float result = BlessingBenefitMath.finalDamage(amount, requiemApplies ? victim.getMaxHealth() : 0,
                requiemApplies, liberationLevels);

        // A combo layer is added only for hits that still deal damage after reduction. An attacker
        // without Requiem loses all stored combos.
        if (requiemApplies && result > 0) {
            STATES.computeIfAbsent(attacker, key -> new State()).combos
                    .computeIfAbsent(victim, key -> new RequiemCombo()).hit(attacker.level().getGameTime());
        } else if (attacker != null && !attackerHasRequiem) {
            State state = STATES.get(attacker);
            if (state != null) state.combos.clear();
        }
        // Records the final amount, after the requiem floor and the liberation reduction.
        LoveProgressEvents.recordDamage(victim, source, result);
        return result;
    }

    /**
     * Removes all stored memory, the spirit timer and every modifier this class adds.
     */
    public static void clear(LivingEntity entity) {
        STATES.remove(entity);
        CompoundTag data = entity.getPersistentData();
        if (data.contains(SPIRIT_FED_TICKS)) data.remove(SPIRIT_FED_TICKS);
        AttributeInstance health = neededAttribute(entity, Attributes.MAX_HEALTH, SPIRIT_HEALTH, false);
        // Read before the removal so health is clamped only if the doubled maximum was really in
        // place.
        boolean hadHealth = health != null && health.getModifier(SPIRIT_HEALTH) != null;
        remove(entity, Attributes.ATTACK_SPEED, FREEDOM_SPEED);
        remove(entity, Attributes.ENTITY_INTERACTION_RANGE, INFINITY_REACH);
        if (health != null) health.removeModifier(SPIRIT_HEALTH);
        remove(entity, Attributes.ATTACK_DAMAGE, STRENGTH_ATTACK);
        remove(entity, Attributes.MOVEMENT_SPEED, STRENGTH_SPEED);
        remove(entity, Attributes.MOVEMENT_SPEED, IGNORE_SLOWNESS);
        // Skipped for dead entities such as those passed from onDeath.
        if (hadHealth && entity.isAlive() && entity.getHealth() > entity.getMaxHealth()) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    private static void remove(LivingEntity entity, Holder<Attribute> type, ResourceLocation id) {
        AttributeInstance instance = neededAttribute(entity, type, id, false);
        if (instance != null) instance.removeModifier(id);
    }

    /** Last to change an incoming hit's amount, where Forge's living-hurt result used to be. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        event.setAmount(modifyDamage(event.getEntity(), event.getSource(), event.getAmount()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        event.setNewDamage(finalizeDamage(event.getEntity(), event.getSource(), event.getNewDamage()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!event.getEntity().level().isClientSide) clear(event.getEntity());
    }

    /**
     * Logout and dimension change drop only stored memory; modifiers are reconciled on the next
     * tick.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        STATES.remove(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        STATES.clear();
    }
}
