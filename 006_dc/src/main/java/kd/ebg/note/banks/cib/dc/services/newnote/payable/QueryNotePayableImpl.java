/*
 * Queries the bank's processing status for a payable-note operation: register, accept, receive,
 * cancel or revocation. It writes the resulting PaymentState back onto the request's
 * NotePayableInfo list. pack builds one status query for the first info, mapping the sub-business
 * type to a bank BIZTYPE and sending reserved1 as CLIENTREF. parse checks the header status, finds
 * the CONTENT entry whose DRAFTNO matches the first info, and copies its draft fields. It then
 * sends the process code to parseAccept or parseOther. Which code set decides SUBMITED, SUCCESS,
 * FAIL or UNKNOWN depends on BankBusinessConfig.isOnlineRegister().
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryNotePayableImpl extends AbstractQueryNotePayableImpl
{
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNotePayableImpl.class);

    @Override
    public String getDeveloper()
    {
        return null;
    }

    @Override
    public String getBizCode()
    {
        return "EBBATCHSTATUSTRNRQ";
    }

    @Override
    public String getBizDesc()
    {
        return ResManager.loadKDString("票据批量状态查询-应付票据", "QueryNotePayableImpl_0", "ebg-note-banks-cib-dc");
    }

    /**
     * Accepts every payable info, so this implementation handles all sub-business types that reach
     * it; unsupported ones fail later in pack.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo)
    {
        return true;
    }

    /**
     * Only the first info in the list is queried, so the list must hold at least one entry; get(0)
     * throws on an empty list.
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String data)
    {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        // Transaction id is today's date as yyyyMMdd followed by a generated sequence.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBATCHSTATUSTRNRQ = JDomUtils.addChild(msgsv, "NEWEBBIZPROCESSSTSQUERYTRNRQ");
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ, "TRNUID", TRNUID);
        // Only page 1, with up to 100 entries, is requested; entries beyond it are never seen by
        // parse.
        Element EBBATCHSTATUSTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBATCHSTATUSTRNRQ, "RQBODY", "PAGE", "1");
        EBBATCHSTATUSTRNRQ_RQBODY.setAttribute("SIZE", "100");
        String type;
        // Maps the header's sub-business type to a bank BIZTYPE; for example, "remit_accept" sends
        // "BC02". Any type not listed throws before the XML is built.
        switch (bankNotePayableRequest.getHeader().getSubBizType())
        {
            case "remit_accept":
                type = "BC02";
                break;
            case "remit_cancle":
                type = "SD91";
                break;
            case "remit_receive":
                type = "BC03";
                break;
            case "remit_register":
                type = "BC01";
                break;
            case "remit_revocation":
                type = "BC19";
                break;
            default:
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持当前子业务类型查询%s", "QueryNotePayableImpl_1", "ebg-note-banks-cib-dc"), bankNotePayableRequest.getHeader().getSubBizType()));
        }
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "BIZTYPE", type);
        // The client reference sent is the first info's reserved1 value.
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "CLIENTREF", info.getReserved1());
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);

        return xml;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr)
    {
        List<NotePayableInfo> payableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // Holds the non-zero header codes 3000 and 4000. The message text here is only tested for
        // emptiness, to decide between UNKNOWN and FAIL.
        Map<String, String> unknow = new HashMap<String, String>()
        {{
            put("3000", ResManager.loadKDString("文件上传失败-达到服务最大限制。", "QueryNotePayableImpl_2", "ebg-note-banks-cib-dc"));
            put("4000", ResManager.loadKDString("运行时错误", "QueryNotePayableImpl_3", "ebg-note-banks-cib-dc"));
        }};

        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("NEWEBBIZPROCESSSTSQUERYTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");

        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // A non-zero header code sets the same state on the whole list: 3000 or 4000 give UNKNOWN,
        // and any other non-zero code gives FAIL, using the bank's code and MESSAGE.
        if (!"0".equals(code))
        {

            if (!StringUtils.isEmpty(unknow.get(code)))
            {
                EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, code, MESSAGE);
                return payableInfos;
            }

            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL, code, MESSAGE);
            return payableInfos;
        }

        // On success RSBODY is read without a null check, so a code of "0" is expected to come
        // with a body.
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        List<Element> list = RSBODY.getChildren("CONTENT");

        // Only entries whose DRAFTNO equals the first info's bill number are used. If none match,
        // the list is returned with its states unchanged.
        NotePayableInfo info = payableInfos.get(0);
        for (Element rs : list)
        {

            String rsBillNo = rs.getChildText("DRAFTNO");
            if (rsBillNo.equals(info.getBillNo())) {

                // Sub-range, circulation flag and draft status are copied onto the info before its
                // payment state is decided.
                String DRAFTRANGE = rs.getChildText("DRAFTRANGE");
                info.setSubRange(DRAFTRANGE);

                String BILLSTATUS = rs.getChildText("DRAFTSTATUS");
                String TRANSFLAG = rs.getChildText("TRANSFLAG");
                info.setCirStatus(TRANSFLAG);
                String RSLTMSG = rs.getChildText("RSPREMARK");
                info.setBillNo(rsBillNo);
                info.setNoteStatus(BILLSTATUS);
                String CPEBIZPRCSTS = rs.getChildText("CPEBIZPRCSTS");

                logger.info("rsBillNo:" + rsBillNo + ",业务状态：" + CPEBIZPRCSTS + "BILLSTATUS:" + BILLSTATUS + ",流通状态：" + TRANSFLAG);

                // Accept and receive go to parseAccept, and every other type goes to parseOther.
                // parseOther then branches on the info's own sub-business type rather than the
                // header's.
                String subBizType = bankNotePayableRequest.getHeader().getSubBizType();
                if ("remit_accept".equals(subBizType) || "remit_receive".equals(subBizType))
                {
                    parseAccept(payableInfos, CPEBIZPRCSTS, RSLTMSG);
                } else
                {
                    parseOther(payableInfos, CPEBIZPRCSTS, RSLTMSG);
                }

                // 线上登记的撤回：票据状态CS05时视为成功
                if("remit_revocation".equals(subBizType) && BankBusinessConfig.isOnlineRegister() && "CS05".equals(BILLSTATUS)) {
                    // Runs after parseOther and overrides its result. For an online-registered
                    // revocation, draft status CS05 sets SUCCESS on the first info whatever the
                    // process code was.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
                }
            }
        }

        return payableInfos;
    }

    /**
     * 承兑流程和接收流程通用
     *
     * @param payableInfos 应付票据列表
     * @param CPEBIZPRCSTS 业务流程处理状态
     * @param RSLTMSG      响应消息
     */
    private void parseAccept(List<NotePayableInfo> payableInfos, String CPEBIZPRCSTS, String RSLTMSG)
    {
        // Only the first info receives SUBMITED or SUCCESS, while FAIL and UNKNOWN are applied to
        // every info in the list.
        NotePayableInfo info = payableInfos.get(0);
        // 区分所属类型 - 线上登记走一套状态， 接口登记走另外一套状态
        if (BankBusinessConfig.isOnlineRegister())
        {
            if ("0201".equals(CPEBIZPRCSTS) ||
                    "0202".equals(CPEBIZPRCSTS) ||
                    "0301".equals(CPEBIZPRCSTS) ||
                    "0101".equals(CPEBIZPRCSTS))
            {
                // 已把票据信息提交至票交所/已把票据信息提交至银行待处理(提交成功)
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
            } else
            {
                // In online-register mode, any code outside 0201/0202/0301/0101 becomes UNKNOWN;
                // this branch never yields SUCCESS or FAIL.
                EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
            }
        } else
        {
            // Interface-register mode uses S and R codes: S01/R02/R03 mean submitted, the
            // S03-to-R12 group means failed, and only S04 means accepted.
            if ("S01".equals(CPEBIZPRCSTS) ||
                    "R02".equals(CPEBIZPRCSTS) ||
                    "R03".equals(CPEBIZPRCSTS))
            {
                //已把票据信息提交至电票系统待处理/已把票据信息提交至电票系统处理中
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
            } else if ("S03".equals(CPEBIZPRCSTS) ||
                    "S05".equals(CPEBIZPRCSTS) ||
                    "S07".equals(CPEBIZPRCSTS) ||
                    "R06".equals(CPEBIZPRCSTS) ||
                    "R08".equals(CPEBIZPRCSTS) ||
                    "R10".equals(CPEBIZPRCSTS) ||
                    "R12".equals(CPEBIZPRCSTS))
            {
                //提交失败
                EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
            } else if ("S04".equals(CPEBIZPRCSTS))
            {
                //承兑成功
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
            } else
            {
                // Unlisted codes, including empty ones, give UNKNOWN for the whole list, so the
                // status can be queried again later.
                EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
            }
        }

    }

    /**
     * @param notePayableInfos 应付票据列表
     * @param CPEBIZPRCSTS     业务流程处理状态
     * @param RSLTMSG          响应消息
     */
    private void parseOther(List<NotePayableInfo> notePayableInfos, String CPEBIZPRCSTS, String RSLTMSG)
    {
        // Handles register, cancel and revocation. Cancel has its own two-code rule: S02 is
        // success, S03 is failure, and anything else is unknown.
        NotePayableInfo info = notePayableInfos.get(0);
        if ("remit_cancle".equals(info.getSubBizType()))
        {
            if ("S02".equals(CPEBIZPRCSTS))
            {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
            } else if ("S03".equals(CPEBIZPRCSTS))
            {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
            } else
            {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
            }
        } else
        {

            // The online code set applies only to registration. An online-mode revocation falls
            // through to the interface code set below, and can later be overridden by the CS05
            // rule in parse.
            if (BankBusinessConfig.isOnlineRegister() && "remit_register".equals(info.getSubBizType()))
            {
                if ("0201".equals(CPEBIZPRCSTS) ||
                        "0202".equals(CPEBIZPRCSTS) ||
                        "0301".equals(CPEBIZPRCSTS) ||
                        "0101".equals(CPEBIZPRCSTS))
                {
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
                } else
                {
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
                }
            } else
            {
                // Success here is S02, S06, R05 or R09. S04, which parseAccept treats as success,
                // is not in this list and gives UNKNOWN on this path.
                if ("S01".equals(CPEBIZPRCSTS) ||
                        "R02".equals(CPEBIZPRCSTS) ||
                        "R03".equals(CPEBIZPRCSTS))
                {
                    //已把票据信息提交至电票系统待处理/已把票据信息提交至电票系统处理中
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
                } else if ("S03".equals(CPEBIZPRCSTS) ||
                        "S05".equals(CPEBIZPRCSTS) ||
                        "S07".equals(CPEBIZPRCSTS) ||
                        "R06".equals(CPEBIZPRCSTS) ||
                        "R08".equals(CPEBIZPRCSTS) ||
                        "R10".equals(CPEBIZPRCSTS) ||
                        "R12".equals(CPEBIZPRCSTS))
                {
                    //提交失败
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
                } else if ("S02".equals(CPEBIZPRCSTS) || "S06".equals(CPEBIZPRCSTS)
                        || "R05".equals(CPEBIZPRCSTS) || "R09".equals(CPEBIZPRCSTS))
                {
                    //处理成功
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
                } else
                {
                    // Unmatched codes give UNKNOWN for every info in the list.
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
                }
            }

        }
    }

    @Override
    public int getBatchSize()
    {
        return 0;
    }
}
