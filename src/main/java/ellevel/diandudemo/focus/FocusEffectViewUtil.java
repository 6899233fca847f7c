/*
 * Walks a view tree depth first and sets every AbsFocusEffectView in it to GONE. When the caller
 * passes false, it also clears whatever view in the tree holds focus.
 */
package ellevel.diandudemo.focus;

import android.view.View;
import android.view.ViewGroup;

/**
 * 焦点效果工具。
 */
public class FocusEffectViewUtil {

    /**
     * 隐藏 root 下的焦点效果View;selected 为 false(页面离开屏幕)时同时清除 root 内的焦点,
     * 回到该页时点读区域可再次获得焦点。
     */
    public static void hideFocusEffectView(View root, boolean selected) {
        if (root instanceof AbsFocusEffectView) {
            root.setVisibility(View.GONE);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get true, so focus is cleared at most once, by the outermost call,
                // whose findFocus already searches the whole subtree.
                hideFocusEffectView(group.getChildAt(i), true);
            }
        }
        if (!selected) {
            View focus = root.findFocus();
            if (focus != null) {
                focus.clearFocus();
            }
        }
    }
}
