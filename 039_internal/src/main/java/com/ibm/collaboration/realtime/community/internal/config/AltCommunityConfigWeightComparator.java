/*
 * Orders alt configs by descending integer weight, so the highest weight sorts first, and equal
 * weights compare as 0. For weights 5 and 3, compare returns -1 and the weight-5 config comes
 * first. One shared instance, which holds no state, comes from getInstance.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import java.util.Comparator;

public class AltCommunityConfigWeightComparator implements Comparator<AltCommunityConfigInfo> {

    private static AltCommunityConfigWeightComparator comparator = 
        new AltCommunityConfigWeightComparator();
    
    public static AltCommunityConfigWeightComparator getInstance() {
        return comparator;
    }
    
    @Override
    public int compare(AltCommunityConfigInfo o1, AltCommunityConfigInfo o2) {

        int compareResult = 0;
        
        if (o1.getWeightAsInt() < o2.getWeightAsInt())
        {
            compareResult = 1;
        }
        else if (o1.getWeightAsInt() > o2.getWeightAsInt())
        {
            compareResult = -1;
        }
        else if (o1.getWeightAsInt() > o2.getWeightAsInt())
        {
            compareResult = 0;
        }
        
        return compareResult;
    }

}
