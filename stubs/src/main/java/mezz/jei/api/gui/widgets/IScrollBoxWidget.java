/*
 * Stand-in for the JEI API's mezz.jei.api.gui.widgets.IScrollBoxWidget: a scrolling content area.
 */
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.drawable.IDrawable;

public interface IScrollBoxWidget {
    IScrollBoxWidget setContents(IDrawable contents);

    int getContentAreaWidth();
}
