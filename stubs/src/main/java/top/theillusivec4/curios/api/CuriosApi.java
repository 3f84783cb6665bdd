/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.CuriosApi: per-entity curios inventories (built on first
 * use from the entity type's registered slot types, kept weakly per entity), slot types and curio views of stacks.
 */
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.data.CuriosEntityManager;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return Optional.empty();
        ICuriosItemHandler inventory = INVENTORIES.get(entity);
        if (inventory == null) {
            Map<String, ISlotType> types = CuriosEntityManager.SERVER.getEntitySlots(entity.getType());
            if (types.isEmpty()) return Optional.empty();
            Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
            types.values().stream().sorted().forEach(type -> curios.put(type.getIdentifier(),
                    new CurioStacksHandler(entity, type.getIdentifier(), type.getSize())));
            // Built once per entity from the slot types registered at that moment, then cached
            // weakly, so slot types registered later never reach it; Curios reads the inventory
            // from the entity's capability instead.
            inventory = () -> curios;
            INVENTORIES.put(entity, inventory);
        }
        return Optional.of(inventory);
    }

    public static Optional<ISlotType> getSlot(String id, boolean client) {
        return (client ? CuriosEntityManager.CLIENT : CuriosEntityManager.SERVER).getSlot(id);
    }

    public static Optional<ICurio> getCurio(ItemStack stack) {
        if (!(stack.getItem() instanceof ICurioItem item)) return Optional.empty();
        return Optional.of((context, id) -> item.getAttributeModifiers(context, id, stack));
    }
}
