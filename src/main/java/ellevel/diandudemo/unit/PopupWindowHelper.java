/*
 * Wraps PopupWindow behind a builder. PopupWindowBuilder writes its settings straight into a
 * helper's fields, and create calls build to make the PopupWindow from them. Until create runs,
 * showAsDropDown and dismiss do nothing because no window exists.
 */
package ellevel.diandudemo.unit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupWindowHelper {
    private View mContentView;
    private int mWidth;
    private int mHeight;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private boolean mOutsideTouchable;
    private boolean mFocusable;

    public PopupWindowHelper(Context context) {
        this.mContext = context;
    }

    private void build() {
        // A fixed size needs both dimensions non-zero. If either is zero, width and height both
        // fall back to WRAP_CONTENT, so setSize(300, 0) gives a wrap-content window.
        if (mWidth != 0 && mHeight != 0) {
            mPopupWindow = new PopupWindow(mWidth, mHeight);
        } else {
            mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The content view is optional at this point; setContentView(int) inflates the layout with
        // no parent.
        if (mContentView != null) {
            mPopupWindow.setContentView(mContentView);
        }

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 未设置尺寸时保留自适应大小
        if (mWidth != 0 && mHeight != 0) {
            mPopupWindow.setHeight(mHeight);
            mPopupWindow.setWidth(mWidth);
        }
        // Focusable and outside-touchable stay false unless the builder set them.
        mPopupWindow.setFocusable(mFocusable);
        //popupWindow外面是否响应
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);

    }
    public void showAsDropDown(View v) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(v);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Each builder owns one helper. Calling create again rebuilds the PopupWindow and returns the
     * same helper.
     */
    public static class PopupWindowBuilder {
        private Context mContext;
        private PopupWindowHelper popupWindowHelper;
        public PopupWindowBuilder(Context context) {
            this.mContext = context;
            popupWindowHelper =new PopupWindowHelper(mContext);
        }

        public PopupWindowBuilder setContentView(int layoutRes) {
            popupWindowHelper.mContentView = View.inflate(mContext,layoutRes,null);
            return this;
        }

        public PopupWindowBuilder setContentView(View v) {
            popupWindowHelper.mContentView = v;
            return this;
        }

        /**
         * Values are pixels passed straight to PopupWindow; zero for either one means wrap
         * content.
         */
        public PopupWindowBuilder setSize( int width,int height) {
            popupWindowHelper.mWidth = width;
            popupWindowHelper.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable( boolean touchable) {
            popupWindowHelper.mOutsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder setFocusable( boolean focusable) {
            popupWindowHelper.mFocusable = focusable;
            return this;
        }

        public PopupWindowHelper create() {
            popupWindowHelper.build();
            return popupWindowHelper;
        }
    }

}
