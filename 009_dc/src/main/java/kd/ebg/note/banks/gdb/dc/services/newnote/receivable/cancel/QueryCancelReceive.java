/*
 * Subclass of QueryReceive that changes only the biz code, to B070_Cancel, and the description
 * key. It keeps the parent's connection setup and doBiz path.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.cancel;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.QueryReceive;

/**
 * 撤回结果查询：按原交易流水查询
 */
public class QueryCancelReceive extends QueryReceive {

    @Override
    public String getBizCode() {
        return "B070_Cancel";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤回结果查询", "QueryCancelReceive_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
