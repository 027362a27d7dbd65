package hr.talronor.punjenjeaparata;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that screens pass to SyncIntentService inside a Messenger. Every message the service
 * sends back is handed to the screen through AppReceiver.
 */
public class SyncMessageHandler extends Handler {

    public interface AppReceiver {
        void onReceiveResult(Message message);
    }

    private AppReceiver appReceiver;

    public SyncMessageHandler(AppReceiver receiver) {
        appReceiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        appReceiver.onReceiveResult(msg);
    }
}
