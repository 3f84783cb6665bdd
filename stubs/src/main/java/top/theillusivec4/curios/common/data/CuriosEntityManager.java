/*
 * Stand-in for Curios' top.theillusivec4.curios.common.data.CuriosEntityManager: the slot types known on one side,
 * globally and per entity type. A host registers them with register.
 */
package top.theillusivec4.curios.common.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.EntityType;
import top.theillusivec4.curios.api.type.ISlotType;

public class CuriosEntityManager {
    public static final CuriosEntityManager SERVER = new CuriosEntityManager(), CLIENT = new CuriosEntityManager();
    private final Map<String, ISlotType> slots = new LinkedHashMap<>();
    private final Map<EntityType<?>, Map<String, ISlotType>> entitySlots = new HashMap<>();

    public void register(EntityType<?> type, ISlotType slot) {
        slots.putIfAbsent(slot.getIdentifier(), slot);
        entitySlots.computeIfAbsent(type, key -> new LinkedHashMap<>()).put(slot.getIdentifier(), slot);
    }

    public Optional<ISlotType> getSlot(String id) { return Optional.ofNullable(slots.get(id)); }

    public Map<String, ISlotType> getEntitySlots(EntityType<?> type) { return entitySlots.getOrDefault(type, Map.of()); }
}
