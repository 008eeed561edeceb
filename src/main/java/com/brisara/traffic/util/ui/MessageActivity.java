/*
 * Shows one text message in a detail screen titled 消息详情. The text is read from the launching
 * Intent's "message11" extra, and no network data is loaded.
 */
package com.brisara.traffic.util.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.brisara.basic.ui.BaseActivity;
import com.brisara.basic.view.Navigation;
import com.brisara.traffic.R;

public class MessageActivity extends BaseActivity {

    private Navigation navigation;
    private TextView tvMessage;

    @Override
    protected void onCreatee(Bundle savedInstanceState) {
        navigation = (Navigation) findViewById(R.id.navigation);
        navigation.title("消息详情").left(true);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        // If the extra is absent this is null, and the TextView shows empty text.
        String message = getIntent().getStringExtra("message11");
        tvMessage.setText(message);
    }

    @Override
    protected void getNetData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }
}
