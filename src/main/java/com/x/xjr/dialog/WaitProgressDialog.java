/*
 * Shows a full-screen wait screen with only a hint text and no buttons. All constructors go
 * through initUI, which loads the layout and keeps the hint view for setHint. With no buttons, it
 * closes only by dismissal from code, a touch outside or a back press.
 */
package com.x.xjr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.x.xjr.R;

public class WaitProgressDialog extends Dialog {
    private TextView tvHint;
    private Context mCon;

    public WaitProgressDialog(Context context, String message) {
        super(context);

        initUI(context, message);
    }

    public WaitProgressDialog(Context con, int strID) {
        this( con, con.getResources().getString( strID ) );
        mCon = con;
    }

    public WaitProgressDialog(Context context) {
        super(context);

        initUI(context, null);
    }

    public void setHint(int strID)
    {
        // Replaces the hint with a string resource. The hint view exists from construction on.
        tvHint.setText( strID );
    }

    private void initUI( Context con, String message ) {
        mCon = con;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_wait_fullscreen);

        // Without a message the layout's text stays.
        tvHint = (TextView) findViewById(R.id.tv_hint);
        if( message != null ) {
            tvHint.setText( message );
        }
    }

    @Override
    public void show()
    {
        super.show();

        // After super.show, MATCH_PARENT sizes and zero decor padding make the dialog cover the
        // screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity= Gravity.BOTTOM;
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }
}
