/*
 * Collects dialog settings through chained setters, each storing a value and returning the
 * builder. create then copies only the settings given onto a platform AlertDialog.Builder. It
 * returns the built dialog with an animation style on its window. Nothing is shown here; the
 * caller shows the returned dialog. Setters can be called in any order, and a repeated call
 * overwrites the earlier value.
 */
package ellevel.diandudemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.jq.arenglish.R;

/**
 * 子定义dialog
 */

public class MyDiaBuilder {
    private String message;
    private Context context;
    private View view;
    private String ptext,ntext;
    private DialogInterface.OnClickListener ponClickListener,nonClickListener,itemOnClickListener;
    /**
     * Cancelable by default unless setCancelable(false) is called before create.
     */
    private boolean cancle=true;
    private CharSequence[] items;

    public MyDiaBuilder(Context context){
        this.context=context;
    }

    public MyDiaBuilder setMessage(String message){
            this.message=message;
            return this;
    }

    public MyDiaBuilder setPositiveButton(String s, DialogInterface.OnClickListener onClickListener) {
        this.ptext=s;
        this.ponClickListener=onClickListener;
        return this;
    }

    public MyDiaBuilder setNegativeButton(String s, DialogInterface.OnClickListener onClickListener) {
        this.ntext=s;
        this.nonClickListener=onClickListener;
        return this;
    }

    public MyDiaBuilder setItems(CharSequence items[], DialogInterface.OnClickListener listener) {
        this.items=items;
        this.itemOnClickListener=listener;
        return this;
    }

    public MyDiaBuilder setView(View view){
        this.view=view;
        return this;
    }

    public AlertDialog create(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(message!=null){
            builder.setMessage(message);
        }

        // Each button and the item list need both text and a listener; if only one is given, that
        // part is left out without error.
        if(ptext!=null&&ponClickListener!=null){
            builder.setPositiveButton(ptext,ponClickListener);
        }
        if(ntext!=null&&nonClickListener!=null) {
            builder.setNegativeButton(ntext, nonClickListener);
        }
        if(items!=null&&itemOnClickListener!=null) {
            builder.setItems(items, itemOnClickListener);
        }
        if(view!=null){
            builder.setView(view);
        }
        builder.setCancelable(cancle);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // The dialog's window exists once create returns, so the animation style is set before the
        // dialog is first shown.
        window.setWindowAnimations(R.style.Dialog_Anim_Style); // 添加动画
        return dialog;
    }

    public MyDiaBuilder setCancelable(boolean cancelable) {
        this.cancle=cancelable;
        return this;
    }
}
