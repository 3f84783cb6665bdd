/*
 * Jobs 4-6, the Pandora curse enchantment loaded from the mod's data: max health lowered by 2 per
 * worn or held cursed item on player ticks (4), the grindstone's place and take (5), the seventh
 * curse taking a book's curses in the anvil at cost 1 with the EnchantmentCompatibilityMixin
 * handler (6), and AnvilMenuMixin's cost handler, woven here onto the stand-in AnvilMenu since
 * nothing applies mixins; then the grindstone's refusals and the anvil's level rule.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.mixin.EnchantmentCompatibilityMixin;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.GrindstoneEvent;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class PandoraCurseTest {
	private static Holder<Enchantment> enchantment(ServerPlayer player, String id) {
		return player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id)));
	}

	/**
	 * Sets the curse at the given level on the stack in place and returns that same stack, so
	 * calls can nest to put two curses on one item.
	 */
	private static ItemStack cursed(ItemStack stack, Holder<Enchantment> curse, int level) {
		EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.set(curse, level));
		return stack;
	}

	/**
	 * Max health is recomputed on player ticks, so each slot change is followed by a server tick
	 * before it is read: three cursed items give 20 - 3 * 2 = 14, dropping the main hand gives 16,
	 * and clearing the head and the worn stacks gives back 20.
	 */
	@Test
	void eachCursedItemLowersMaxHealthByTwo() {
		ServerPlayer player = TestHost.player();
		Holder<Enchantment> curse = enchantment(player, "taltalio:pandora_curse");
		player.setItemSlot(EquipmentSlot.MAINHAND, cursed(new ItemStack(Items.ENDER_EYE), curse, 1));
		player.setItemSlot(EquipmentSlot.HEAD, cursed(new ItemStack(Items.ENDER_EYE), curse, 1));
		// Only the first of the two worn stacks carries the curse; the plain ender eye beside it
		// counts for nothing in the 14.
		TestHost.wear(player, cursed(TestHost.curse(BlessingDefinitions.FREEDOM), curse, 1), new ItemStack(Items.ENDER_EYE));
		player.server.tickServer();
		assertEquals(14, player.getMaxHealth());
		player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		player.server.tickServer();
		assertEquals(16, player.getMaxHealth());
		player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
		// Calling wear with no stacks clears what was worn, so no cursed item is left and health
		// returns to the base 20.
		TestHost.wear(player);
		player.server.tickServer();
		assertEquals(20, player.getMaxHealth());
	}

	@Test
	void grindstoneMovesTheCurseToABookAndStripsTheItem() {
		ServerPlayer player = TestHost.player();
		Holder<Enchantment> curse = enchantment(player, "taltalio:pandora_curse");
		// The item carries pandora_curse and binding_curse plus a repair cost of 7, so the test
		// can see that taking strips every enchantment and resets the cost, not only the pandora
		// curse.
		ItemStack item = cursed(cursed(new ItemStack(Items.ENDER_EYE), curse, 1), enchantment(player, "minecraft:binding_curse"), 1);
		item.set(DataComponents.REPAIR_COST, 7);
		ItemStack books = new ItemStack(Items.BOOK, 3);
		// Three plain books go in the top slot and the cursed item in the bottom; the starting xp
		// of -1 shows whether the handler acted: here it must become 0, while untouched pairs keep
		// -1.
		var place = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnPlaceItem(books, item, -1));
		assertTrue(place.getOutput().is(Items.ENCHANTED_BOOK));
		assertEquals(1, EnchantmentHelper.getEnchantmentsForCrafting(place.getOutput()).getLevel(curse));
		assertEquals(0, place.getXp());
		// Taking reads the same unchanged stacks: one of the three books is used, so the new top
		// holds 2, and the new bottom is a stripped copy of the item.
		var take = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnTakeItem(books, item, -1));
		assertEquals(2, take.getNewTopItem().getCount());
		ItemStack stripped = take.getNewBottomItem();
		assertTrue(stripped.is(Items.ENDER_EYE) && stripped.getTagEnchantments().isEmpty());
		assertEquals(0, stripped.get(DataComponents.REPAIR_COST));
		assertEquals(0, take.getXp());
		// The stack passed in still holds both enchantments, so the handler builds its results
		// from copies and leaves its inputs alone.
		assertEquals(2, item.getTagEnchantments().size());
	}

	@Test
	void grindstoneIgnoresOtherPairs() {
		ServerPlayer player = TestHost.player();
		Holder<Enchantment> curse = enchantment(player, "taltalio:pandora_curse");
		ItemStack book = new ItemStack(Items.BOOK);
		// Pairs the handler must ignore, each in the top slot over one plain book: a stack of two
		// cursed eyes, a curse at level 0, a different curse, and a cursed book instead of an
		// item.
		for (ItemStack other : new ItemStack[] {cursed(new ItemStack(Items.ENDER_EYE, 2), curse, 1),
				cursed(new ItemStack(Items.ENDER_EYE), curse, 0), cursed(new ItemStack(Items.ENDER_EYE),
				enchantment(player, "minecraft:vanishing_curse"), 1), cursed(new ItemStack(Items.BOOK), curse, 1)}) {
			var place = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnPlaceItem(other, book, -1));
			assertTrue(place.getOutput().isEmpty());
			assertEquals(-1, NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnTakeItem(other, book, -1)).getXp());
		}
		// A properly cursed single item on top with the book below is the reverse of the first
		// grindstone test's order; taking leaves the item on top unstripped and the bottom empty.
		var top = NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnTakeItem(cursed(new ItemStack(Items.ENDER_EYE), curse, 1), book, -1));
		assertTrue(top.getNewTopItem().is(Items.ENDER_EYE) && top.getNewBottomItem().isEmpty());
	}

	@Test
	void seventhCurseTakesTheBooksCursesAtCostOne() throws ReflectiveOperationException {
		ServerPlayer player = TestHost.player();
		Holder<Enchantment> pandora = enchantment(player, "taltalio:pandora_curse"), binding = enchantment(player, "minecraft:binding_curse");
		// The left input is a Liberation curse already carrying pandora_curse, and the book adds
		// binding_curse alongside its own pandora_curse.
		ItemStack spell = cursed(TestHost.curse(BlessingDefinitions.LIBERATION), pandora, 1);
		ItemStack book = cursed(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(binding, 1)), pandora, 1);
		// The vanilla cost of 30 passed in is replaced: the output gains binding, keeps pandora
		// and the name "Spell", and costs 1 level and 1 book.
		var anvil = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(spell, book, "Spell", 30, player));
		assertEquals(1, anvil.getOutput().getTagEnchantments().getLevel(binding));
		assertEquals(1, anvil.getOutput().getTagEnchantments().getLevel(pandora));
		assertEquals("Spell", anvil.getOutput().getHoverName().getString());
		assertEquals(1L, anvil.getCost());
		assertEquals(1, anvil.getMaterialCost());
		// The left stack gains nothing itself, so the output is a separate stack.
		assertEquals(0, spell.getTagEnchantments().getLevel(binding));
		Method compatible = EnchantmentCompatibilityMixin.class.getDeclaredMethod("taltalio$allowCurseCombinations",
				Holder.class, Holder.class, CallbackInfoReturnable.class);
		compatible.setAccessible(true);
		for (Holder<Enchantment> second : java.util.List.of(binding, pandora)) {
			// Setting a return value cancels the callback, so isCancelled tells whether the
			// handler decided the pair: it must for pandora with binding and must not for pandora
			// with itself.
			CallbackInfoReturnable<Boolean> callback = new CallbackInfoReturnable<>("areCompatible", true);
			compatible.invoke(null, pandora, second, callback);
			assertEquals(second == binding, callback.isCancelled());
		}
	}

	@Test
	void anvilRaisesOnlyCursesOfAnUnblessedSeventhCurse() {
		ServerPlayer player = TestHost.player();
		Holder<Enchantment> pandora = enchantment(player, "taltalio:pandora_curse");
		ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(pandora, 1));
		ItemStack blessed = TestHost.curse(BlessingDefinitions.LIBERATION);
		BlessingNbt.convertToBlessing(blessed, BlessingDefinitions.LIBERATION, player.getUUID());
		// With the pandora book on the right, none of these gets an output: a curse that already
		// has pandora, a curse converted to a blessing, and a curse of another definition.
		for (ItemStack left : new ItemStack[] {cursed(TestHost.curse(BlessingDefinitions.LIBERATION), pandora, 1), blessed,
				TestHost.curse(BlessingDefinitions.REQUIEM)})
			assertTrue(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, book, null, 5, player)).getOutput().isEmpty());
		// An unenchanted book on the right gives no output either; only the pair checked next
		// does.
		assertTrue(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(TestHost.curse(BlessingDefinitions.LIBERATION),
				new ItemStack(Items.BOOK), null, 5, player)).getOutput().isEmpty());
		assertFalse(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(TestHost.curse(BlessingDefinitions.LIBERATION),
				book, null, 5, player)).getOutput().isEmpty());
	}

	/** AnvilMenuMixin's members on a subclass of AnvilMenu, its shadowed cost slot its own field. */
	private static Class<?> wovenAnvil() throws Exception {
		// The mixin's class file is copied under a new name by ClassRemapper, so its references to
		// itself point at the new class, and is given AnvilMenu as its public superclass.
		String mixin = "com/taltalio/mixin/AnvilMenuMixin", woven = "com/taltalio/WovenAnvilMenu", anvil = "net/minecraft/world/inventory/AnvilMenu";
		// COMPUTE_MAXS has the writer work out stack and local sizes, which is why the added
		// constructor can end with visitMaxs(0, 0).
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		ClassVisitor weaver = new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
				// The added no-arg constructor calls AnvilMenu(int, Inventory,
				// ContainerLevelAccess) with 0, null and null, then stores a standalone DataSlot
				// in cost; after remapping, the mixin's shadowed cost field is declared on the new
				// class, so PUTFIELD on that class finds it.
				super.visit(version, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, name, signature, anvil, interfaces);
				MethodVisitor init = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
				init.visitVarInsn(Opcodes.ALOAD, 0);
				init.visitInsn(Opcodes.ICONST_0);
				init.visitInsn(Opcodes.ACONST_NULL);
				init.visitInsn(Opcodes.ACONST_NULL);
				init.visitMethodInsn(Opcodes.INVOKESPECIAL, anvil, "<init>", "(ILnet/minecraft/world/entity/player/Inventory;"
						+ "Lnet/minecraft/world/inventory/ContainerLevelAccess;)V", false);
				init.visitVarInsn(Opcodes.ALOAD, 0);
				init.visitMethodInsn(Opcodes.INVOKESTATIC, "net/minecraft/world/inventory/DataSlot", "standalone", "()Lnet/minecraft/world/inventory/DataSlot;", false);
				init.visitFieldInsn(Opcodes.PUTFIELD, woven, "cost", "Lnet/minecraft/world/inventory/DataSlot;");
				init.visitInsn(Opcodes.RETURN);
				init.visitMaxs(0, 0);
				init.visitEnd();
			}

			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				// Every constructor from the mixin is dropped, since those would call the mixin's
				// declared superclass; the one written in visit is left as the only constructor.
				return name.equals("<init>") ? null : super.visitMethod(access, name, descriptor, signature, exceptions);
			}
		};
		try (InputStream bytes = PandoraCurseTest.class.getResourceAsStream("/" + mixin + ".class")) {
			new ClassReader(bytes).accept(new ClassRemapper(weaver, new SimpleRemapper(mixin, woven)), 0);
		}
		// Lookup.defineClass only defines classes in the lookup class's package, which is why the
		// new name is placed in com/taltalio beside this test.
		return MethodHandles.lookup().defineClass(writer.toByteArray());
	}

	@Test
	void anvilMenuMixinLowersTheCostOfAddingCursesToACursedItem() throws Exception {
		ServerPlayer player = TestHost.player();
		Holder<Enchantment> pandora = enchantment(player, "taltalio:pandora_curse"), binding = enchantment(player, "minecraft:binding_curse");
		Class<?> type = wovenAnvil();
		Method handler = type.getDeclaredMethod("taltalio$setCurseAdditionCost", CallbackInfo.class);
		Field cost = type.getDeclaredField("cost");
		handler.setAccessible(true);
		cost.setAccessible(true);
		// Only the first case should drop the cost: a pandora-cursed left item whose result adds
		// binding_curse. A plain left item, a result that only raises pandora to level 2, and an
		// empty result keep 12.
		ItemStack left = cursed(new ItemStack(Items.ENDER_EYE), pandora, 1), plain = new ItemStack(Items.ENDER_EYE);
		ItemStack[][] cases = {{left, cursed(left.copy(), binding, 1)}, {plain, cursed(plain.copy(), binding, 1)},
				{left, cursed(left.copy(), pandora, 2)}, {left, ItemStack.EMPTY}};
		for (ItemStack[] inputs : cases) {
			AnvilMenu menu = (AnvilMenu) type.getConstructor().newInstance();
			((DataSlot) cost.get(menu)).set(12);
			menu.getSlot(0).set(inputs[0]);
			// Slot 0 is the anvil's left input and slot 2 its result; the handler compares the
			// two.
			menu.getSlot(2).set(inputs[1]);
			handler.invoke(menu, new CallbackInfo("createResult", false));
			assertEquals(inputs == cases[0] ? 1 : 12, ((DataSlot) cost.get(menu)).get());
		}
	}
}
