/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType: size, factory and (for living types) default
 * attributes, registered in BuiltInRegistries.ENTITY_TYPE.
 */
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, -1);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0, 0, -1);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 20);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 0.6F, 1.95F, 20);
    public static final EntityType<Monster> WITHER = register("wither", Monster::new, 0.9F, 3.5F, 300);
    public static final EntityType<Monster> WARDEN = register("warden", Monster::new, 0.9F, 2.9F, 500);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", EnderMan::new, 0.6F, 2.9F, 40);
    public static final EntityType<Piglin> PIGLIN = register("piglin", Piglin::new, 0.6F, 1.95F, 16);

    private final EntityFactory<T> factory;
    private final float width, height;
    /**
     * The game keeps default attributes in DefaultAttributes, not on the type; here each type owns
     * one map, shared by all its living entities.
     */
    private final Map<Holder<Attribute>, Double> defaultAttributes = new LinkedHashMap<>();
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float w, float h, double maxHealth) {
        EntityType<T> type = new EntityType<>(factory, w, h);
        if (maxHealth > 0) type.addLivingDefaults(maxHealth, id.equals("player"));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }

    public void addLivingDefaults(double maxHealth, boolean player) {
        defaultAttributes.put(Attributes.MAX_HEALTH, maxHealth);
        // Every non-player type gets speed 0.25 and attack damage 2, where the game gives each mob
        // its own values, such as a zombie's 0.23 speed and 3 damage.
        defaultAttributes.put(Attributes.MOVEMENT_SPEED, player ? 0.1 : 0.25);
        defaultAttributes.put(Attributes.ARMOR, 0.0);
        defaultAttributes.put(Attributes.ARMOR_TOUGHNESS, 0.0);
        defaultAttributes.put(Attributes.ATTACK_DAMAGE, player ? 1.0 : 2.0);
        if (!player) return;
        defaultAttributes.put(Attributes.ATTACK_SPEED, 4.0);
        defaultAttributes.put(Attributes.LUCK, 0.0);
        defaultAttributes.put(Attributes.BLOCK_INTERACTION_RANGE, 4.5);
        defaultAttributes.put(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    /** The attributes (with base values) a new living entity of this type starts with; a host may add to it. */
    public Map<Holder<Attribute>, Double> getDefaultAttributes() { return defaultAttributes; }

    /** Live set view of the default attributes, as NeoForge's EntityAttributeModificationEvent takes; add uses the default value. */
    public Set<Holder<Attribute>> getDefaultAttributeSet() {
        return new AbstractSet<>() {
            public Iterator<Holder<Attribute>> iterator() { return defaultAttributes.keySet().iterator(); }
            public int size() { return defaultAttributes.size(); }
            public boolean add(Holder<Attribute> a) { return defaultAttributes.putIfAbsent(a, a.value().getDefaultValue()) == null; }
        };
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag); }

    public String getDescriptionId() {
        if (descriptionId == null) descriptionId = BuiltInRegistries.ENTITY_TYPE.getKey(this).toLanguageKey("entity");
        return descriptionId;
    }

    @Override
    public String toString() { return getDescriptionId(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
