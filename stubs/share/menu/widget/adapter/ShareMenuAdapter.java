// Stand-in for the share-menu widget (share.menu.widget, not served by any registry).
package share.menu.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import share.menu.widget.ShareablePreview;
import share.menu.widget.item.ShareItem;
import share.menu.widget.item.ShareItemHolder;
import share.menu.widget.model.ShareOption;

public class ShareMenuAdapter {
    private final Context context;
    private final List<ShareOption> options;
    private final ShareablePreview preview;
    private final ShareListener listener;
    private final Animation animation;

    public ShareMenuAdapter(Context context, List<ShareOption> options, ShareablePreview preview,
                            ShareListener listener, Animation animation) {
        this.context = context;
        this.options = options;
        this.preview = preview;
        this.listener = listener;
        this.animation = animation;
    }

    public void refresh() {
        for (int i = 0; i < options.size(); i++) {
            final ShareOption option = options.get(i);
            final int position = i;
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(option.getIconRes());
            TextView name = new TextView(context);
            name.setText(option.getName());
            name.setGravity(Gravity.CENTER);
            view.addView(icon);
            view.addView(name);
            final ShareItemHolder holder = new ShareItemHolder(option, icon, name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview.capturePreview();
                    listener.onItemSelected(option, holder, position);
                    listener.onShare();
                }
            });
            view.startAnimation(animation);
            listener.addViewToContainer(view);
        }
    }

    public interface ShareListener {
        void addViewToContainer(View view);

        void onShare();

        void onMenuClosed();

        void onMenuOpened();

        void onItemSelected(ShareItem item, ShareItemHolder holder, int position);
    }
}
