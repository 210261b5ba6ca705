/*
 * Shows a full-screen playback error dialog with one exit button and a description text. Each
 * constructor ends in initUI, which sets the layout and finds the description view, so setHint can
 * be called any time after construction. The message comes as a string or as a string resource id.
 * Exit closes the dialog through the standard back handling.
 */
package com.x.xjr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.x.xjr.R;

public class PlayErrorDialog extends Dialog {
    private Button btnReturn;
    private TextView tvDesc;

    private Context mCon;

    public PlayErrorDialog(Context context, String message) {
        super(context);

        initUI(context, message);
    }

    public PlayErrorDialog(Context con, int strID) {
        this( con, con.getResources().getString( strID ) );
        mCon = con;
    }

    public PlayErrorDialog(Context con) {
        super(con);

        initUI(con, null);
    }

    public void setHint(int strID)
    {
        tvDesc.setText( strID );
    }

    private void initUI( Context con, String message ) {
        mCon = con;
        // The feature request comes before setContentView, which Android requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_play_error);
        btnReturn = (Button) findViewById(R.id.btn_exit);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        } );
        // Without a message the layout's text stays.
        tvDesc = (TextView) findViewById(R.id.desc);
        if( message != null ) {
            tvDesc.setText( message );
        }
    }

    @Override
    public void show()
    {
        super.show();

        // Done after super.show: MATCH_PARENT both ways with no decor padding fills the screen,
        // and bottom gravity anchors the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity= Gravity.BOTTOM;
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // Keeps the default Dialog behaviour, which cancels the dialog when it is cancelable.
        super.onBackPressed();
    }
}
