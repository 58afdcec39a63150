/*
 * Fetches a note's side records and face details from the bank. getMessage does a full round trip
 * by itself: NoteInfoPacker builds the request, an exchange connection from ConnectionFactory
 * carries it, and NoteInfoParser turns the reply into NoteSidesInfo entries. pack and parse serve
 * the AbstractNoteDetailImpl flow instead. There, pack builds the same request text, and parse
 * checks the reply's response code, attaches the same side records and copies the face fields from
 * the reply body into a single Detail.
 */
package kd.ebg.note.banks.bocom.dc.service.note.detail.endorseInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.NoteInfoPacker;
import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.NoteInfoParser;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {

    /**
     * Logs the raw request and reply text in getMessage and the failure in parse.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * The descriptive hooks return null here, and match returns false for every NoteDetailRequest.
     */
    @Override
    public String getDeveloper() {

        return null;
    }

    @Override
    public String getBizCode() {

        return null;

    }

    @Override
    public String getBizDesc() {

        return null;

    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    /**
     * Returns the side records for one note, given its number and the querying account. The list
     * is filled only after the reply has been read and parsed, and any failure ends as a service
     * exception rather than a partial list.
     */
    public List<NoteSidesInfo> getMessage(String billNo, String accNo) {
        List<NoteSidesInfo> list = new ArrayList<NoteSidesInfo>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parse = new NoteInfoParser();

            String rspStr = "";
            String rqstStr = packer.packNoteInfoRequest(billNo,accNo);
            logger.info("发送数据" + rqstStr);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            // The request is written in full to the output stream before the input stream is read,
            // so the whole request is sent before the reply is awaited.
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, rqstStr);
                try (InputStream is = conn.getInputStream()) {
                    rspStr = IOUtils.readFully(is);
                    logger.info("接收到数据" + rspStr);
                    // Parsing runs while the input stream is still open, so a parser exception is
                    // handled the same way as a read failure.
                    list.addAll(parse.parseNoteInfoResponse(rspStr));
                    conn.closeConnection();
                } catch (Exception e) {
                    // The cause's text is added only when it is non-empty; a null or empty message
                    // leaves the plain default text.
                    String errorMsg = ResManager.loadKDString("背面信息查询出现异常。", "EndorseInfoImpl_0", "ebg-note-banks-bocom-dc");
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常：%s。", "EndorseInfoImpl_1", "ebg-note-banks-bocom-dc"), e.getMessage());
                    }

                    throw EBExceiptionUtil.serviceException(errorMsg, e);
                }
            } catch (Exception e) {
                String errorMsg = ResManager.loadKDString("背面信息查询出现异常。", "EndorseInfoImpl_0", "ebg-note-banks-bocom-dc");
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常：%s。", "EndorseInfoImpl_1", "ebg-note-banks-bocom-dc"), e.getMessage());
                }

                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        } catch (Exception e) {
            // The outermost guard also covers packing the request and creating or opening the
            // connection.
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }

    /**
     * Builds the same request text as getMessage, taking the note number from the request body and
     * the account number from the request's account.
     */
    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankNoteDetailRequestBody info = request.getBody();
        NoteInfoPacker packer = new NoteInfoPacker();
        return packer.packNoteInfoRequest(info.getNoteNo(), request.getAcnt().getAccNo());
    }


    /**
     * Always returns a one-element list. The Detail is added first and then filled in place, so
     * the returned list holds the populated object.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        List<Detail> result = new ArrayList<>(1);
        Detail detail = new Detail();
        result.add(detail);


        // The reply is decoded with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        Element body = root.getChild("body");

        // The response code is read from the common header. Any code other than "0000" aborts with
        // a service exception that carries the bank's message, before any field is read.
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);

        if (!rsp.getResponseCode().equals("0000")) {
            logger.info("票面查询出现异常");
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("票面查询出现异常%s。", "EndorseInfoImpl_3", "ebg-note-banks-bocom-dc"),
                            rsp.getResponseMessage()));
        }
        NoteInfoParser parse = new NoteInfoParser();
        // The side records are parsed again from the full reply string, not from the body element
        // already in hand.
        List<NoteSidesInfo> noteSidesInfos = parse.parseNoteInfoResponse(rspStr);
        detail.setNoteSidesInfo(noteSidesInfos);

        // Each face field is copied as trimmed text from a direct child of body. A missing child
        // leaves null in the matching Detail property rather than raising an error.
        String transType = body.getChildTextTrim("Tp");
        detail.setDraftType(transType);
        String isseAmt = body.getChildTextTrim("IsseAmt");
        detail.setAmount(isseAmt);
        String ccy = body.getChildTextTrim("Ccy");
        detail.setCurrency(ccy);
        String isseDt = body.getChildTextTrim("IsseDt");
        detail.setIssueDate(isseDt);
        String dueDt = body.getChildTextTrim("DueDt");
        detail.setDueDate(dueDt);
        String banEndrsmtMk = body.getChildTextTrim("BanEndrsmtMk");
        // The bank's BanEndrsmtMk code is stored unchanged as the transfer flag, with no mapping.
        detail.setTransferFlag(banEndrsmtMk);
        String sts = body.getChildTextTrim("Sts");
        detail.setNoteStatus(sts);
        String drwrAcctId = body.getChildTextTrim("DrwrAcctId");
        detail.setDrawerAccNo(drwrAcctId);
        String drwrNm = body.getChildTextTrim("DrwrNm");
        detail.setDrawerAccName(drwrNm);
        String drwrAcctSvcrNm = body.getChildTextTrim("DrwrAcctSvcrNm");
        detail.setDrawerBankName(drwrAcctSvcrNm);
        String pyeeAcctId = body.getChildTextTrim("PyeeAcctId");
        detail.setPayeeAccNo(pyeeAcctId);
        String pyeeAcctNm = body.getChildTextTrim("PyeeAcctNm");
        detail.setPayeeAccName(pyeeAcctNm);
        String pyeeAcctSvcrNm = body.getChildTextTrim("PyeeAcctSvcrNm");
        detail.setPayeeBankName(pyeeAcctSvcrNm);
        String accptrAcctId = body.getChildTextTrim("AccptrAcctId");
        detail.setAcceptorAccNo(accptrAcctId);
        String accptrNm = body.getChildTextTrim("AccptrNm");
        detail.setAcceptorAccName(accptrNm);
        String accptrAcctSvcrNm = body.getChildTextTrim("AccptrAcctSvcrNm");
        detail.setAcceptorBankName(accptrAcctSvcrNm);
        String hldrAcctId = body.getChildTextTrim("HldrAcctId");
        detail.setHolderAccNo(hldrAcctId);
        String hldrAcctSvcrNm = body.getChildTextTrim("HldrAcctSvcrNm");
        detail.setHolderBankName(hldrAcctSvcrNm);
        // The four Svcr codes below are stored as CNAPS codes for the drawer, payee, acceptor and
        // holder, pairing with the bank-name fields set above.
        String drwrAcctSvcr = body.getChildTextTrim("DrwrAcctSvcr");
        detail.setDrawerCnapsCode(drwrAcctSvcr);
        String pyeeAcctSvcr = body.getChildTextTrim("PyeeAcctSvcr");
        detail.setPayeeCnapsCode(pyeeAcctSvcr);
        String accptrAcctSvcr = body.getChildTextTrim("AccptrAcctSvcr");
        detail.setAcceptorCnapsCode(accptrAcctSvcr);
        String hldrAcctSvcr = body.getChildTextTrim("HldrAcctSvcr");
        detail.setHolderCnapsCode(hldrAcctSvcr);
        return result;

    }
}
