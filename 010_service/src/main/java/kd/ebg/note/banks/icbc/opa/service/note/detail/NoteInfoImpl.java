/*
 * Fetches the full detail of one bill named in the request. doBiz copies the account number and
 * the body's note number and start and end numbers into an EndorseRequestInfo, lets
 * EndorseInfoImpl.getMessage query and parse the bank reply, stamps isNewECDS "0" and returns it
 * as a one-element response with no keep flag set.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.icbc.opa.service.note.detail.endorseInfo.EndorseRequestInfo;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteInfoImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoImpl.class);


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "qbasicbill";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询", "NoteDetailImpl_1",
                "ebg-note-banks-icbc-opa", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String pageTag) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    /**
     * Unlike NoteHoldImpl, no exception is caught here, so the service exception thrown by
     * getMessage on any failure goes straight to the caller.
     */
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        List<Detail> result = new ArrayList(16);
        Detail message = new Detail();
        EndorseRequestInfo info = new EndorseRequestInfo();
        info.setAccNo(request.getAcnt().getAccNo());
        info.setBillNo(request.getBody().getNoteNo());
        info.setStartNo(request.getBody().getStartNo());
        info.setEndNo(request.getBody().getEndNo());
        // getMessage either returns the Detail it parsed or throws, so the blank Detail created
        // above is never the one stamped and returned.
        message = EndorseInfoImpl.getMessage(info);
        message.setIsNewECDS("0");
        result.add(message);
        return new EBBankDetailResponse(result);
    }
}
