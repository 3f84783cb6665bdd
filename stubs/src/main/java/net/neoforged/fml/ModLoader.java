/*
 * Stand-in for FML's mod loading, the host's part that NeoForge plays in a game: boots the vanilla
 * registries and the other mods' stand-in content (Pandora's holders, the seven Curse of Pandora
 * curses and its player attributes, the Curios slot types, the maid type when Touhou Little Maid
 * is loaded), constructs a @Mod class with its mod bus and container, registers its
 * @EventBusSubscriber classes on their buses, posts the registration and setup events, loads its
 * configs, and reads its data and assets: enchantments (beside vanilla's two curses) and their
 * tags into registryAccess, advancements, and the en_us language file into Language.
 */
package net.neoforged.fml;

import dev.xkmc.curseofpandora.init.registrate.CoPAttrs;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import dev.xkmc.curseofpandora.init.registrate.CoPItems;
import dev.xkmc.pandora.content.core.PandoraCurioStacksHandler;
import dev.xkmc.pandora.init.registrate.PandoraItems;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.Optional;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import top.theillusivec4.curios.common.data.CuriosEntityManager;
import top.theillusivec4.curios.common.slottype.SlotType;

public final class ModLoader {
    private static final Pattern STRING = Pattern.compile("\"([^\"]+)\"");
    private static final Pattern MAX_LEVEL = Pattern.compile("\"max_level\"\\s*:\\s*(\\d+)");
    private static final Pattern FIRST_CRITERION = Pattern.compile("\"criteria\"\\s*:\\s*\\{\\s*\"([^\"]+)\"");

    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container;
    public final RegistryAccess registryAccess = new RegistryAccess();
    public final List<AdvancementHolder> advancements = new ArrayList<>();
    public final RegisterClientTooltipComponentFactoriesEvent tooltipFactories = new RegisterClientTooltipComponentFactoriesEvent();
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    public final RegisterTicketControllersEvent tickets = new RegisterTicketControllersEvent();
    private final Path root;

    private ModLoader(String modId, Class<?> modClass) {
        container = new ModContainer(modId, modBus);
        try {
            Path source = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            root = Files.isDirectory(source) ? source : FileSystems.newFileSystem(source).getPath("/");
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the other mods' stand-ins, then the mod on the given side, its configs in configDir. */
    public static ModLoader load(String modId, Class<?> modClass, Dist dist, Path configDir, String... otherMods) {
        FMLPaths.CONFIGDIR.set(configDir);
        Bootstrap.bootStrap();
        PandoraItems.register();
        CoPItems.register();
        EntityType.PLAYER.getDefaultAttributeSet().addAll(List.of(CoPAttrs.REALITY, CoPAttrs.SPELL)); // Curse of Pandora's player attributes
        for (String slot : List.of("necklace", "bracelet", "curio", "hands", "charm"))
            CuriosEntityManager.SERVER.register(EntityType.PLAYER, new SlotType(slot, slot.equals("charm") ? 0 : 1, 10));
        ModList.get().loaded.addAll(List.of("curios", "pandora", "curseofpandora", modId));
        ModList.get().loaded.addAll(List.of(otherMods));
        if (ModList.get().isLoaded("touhou_little_maid")) Objects.requireNonNull(EntityMaid.TYPE); // registered like the maid mod's own
        ModLoader loader = new ModLoader(modId, modClass);
        try {
            // Only a public constructor taking exactly (IEventBus, ModContainer) is used, while
            // FML also accepts constructors taking a Dist or other orders or subsets of these
            // parameters.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(loader.modBus, loader.container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        loader.registerSubscribers(modId, modClass.getPackageName(), dist);
        Map<EntityType<? extends LivingEntity>, Set<Holder<Attribute>>> attributes = new HashMap<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE.holders().map(Holder::value).toList())
            if (!type.getDefaultAttributes().isEmpty()) attributes.put(castLiving(type), type.getDefaultAttributeSet());
        loader.modBus.post(new EntityAttributeModificationEvent(attributes));
        loader.modBus.post(new RegisterPayloadHandlersEvent());
        loader.modBus.post(loader.tickets);
        loader.container.getConfigs().forEach(ModConfig::load);
        loader.modBus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            loader.modBus.post(loader.keyMappings);
            loader.modBus.post(new RegisterShadersEvent(id -> Optional.ofNullable(loader.open("assets/" + id.getNamespace() + "/" + id.getPath()))));
            loader.modBus.post(new RegisterClientReloadListenersEvent());
            loader.modBus.post(loader.tooltipFactories);
        }
        loader.loadData(modId);
        return loader;
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends LivingEntity> castLiving(EntityType<?> type) {
        return (EntityType<? extends LivingEntity>) type;
    }

    /** The current server from now on, with an overworld, seeing the mod's registries and advancements. */
    public MinecraftServer newServer() {
        MinecraftServer server = new MinecraftServer(registryAccess);
        advancements.forEach(server.getAdvancements()::add);
        server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        ServerLifecycleHooks.setCurrentServer(server);
        return server;
    }

    private void registerSubscribers(String modId, String packageName, Dist dist) {
        // Only classes under the mod class's own package and its subpackages are found here, while
        // FML takes annotated classes from anywhere in the mod file.
        for (String path : list(packageName.replace('.', '/'), ".class")) {
            try {
                Class<?> type = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false, getClass().getClassLoader());
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // A class that leaves modid out gets the empty default here and is skipped, while
                // FML takes a missing modid as the id of the mod that owns the class.
                if (subscriber == null || !subscriber.modid().equals(modId) || !List.of(subscriber.value()).contains(dist)) continue;
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void loadData(String modId) {
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        // Only these two of vanilla's enchantments exist here, so a tag entry naming any other
        // vanilla enchantment finds no holder.
        for (String curse : List.of("binding_curse", "vanishing_curse")) // vanilla's own curses
            enchantments.bindTag(EnchantmentTags.CURSE, List.of(enchantments.register(ResourceKey.create(Registries.ENCHANTMENT,
                    ResourceLocation.withDefaultNamespace(curse)), new Enchantment(Component.translatable("enchantment.minecraft." + curse), 1))));
        List<String> data = list("data", ".json");
        for (String path : data) {
            String[] parts = path.split("/", 4);
            if (parts.length < 4) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            if (parts[2].equals("enchantment")) {
                // Only max_level is read from an enchantment file, with 1 when it is absent, while
                // Minecraft decodes the whole definition and rejects a file without max_level.
                Matcher level = MAX_LEVEL.matcher(read(path));
                enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, id), new Enchantment(
                        Component.translatable(id.toLanguageKey("enchantment")), level.find() ? Integer.parseInt(level.group(1)) : 1));
            } else if (parts[2].equals("advancement")) {
                // Only the first criterion's name is kept, while Minecraft decodes every criterion
                // with its trigger.
                Matcher criteria = FIRST_CRITERION.matcher(read(path));
                advancements.add(new AdvancementHolder(id, new Advancement(criteria.find() ? List.of(criteria.group(1)) : List.of())));
            }
        }
        // Tag entries naming no registered enchantment are silently dropped, while Minecraft fails
        // to load a tag that lists a missing required entry.
        for (String path : data) {
            String prefix = "/tags/enchantment/";
            if (!path.contains(prefix)) continue;
            String tag = path.substring(path.indexOf(prefix) + prefix.length(), path.length() - 5);
            Matcher values = STRING.matcher(read(path).replaceAll("(?s).*\"values\"\\s*:\\s*\\[([^\\]]*)\\].*", "$1"));
            List<Holder<Enchantment>> holders = new ArrayList<>();
            while (values.find()) enchantments.getHolder(ResourceLocation.parse(values.group(1))).ifPresent(holders::add);
            enchantments.bindTag(TagKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(path.split("/")[1], tag)), holders);
        }
        registryAccess.add(enchantments);
        try (InputStream lang = open("assets/" + modId + "/lang/en_us.json")) {
            if (lang != null) Language.inject(Language.fromJson(lang));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<String> list(String folder, String suffix) {
        Path start = root.resolve(folder);
        if (!Files.isDirectory(start)) return List.of();
        try (Stream<Path> files = Files.walk(start)) {
            return files.map(path -> root.relativize(path).toString().replace('\\', '/'))
                    .filter(path -> path.endsWith(suffix)).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String read(String path) {
        try {
            return Files.readString(root.resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InputStream open(String path) {
        try {
            Path file = root.resolve(path);
            return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
