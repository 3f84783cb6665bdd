/*
 * Stand-in for the JEI API's mezz.jei.api.recipe.IFocusGroup: the ingredients a view is focused on.
 */
package mezz.jei.api.recipe;

public interface IFocusGroup {}
