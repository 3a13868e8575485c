/*
 * Modal notice dialog with one commit button; the user cannot dismiss it with the back key or an
 * outside touch. The button closes it and calls onCancel only if setDialogInterface has supplied a
 * callback; without one the button does nothing and the dialog stays.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ServiceDialog extends Dialog {

    public interface Callback{

        public void onCancel();
    }

    public ServiceDialog(Context context){
        super(context,context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
    }

    Callback callback ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContext().getResources().getIdentifier("dialog_service", "layout", getContext().getPackageName()));
        Button commitButton  = findViewById(getContext().getResources().getIdentifier("btn_commit", "id", getContext().getPackageName()));

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null) {
                    // Dismisses before notifying, so the callback runs with the dialog already
                    // closed.
                    dismiss();
                    callback.onCancel();
                }
            }
        });

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setDialogInterface(Callback callback)
    {
        this.callback = callback;
    }

}
