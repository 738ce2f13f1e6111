package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.api.model.response.LinkPreviewData;

/**
 * Progress of loading a link preview, for the view that shows it. {@code taskId} tells loads
 * apart.
 */
public interface FetchLinkMetaDataListener {

    void onPreExecute(int taskId);

    void onPostExecute(int taskId, LinkPreviewData linkPreviewData);
}
