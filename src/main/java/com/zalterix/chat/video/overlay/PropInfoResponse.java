/*
 * Body of the props request: the list of prop sets.
 */
package com.zalterix.chat.video.overlay;

import com.zalterix.model.api.ApiResponse;

import java.util.List;

public class PropInfoResponse extends ApiResponse {
    public List<PropInfoSet> propList;
}
