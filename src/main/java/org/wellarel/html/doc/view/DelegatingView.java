/*
 * A view that forwards layout, position, painting and clear-mode queries to one of two targets: an
 * image element given by setParent or a container given by attachTo. Whenever the image is set it
 * wins; otherwise the container is used, so one of the two must be set before any query. When
 * painting to a PD4Device, an unbreakable space element may be held back from the current page.
 */
package org.wellarel.html.doc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.wellarel.html.doc.ContainerElement;
import org.wellarel.html.doc.ImageElement;
import org.wellarel.html.doc.SpaceElement;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.pd4ml.pdf.PD4Device;

public class DelegatingView extends BaseView {

    public boolean repeating;
    /**
     * When non-null, every delegating method uses this instead of container.
     */
    public ImageElement parent2;
    public ContainerElement container;

    public DelegatingView(BaseView parent, boolean repeating) {
        this.parent = parent;
        this.repeating = repeating;
    }

    public void setParent(ImageElement parent) {
        this.parent2 = parent;
    }

    /**
     * Lays the container out at once, so its offsets and sizes exist before moveTo or any size
     * query.
     */
    public void attachTo(ContainerElement container, ClipRectangle clip, int absoluteTop) {
        this.container = container;
        container.layout(clip, absoluteTop);
    }

    /**
     * The float's x, as moveTo placed it.
     */
    public int getWidth() {
        if (parent2 != null) {
            return parent2.getOffsetLeft();
        } else {
            return container.getOffsetLeft();
        }
    }

    @Override
    public int getOuterHeight() {
        if (parent2 != null) {
            return parent2.getOuterHeight();
        } else {
            return container.getOuterHeight();
        }
    }

    @Override
    public int getInnerHeight() {
        if (parent2 != null) {
            return parent2.getOuterWidth();
        } else {
            return container.getOuterWidth();
        }
    }
    
    public void moveTo(int x, int y) {
        if (parent2 != null) {
            parent2.moveTo(x, y);
        } else {
            container.moveTo(x, y);
        }
    }

    public void paint(int pageTop, int pageBottom, Rectangle pageDim, Graphics g) {
        if (parent2 != null) {
            parent2.paint(pageTop, pageBottom, pageDim, g);
        } else {
            if (g instanceof PD4Device) {
                PD4Device dg = (PD4Device) g;
                // Skipped only outside header/footer generation, for an avoid-break element
                // shorter than the user space that would overrun the page; e.g. pageBottom 800,
                // height 100, offset 950 gives 800 + 100 - 950 = -50, so nothing is painted.
                if (container instanceof SpaceElement && (!container.getDocument().isHeaderfooterGeneration())
                        && "avoid".equalsIgnoreCase(container.getStringAttribute("page-break-inside", "auto", false))
                        && container.getOuterHeight() < dg.getUserSpaceHeight()
                        && pageBottom + container.getOuterHeight() - dg.getCurrentOffset() < 0) {
                    return;
                }
            }
            container.paint(pageTop, pageBottom, pageDim, g);
        }
    }

    public int getAbsoluteBottom(int offX) {
        if (parent2 != null) {
            // Bottom is offX plus top plus outer height; e.g. 10 + 40 + 30 gives 80.
            return offX + parent2.getOffsetTop() + parent2.getOuterHeight();
        } else {
            return offX + container.getOffsetTop() + container.getOuterHeight();
        }
    }

    public int getAbsoluteTop(int offX) {
        if (parent2 != null) {
            return offX + parent2.getOffsetTop();
        } else {
            return offX + container.getOffsetTop();
        }
    }

    public int getNodeIndex() {
        return -1;
    }

    public String getClearMode() {
        if (parent2 != null) {
            // Passes null as the fallback for the "clear" attribute.
            return parent2.getStringAttribute("clear", (String) null, false);
        } else {
            return container.getStringAttribute("clear", (String) null, false);
        }
    }
}
