/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity: health bounded by the MAX_HEALTH attribute,
 * attribute map, mob effects, equipment, and a plain hurt/die flow (no armor math) posting NeoForge's
 * LivingIncomingDamageEvent, LivingDamageEvent.Pre/Post and LivingDeathEvent as the patched game does; tick runs
 * effects and posts LivingEquipmentChangeEvent for slots changed since the last tick.
 */
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int deathTime, hurtTime;
    public float yBodyRot, xxa, yya, zza;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Gives any type lacking defaults the mob set with 20 health; the game has no such
        // fallback.
        if (type.getDefaultAttributes().isEmpty()) type.addLivingDefaults(20, false);
        attributes = new AttributeMap(type.getDefaultAttributes(), this::onAttributeUpdated);
        health = getMaxHealth();
    }

    private void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute() == Attributes.MAX_HEALTH && health > getMaxHealth()) setHealth(getMaxHealth());
    }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return attributes == null ? 20 : (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * Posts no LivingHealEvent, unlike NeoForge's heal.
     */
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Has no invulnerability frames, so every hit lands in full; the game ignores hits within
        // 10 ticks of the last one unless they are larger.
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || incoming.getAmount() <= 0) return false;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        hurtTime = 10;
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, incoming.getAmount())).getNewDamage();
        if (amount > 0) setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (isDeadOrDying() && !checkTotemDeathProtection(source)) die(source);
        return true;
    }

    protected boolean checkTotemDeathProtection(DamageSource source) { return false; }

    /**
     * Drops no loot or experience and credits no kill; the game's die does both.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        level().broadcastEntityEvent(this, (byte) 3);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity attacker) { lastHurtByMob = attacker; }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        for (MobEffectInstance effect : List.copyOf(activeEffects.values()))
            if (!effect.tick(this, () -> {})) activeEffects.remove(effect.getEffect(), effect);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY), now = getItemBySlot(slot);
            if (!ItemStack.matches(old, now)) {
                lastEquipment.put(slot, now.copy());
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, old, now));
            }
        }
        aiStep();
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof Player) && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /**
     * Empty here; the game's aiStep feeds xxa, yya, zza and the motion into travel, so nothing
     * moves a living entity in this stub.
     */
    protected void aiStep() {}

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /**
     * Posts no MobEffectEvent and skips canBeAffected; a stronger or longer effect replaces the
     * old instance outright, where the game's update keeps the weaker one as a hidden effect.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && (effect.getAmplifier() < old.getAmplifier() || effect.getAmplifier() == old.getAmplifier()
                && (old.isInfiniteDuration() || !effect.isInfiniteDuration() && effect.getDuration() <= old.getDuration()))) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(activeEffects.values()); }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public Iterable<ItemStack> getArmorSlots() {
        return slots(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    }

    public Iterable<ItemStack> getAllSlots() {
        return slots(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
    }

    private List<ItemStack> slots(EquipmentSlot... slots) {
        List<ItemStack> list = new ArrayList<>();
        for (EquipmentSlot slot : slots) list.add(getItemBySlot(slot));
        return list;
    }

    public boolean isFallFlying() { return false; }
    private net.minecraft.core.BlockPos sleepingPos;
    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(net.minecraft.core.BlockPos pos) { sleepingPos = pos; }
    public void stopSleeping() { sleepingPos = null; }
    public void setXxa(float value) { xxa = value; }
    public void setYya(float value) { yya = value; }
    public void setZza(float value) { zza = value; }
}
