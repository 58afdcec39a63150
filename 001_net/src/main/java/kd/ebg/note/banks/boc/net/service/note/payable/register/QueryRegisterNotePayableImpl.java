/*
 * Builds the XML request for a bank draft-issuance status query and turns the bank's reply into
 * payment and note states. The note's query type picks the stage: "register" uses transaction
 * b2e0529, while "accepting", "accepted" and "receiving" use b2e0113 with a stage code in
 * transtype. Each packing method borrows a login session for its token and releases it in a
 * finally block. parse reads the same query type to choose the response format, then writes a
 * PaymentState, a note status code and often a new query type onto the request's note list, so the
 * next pack moves on to the next stage.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * Handles one note per request: the packing methods reject a list with more than one entry, and
 * parse reads the query type from the first entry only.
 */
public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {

        return "";
    }

    @Override
    public String getBizCode() {
        // This is the same code the acceptance-stage query puts in its header, while the
        // registration query sends b2e0529.
        return "b2e0113";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString( "出票查询", "QueryRegisterNotePayableImpl_0", "ebg-note-banks-boc-net",
                new Object[0] );
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The request goes to this path on the bank connection that the factory builds.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returning true means this implementation is chosen for every note, whatever its fields.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {

        // 请求只有一个票据
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();

        // Only the first note's query type decides the message, and an empty list fails here with
        // IndexOutOfBoundsException. A null query type matches no branch and reaches the exception
        // below.
        if ("register".equals( notePayableInfoList.get( 0 ).getQueryType() )) {
            return queryRegister( notePayableInfoList );
        }
        else if ("accepting".equals(notePayableInfoList.get(0).getQueryType())) {
            // By the transtype comment in queryAccept, 002 asks for prompt acceptance awaiting
            // signature, 001 for prompt receipt awaiting signature, and 003 for both.
            return queryAccept(notePayableInfoList,"002");
        }
        else if ("accepted".equals(notePayableInfoList.get(0).getQueryType())) {
            return queryAccept(notePayableInfoList,"001");
        }
        else if ("receiving".equals(notePayableInfoList.get(0).getQueryType())) {
            return queryAccept(notePayableInfoList,"003");
        }
        else {
            // An unknown query type is rejected before any login session is taken, so no lock
            // needs to be released.
            throw EBExceiptionUtil.serviceException( ResManager
                    .loadKDString( "出票同步出错,未知的查询类型。", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0] ) );
        }

    }

    /**
     * 查询登记(包括签发待提交阶段,只支持一笔)
     */
    public String queryRegister(List<NotePayableInfo> notePayableInfoList) {
        // The session supplies the token for the header and must be given back through
        // unavailableRelease. The finally block does this even when the size check or a null field
        // throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {

            String token = la.getToken();
            // 组root
            Element root = BocNetUtils.createRoot();
            // 组报文头
            Element head = JDomUtils.addChild( root, "head" );
            // termid, custid and cusopr are bank parameters read from the current request context,
            // not from the note.
            JDomUtils.addChild( head, "termid", RequestContextUtils.getBankParameterValue( "termid" ) );
            // Packer supplies the transaction id for each request.
            JDomUtils.addChild( head, "trnid", Packer.getTrnid() );
            JDomUtils.addChild( head, "custid", RequestContextUtils.getBankParameterValue( "custid" ) );
            JDomUtils.addChild( head, "cusopr", RequestContextUtils.getBankParameterValue( "cusopr" ) );
            // The header's transaction code must match the names of the trn-b2e0529-rq and
            // b2e0529-rq body elements built below.
            JDomUtils.addChild( head, "trncod", "b2e0529" );
            JDomUtils.addChild( head, "token", token );

            // 报文体
            Element trans = JDomUtils.addChild( root, "trans" );

            Element trn = JDomUtils.addChild( trans, "trn-b2e0529-rq" );
            // The check runs after the header is built but inside the try, so the session is still
            // released. An empty list passes it and fails at get(0) instead.
            if (notePayableInfoList.size() > 1) {
                throw EBExceiptionUtil.serviceException( ResManager
                        .loadKDString( "请求最多为1笔。", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-boc-net", new Object[0] ) );
            }

            Element rq = JDomUtils.addChild( trn, "b2e0529-rq" );
            JDomUtils.addChild( rq, "ibknum", "" );
            // The drawer's account number identifies the account whose issuance is queried.
            JDomUtils.addChild( rq, "actacn", notePayableInfoList.get( 0 ).getDrawerAccNo() );
            // A null bill number is sent as an empty element rather than omitted.
            JDomUtils.addChild( rq, "draftno", notePayableInfoList.get( 0 ).getBillNo() == null ? "" : notePayableInfoList.get( 0 ).getBillNo() );
            // obssid is copied unchanged from the note.
            JDomUtils.addChild( rq, "obssid", notePayableInfoList.get( 0 ).getObssid() );

            // The text is encoded with the context charset, and parse decodes the reply with the
            // same charset.
            return JDomUtils.root2String( root, RequestContextUtils.getCharset() );
        } finally {
            la.unavailableRelease();
        }
    }

    /**
     * 查询承兑（包括提示承兑阶段，只支持一笔）
     */
    public String queryAccept(List<NotePayableInfo> notePayableInfoList, String queryType) {
        // Same session handling as queryRegister: the token goes into the header, and the finally
        // block releases the session whatever happens.
        LoginAccess la = LoginAccessManager.searchLock();
        try {

            String token = la.getToken();
            // 组root
            Element root = BocNetUtils.createRoot();
            // 组报文头
            Element head = JDomUtils.addChild( root, "head" );
            JDomUtils.addChild( head, "termid", RequestContextUtils.getBankParameterValue( "termid" ) );
            JDomUtils.addChild( head, "trnid", Packer.getTrnid() );
            JDomUtils.addChild( head, "custid", RequestContextUtils.getBankParameterValue( "custid" ) );
            JDomUtils.addChild( head, "cusopr", RequestContextUtils.getBankParameterValue( "cusopr" ) );
            // Uses the code getBizCode reports, matching the trn-b2e0113-rq and b2e0113-rq element
            // names.
            JDomUtils.addChild( head, "trncod", "b2e0113" );
            JDomUtils.addChild( head, "token", token );

            // 报文体
            Element trans = JDomUtils.addChild( root, "trans" );

            Element trn = JDomUtils.addChild( trans, "trn-b2e0113-rq" );
            // Rejects more than one note while still inside the try, so the session is released.
            if (notePayableInfoList.size() > 1) {
                throw EBExceiptionUtil.serviceException( ResManager
                        .loadKDString( "请求最多为1笔。", "QueryRegisterNotePayableImpl_2", "ebg-note-banks-boc-net", new Object[0] ) );
            }

            Element rq = JDomUtils.addChild( trn, "b2e0113-rq" );
            JDomUtils.addChild( rq, "ibknum", "" );
            // The drawer account, drawee, acceptor and payee names, and the draft type narrow the
            // bank's search to this one draft.
            JDomUtils.addChild( rq, "actacn", notePayableInfoList.get( 0 ).getDrawerAccNo() );
            JDomUtils.addChild( rq, "draftno", notePayableInfoList.get( 0 ).getBillNo() == null ? "" : notePayableInfoList.get( 0 ).getBillNo() );
            JDomUtils.addChild( rq, "draweename", notePayableInfoList.get(0).getDrawerAccName() );
            JDomUtils.addChild( rq, "acceptorname", notePayableInfoList.get(0).getAcceptorAccName() );
            JDomUtils.addChild( rq, "toname", notePayableInfoList.get(0).getPayeeAccName() );
            JDomUtils.addChild( rq, "drafttype", notePayableInfoList.get(0).getDraftType() );
            // 000 已完结状态；001 提示收票待签收；002 提示承兑待签收；003 提示收票、提示承兑都待签收
            JDomUtils.addChild( rq, "transtype", queryType );
            // from and to both hold the note's insert time as eight-digit yyyyMMdd text, so the
            // search window is that single day.
            Element datescope = JDomUtils.addChild( rq, "datescope" );
            JDomUtils.addChild( datescope, "from", notePayableInfoList.get(0).getInsertTime().format( DateTimeFormatter.ofPattern( "yyyyMMdd" ) ) );
            JDomUtils.addChild( datescope, "to", notePayableInfoList.get(0).getInsertTime().format( DateTimeFormatter.ofPattern( "yyyyMMdd" ) ) );
            // The due-date range is also one day, taken from the note's due date in the same
            // format.
            Element duedatescope = JDomUtils.addChild( rq, "duedatescope" );
            JDomUtils.addChild( duedatescope, "from", notePayableInfoList.get(0).getDueDate().format( DateTimeFormatter.ofPattern( "yyyyMMdd" ) ));
            JDomUtils.addChild( duedatescope, "to", notePayableInfoList.get(0).getDueDate().format( DateTimeFormatter.ofPattern( "yyyyMMdd" ) ) );
            // from and to hold the same amount text, so only drafts of exactly this amount match.
            Element amountscope = JDomUtils.addChild( rq, "amountscope" );
            JDomUtils.addChild( amountscope, "from", notePayableInfoList.get(0).getAmount().toString() );
            JDomUtils.addChild( amountscope, "to", notePayableInfoList.get(0).getAmount().toString() );
            // Asks for records starting at 1, up to 50. No later page is ever requested.
            JDomUtils.addChild( rq, "begnum", "1");
            JDomUtils.addChild( rq, "recnum", "50" );
            return JDomUtils.root2String( root, RequestContextUtils.getCharset() );
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // The first note's query type decides which response format is expected, and it must match
        // what pack sent for the same request.
        NotePayableInfo notePayableInfo = notePayableInfoList.get(0);
        // 0 登记成功待提交 1 登记成功(可能提交成功可能提交失败，手工提交不关心)  2 登记失败  3 待确认(返回票据状态为待签发)

        if ("register".equals( notePayableInfo.getQueryType() )) {
            // A "register" reply is decoded with the context charset used when packing.
            Element root = JDomUtils.string2Root( responseStr, RequestContextUtils.getCharset() );
            Element trans = root.getChild( "trans" );
            Element trn = trans.getChild( "trn-b2e0529-rs" );
            // With no trn-b2e0529-rs element, the bank answered with its generic error block. Its
            // code and message are stored with state UNKNOWN, not FAIL.
            if (trn == null) {
                Element b2eerror = trans.getChild( "trn-b2eerror-rs" );
                Element status = b2eerror.getChild( "status" );
                String rspcod = status.getChildTextTrim( "rspcod" );
                String rspmsg = status.getChildTextTrim( "rspmsg" );
                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod, rspmsg );
                return notePayableInfoList;
            }
            Element status = trn.getChild( "status" );
            String rspcod = status.getChildTextTrim( "rspcod" );
            String rspmsg = status.getChildTextTrim( "rspmsg" );
            String totalnum = trn.getChildTextTrim( "totalnum" );
            // Hands the top-level response code to a login session obtained from
            // LoginAccessManager.
            LoginAccessManager.searchLock().checkTokenValid( rspcod );

            // B001 is the only transaction-level code accepted here. Any other code marks all
            // notes UNKNOWN with the bank's message.
            if (!"B001".equals( rspcod )) {
                // 子交易状态,当处理失败时应该有结果说明段
                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod, rspmsg );
            } else {
                // Each b2e0529-rs record carries two status children. The first holds the record's
                // rspcod and rspmsg, and the text of the second is the bank processing state: 0, 1
                // or 2.
                List<Element> list = trn.getChildren( "b2e0529-rs" );
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element rs = list.get( i );
                    List<Element> statusAll = rs.getChildren("status");
                    // A record with fewer than two status children fails here with
                    // IndexOutOfBoundsException.
                    Element status01 = statusAll.get( 0 );
                    Element status02 = statusAll.get( 1 );
                    String bankStatue = status02.getText();
                    String another_rspcod = status01.getChildTextTrim( "rspcod" );
                    String another_rspmsg = status01.getChildTextTrim( "rspmsg" );
                    String draftno = rs.getChildText( "draftno" );

                    // The record succeeds if its code is B001 or B054. Any other code gives
                    // UNKNOWN and stops at the first such record.
                    if (!"B001".equals( another_rspcod ) && !"B054".equals( another_rspcod )) {
                        // 登记失败
                        EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, another_rspcod,
                                another_rspmsg );
                        return notePayableInfoList;
                    }
                    // > 登记成功 银行处理中（待提交）

                    else if ("0".equals( bankStatue )) {
                        // State 0 means registered but still in process: the notes become SUBMITED
                        // with a processing message, and parsing stops.
                        EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.SUBMITED, another_rspcod,
                                ResManager.loadKDString( "银行处理中", "QueryRegisterNotePayableImpl_3", "ebg-note-banks-boc-net", new Object[0] ) );
                        return notePayableInfoList;
                    }
                    else if ("1".equals( bankStatue )) {
                        // > [自动提交] 提示承兑/收票 进入手动提交阶段
                        if ("1".equals(notePayableInfo.getAutoAccept())) {
                            EBGNotePayableUtils.setPaymentState( notePayableInfoList,
                                    PaymentState.SUBMITED, another_rspcod, ResManager.loadKDString( "出票登记银行处理成功。", "QueryRegisterNotePayableImpl_4", "ebg-note-banks-boc-net", new Object[0] ) );
                        }
                        else { // 不自动提交
                            EBGNotePayableUtils.setPaymentState( notePayableInfoList,
                                    PaymentState.SUCCESS, another_rspcod, ResManager.loadKDString( "出票登记银行处理成功。", "QueryRegisterNotePayableImpl_4", "ebg-note-banks-boc-net", new Object[0] ) );
                        }
                        // 010004 is also the code parseInfo restores when prompt acceptance is
                        // refused or withdrawn.
                        notePayableInfoList.get( 0 ).setNoteStatus( "010004" );
                        notePayableInfoList.get( 0 ).setBillNo( draftno );
                        // 记录阶段，供后续查询区分[accepting]
                        notePayableInfoList.get( 0 ).setQueryType( "accepting" );
                    }
                    else if ("2".equals( bankStatue )) {
                        // States 1 and 2 do not return, so a later record overwrites what an
                        // earlier one set. Any other state text leaves the notes unchanged.
                        EBGNotePayableUtils.setPaymentState( notePayableInfoList,
                                PaymentState.FAIL, another_rspcod, ResManager.loadKDString( "出票登记银行处理失败。", "QueryRegisterNotePayableImpl_5", "ebg-note-banks-boc-net", new Object[0] ) );
                    }
                }
            }

            return notePayableInfoList;
        }
        else if ("accepting".equals(notePayableInfo.getQueryType()) ||
                "accepted".equals(notePayableInfo.getQueryType()) ||
                "receiving".equals(notePayableInfo.getQueryType())) {
            // All three post-registration stages share one parser, which uses the query type to
            // pick messages and transitions.
            parseInfo(notePayableInfoList, responseStr);
            return notePayableInfoList;
        }
        else {
            throw EBExceiptionUtil.serviceException( ResManager
                    .loadKDString( "出票同步出错,未知的查询类型。", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0] ) );
        }
    }

    /**
     * Reads a b2e0113 reply and sets payment state, bill number, note status and the next query
     * type from the record's cdsautotran block. Most branches use the transaction-level rspcod,
     * not the record's own code.
     */
    private void parseInfo(List<NotePayableInfo> notePayableInfoList, String responseStr) {
        Element root = JDomUtils.string2Root( responseStr, RequestContextUtils.getCharset() );
        Element trans = root.getChild( "trans" );
        Element trn = trans.getChild( "trn-b2e0113-rs" );
        // As in the registration branch, a generic error reply becomes UNKNOWN with the bank's
        // code and message.
        if (trn == null) {
            Element b2eerror = trans.getChild( "trn-b2eerror-rs" );
            Element status = b2eerror.getChild( "status" );
            String rspcod = status.getChildTextTrim( "rspcod" );
            String rspmsg = status.getChildTextTrim( "rspmsg" );
            EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod, rspmsg );
            return;
        }
        Element status = trn.getChild( "status" );
        String rspcod = status.getChildTextTrim( "rspcod" );
        String rspmsg = status.getChildTextTrim( "rspmsg" );
        String totalnum = trn.getChildTextTrim( "totalnum" );
        LoginAccessManager.searchLock().checkTokenValid( rspcod );

        // Unlike the registration parser, this one also accepts B003 at transaction level.
        if (!"B001".equals( rspcod ) && !"B003".equals( rspcod )) {
            // 子交易状态,当处理失败时应该有结果说明段
            EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod, rspmsg );
        } else {
            // Records are handled in order until one with status 2 or a msgseq returns. Earlier
            // records marked UNKNOWN can be overwritten by later ones.
            List<Element> list = trn.getChildren( "b2e0113-rs" );
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element rs = list.get( i );
                List<Element> statusAll = rs.getChildren("status");
                Element status01 = statusAll.get( 0 );
                Element status02 = statusAll.get( 1 );
                String another_rspcod = status01.getChildTextTrim( "rspcod" );
                String another_rspmsg = status01.getChildTextTrim( "rspmsg" );
                // Every record must carry cdsautotran. If it is missing, the next line throws
                // NullPointerException.
                Element cdsautotrane = rs.getChild( "cdsautotran" );
                String cdsstatus = cdsautotrane.getChildText( "cdsstatus" );
                String rsltreason = cdsautotrane.getChildText( "rsltreason" );

                // A record code other than B001 marks the notes UNKNOWN with the record's message
                // and moves on to the next record.
                if (!"B001".equals( another_rspcod )) {
                    EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, another_rspcod,
                            another_rspmsg );
                } else {
                    String draftno = rs.getChildTextTrim("draftno");
                    String msgseq = rs.getChildTextTrim( "msgseq" );
                    // 失败（提示原因）
                    if ("2".equals( cdsstatus )) {
                        if ("accepting".equals( notePayableInfoList.get(0).getQueryType() )) {
                            EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod, String.format(
                                    ResManager.loadKDString("提示承兑失败，失败原因%s。", "QueryRegisterNotePayableImpl_16", "ebg-note-banks-boc-net", new Object[0]), rsltreason) );
                        }
                        else if ("accepted".equals( notePayableInfoList.get(0).getQueryType() ) ||
                                "receiving".equals( notePayableInfoList.get(0).getQueryType() )) {
                            EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod,
                                    String.format( ResManager.loadKDString("提示收票失败，失败原因%s。", "QueryRegisterNotePayableImpl_17", "ebg-note-banks-boc-net", new Object[0]), rsltreason) );
                        }
                        else {
                            throw EBExceiptionUtil.serviceException( ResManager
                                    .loadKDString( "出票同步出错,未知的查询类型。", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0] ) );
                        }
                        return;
                    }
                    else if (msgseq != null) {
                        // The bank's draft number replaces whatever bill number the note had,
                        // before the status is checked.
                        notePayableInfoList.get(0).setBillNo(draftno);
                        if ("accepting".equals( notePayableInfoList.get(0).getQueryType())) {
                            if ("1".equals( cdsstatus )) {
                                // If the acceptance was signed and autoReceive is "1", the state
                                // is SUBMITED so the receipt stage follows; otherwise it is
                                // SUCCESS. Either way the note moves to 020006 and query type
                                // "accepted", and the next pack uses transtype 001.
                                if ("1".equals(notePayableInfoList.get( 0 ).getAutoReceive())) {
                                    EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.SUBMITED, rspcod,
                                            ResManager.loadKDString( "提示承兑已签收", "QueryRegisterNotePayableImpl_8", "ebg-note-banks-boc-net", new Object[0] ) );
                                }
                                else {
                                    EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.SUCCESS, rspcod,
                                            ResManager.loadKDString( "提示承兑已签收", "QueryRegisterNotePayableImpl_8", "ebg-note-banks-boc-net", new Object[0] ) );
                                }
                                notePayableInfoList.get(0).setNoteStatus("020006");
                                notePayableInfoList.get(0).setQueryType("accepted");
                            }
                            else if ("2".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod,
                                        ResManager.loadKDString( "人行拒绝或其他原因失败。", "QueryRegisterNotePayableImpl_9", "ebg-note-banks-boc-net", new Object[0] ) );
                            }
                            else if ("3".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod,
                                        ResManager.loadKDString( "提示承兑待签收", "QueryRegisterNotePayableImpl_10", "ebg-note-banks-boc-net", new Object[0] ) );
                                // Example: query type accepting, record B001, msgseq present,
                                // cdsstatus "3". The notes become UNKNOWN with note status 020001,
                                // and because the query type is unchanged the next pack sends
                                // transtype 002 again.
                                notePayableInfoList.get( 0 ).setNoteStatus( "020001" );
                            }
                            else if ("4".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod,
                                        ResManager.loadKDString( "提示承兑已拒签", "QueryRegisterNotePayableImpl_11", "ebg-note-banks-boc-net", new Object[0] ) );
                                // A refused acceptance (4) or a withdrawal (5) sets the note
                                // status back to 010004, the post-registration code.
                                notePayableInfoList.get(0).setNoteStatus("010004");
                            }
                            else if ("5".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod,
                                        ResManager.loadKDString( "已经撤回", "QueryRegisterNotePayableImpl_12", "ebg-note-banks-boc-net", new Object[0] ) );
                                notePayableInfoList.get(0).setNoteStatus("010004");
                            }
                            else {
                                // A cdsstatus outside 1 to 5 leaves the note status unchanged and
                                // reports processing.
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod,
                                        ResManager.loadKDString( "银行处理中", "QueryRegisterNotePayableImpl_3", "ebg-note-banks-boc-net", new Object[0] ) );
                            }
                        }
                        else if ("accepted".equals( notePayableInfoList.get(0).getQueryType() ) ||
                                "receiving".equals( notePayableInfoList.get(0).getQueryType() )) {
                            // A signed receipt is final: the state is SUCCESS with note status
                            // 030006, and "received" is not one of the query types that pack or
                            // parse accept.
                            if ("1".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.SUCCESS, rspcod,
                                        ResManager.loadKDString( "提示收票已签收", "QueryRegisterNotePayableImpl_13", "ebg-note-banks-boc-net", new Object[0] ) );
                                notePayableInfoList.get(0).setNoteStatus("030006");
                                notePayableInfoList.get(0).setQueryType("received");
                            }
                            else if ("2".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod,
                                        ResManager.loadKDString( "人行拒绝或其他原因失败。", "QueryRegisterNotePayableImpl_9", "ebg-note-banks-boc-net", new Object[0] ));
                                // In the receipt stage, failure, refusal and withdrawal all set
                                // the note status back to 020006, the post-acceptance code.
                                notePayableInfoList.get(0).setNoteStatus("020006");
                            } else if ("3".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod,
                                        ResManager.loadKDString( "提示收票待签收", "QueryRegisterNotePayableImpl_14", "ebg-note-banks-boc-net", new Object[0] ) );
                                // While the receipt awaits signature, the note shows 030001 and
                                // keeps its query type, so the same query is sent again.
                                notePayableInfoList.get(0).setNoteStatus("030001");
                            }
                            else if ("4".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod,
                                        ResManager.loadKDString( "提示收票已拒签", "QueryRegisterNotePayableImpl_15", "ebg-note-banks-boc-net", new Object[0] ) );
                                notePayableInfoList.get(0).setNoteStatus("020006");
                            }
                            else if ("5".equals( cdsstatus )) {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.FAIL, rspcod,
                                        ResManager.loadKDString( "已经撤回", "QueryRegisterNotePayableImpl_12", "ebg-note-banks-boc-net", new Object[0] ) );
                                notePayableInfoList.get(0).setNoteStatus("020006");
                            }
                            else {
                                EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod,
                                        ResManager.loadKDString( "银行处理中", "QueryRegisterNotePayableImpl_3", "ebg-note-banks-boc-net", new Object[0] ) );
                            }
                        }
                        else {
                            throw EBExceiptionUtil.serviceException( ResManager
                                    .loadKDString( "出票同步出错,未知的查询类型。", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-boc-net", new Object[0] ) );
                        }
                        // Stops at the first record with a message sequence, so later records in
                        // the reply are not examined.
                        return;
                    }
                    else {
                        // unexpected
                        EBGNotePayableUtils.setPaymentState( notePayableInfoList, PaymentState.UNKNOWN, rspcod,
                                rspmsg );
                    }
                }
            }
        }
    }

    @Override
    public int getBatchSize() {
        // The value 0 is returned as the batch size, and pack works on one note per request.
        return 0;
    }
}
