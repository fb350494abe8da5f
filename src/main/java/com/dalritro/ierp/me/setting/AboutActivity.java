/*
 * Shows the installed version name and checks for a newer version when the screen opens.
 * UpdateChecker reports a found update through onUpdateAvailable, which passes it to handler;
 * handler writes the new version name into versionText and stores the info as versionLayout's tag.
 * A tap on that layout reruns the check only once the tag is set.
 */
package com.dalritro.ierp.me.setting;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.version.NewVerInfo;
import com.dalritro.ierp.frame.BaseChildActivity;

import unnamed.AppUtils;
import unnamed.UpdateChecker;

public class AboutActivity extends BaseChildActivity implements UpdateChecker.UpdateListener {

    private TextView versionText;
    private TextView currentVersionText;
    private View versionLayout;
    private UpdateChecker versionChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_about);
        setTitleText("关于我们");

        versionText = (TextView) findViewById(R.id.about_version_tv);
        //版本控件
        currentVersionText = (TextView) findViewById(R.id.about_current_version);
        versionLayout = findViewById(R.id.about_version_lay);
        versionChecker = new UpdateChecker(this);
        versionChecker.setUpdateListener(this);
        versionChecker.checkUpdate();
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only after an update was found, so a tap before that does
                // nothing, and a tap afterwards runs the check again.
                if (v.getTag() != null) {
                    versionChecker.checkUpdate();
                }
            }
        });
        PackageInfo pi = AppUtils.getPackageInfo(this);
        //版本名
        currentVersionText.setText("v" + pi.versionName);

    }

    @Override
    public void onUpdateAvailable(NewVerInfo info) {
        // Posting through handler moves the view changes onto the main thread, whatever thread the
        // checker calls back on.
        handler.obtainMessage(1, info).sendToTarget();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    NewVerInfo newVerInfo = (NewVerInfo) msg.obj;
                    versionText.setText("发现新版本-" + newVerInfo.getVersionName());
                    versionLayout.setTag(newVerInfo);
                    break;
            }
        }
    };

}
