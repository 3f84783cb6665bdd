/*
 * Stand-in for the JEI API's mezz.jei.api.gui.builder.IRecipeSlotBuilder: one recipe slot.
 */
package mezz.jei.api.gui.builder;

public interface IRecipeSlotBuilder extends IIngredientAcceptor<IRecipeSlotBuilder> {
    IRecipeSlotBuilder setStandardSlotBackground();
}
