/*
 * Stand-in for the JEI API's mezz.jei.api.gui.widgets.IRecipeExtrasBuilder: adds recipe widgets.
 */
package mezz.jei.api.gui.widgets;

public interface IRecipeExtrasBuilder {
    IScrollBoxWidget addScrollBoxWidget(int width, int height, int xPos, int yPos);
}
