#version 150

// Love's flowing name: glyph coverage from the font atlas (AtlasMode 0 RGBA, 1 intensity, 2 SDF),
// tinted by a pink wave that flows along the text over Seconds; halo passes (Halo 1) are paler.

#moj_import <fog.glsl>

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;
uniform float Seconds;
uniform float Halo;
uniform int AtlasMode;

in float vertexDistance;
in vec4 vertexColor;
in vec2 texCoord0;
in float flowX;

out vec4 fragColor;

void main() {
    vec4 texel = texture(Sampler0, texCoord0);
    float coverage = texel.a;
    if (AtlasMode == 1) {
        coverage = texel.r;
    } else if (AtlasMode == 2) {
        coverage = smoothstep(0.45, 0.55, texel.r);
    }
    float wave = 0.5 + 0.5 * sin(flowX * 0.35 - Seconds * 3.0);
    vec3 pink = mix(vec3(0.89, 0.60, 0.71), vec3(1.0, 0.86, 0.93), wave);
    pink = mix(pink, vec3(1.0), Halo * 0.35);
    // Shadows arrive with darkened vertex colours; keep them dark relative to the pink text colour.
    float brightness = clamp(max(vertexColor.r, max(vertexColor.g, vertexColor.b)) / 0.89, 0.0, 1.0);
    vec4 color = vec4(pink * brightness, coverage * vertexColor.a) * ColorModulator;
    if (color.a < 0.01) {
        discard;
    }
    fragColor = linear_fog(color, vertexDistance, FogStart, FogEnd, FogColor);
}
