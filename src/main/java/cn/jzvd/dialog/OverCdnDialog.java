/*
 * A title-free, full-window dialog built from the dlg_time_full layout, holding one text line and
 * an exit button. Every constructor goes through initUI, which builds the views, so setHint works
 * on any instance. The exit button and the back key take the same path: standard back handling
 * cancels the dialog, and if the current player is in fullscreen mode, the player's own back
 * handling also runs. That way, closing the dialog also leaves fullscreen playback.
 */
package cn.jzvd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.R;

public class OverCdnDialog extends Dialog {

    private Context mCon;
    private Button btnReturn;
    private TextView tvDesc;

    /**
     * Resolves the resource id to a string and delegates to the String constructor.
     */
    public OverCdnDialog(Context con, int hintId) {
        this(con, con.getResources().getString(hintId));
        mCon = con;
    }

    /**
     * Keeps the layout's text; setHint can replace it.
     */
    public OverCdnDialog(Context con) {
        super(con);
        initUI(con, null);
    }

    public OverCdnDialog(Context context, String hintStr) {
        super(context);
        initUI(context, hintStr);
    }

    /**
     * Takes a string resource id and overwrites whatever text initUI left.
     */
    public void setHint(int str) {
        tvDesc.setText(str);
    }

    private void initUI(Context con, String hintStr) {
        mCon = con;
        // requestWindowFeature has to come before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_time_full);
        btnReturn = (Button) findViewById(R.id.btn_exit);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvDesc = (TextView) findViewById(R.id.desc);
        if (hintStr != null) {
            tvDesc.setText(hintStr);
        }
    }

    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show() so they apply to the shown window.
        // MATCH_PARENT in both directions plus zero decor padding leaves no margin around the
        // content.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(wl);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
        if (player != null) {
            if (player.isFullScreenMode()) {
                JZVideoPlayer.backPress();
            }
        }
    }
}
