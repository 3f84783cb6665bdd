/*
 * When the slot map for a player lacks a "charm" entry, this returns an immutable copy that adds a
 * charm slot type with zero base slots. Other entity types, and maps that already have "charm",
 * come back as the same instance. The added type copies its settings from the global charm slot,
 * read on the client or server side depending on the manager passed in. If there is no global
 * charm slot, it uses fixed defaults instead.
 */
package com.taltalio;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.common.data.CuriosEntityManager;

public final class BlessingSlotRegistration {

    /**
     * Sole validator given to the added charm slot when no global charm slot exists to copy
     * validators from.
     */
    private static final ResourceLocation TAG_VALIDATOR = ResourceLocation.parse("curios:tag");
    private static final ResourceLocation DEFAULT_CHARM_ICON = ResourceLocation.parse("curios:slot/empty_charm_slot");

    private BlessingSlotRegistration() {
    }

    /**
     * Copies into a HashMap before adding, then freezes the result with Map.copyOf, so the
     * caller's map is never changed.
     */
    public static Map<String, ISlotType> withMissingPlayerCharm(final EntityType<?> entity, final Map<String, ISlotType> slots, final Object manager) {
        if (entity != EntityType.PLAYER || slots.containsKey("charm")) {
            return slots;
        }
        final var result = new HashMap<>(slots);
        result.put("charm", new ZeroBaseCharm(globalCharm(manager)));
        return Map.copyOf(result);
    }

    /**
     * The manager is compared by identity with the client manager; any other object, including
     * null, looks up the server-side slot. An absent slot yields null, which switches
     * ZeroBaseCharm to its defaults.
     */
    private static ISlotType globalCharm(final Object manager) {
        final var client = manager == CuriosEntityManager.CLIENT;
        return CuriosApi.getSlot("charm", client).orElse(null);
    }

    /** A charm slot type with no base slots, copying the global charm's settings when there is one. */
    private static final class ZeroBaseCharm implements ISlotType {

        private final ISlotType template;
        private final Set<ResourceLocation> validators;

        private ZeroBaseCharm(final ISlotType template) {
            this.template = template;
            // Validators are copied once here, so later changes to the template's validator set
            // are not seen. The other getters read the template on every call.
            this.validators = template == null ? Set.of(BlessingSlotRegistration.TAG_VALIDATOR) : Set.copyOf(template.getValidators());
        }

        @Override
        public String getIdentifier() {
            return "charm";
        }

        /**
         * Zero base size means charm slots for this entity exist only through attribute modifiers
         * on the slot handler.
         */
        public int getSize() {
            return 0;
        }

        @Override
        public ResourceLocation getIcon() {
            return this.template == null ? BlessingSlotRegistration.DEFAULT_CHARM_ICON : this.template.getIcon();
        }

        @Override
        public int getOrder() {
            return this.template == null ? 200 : this.template.getOrder();
        }

        @Override
        public boolean useNativeGui() {
            return this.template == null || this.template.useNativeGui();
        }

        @Override
        public boolean hasCosmetic() {
            return this.template != null && this.template.hasCosmetic();
        }

        @Override
        public boolean canToggleRendering() {
            return this.template == null || this.template.canToggleRendering();
        }

        @Override
        public ICurio.DropRule getDropRule() {
            return this.template == null ? ICurio.DropRule.DEFAULT : this.template.getDropRule();
        }

        @Override
        public int getPriority() {
            return this.template == null ? 0 : this.template.getPriority();
        }

        @Override
        public boolean isVisible() {
            return this.template == null || this.template.isVisible();
        }

        @Override
        public Set<ResourceLocation> getValidators() {
            return this.validators;
        }

        @Override
        public int compareTo(final ISlotType other) {
            // Sorts by order and then by identifier. For example, two types both with order 200
            // fall back to comparing "charm" with the other identifier.
            final var order = Integer.compare(this.getOrder(), other.getOrder());
            return order == 0 ? this.getIdentifier().compareTo(other.getIdentifier()) : order;
        }
    }
}
