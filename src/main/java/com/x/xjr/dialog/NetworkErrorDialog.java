/*
 * Shows a full-screen network error dialog with exit and refresh buttons. A caller registers a
 * LoadMenuDataInterface and a flag through setLoadMenuData. Refresh closes the dialog and then
 * calls either loadMenuData or getToken on that interface, depending on the flag. Both buttons
 * close the dialog through onBackPressed.
 */
package com.x.xjr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.x.xjr.R;
import com.x.xjr.interfaces.LoadMenuDataInterface;

public class NetworkErrorDialog  extends Dialog implements View.OnClickListener {
    private Button btnReturn;
    private Button btnRefresh;
    private Context mCon;
    private boolean isLoadMenu = false;

    private LoadMenuDataInterface loadMenuData;

    public NetworkErrorDialog(Context context) {
        super(context);

        initUI(context, null);
    }

    public NetworkErrorDialog( Context con, String hintStr ) {
        super(con);
        initUI( con, hintStr );
    }
    public NetworkErrorDialog( Context con, int hintResID ) {
        this( con, con.getResources().getString( hintResID ) );
        mCon = con;
    }

    private void initUI( Context con, String hintStr ) {
        mCon = con;
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_network_error);

        btnReturn = (Button) findViewById(R.id.btn_exit);
        btnReturn.setOnClickListener(this);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
    }
    @Override
    public void show()
    {
        super.show();

        // Applied after super.show: MATCH_PARENT in both directions with zero decor padding makes
        // the dialog cover the whole screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity= Gravity.BOTTOM;
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
            case R.id.btn_exit:
                onBackPressed();
                break;
            case R.id.btn_refresh:
                onBackPressed();

                // Without a registered listener, refresh only closes the dialog. The flag chooses
                // the retry: true reloads the menu and false requests a token.
                if( loadMenuData != null )
                {
                    if( isLoadMenu )
                        loadMenuData.loadMenuData();
                    else
                        loadMenuData.getToken();
                }
                break;
        }
    }

    public void setLoadMenuData( LoadMenuDataInterface loadMenuData, boolean isLoadMenu )
    {
        this.isLoadMenu = isLoadMenu;
        this.loadMenuData = loadMenuData;
    }
}
