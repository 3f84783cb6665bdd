/*
 * Stand-in for NeoForge's net.neoforged.neoforge.common.loot.IGlobalLootModifier: changes the loot a
 * table generated; serialized through its codec. The "conditions" field codec carries the condition
 * objects themselves (the stand-in codecs work on plain Java values).
 */
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() {
        public LootItemCondition[] decode(Object input) {
            return input == null ? new LootItemCondition[0] : ((List<?>) input).toArray(LootItemCondition[]::new);
        }

        public Object encode(LootItemCondition[] value) {
            return List.of(value);
        }
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
