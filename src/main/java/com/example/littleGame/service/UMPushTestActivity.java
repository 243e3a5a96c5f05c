/*
 * Opens when a push notification is tapped, reads the message's "body" extra in onMessage, and
 * passes it through a Handler that starts StartGameActivity with that body and then finishes this
 * activity.
 */
package com.example.littleGame.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.littleGame.StartGameActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;
import com.calsanex.txmeg.lib.R;

public class UMPushTestActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);
        PushAgent.getInstance(this).onAppStart();

    }


    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        String body = intent.getStringExtra("body");
        Message msg = Message.obtain();
        msg.obj = body;
        handler.sendMessage(msg);



    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's Looper and its work runs there whatever thread calls onMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String body = (String) msg.obj;

            Intent intent = new Intent(UMPushTestActivity.this, StartGameActivity.class);
            intent.putExtra("body",body);
            startActivity(intent);


            // handleMessage already runs on the UI thread, so runOnUiThread calls finish
            // immediately after startActivity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UMPushTestActivity.this.finish();
                }
            });


        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
