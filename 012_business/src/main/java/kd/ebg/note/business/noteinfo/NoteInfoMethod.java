/*
 * Sends the request's note details to the bank implementation picked for the context's bank
 * version, in slices no larger than that implementation's batch size, and returns the details from
 * all replies as one response. The context is checked first, then the implementation is looked up.
 * FEP access is taken once around the whole loop, not per slice. Each slice goes out through
 * buildRequest, and its reply details are appended in slice order.
 */
package kd.ebg.note.business.noteinfo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.noteinfo.atomic.INoteInfo;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoBody;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;
import kd.ebg.note.business.util.AccessUtils;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoDetail;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.framework.frame.BankBundleManager;

/**
 * 贴现试算：选出银行实现，按其批量笔数分批送银行，返回银行试算的结果
 */
public class NoteInfoMethod implements EBServiceMethod<NoteInfoRequest, EBBankNoteInfoResponse> {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(NoteInfoMethod.class);

    @Override
    public EBBankNoteInfoResponse executeClientRequest(NoteInfoRequest request, EBContext context) {
        // Fails before any implementation lookup or FEP access when the context, its bank version
        // ID or its bank login ID is missing.
        AccessUtils.checkQueryAllowed(context);
        EBContext.initParameter();

        // The request is passed to the lookup along with the bank version; a null result becomes a
        // localized service exception just below.
        INoteInfo noteInfo = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), INoteInfo.class, request);
        if (noteInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务实现类为空，请检查代码实现。", "NoteInfoMethod_0",
                    "ebg-note-business", new Object[0]));
        }

        List<NoteInfoDetail> details = request.getBody().getDetails();
        List<NoteInfoDetail> result = new ArrayList<>(details.size());
        // Math.max keeps the step at 1 or more, so a batch size of 0 or below cannot stall the
        // loop. Example: 7 details with batch size 3 give slices [0,3), [3,6) and [6,7).
        int batchSize = Math.max(1, noteInfo.getBatchSize());
        // Declared outside the try so the finally block can reach it; if access() itself throws,
        // release is called with null.
        FEPAccess access = null;
        try {
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            for (int i = 0; i < details.size(); i += batchSize) {
                // subList is a view of the client's list, so each slice is copied into its own
                // list before it goes into a bank request.
                List<NoteInfoDetail> batch = new ArrayList<>(details.subList(i, Math.min(i + batchSize, details.size())));
                EBBankNoteInfoResponse response = noteInfo.doBiz(buildRequest(context.getAcnt(), request, batch));
                // A reply without a body or details fails here with a NullPointerException, which
                // the Throwable branch below wraps as a service exception.
                result.addAll(response.getBody().getDetails());
            }
        } catch (EBServiceException e) {
            log.error("贴现试算异常：", e);
            throw e;
        } catch (Throwable e) {
            log.error("贴现试算异常：", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现试算异常", "NoteInfoMethod_1", "ebg-note-business", new Object[0]), e);
        } finally {
            // Runs on success and on failure alike, so the single access taken above is always
            // given back.
            FEPAccessUtil.release(access);
        }

        // An empty details list skips the loop and still returns a response whose body holds an
        // empty list.
        BankNoteInfoBody body = new BankNoteInfoBody();
        body.setDetails(result);
        EBBankNoteInfoResponse response = new EBBankNoteInfoResponse();
        response.setBody(body);
        return response;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryNoteInfo";
    }

    /**
     * The account comes from the context, but bank version and login are read from that account
     * rather than from the context; business type, client data and the log sequence ID come from
     * the client header, and the body holds only this slice.
     */
    private BankNoteInfoRequest buildRequest(BankAcnt acnt, NoteInfoRequest infoRequest, List<NoteInfoDetail> details) {
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        header.setBizType(infoRequest.getHeader().getBizType());
        header.setSubBizType(infoRequest.getHeader().getSubBizType());
        header.setClientName(infoRequest.getHeader().getClientName());
        header.setClientVersion(infoRequest.getHeader().getClientVersion());
        header.setExtData(infoRequest.getHeader().getExtData());
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(infoRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(infoRequest.getHeader().getCustomId());

        BankNoteInfoBody body = new BankNoteInfoBody();
        body.setDetails(details);
        BankNoteInfoRequest request = new BankNoteInfoRequest();
        request.setHeader(header);
        request.setBody(body);
        return request;
    }
}
