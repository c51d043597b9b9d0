// Stand-in for the share-menu widget (share.menu.widget, not served by any registry).
package share.menu.widget.item;

import android.widget.ImageView;
import android.widget.TextView;

public class ShareItemHolder {
    public final ShareItem item;
    public final ImageView icon;
    public final TextView name;

    public ShareItemHolder(ShareItem item, ImageView icon, TextView name) {
        this.item = item;
        this.icon = icon;
        this.name = name;
    }
}
