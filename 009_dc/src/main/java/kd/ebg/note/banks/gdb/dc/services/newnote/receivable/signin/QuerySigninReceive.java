/*
 * Names the sign-in result query with a business code and a localized description; every other
 * step of the query is inherited from QueryReceive.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.QueryReceive;

/**
 * 签收结果查询：按原交易流水查询
 */
public class QuerySigninReceive extends QueryReceive {

    @Override
    public String getBizCode() {
        return "B070_Signin";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收结果查询", "QuerySigninReceive_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
