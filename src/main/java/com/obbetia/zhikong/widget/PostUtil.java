/*
 * Runs a Runnable after a 16 ms delay on the Looper of the thread that first initializes this
 * class, by wrapping it as the obj of a message tagged 1000.
 */
package com.obbetia.zhikong.widget;

import android.os.Handler;
import android.os.Message;

public class PostUtil {

    private static final Handler handler = new MainHandler();

    public static void post(Runnable r) {
        Message message = new Message();
        message.what = 1000;
        message.obj = r;
        handler.sendMessageDelayed(message,16);
    }

    private static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1000:
                    // Messages with any other what, or with a null obj, are ignored.
                    if(msg.obj!=null) {
                        ((Runnable)msg.obj).run();
                    }
                    break;
                default:
            }
        }
    }
}
