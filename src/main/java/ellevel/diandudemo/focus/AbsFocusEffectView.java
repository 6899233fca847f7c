/*
 * Abstract View base with only the two pass-through constructors; FocusEffectViewUtil finds effect
 * views by this type and hides them.
 */
package ellevel.diandudemo.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 焦点效果View:画在获得焦点的点读区域上的效果。
 */
public abstract class AbsFocusEffectView extends View {

    public AbsFocusEffectView(Context context) {
        super(context);
    }

    public AbsFocusEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
