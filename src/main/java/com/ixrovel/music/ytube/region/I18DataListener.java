package com.ixrovel.music.ytube.region;

import com.google.api.a.a.a.e;

/**
 * Called from onPostExecute on the main thread with the fetched result.
 */
public interface I18DataListener
{
    public void fetchedCountryCode( e commentThread);
}
