/*
 * Request naming a paper store, a card and Integer question ids.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqPaperExerciseBean extends ReqBaseBean{
    public String paperStoreID;
    public String cardID;
    public ArrayList<Integer> questions;//["871347057","3979709201","631172239118","831011113041"]
}
