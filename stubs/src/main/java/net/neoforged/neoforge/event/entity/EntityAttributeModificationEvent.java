/*
 * Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent:
 * mod-bus event letting mods add attributes to existing entity types. The host passes each type's
 * attribute set (mutable); add() extends it.
 */
package net.neoforged.neoforge.event.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, Set<Holder<Attribute>>> attributes;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, Set<Holder<Attribute>>> attributes) {
        this.attributes = attributes;
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return List.copyOf(attributes.keySet());
    }

    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return attributes.getOrDefault(type, Set.of()).contains(attribute);
    }

    /**
     * Only records that the type has the attribute, with no base value, unlike NeoForge, whose add
     * also sets one (the attribute's default when none is given).
     */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        attributes.get(type).add(attribute);
    }
}
