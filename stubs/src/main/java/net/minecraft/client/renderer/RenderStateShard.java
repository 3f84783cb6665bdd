/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderStateShard: runs its setup and
 * clear actions when asked; there is no GPU state.
 */
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }
}
