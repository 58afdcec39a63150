/*
 * Result query for revocations; all of its behaviour comes from QueryRegisterNotePayableImpl and
 * only the description text differs.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.revocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.payable.register.QueryRegisterNotePayableImpl;

/**
 * 撤票结果同步
 */
public class QueryRevocationInfo extends QueryRegisterNotePayableImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票结果查询", "QueryRevocationInfo_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }
}
