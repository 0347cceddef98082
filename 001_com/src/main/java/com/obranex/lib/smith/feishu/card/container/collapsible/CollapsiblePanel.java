/*
 * A card element that is also an element holder, so it can be added through
 * ElementHolder.collapsible() and then filled with div(), form() and the other factories,
 * including nested panels.
 */
package com.obranex.lib.smith.feishu.card.container.collapsible;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.base.ElementHolder;
import com.obranex.lib.smith.feishu.card.e.RichColor;
import com.obranex.lib.smith.feishu.card.item.Border;
import com.obranex.lib.smith.utils.VarOp;

public class CollapsiblePanel extends ElementHolder implements Card.IElement {

    public String tag = "collapsible_panel";
    public Boolean expanded;
    public RichColor backgroundColor;
    public CollapsibleHeader header;
    public Border border;
    public String verticalSpacing;


    /**
     * Sets the header's title and background colour and returns the header rather than the panel,
     * so the icon or alignment can be set next.
     */
    public CollapsibleHeader header(String title, RichColor color) {
        this.header = VarOp.safe(this.header, CollapsibleHeader::new);
        this.header.title(title);
        this.header.backgroundColor = color;
        return this.header;
    }

}
