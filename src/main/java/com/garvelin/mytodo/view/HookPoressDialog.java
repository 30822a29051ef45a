/*
 * Wraps an AlertDialog around an inflated layout that holds a DrawHookView and a message TextView,
 * and tracks in show whether it is displayed. show() opens it with a message. finish() starts the
 * check-mark animation; when that animation reports back through onFinish, the dialog dismisses
 * itself and calls the caller's listener. cancel() dismisses at once with no animation.
 */
package com.garvelin.mytodo.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelin.mytodo.R;

public class HookPoressDialog implements DrawHookView.FinishListener {

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    private boolean show;
    private View mainView;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private DrawHookView hookView;

    private final TextView msgView;

    public interface FinishListener{
        void onFinish();
    }
    private Context mContext;
    public HookPoressDialog(Context context){
        mContext = context;
        mainView = LayoutInflater.from(mContext).inflate(R.layout.widget_hook_poress_dialog, null);
        hookView = (DrawHookView) mainView.findViewById(R.id.widget_hook_poress_dialog_hookview);
        hookView.setListener(this);
        builder = new AlertDialog.Builder(mContext);
        builder.setView(mainView);
        builder.setCancelable(false);

        msgView = (TextView) mainView.findViewById(R.id.widget_hook_poress_dialog_textview);
    }

    /**
     * builder.show() builds a new dialog each time, so this affects only later show() calls.
     */
    public void setCancelable(Boolean flag){
        builder.setCancelable(flag);
    }

    FinishListener listener;
    /**
     * The message changes even when the dialog is not showing, but the listener is stored and the
     * animation started only while it is showing; otherwise the listener is never called.
     */
    public void finish(String msg, FinishListener listener){
        if(msg!=null) {
            msgView.setText(msg);
        }
        if(show){
            this.listener = listener;
            hookView.finish();
        }
    }
    public void finish(String msg){
        finish(msg,null);
    }

    public void finish(){
        finish(null);
    }

    public void show(String msg){
        if(!show){
            msgView.setText(msg);
            // The view may still sit in the dialog of an earlier show().
            if (mainView.getParent() != null) {
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
            dialog = builder.show();
            show = true;
        }
    }

    public void changeMsg(String msg){
        if(show){
            msgView.setText(msg);
        }
    }


    public void cancel(){
        if(show){
            dialog.dismiss();
            show = false;
        }
    }

    /**
     * Called by DrawHookView after the check mark. show is cleared before the listener runs, so
     * the listener may call show() again.
     */
    @Override
    public void onFinish() {
        dialog.dismiss();
        show = false;
        if(listener!=null)listener.onFinish();
    }
}
