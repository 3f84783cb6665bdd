#version 150

// Love's flowing name: the usual text vertex, plus each vertex's distance from its run's start
// (OriginX), which the fragment program turns into the moving pink wave.

#moj_import <fog.glsl>

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;

uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform int FogShape;
uniform float OriginX;

out float vertexDistance;
out vec4 vertexColor;
out vec2 texCoord0;
out float flowX;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);

    vertexDistance = fog_distance(Position, FogShape);
    vertexColor = Color * texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
    flowX = Position.x - OriginX;
}
