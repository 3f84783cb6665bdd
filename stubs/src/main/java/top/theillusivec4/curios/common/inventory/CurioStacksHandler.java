/*
 * Stand-in for Curios' top.theillusivec4.curios.common.inventory.CurioStacksHandler: one slot identifier's stacks;
 * the slot count is the base size with the slot modifiers applied (add, then multiply base, then multiply total),
 * and a changed stack posts a CurioChangeEvent. Slots removed by a shrink lose their stacks.
 */
package top.theillusivec4.curios.common.inventory;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioStacksHandler implements ICurioStacksHandler {
    private final WeakReference<LivingEntity> entity;
    private final String identifier;
    private final int baseSize;
    private final IDynamicStackHandler stacks;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<AttributeModifier> permanent = new LinkedHashSet<>(), cached = new LinkedHashSet<>();

    public CurioStacksHandler(LivingEntity entity, String identifier, int baseSize) {
        this.entity = new WeakReference<>(entity);
        this.identifier = identifier;
        this.baseSize = baseSize;
        this.stacks = createStacks(baseSize);
    }

    protected IDynamicStackHandler createStacks(int size) {
        return new DynamicStackHandler(size) {
            @Override
            protected void onContentsChanged(int slot, ItemStack old) { changed(slot, old, getStackInSlot(slot)); }
        };
    }

    /**
     * Posts the event as soon as a slot's stack is set; in Curios the event comes from the
     * wearer's tick, which compares each slot with its stack from the previous tick.
     */
    protected void changed(int slot, ItemStack from, ItemStack to) {
        LivingEntity wearer = entity.get();
        if (wearer != null && !ItemStack.matches(from, to))
            NeoForge.EVENT_BUS.post(new CurioChangeEvent(wearer, identifier, slot, from, to));
    }

    @Override
    public IDynamicStackHandler getStacks() { return stacks; }

    @Override
    public int getSlots() { return getStacks().getSlots(); }

    @Override
    public Map<ResourceLocation, AttributeModifier> getModifiers() { return Collections.unmodifiableMap(modifiers); }

    @Override
    public Set<AttributeModifier> getPermanentModifiers() { return Collections.unmodifiableSet(permanent); }

    @Override
    public Set<AttributeModifier> getCachedModifiers() { return cached; }

    @Override
    public void addTransientModifier(AttributeModifier modifier) {
        AttributeModifier old = modifiers.put(modifier.id(), modifier);
        if (old != null) permanent.remove(old);
        update();
    }

    @Override
    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.add(modifier);
    }

    @Override
    public void removeModifier(ResourceLocation id) {
        AttributeModifier old = modifiers.remove(id);
        if (old != null) {
            permanent.remove(old);
            update();
        }
    }

    public void update() {
        double baseSize = this.baseSize, added = 0, base = 1, total = 1;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.operation()) {
                case ADD_VALUE -> added += m.amount();
                case ADD_MULTIPLIED_BASE -> base += m.amount();
                case ADD_MULTIPLIED_TOTAL -> total *= 1 + m.amount();
            }
        }
        double newSize = Math.max(0, Math.floor((baseSize + added) * base * total));
        int change = (int) newSize - getSlots();
        if (change > 0) getStacks().grow(change);
        else if (change < 0) getStacks().shrink(-change);
    }
}
