/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.SlotAttribute: an attribute standing for the slot count
 * of one slot identifier, one shared holder per identifier.
 */
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class SlotAttribute extends Attribute {
    private static final Map<String, Holder<Attribute>> SLOTS = new ConcurrentHashMap<>();

    private SlotAttribute(String identifier) {
        super("curios.slot." + identifier, 0);
    }

    public static Holder<Attribute> getOrCreate(String id) {
        return SLOTS.computeIfAbsent(id, key -> Holder.direct(new SlotAttribute(key)));
    }
}
