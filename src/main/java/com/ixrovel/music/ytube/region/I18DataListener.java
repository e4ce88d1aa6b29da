/*
 * Callback that receives the region-list response fetched by I18COunteryModel.
 */
package com.ixrovel.music.ytube.region;

import com.google.api.services.youtube.model.I18nRegionListResponse;

public interface I18DataListener
{
    public void fetchedCountryCode( I18nRegionListResponse regionResponse);
}
