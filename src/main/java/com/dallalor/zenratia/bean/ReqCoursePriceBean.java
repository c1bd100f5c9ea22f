/*
 * Request carrying a list of Integer course ids.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqCoursePriceBean extends ReqBaseBean{
    public ArrayList<Integer> course;
}
