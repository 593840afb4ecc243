/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        DataLayer.get().addListener(client, MessageListener.class, listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        DataLayer.get().removeListener(MessageListener.class, listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    /**
     * This stub ignores the client argument, which Play services uses to carry out the call.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        boolean sent = DataLayer.get().sendMessage(nodeId, path, data);
        return new PendingResult<>(new SendMessageResult(sent ? Status.SUCCESS : new Status(4000, "Target node not connected")));
    }
}
