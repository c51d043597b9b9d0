// Stand-in for the share-menu widget (share.menu.widget, not served by any registry).
package share.menu.widget.model;

import share.menu.widget.item.ShareItem;

public class ShareOption implements ShareItem {
    private final String name;
    private final int iconRes;
    private final int index;

    public ShareOption(String name, int iconRes, int index) {
        this.name = name;
        this.iconRes = iconRes;
        this.index = index;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
