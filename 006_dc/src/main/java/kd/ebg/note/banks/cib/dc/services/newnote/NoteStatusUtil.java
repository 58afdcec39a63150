/*
 * Builds and parses XML messages for a bank's operable-note query, and maps system status codes to
 * bank business type codes with a fixed lookup table. queryOperableNoteDetails is the single-note
 * path. It packs a request with packOperableNoteDetail, sends it over a fresh connection, reads
 * the reply and passes it to parseOperableNoteDetail. That parser checks the response code, finds
 * the matching CONTENT entry and stores its amount in reserved4. packOperableNoteDetails and
 * parseOperableNoteDetails are the batch pair: the request carries no note number, and the parser
 * updates every note in an array that matches a returned entry. The code table is static, filled
 * once at class load and only read afterwards.
 */
package kd.ebg.note.banks.cib.dc.services.newnote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Extends AbstractImpl to reuse its connection helpers (getConnectionFactory, getConnection,
 * openConnection, send, recv and the quiet close methods).
 */
public class NoteStatusUtil extends AbstractImpl {

    /**
     * Per-instance logger, used for stream-close failures and for logging the raw batch response.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteStatusUtil.class);

    /**
     * Keys are four-character system codes and values are six-character bank type codes;
     * convert2Bank is the only reader.
     */
    private static final Map<String, String> cancelTypeMap = new HashMap<>();
    public static final NoteStatusUtil INSTANCE = new NoteStatusUtil();


    static {
        // 系统状态码 -> 银行业务类型码
        cancelTypeMap.put("0000", "000000");
        cancelTypeMap.put("0014", "000002");
        cancelTypeMap.put("0101", "010004");
        cancelTypeMap.put("0201", "020001");
        cancelTypeMap.put("0202", "020006");
        cancelTypeMap.put("0301", "030001");
        cancelTypeMap.put("0302", "030006");
        cancelTypeMap.put("0601", "100001");
        cancelTypeMap.put("0602", "100006");
        cancelTypeMap.put("0701", "110101");
        cancelTypeMap.put("0702", "110106");
        cancelTypeMap.put("0901", "180001");
        cancelTypeMap.put("0902", "180006");
        cancelTypeMap.put("1001", "190001");
        cancelTypeMap.put("1002", "190006");
        cancelTypeMap.put("1101", "200001");
        cancelTypeMap.put("1104", "200312");
    }

    /**
     * Returns null for any code not in the table; for example "0014" gives "000002", while an
     * unlisted code gives null.
     */
    public String convert2Bank(String ebgTypeCode) {
        return cancelTypeMap.get(ebgTypeCode);
    }

    /**
     * 可操作性票据查询
     *
     * @param noteReceivableInfo
     * @return
     */
    public NoteReceivableInfo queryOperableNoteDetails(NoteReceivableInfo noteReceivableInfo, String bizType) {
        // 设置通讯基础类
        InputStream is = null;
        // Both streams are declared outside the try so that the finally block can close whichever
        // one was obtained before an exception interrupted the exchange.
        OutputStream os = null;
        try {
            // 获取通讯报文串
            String rqstStr = packOperableNoteDetail(noteReceivableInfo, bizType);
            // 建立连接
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            // The connection must be opened before the output stream is taken from it, and the
            // request is fully sent before the input stream is requested.
            openConnection(conn);
            os = getOutputStream(conn);
            // 发送
            send(os, rqstStr);
            // The output side is closed before reading. The finally block closes both streams
            // again, which covers paths where an exception hit before the quiet close.
            closeOutputStreamQuietly(os);
            is = getInputStream(conn);
            // 接收
            String rspStr = recv(is);
            closeInputStreamQuietly(is);
            // Service exceptions thrown by the parser are caught below and wrapped once more by
            // EBExceiptionUtil.serviceException, as is any communication failure.
            return parseOperableNoteDetail(noteReceivableInfo, rspStr);
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    /**
     * 封装可操作性制票据报文
     *
     * @param info
     * @return
     */
    public String packOperableNoteDetail(NoteReceivableInfo info, String bizType) {
        // Transaction id is the current day formatted as yyyyMMdd, with the value of
        // Sequence.gen14Sequence() appended.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        // <CMS_MSGSRQV1>
        Element cms = CIB_DC_Packer.buildHeadMessage();
        //<SECURITIES_MSGSRQV1>
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        //<NEWEBOPRNQUERYTRNRQ>
        Element NEWEBOPRNQUERYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBOPRNQUERYTRNRQ");
        // <TRNUID>
        JDomUtils.addChild(NEWEBOPRNQUERYTRNRQ, "TRNUID", TRNUID);
        // <RQBODY PAGE="1" SIZE="100">
        Element RQBODY = JDomUtils.addChildAttribute(NEWEBOPRNQUERYTRNRQ, "RQBODY", "PAGE", "1");
        // Only page 1 with a size of 100 is requested; no later page is ever asked for.
        RQBODY.setAttribute("SIZE", "100");
        // <ACCTID>
        JDomUtils.addChild(RQBODY, "ACCTID", info.getDrawerAccNo());
        // <RDYAPPLYBIZTYPE>
        JDomUtils.addChild(RQBODY, "RDYAPPLYBIZTYPE", bizType);
        // <DRAFTNO>
        JDomUtils.addChild(RQBODY, "DRAFTNO", info.getBillNo());

        // The XML is serialised with the charset of the current request context.
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    /**
     * 解析可操作性票据报文
     *
     * @param noteReceivableInfo
     * @param rspStr
     * @return
     */
    public NoteReceivableInfo parseOperableNoteDetail(NoteReceivableInfo noteReceivableInfo, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);

        // Any response code other than "0" aborts with a localized error before the body is read.
        if (!"0".equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(new StringBuilder().append(ResManager.loadKDString("可操作票据查询报错，未查询到该票据，请核实票据状态", "NoteStatusUtil_0", "ebg-note-banks-cib-dc", new Object[0])).toString());
        }
        // These lookups expect both wrapper elements to be present; only RSBODY is tested for
        // null.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element NEWEBOPRNQUERYTRNRS = eb1.getChild("NEWEBOPRNQUERYTRNRS");
        Element RSBODY = NEWEBOPRNQUERYTRNRS.getChild("RSBODY");
        // 是否存在票据
        boolean flag = false;
        if (RSBODY != null) {
            List contentList = RSBODY.getChildren("CONTENT");
            for (int i = 0; i < contentList.size(); i++) {
                Element rs = (Element) contentList.get(i);
                String DRAFTNO = JDomUtils.getChildText(rs, "DRAFTNO"); // 票据号码
                String DRAFTRANGE = JDomUtils.getChildText(rs, "DRAFTRANGE"); // 票据范围
                String SPLITFLAG = JDomUtils.getChildText(rs, "SPLITFLAG"); // 是否能分票
                String DRAFTAMT = JDomUtils.getChildText(rs, "DRAFTAMT"); // 票据金额
                if (DRAFTNO.equals(noteReceivableInfo.getBillNo())) {
                    // 判断一下范围
                    if ("1".equals(SPLITFLAG) && DRAFTRANGE.indexOf(",") > -1) {
                        if(noteReceivableInfo.getSubRange().equals(DRAFTRANGE)){
                            flag = true;
                            // The amount is stored as the bank's text in reserved4, and the loop
                            // stops at the first accepted entry.
                            noteReceivableInfo.setReserved4(DRAFTAMT);
                            break;
                        }
                    }else {
                        flag = true;
                        noteReceivableInfo.setReserved4(DRAFTAMT);
                        break;
                    }
                }
            }
        }
        // Reached when no entry passed the checks, so a note number that is present but has a
        // wrong sub-range fails just like an absent note.
        if (!flag) {
            throw EBExceiptionUtil.serviceException(new StringBuilder().append(ResManager.loadKDString("可操作性票据查询票据范围检查未通过，操作失败！", "NoteStatusUtil_3", "ebg-note-banks-cib-dc", new Object[0])).toString());
        }
        return noteReceivableInfo;
    }


    /**
     * Same request as packOperableNoteDetail except that DRAFTNO is left out, so the query covers
     * every operable note of the drawer account for bizType.
     */
    public String packOperableNoteDetails(NoteReceivableInfo info, String bizType) {
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        // <CMS_MSGSRQV1>
        Element cms = CIB_DC_Packer.buildHeadMessage();
        //<SECURITIES_MSGSRQV1>
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        //<NEWEBOPRNQUERYTRNRQ>
        Element NEWEBOPRNQUERYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBOPRNQUERYTRNRQ");
        // <TRNUID>
        JDomUtils.addChild(NEWEBOPRNQUERYTRNRQ, "TRNUID", TRNUID);
        // <RQBODY PAGE="1" SIZE="100">
        Element RQBODY = JDomUtils.addChildAttribute(NEWEBOPRNQUERYTRNRQ, "RQBODY", "PAGE", "1");
        RQBODY.setAttribute("SIZE", "100");
        // <ACCTID>
        JDomUtils.addChild(RQBODY, "ACCTID", info.getDrawerAccNo());
        // <RDYAPPLYBIZTYPE>
        JDomUtils.addChild(RQBODY, "RDYAPPLYBIZTYPE", bizType);

        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    /**
     * 解析可操作性票据报文
     *
     * @param noteReceivableInfos
     * @param rspStr
     * @return
     */
    public NoteReceivableInfo[] parseOperableNoteDetails(NoteReceivableInfo[] noteReceivableInfos, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        // The raw response is logged before the code check, so failing replies also appear in the
        // log.
        logger.info("可操作票据查询返回结果：" + rspStr);
        if (!"0".equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(new StringBuilder().append(ResManager.loadKDString("可操作票据查询报错，未查询到该票据，请核实票据状态", "NoteStatusUtil_0", "ebg-note-banks-cib-dc", new Object[0])).toString());
        }
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element NEWEBOPRNQUERYTRNRS = eb1.getChild("NEWEBOPRNQUERYTRNRS");
        Element RSBODY = NEWEBOPRNQUERYTRNRS.getChild("RSBODY");
        // Unlike the single-note parser, a missing RSBODY or an unmatched note raises no error;
        // the array comes back unchanged.
        if (RSBODY != null) {
            List contentList = RSBODY.getChildren("CONTENT");
            for (int i = 0; i < contentList.size(); i++) {
                Element rs = (Element) contentList.get(i);
                String DRAFTNO = JDomUtils.getChildText(rs, "DRAFTNO"); // 票据号码
                String DRAFTRANGE = JDomUtils.getChildText(rs, "DRAFTRANGE"); // 票据范围
                String SPLITFLAG = JDomUtils.getChildText(rs, "SPLITFLAG"); // 是否能分票
                String DRAFTAMT = JDomUtils.getChildText(rs, "DRAFTAMT"); // 票据金额
                // Every returned entry is compared with every note, so several notes sharing a
                // number are all updated by the same entry.
                for(NoteReceivableInfo noteReceivableInfo : noteReceivableInfos){
                    if (DRAFTNO.equals(noteReceivableInfo.getBillNo())) {
                        // 判断一下范围
                        if ("1".equals(SPLITFLAG) && DRAFTRANGE.indexOf(",") > -1) {
                            // Range text is read as "start,end".
                            String[] FixSubBillRng = DRAFTRANGE.split(",");
                            // A value such as "5," splits into one element, so the range check is
                            // skipped and only the amount is set.
                            if (FixSubBillRng.length > 1) {
                                String startNoStr = FixSubBillRng[0];
                                String endNoStr = FixSubBillRng[1];
                                // Non-numeric range text makes Integer.parseInt throw
                                // NumberFormatException, which this method does not catch.
                                int startNumber = Integer.parseInt(startNoStr);
                                int endNumber = Integer.parseInt(endNoStr);
                                String origStartNo = noteReceivableInfo.getStartNo();
                                String origEndNo = noteReceivableInfo.getEndNo();
                                // Start and end numbers are only required when the bank returns a
                                // split range; otherwise null values pass through untouched.
                                if (origStartNo == null || origEndNo == null) {
                                    throw EBExceiptionUtil.serviceException(new StringBuilder().append(ResManager.loadKDString("业务系统未上送票据范围", "NoteStatusUtil_1", "ebg-note-banks-cib-dc", new Object[0])).toString());
                                }
                                int origStartNumber = Integer.parseInt(origStartNo);
                                int origEndNumber = Integer.parseInt(origEndNo);
                                // 如果返回的范围超出上送的范围，不允许操作
                                if (startNumber < origStartNumber || endNumber > origEndNumber) {
                                    throw EBExceiptionUtil.serviceException(new StringBuilder().append(ResManager.loadKDString("可操作性票据查询票据范围检查未通过，操作失败！", "NoteStatusUtil_3", "ebg-note-banks-cib-dc", new Object[0])).toString());
                                }
                                // The note now holds the bank's range, so a later entry with the
                                // same number is checked against this narrowed range.
                                noteReceivableInfo.setStartNo(startNoStr);
                                noteReceivableInfo.setEndNo(endNoStr);
                            }
                        }
                        // Set for every matching entry whether split or not; a later matching
                        // entry overwrites the earlier amount.
                        noteReceivableInfo.setReserved4(DRAFTAMT);
                    }
                }
            }
        }
        // The array passed in is returned, with its notes modified in place.
        return noteReceivableInfos;
    }


}
