/*
 * Header settings for a collapsible panel: title text, background colour, vertical alignment,
 * padding, icon, icon position and the icon's expanded angle.
 */
package com.obranex.lib.smith.feishu.card.container.collapsible;

import com.obranex.lib.smith.feishu.card.e.RichColor;
import com.obranex.lib.smith.feishu.card.e.VerticalAlign;
import com.obranex.lib.smith.feishu.card.item.Icon;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.VarOp;

public class CollapsibleHeader {
    public Text title;
    public RichColor backgroundColor;
    public VerticalAlign verticalAlign;
    public String padding;
    public Icon icon;
    public String iconPosition;
    public Integer iconExpandedAngle;

    /**
     * Returns the title Text rather than the header, so further chained calls configure the text.
     * The same holds for icon(), which sets only the token and returns the Icon.
     */
    public Text title(String text) {
        this.title = VarOp.safe(this.title, Text::new);
        this.title.set(text);
        return this.title;
    }

    public Icon icon(String token) {
        this.icon = VarOp.safe(this.icon, Icon::new);
        this.icon.token = token;
        return this.icon;
    }

}
