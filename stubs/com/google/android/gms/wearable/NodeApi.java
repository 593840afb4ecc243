/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class NodeApi {

    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        /**
         * Always reports success here, whereas Play services can return a failure status for this
         * request.
         */
        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
        DataLayer.get().addListener(client, NodeListener.class, listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
        DataLayer.get().removeListener(NodeListener.class, listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(DataLayer.get().getConnectedNodes()));
    }
}
