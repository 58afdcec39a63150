/*
 * Builds one status per payable note that already has a bill number. Each such note gets a
 * separate bank lookup through EndorseInfoImpl.getMessage, and the note's state and circulation
 * flag are copied from the returned detail.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 票据状态查询：按票号查票据正背面信息（QBASICBILL），取票据状态与流通标识
 */
public class NoteStatusImpl {

    /**
     * @param accNo 查询账号，为空时用各票据的出票人账号
     * @return 请求中已有票号的各票据的状态
     */
    public static List<Notestatus> getMessage(BankNotePayableRequest request, String accNo) {
        List<Notestatus> result = new ArrayList<>(16);
        for (NotePayableInfo info : request.getNotePayableInfoList()) {
            // Notes without a bill number are skipped, so three infos with one empty bill number
            // give two lookups and two statuses, in input order.
            if (StringUtils.isEmpty(info.getBillNo())) {
                continue;
            }
            EndorseRequestInfo requestInfo = new EndorseRequestInfo();
            // A non-empty caller account applies to every note; otherwise each note uses its own
            // drawer account.
            requestInfo.setAccNo(StringUtils.isEmpty(accNo) ? info.getDrawerAccNo() : accNo);
            requestInfo.setBillNo(info.getBillNo());
            requestInfo.setStartNo(info.getStartNo());
            requestInfo.setEndNo(info.getEndNo());
            Detail detail = EndorseInfoImpl.getMessage(requestInfo);
            Notestatus status = new Notestatus();
            // The bill number comes from the bank's detail, not from the request info.
            status.setBillNo(detail.getNoteNo());
            status.setNoteStatus(detail.getNoteStatus());
            status.setNoteCirStatus(detail.getCirStatus());
            result.add(status);
        }
        return result;
    }
}
