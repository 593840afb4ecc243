/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class DataItemResult implements Result {
        private final DataItem item;

        DataItemResult(DataItem item) {
            this.item = item;
        }

        public DataItem getDataItem() {
            return item;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public static class GetFdForAssetResult implements Result {
        private final byte[] data;

        GetFdForAssetResult(byte[] data) {
            this.data = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.get().addListener(client, DataListener.class, listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.get().removeListener(DataListener.class, listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    /**
     * Stores and sends on the calling thread before returning, unlike Play services, which does
     * this in the background.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        return new PendingResult<>(new DataItemResult(DataLayer.get().putDataItem(request)));
    }

    /**
     * The URI's host is ignored in this stub, unlike Play services, which limits the match to that
     * node when a host is given.
     */
    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(new DataItemBuffer(DataLayer.get().getDataItems(uri.getPath())));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, DataItemAsset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset.data));
    }
}
