/*
 * Shows a full-screen upgrade prompt whose button hands the stored APK path to
 * UpdateUtils.installApk. Each constructor sets the path before initUI, and the click listener
 * reads it from the field at click time. A back press ends the whole process rather than closing
 * the dialog, so back cannot dismiss the prompt.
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
import com.x.xjr.utils.UpdateUtils;

public class UpgradeDialog extends Dialog {
    private Button btnUpgrade;
    private TextView tvDesc;

    private String apkPath = null;
    private Context mCon;

    public UpgradeDialog(Context context, String filePath) {
        super(context);
        this.apkPath = filePath;
        initUI(context, null);
    }

    public UpgradeDialog(Context con, String message, String filePath) {
        super(con);
        this.apkPath = filePath;
        initUI( con, message );
    }

    public UpgradeDialog(Context con, int strID, String filePath) {
        this( con, con.getResources().getString( strID ), filePath );
        mCon = con;
    }

    public void setHint(int strID)
    {
        tvDesc.setText( strID );
    }

    private void initUI( Context con, String message ) {
        mCon = con;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_upgrade);
        btnUpgrade = (Button) findViewById(R.id.btn_ok);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCon is the context passed to the constructor, set at the start of initUI.
                UpdateUtils.installApk(mCon, apkPath);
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

        // MATCH_PARENT in both directions with zero decor padding, applied after super.show, makes
        // the prompt fill the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity= Gravity.BOTTOM;
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // Kills the app's own process and then calls System.exit, instead of the default cancel.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
