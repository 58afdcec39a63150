/*
 * Builds and parses the bank's b2e0690 request, which cancels an earlier operation on one
 * receivable note. Only the first note of the request is used. pack holds a login lock while it
 * does its work. It chooses a token, fetches a message sequence from the bank through a separate
 * b2e0529 exchange, and maps the note's operation code to a cancel type before writing the XML.
 * parse turns the reply into payment states. The outer status code can settle the result for every
 * note at once. Otherwise the inner b2e0690-rs status decides the first note's state and supplies
 * its bank serial id. Follow-up status queries go through QueryReceiveImpl.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.errorCode.CodeUtil;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.util.CancleNotePacker;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceiveImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0690";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销","CancleReceivableImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Returns true for every note, so any note passed here is accepted.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * The token argument is always overwritten before use. An empty note list fails at get(0), and
     * only that first note's fields are sent.
     */
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String token) {
        // The lock is taken before the try block so that the finally block releases it on every
        // exit, including the exception thrown for an unsupported operation code.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
            NoteReceivableInfo info = infos.get(0);
            // A bank login id of "test" uses a fixed token, and also a fixed msgseq further down.
            // That path takes nothing from the lock's token and skips the b2e0529 exchange.
            if ("test".equals(EBContext.getContext().getBankLoginID())){
                token = "testToken";
            }else {
                token = loginAccess.getToken();
            }
            Element root = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            //body
            Element trn = JDomUtils.addChild(trans, "trn-b2e0690-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            Element rq = JDomUtils.addChild(trn, "b2e0690-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());
            String msgseq = "";
            if ("test".equals(EBContext.getContext().getBankLoginID())){
                msgseq = "test";
            }else {
                // A second request to the bank runs here, while the lock is still held. It is
                // built from the drawer account, bill number and bank reference key, and its
                // parsed reply becomes msgseq.
                String res = doBussiness(new CancleNotePacker().packb2e0529Info(info.getDrawerAccNo(),info.getBillNo(),info.getBankRefKey()));
                msgseq = new CancleNotePacker().parseb2e0529Response(res);
            }
            JDomUtils.addChild(rq, "msgseq", msgseq);
            String operationCode="";
            // Operation codes map one to one: "10" to C2, "11" to D2 and "20" to F2. Any other
            // value, such as "12", throws a service exception before anything is serialized. A
            // null code fails on equals.
            if(info.getOperationCode().equals("10")){
                operationCode="C2";
            }else if(info.getOperationCode().equals("11")){
                operationCode="D2";
            }else if(info.getOperationCode().equals("20")){
                operationCode="F2";
            }else{
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("应收票据不支持的撤销类型，请重新配置operationCode参数。"
                                ,"CancleReceivableImpl_1","ebg-note-banks-boc-net",new Object[0]));
            }
            JDomUtils.addChild(rq, "transtype",operationCode);
            String requestStr = JDomUtils.root2String(root,RequestContextUtils.getCharset());
            return requestStr;
        } finally {
            loginAccess.unavailableRelease();
        }



    }

    /**
     * Outer-level results are written to every note in the request. Inner-level results and the
     * serial id go only to the first note.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = infos.get(0);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0690-rs");
        // With no trn-b2e0690-rs element, the reply is read as the trn-b2eerror-rs envelope. Every
        // note is set to UNKNOWN with that envelope's code and message.
        if (trn == null){
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return infos;
        }else {
            Element status = trn.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            LoginAccessManager.searchLock().checkTokenValid(rspcod);
            // Outer codes that CodeUtil recognises for b2e0690 mark all notes FAIL.
            if (CodeUtil.validateOuterCode("b2e0690", rspcod)) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, rspmsg);
            } else {
                // Only outer code B001 goes on to read the inner result. Any other unrecognised
                // outer code, for example "B002", leaves all notes UNKNOWN so that a later query
                // can decide.
                if (!"B001".equals(rspcod)){
                    //上送发送失败，查账给出状态
                    EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rspcod, rspmsg);
                }else {
                    Element rs = trn.getChild("b2e0690-rs");
                    Element another_status = rs.getChild("status");
                    String another_rspcod = another_status.getChildTextTrim("rspcod");
                    String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                    // The obssid is stored both as obssid and as the response serial number. This
                    // happens before the state is chosen, so it is kept even when the state ends
                    // up FAIL or UNKNOWN.
                    String obssid = rs.getChildText("obssid");
                    info.setObssid(obssid);
                    info.setRspserialno(obssid);
                    // Inner code B001 or B266 marks the note SUBMITED.
                    if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)){
                        EBGNoteReceivableUtils.setPaymentState(info,PaymentState.SUBMITED,another_rspcod,another_rspmsg);
                    }else {
                        // B5002 and B5012 mean FAIL only when no obssid came back. If an obssid is
                        // present, they go on to the CodeUtil inner-code check, which chooses FAIL
                        // or UNKNOWN.
                        if (StringUtils.isEmpty(obssid) && ("B5002".equals(another_rspcod) || "B5012".equals(another_rspcod))) {
                            EBGNoteReceivableUtils.setPaymentState(info,PaymentState.FAIL,another_rspcod,another_rspmsg);
                        }else {
                            if (CodeUtil.validateInnerCode("b2e0690", another_rspcod)) {
                                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, another_rspcod, another_rspmsg);
                            } else {
                                EBGNoteReceivableUtils.setPaymentState(info,PaymentState.UNKNOWN,another_rspcod,another_rspmsg);
                            }
                        }
                    }
                }
            }

        }
        return infos;

    }
}
