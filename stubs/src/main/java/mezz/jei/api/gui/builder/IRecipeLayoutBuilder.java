/*
 * Stand-in for the JEI API's mezz.jei.api.gui.builder.IRecipeLayoutBuilder: slots of a recipe.
 */
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);
}
