/*
 * Queries note (bill) details from a bank and returns them as an EBBankDetailResponse. doBiz picks
 * one of three flows: a single page taken from the request, a loop over all pages, or one unpaged
 * call. Each flow records its stage in EBContext, builds the request (code-less packer or the
 * subclass's pack), sends it over a connection from the factory, receives the reply and parses it
 * into Detail rows. It then fills default isNewECDS values and may query back-side (endorsement)
 * records for each Detail. The default hooks turn off paging and side queries, so subclasses
 * override them to enable those paths.
 */
package kd.ebg.note.business.noteDetail.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.ParserUtil.ParseNoteUtil;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public abstract class AbstractNoteDetailImpl extends AbstractBankXmlImpl implements INoteDetailTransfer, INoteDetail {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractNoteDetailImpl.class);

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        // The sub-business type must be non-null here, since equals is called on it directly.
        String subBizType = request.getHeader().getSubBizType();
        //待签收单据查询或按请求页号查询时只查询单页
        if (subBizType.equals("hold") || isUsePage()) {
            return doBizHold(request);
        } else {
            if (isNeedPage()) {
                return doBizWithPage(request);
            } else {
                return doBizNoPage(request);
            }
        }
    }

    //<editor-fold><description>分页相关方法-------------------->

    /**
     * 是否需要分页
     */
    public boolean isNeedPage() {
        // Default false sends doBiz to doBizNoPage unless a subclass overrides this or isUsePage.
        return false;
    }

    /**
     * 首页标志
     */
    public String getFirstPageTag() {
        // Tag sent with the first request of doBizWithPage; each later tag comes from
        // getNextPageTag.
        return "0";
    }

    /*
    背面分页获取页码
     */
    public String getFirstPageTagSIde() {
        return "0";
    }

    /**
     * 下一页标志
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        // Default ignores the response and returns "0"; paging subclasses read the next tag from
        // rspStr.
        return "0";
    }

    /**
     * 是否为最后一页
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        // Default true makes the do-while in doBizWithPage stop after its first request.
        return true;
    }

    /**
     * 背面下一页标志
     */
    public String getNextPageTagSide(String rspStr, String pageTag) {
        // Used only by getSideImplPage to advance through back-side pages for one Detail.
        return "0";
    }

    //判断背面是否为最后一页
    public boolean isLastPageSide(String rspStr, String pageTag) {
        // Default true limits getSideImplPage to one back-side request per Detail.
        return true;
    }

    //是否按请求中的页号单页查询
    //默认为false
    public boolean isUsePage() {
        return false;
    }

    /**
     * Fetches exactly one page, using the page number from the request body, so a request with
     * page 3 is packed with tag "3". keepFlag becomes "1" when isLastPage reports true for the
     * advanced tag and stays "0" otherwise. Unlike the other flows, side info is fetched whenever
     * isCodelessSide is true, without the isNeedEndorse check.
     */
    public EBBankDetailResponse doBizHold(BankNoteDetailRequest request) {
        EBBankDetailResponse response;
        try {
            String pageTag = request.getBody().getPageNum() + "";
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = packerUtil(request, pageTag);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The output stream stays open until the nested input-stream block has finished
            // reading the reply.
            try (
                    OutputStream outputStream = getOutputStream(connection)
            ) {
                send(outputStream, requestStr);
                try (
                        InputStream inputStream = getInputStream(connection)
                ) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<Detail> list = parserUtil(request, responseStr);
                    list = setData(request, list);

                    // The tag is advanced before isLastPage is asked, matching the order in
                    // doBizWithPage's loop condition.
                    pageTag = getNextPageTag(responseStr, pageTag);

                    String keepFlag = "0";

                    if (isLastPage(responseStr, pageTag)) {
                        keepFlag = "1";
                    }
                    //设置背面信息
                    if (isCodelessSide()) {
                        if(isSidePage()){
                            list = getSideImplPage(list);
                        }else{
                            list = getSideImpl(list);
                        }
                    }
                    EBBankDetailResponse bankDetailResponse = new EBBankDetailResponse(list);
                    bankDetailResponse.setKeepFlag(keepFlag);
                    response = bankDetailResponse;
                } catch (Throwable t) {
                    logger.error("接收异常：", t);
                    EBContext.getContext().setThrowableAfterSend(t);
                    throw EBExceiptionUtil.serviceException(t.getMessage());
                }
            } catch (Throwable t) {
                logger.error("异常：", t);
                EBContext.getContext().setThrowableAfterSend(t);
                throw EBExceiptionUtil.serviceException(t.getMessage());
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return response;
    }

    /**
     * Makes one request with a null page tag; in the code-less path packerAuto puts that null into
     * the map under "pageTag".
     */
    public EBBankDetailResponse doBizNoPage(BankNoteDetailRequest request) {
        EBBankDetailResponse response = null;
        try {

            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = packerUtil(request, null);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (
                    OutputStream outputStream = getOutputStream(connection)
            ) {
                send(outputStream, requestStr);
                try (
                        InputStream inputStream = getInputStream(connection)
                ) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<Detail> list = parserUtil(request, responseStr);
                    list = setData(request, list);
                    //如果是背书转让  则调用背面查询接口
                    if (isCodelessSide() && isNeedEndorse(request)) {
                        if(isSidePage()){
                            list = getSideImplPage(list);
                        }else{
                            list = getSideImpl(list);
                        }
                    }
                    EBBankDetailResponse bankDetailResponse = new EBBankDetailResponse(list);
                    response = bankDetailResponse;
                }
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("待签收票据查询出现异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return response;
    }

    /**
     * True only for transaction type "10". A null type gives false, because the literal is the
     * receiver of equals.
     */
    public static boolean isNeedEndorse(BankNoteDetailRequest request) {
        String tranType = request.getBody().getTranType();
        if ("10".equals(tranType)) {
            return true;
        }
        return false;
    }

    /**
     * Requests pages until isLastPage is true, opening a new connection for every page and
     * appending each page's rows to one list. The loop always runs at least once. With the default
     * hooks, the tag "0" is sent, the next tag is "0", isLastPage returns true, and only one
     * request is made.
     */
    public EBBankDetailResponse doBizWithPage(BankNoteDetailRequest request) {
        List<Detail> list = new ArrayList<>();
        EBBankDetailResponse response;
        try {
            String pageTag = getFirstPageTag();
            // This is given a value up front because the loop condition reads it outside the try
            // blocks that assign it.
            String responseStr = "";
            do {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = packerUtil(request, pageTag);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = getConnection(factory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                try (
                        OutputStream outputStream = getOutputStream(connection)
                ) {
                    send(outputStream, requestStr);
                    try (
                            InputStream inputStream = getInputStream(connection)
                    ) {
                        responseStr = recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        list.addAll(parserUtil(request, responseStr));
                        pageTag = getNextPageTag(responseStr, pageTag);
                    }
                }

            } while (!isLastPage(responseStr, pageTag));
            // Defaults and side lookups run once, over the rows gathered from all pages.
            list = setData(request, list);
            //如果是背书转让  则调用背面查询接口
            if (isCodelessSide() && isNeedEndorse(request)) {
                if(isSidePage()){
                    list = getSideImplPage(list);
                }else{
                    list = getSideImpl(list);
                }
            }
            EBBankDetailResponse bankDetailResponse = new EBBankDetailResponse(list);
            response = bankDetailResponse;
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return response;
    }
    //</editor-fold>

    /**
     * 发送 并接收报文
     */
    public String doBussiness(String str) {
        // Sends one prepared message and returns the raw reply, without setting process flags; the
        // side-info methods use it for their per-Detail requests. An EBServiceException is logged
        // and rethrown as it is, and any other exception is wrapped into a service exception.
        String responseStr = null;
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            try (
                    OutputStream outputStream = getOutputStream(connection)
            ) {
                send(outputStream, str);
                try (
                        InputStream inputStream = getInputStream(connection)
                ) {
                    String recvStr = recv(inputStream);
                    responseStr = recvStr;
                }
            }
        } catch (EBServiceException e) {
            logger.error(e.getMessage());
            logger.error("" + EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw e;
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return responseStr;
    }

    /**
     * pageTag may be null (doBizNoPage). In the code-less path the packed text also passes through
     * getSendMsg before sending, while a subclass's pack result is returned unchanged.
     */
    public String packerUtil(BankNoteDetailRequest request, String pageTag) {
        String rsp;
        //判断是否是代码壳
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            rsp = packerAuto(request, pageTag, structId);
            rsp = getSendMsg(rsp);
        } else {
            rsp = pack(request, pageTag);
        }
        return rsp;
    }

    public String packerAuto(BankNoteDetailRequest request, String pageTag, String structId) {
        // Stores the page tag in the struct map so the code-less packer can place it in the
        // message.
        Map<String, String> map = getStructMapPacker();
        map.put("pageTag", pageTag);
        String dateStr = getDateStr();
        String rsp = PackerUtil.packerDetail(request, map, structId, dateStr);
        return rsp;
    }

    /**
     * getReceiveMsg is applied before either parser runs. Any parse failure becomes a service
     * exception whose localized message includes the original message.
     */
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {
        List<Detail> list;
        responStr = getReceiveMsg(responStr);
        try {
            //判断是否是代码壳
            if (isParserAuto()) {
                String structId = getStructIdPacker();
                list = parserAuto(request, structId, responStr);
            } else {
                list = parse(request, responStr);
            }
        } catch (Exception e) {
            logger.error("票据信息业务出现异常" + e.getMessage());
            logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            throw EBExceiptionUtil
                    .serviceException(String.format(
                            ResManager.loadKDString("票据信息业务出现异常%s。", "AbstractNoteDetailImpl_3", "ebg-note-business",
                                    new Object[0]),
                            e.getMessage()));
        }
        return list;
    }

    /**
     * Loads the code-less configuration for the bank version, the "queryNoteDetail" interface and
     * the packer struct id only when the context has none yet, so later pages in the same context
     * reuse it.
     */
    public List<Detail> parserAuto(BankNoteDetailRequest request, String structId, String responStr) throws Exception {
        getStructMapPacker();
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeless = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCode(bankVersion, "queryNoteDetail", structId);
            context.setCodeLess(codeless);
        }
        List<Detail> list = ParseNoteUtil.parseDetail(request, responStr);
        return list;
    }

    /**
     * Sends one back-side request per Detail, using the account number from the context and the
     * side struct id. A failure on one Detail marks it with isNoteSidesError "Y" and the loop
     * moves on. The same list is returned, with its Detail objects updated in place.
     */
    public List<Detail> getSideImpl(List<Detail> details) throws Exception {
        EBContext context = EBContext.getContext();
        String accno = context.getAcnt().getAccNo();
        String dateStr = getDateStr();

        Map<String, String> map = getStructMapPacker();

        String structId = getStructIdSide();

        for (Detail detail : details) {
            try {
                String rsp = PackerUtil.packerInfo(detail, map, structId, dateStr, accno);
                rsp = getSendMsgSIde(rsp);
                String responseStr = doBussiness(rsp);
                List<NoteSidesInfo> list = parserSideUtil(detail, responseStr);
                list = sortSide(list);
                detail.setNoteSidesInfo(list);
            } catch (Exception e) {
                logger.error("获取背面信息异常" + e.getMessage());
                detail.setIsNoteSidesError("Y");
            }
        }
        return details;
    }


    /**
     * Default sends the packed side message unchanged; subclasses can wrap or sign it here.
     */
    public String getSendMsgSIde(String rqs) {
        return rqs;
    }

    public List<NoteSidesInfo> parserSideUtil(Detail detail, String responseStr) throws Exception {
        List<NoteSidesInfo> list = ParseNoteUtil.parseSide(detail, responseStr);
        return list;
    }

    /*
    背面信息是否需要分页
    默认为不分页
     */
    public boolean isSidePage() {
        return false;
    }

    /*
    分页处理
     */
    public List<Detail> getSideImplPage(List<Detail> details) throws Exception {

        logger.info("背面信息分页");

        EBContext context = EBContext.getContext();
        String accno = context.getAcnt().getAccNo();
        String dateStr = getDateStr();

        String responseStr = null;


        String structId = getStructIdSide();

        List<NoteSidesInfo> list ;

        for (Detail detail : details) {

            //第一页默认为0
            String pageTag  = getFirstPageTagSIde();

            Map<String, String> map = getStructMapPacker();
            List<NoteSidesInfo> rows = new ArrayList<>();

            try {
                do {
                    map.put("pageTag",pageTag);
                    String rsp = PackerUtil.packerInfo(detail, map, structId, dateStr, accno);
                    responseStr = doBussiness(getSendMsgSIde(rsp));
                    rows.addAll(parserSideUtil(detail, responseStr));
                    list = sortSide(rows);
                    detail.setNoteSidesInfo(list);
                    pageTag = getNextPageTagSide(responseStr,pageTag );
                }while (!isLastPageSide( responseStr, pageTag));

            } catch (Exception e) {
                detail.setIsNoteSidesError("Y");
            }
        }
        return details;
    }

    /*
    按顺序编号
     */
    public List<NoteSidesInfo> sortSide(List<NoteSidesInfo> list) {
        // Writes a 1-based sequence into resv1 for each entry. With three entries it writes
        // "1","2","3", or "3","2","1" when revertSide is true. A null or empty list is returned
        // untouched.
        if (list != null && list.size() != 0) {
            if (revertSide()) {
                for (int i = 0; i < list.size(); i++) {
                    NoteSidesInfo sideInfo = list.get(i);
                    // The subtraction runs before the string concatenation, so with size 3 and i 0
                    // the value is "3".
                    sideInfo.setResv1(list.size() - i + "");
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    NoteSidesInfo sideInfo = list.get(i);
                    sideInfo.setResv1((i + 1) + "");
                }
            }
        }
        return list;
    }

    /*
    是否需要倒序编号
    默认为false
     */
    public boolean revertSide() {
        // When overridden to true, the bank's first entry gets the highest number.
        return false;
    }

    /**
     * Struct id that PackerUtil.packerInfo uses to build back-side requests; subclasses that
     * enable side queries supply it.
     */
    public String getStructIdSide() {
        return "";
    }

    /**
     * Copies the request's isNewECDS only onto Details whose own value is empty, so values parsed
     * from the bank reply are kept.
     */
    public List<Detail> setData(BankNoteDetailRequest request, List<Detail> list) {
        String isNewECDS = request.getBody().getIsNewECDS();
        for (Detail detail : list) {
            if (StringUtils.isEmpty(detail.getIsNewECDS())) {
                detail.setIsNewECDS(isNewECDS);
            }
        }
        return list;
    }

    /**
     * 是否查询背面信息
     * 默认不查询
     */
    public boolean isCodelessSide() {
        // Default false means no flow requests back-side records.
        return false;
    }

}
