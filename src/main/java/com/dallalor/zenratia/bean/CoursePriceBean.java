/*
 * Holds course prices and discounts as string maps keyed by the same ids, as the sample shows,
 * plus a point conversion rate.
 */
package com.dallalor.zenratia.bean;

import java.util.HashMap;

public class CoursePriceBean {


    /**
     * price : {"normal_price":{"2":"93","3":"79","4":"93","5":"58","6":"39","7":"79","8":"73"}}
     * discount : {"2":"0","3":"0","4":"0","5":"1","6":"10","7":"10","8":"0"}
     */

    public PriceInfo price;
    public HashMap<String, String> discount;
    /**
     * Starts at 100 unless the data sets it.
     */
    public int point_conversion=100;//默认


    public static class PriceInfo {
        /**
         * normal_price : {"2":"93","3":"79","4":"93","5":"58","6":"39","7":"79","8":"73"}
         */
        public HashMap<String, String> normal_price;
    }


}
