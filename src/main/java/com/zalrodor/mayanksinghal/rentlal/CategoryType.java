/*
 * Builds a fixed lookup from the integer category codes in GlobalConstants to their display
 * labels, filled once in the constructor.
 */
package com.zalrodor.mayanksinghal.rentlal;

import java.util.HashMap;

public class CategoryType {

    private HashMap<Integer,String> type = new HashMap<>();
    public CategoryType(){
        type.put(GlobalConstants.HOME_TYPE,GlobalConstants.S_HOME_TYPE);
        type.put(GlobalConstants.SHOP_TYPE,GlobalConstants.S_SHOP_TYPE);
        type.put(GlobalConstants.SCO_TYPE,GlobalConstants.S_SCO_TYPE);
        type.put(GlobalConstants.PG_TYPE,GlobalConstants.S_PG_TYPE);
    }

    /**
     * HashMap.get returns null for any code outside the four mapped ones, for example 4.
     */
    public String getType(int categoryType){
        return type.get(categoryType);
    }
}
