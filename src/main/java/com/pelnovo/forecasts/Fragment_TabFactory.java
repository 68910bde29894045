/*
 * Maps a service name to the fragment class that shows its tab, testing the exact TEC name before
 * the "Aurora" substring.
 */
package com.pelnovo.forecasts;

import com.pelnovo.forecasts.CustomTabs.DefaultServiceFragment;
import com.pelnovo.forecasts.CustomTabs.Fragment_AuroraMap;
import com.pelnovo.forecasts.CustomTabs.Fragment_TECMap;

/**
 * Picks the fragment class of a service's tab: the TEC map for the service that Fragment_TECMap
 * reads, the aurora map for an aurora service, the default service tab for any other.
 */
public class Fragment_TabFactory {

    public Class fragment(String service_name)
    {
        if (service_name.equals(Fragment_TECMap.service_name))
            return Fragment_TECMap.class;
        // The match is case-sensitive and anywhere in the name: "Aurora Oval" matches, "aurora"
        // does not.
        if (service_name.contains("Aurora"))
            return Fragment_AuroraMap.class;
        return DefaultServiceFragment.class;
    }
}
