/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: an entity's curios
 * inventory, one stacks handler per slot identifier.
 */
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();
}
