/*
 * The mod's start. Its constructor registers the Reversal Control item, the love orbs, the Soul
 * Sculpting effect, the soul damage taken attribute (added to every living entity) and the
 * starting-gift loot modifier codec, declares the COMMON config, and joins the mod-bus listeners
 * for payloads, chunk tickets, maid attributes and the common setup of the maid integration.
 * The Pandora curse enchantment is data-driven; PANDORA_CURSE is only its key.
 */
package com.taltalio;

import com.mojang.serialization.MapCodec;
import com.taltalio.compat.love.EternalLoveMobility;
import com.taltalio.compat.love.LoveSharing;
import com.taltalio.network.BlessingNetwork;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod(TaltaLio.MODID)
public final class TaltaLio {
	public static final String MODID = "taltalio";

	public static final ResourceKey<Enchantment> PANDORA_CURSE = ResourceKey.create(Registries.ENCHANTMENT,
			ResourceLocation.fromNamespaceAndPath(MODID, "pandora_curse"));

	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
	private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MODID);
	private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, MODID);
	private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
			DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, MODID);

	public static final DeferredHolder<Item, Item> REVERSAL_CONTROL =
			ITEMS.register("reversal_control", () -> new Item(new Item.Properties().stacksTo(1)));
	public static final Holder<MobEffect> SOUL_SCULPTING =
			EFFECTS.register("soul_sculpting", () -> new SoulSculptingEffect(MobEffectCategory.BENEFICIAL, 0x6A4C93));
	public static final Holder<Attribute> SOUL_DAMAGE_TAKEN = ATTRIBUTES.register("soul_damage_taken",
			() -> new RangedAttribute("attribute.taltalio.soul_damage_taken", 1.0D, 0.0D, 1024.0D));

	static {
		LOOT_MODIFIERS.register("starting_gift", () -> StartingGiftLootModifier.CODEC);
	}

	public TaltaLio(IEventBus modBus, ModContainer container) {
		// Before anything loads BlessingNetwork, whose protocol version reads enabledAtStartup().
		LoveOrbRegistration.register(ITEMS);
		ITEMS.register(modBus);
		EFFECTS.register(modBus);
		ATTRIBUTES.register(modBus);
		LOOT_MODIFIERS.register(modBus);
		container.registerConfig(ModConfig.Type.COMMON, TaltaLioConfig.SPEC, TaltaLioConfig.FILE_NAME);
		modBus.addListener(BlessingNetwork::register);
		modBus.addListener(EternalLoveMobility::registerTickets);
		modBus.addListener(LoveSharing::modifyAttributes);
		modBus.addListener(TaltaLio::addSoulDamageTaken);
		modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(LoveOrbRegistration::initCompat));
	}

	private static void addSoulDamageTaken(EntityAttributeModificationEvent event) {
		for (EntityType<? extends LivingEntity> type : event.getTypes()) {
			event.add(type, SOUL_DAMAGE_TAKEN);
		}
	}
}
