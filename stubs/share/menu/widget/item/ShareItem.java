// Stand-in for the share-menu widget (share.menu.widget, not served by any registry).
package share.menu.widget.item;

public interface ShareItem {
    String getName();
}
