/*
 * Serializable record of sign counts, coins, times and status, all as strings, plus a list that
 * nests further SignInfos.
 */
package com.my.banana.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

public class SignInfos  implements Serializable{
    public String signCoin;
    public String coin;
    public String signNum;
    public String status;
    public String signTime;
    public String signReset;
    public String id;
    public List<SignInfos> list;
}
