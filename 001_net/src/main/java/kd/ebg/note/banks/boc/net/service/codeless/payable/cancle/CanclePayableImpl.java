/*
 * Builds and reads the bank's b2e0690 cancel messages for payable notes. pack needs an interface
 * sequence number first, so outside test login it sends a separate b2e0529 request through
 * doBussiness and parses msgseq from the reply. It then maps the entry's operation code to a bank
 * transaction type. parse mirrors the acceptance parse: an error envelope or an unrecognised outer
 * code gives UNKNOWN, and a listed outer failure gives FAIL. Per-result codes on B001/B054 mark
 * entries SUBMITED with query type "cancle", or FAIL, or UNKNOWN.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.cancle;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.errorCode.CodeUtil;
import kd.ebg.note.banks.boc.net.service.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.util.CancleNotePacker;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 撤销
 */
public class CanclePayableImpl extends AbstractNotePayableImpl {
    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryPayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // parse uses this code again as a literal in element names and CodeUtil lookups.
        return "b2e0690";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销","CanclePayableImpl_0","ebg-note-banks-boc-net",new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // 请求路径
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String bizParam) {
        // The finally block releases the access even when the nested b2e0529 call or the operation
        // code check throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
            // Only the first entry is used, and its fields feed both the b2e0529 lookup and this
            // request; an empty list throws IndexOutOfBoundsException.
            NotePayableInfo info = notePayableInfoList.get(0);

            // 打包获取token
            String token;
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            // The token is fetched before the nested b2e0529 call, and the access stays held until
            // packing ends.
            Element root = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0690-rq");
            JDomUtils.addChild(trn,"ceitinfo");
            // ceitinfo is added to trn both before and after rq, so trn holds rq between two
            // ceitinfo elements.
            Element rq = JDomUtils.addChild(trn, "b2e0690-rq");
            JDomUtils.addChild(trn,"ceitinfo");

            JDomUtils.addChild(rq,"actacn",info.getDrawerAccNo());  //出票人账号
            String msgseq;
            //测试环境下接口流水号赋值为test
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                msgseq = "test";
            } else {
                // The lookup is built from the drawer account, bill number and bank reference key;
                // the acceptance parse stores obssid as that key, so a note accepted through that
                // path is cancelled by the reference it returned.
                String res = doBussiness(new CancleNotePacker().packb2e0529Info(info.getDrawerAccNo(),info.getBillNo(),info.getBankRefKey()));
                msgseq = new CancleNotePacker().parseb2e0529Response(res);
            }
            JDomUtils.addChild(rq,"msgseq",msgseq);  //接口流水号
            String operationCode = "";
            // Codes "02" and "03" map to A3 and A7, and any other value throws a service exception
            // before the request is serialized. A null operation code throws NullPointerException
            // here.
            if(info.getOperationCode().equals("02")){
                operationCode = "A3";
            }else if (info.getOperationCode().equals("03")){
                operationCode = "A7";
            }else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应付票据不支持的撤销类型，请重新配置operationCode参数。","CanclePayableImpl_1","ebg-note-banks-boc-net",new Object[0]));
            }
            JDomUtils.addChild(rq,"transtype",operationCode);  //操作码

            // 最终放发送报文
            String requestStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
            return requestStr;
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0690-rs");
        // A missing trn-b2e0690-rs means the error envelope was returned, so every entry becomes
        // UNKNOWN with its code and message.
        if(Objects.isNull(trn)){
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return notePayableInfos;
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer code reaches the token check before any state is set, as in the acceptance
        // parse.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A listed outer failure marks all entries FAIL, B001 or B054 reads the per-result
        // elements, and anything else marks all UNKNOWN.
        if(CodeUtil.validateOuterCode("b2e0690",rspcod)){
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod, rspmsg);
        } else if("B001".equals(rspcod) || "B054".equals(rspcod)){
            List list = trn.getChildren("b2e0690-rs");
            int size = list.size();
            for (int i = 0; i < size; i++){
                Element rs = (Element) list.get(i);
                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod"); //内层的rspcod，决定最后状态的成功or失败
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                String obssid = rs.getChildText("obssid");
                // No draft number is compared, so each result is written onto every entry, and
                // with several b2e0690-rs elements the last one decides each entry's final state.
                for(NotePayableInfo notePayableInfo:notePayableInfos){
                    notePayableInfo.setObssid(obssid);
                    // Unlike acceptance, the bank reference key is left unchanged here, so the key
                    // the b2e0529 lookup used stays on the entry.
                    notePayableInfo.setRspserialno(obssid);

                    // Only inner B001 and B266 count as submitted; B054, which acceptance treats
                    // as submitted, falls through to the later checks here.
                    if ("B001".equals(another_rspcod) || "B266".equals(another_rspcod)) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, another_rspcod,
                                another_rspmsg);
                        notePayableInfo.setQueryType("cancle");
                    } else if (StringUtils.isEmpty(obssid)
                            && ("B5002".equals(another_rspcod) || "B5012".equals(another_rspcod))) {
                        // FAIL only when obssid is empty. With obssid present, B5002 or B5012 is
                        // decided by the CodeUtil inner check, and ends UNKNOWN if that check
                        // rejects it.
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, another_rspcod,
                                another_rspmsg);
                    } else if (CodeUtil.validateInnerCode("b2e0690",another_rspcod)) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, another_rspcod,
                                another_rspmsg);

                    } else {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, another_rspcod,
                                another_rspmsg);
                    }
                }
            }
        } else {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        }
        // The request's own list is returned, with its entries updated in place.
        return notePayableInfos;
    }
}
