/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance: loads a core shader's
 * JSON (namespace:shaders/core/path.json) and checks that its vertex (.vsh) and fragment (.fsh)
 * programs exist, failing with an IOException as the game does when a file is missing; keeps its
 * name and the uniforms the JSON declares (safeGetUniform gives a no-op one for undeclared names).
 * Nothing is compiled.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private static final Pattern UNIFORM = Pattern.compile("\\{\\s*\"name\"\\s*:\\s*\"([^\"]+)\"\\s*,\\s*\"type\"\\s*:\\s*\"([^\"]+)\"");
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        String json = read(provider, ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "shaders/core/" + location.getPath() + ".json"));
        for (String program : new String[] {"vertex", "fragment"}) {
            Matcher id = Pattern.compile("\"" + program + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            if (!id.find()) throw new IOException(name + " names no " + program + " program");
            ResourceLocation programId = ResourceLocation.parse(id.group(1));
            read(provider, ResourceLocation.fromNamespaceAndPath(programId.getNamespace(),
                    "shaders/core/" + programId.getPath() + (program.equals("vertex") ? ".vsh" : ".fsh")));
        }
        Matcher uniform = UNIFORM.matcher(json);
        while (uniform.find()) uniforms.put(uniform.group(1), new Uniform(uniform.group(1), uniform.group(2)));
    }

    private static String read(ResourceProvider provider, ResourceLocation id) throws IOException {
        InputStream in = provider.getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getName() { return name; }

    public Uniform getUniform(String uniform) { return uniforms.get(uniform); }

    public AbstractUniform safeGetUniform(String uniform) {
        Uniform found = uniforms.get(uniform);
        return found == null ? DUMMY : found;
    }
}
