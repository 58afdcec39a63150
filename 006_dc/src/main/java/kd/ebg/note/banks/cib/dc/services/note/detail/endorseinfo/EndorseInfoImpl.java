/*
 * Fetches all pages of note-side records for one bill and account from the bank and returns them
 * in one list. Each round builds a request from the current page tag with NoteInfoPacker and sends
 * it over a new exchange connection. NoteInfoParser turns the reply into records, and Page turns
 * the same reply into the next tag. The loop stops only when Page reports the last page.
 */
package kd.ebg.note.banks.cib.dc.services.note.detail.endorseinfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);


    /**
     * The first tag is "1_Y", and each later tag is the next page number plus Y or N. If the
     * replies carry MORE="Y" and then MORE="N", pages 1 and 2 are requested, the tag ends as "3_N"
     * and the loop exits. Any failure, including a parse error, ends the call with a service
     * exception and no partial list.
     */
    public List<NoteSidesInfo> getinfo(String billNo, String accno) {

        List<NoteSidesInfo> list = new ArrayList<>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            String rspStr = "";
            NoteInfoParser parse = new NoteInfoParser();
            Page page = new Page();
            String pageTag = page.getFirstPageTag();
            do {
                String rqstStr = packer.packNoteInfoRequest(billNo, pageTag, accno);
                logger.info("背书联查询的票号：" + billNo);
                logger.info("背书联查询的请求数据：" + rqstStr);
                ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
                String encoding = RequestContextUtils.getCharset();
                // The header charset is the same request charset that NoteInfoPacker uses to
                // serialize the body, so the declared encoding matches the bytes sent.
                factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
                IConnection conn = factory.createExchangeConnection();
                conn.openConnection();
                try (OutputStream os = conn.getOutputStream()) {
                    IOUtils.sendFully(os, rqstStr);
                    try (InputStream is = conn.getInputStream()) {
                        rspStr = IOUtils.readFully(is);
                        list.addAll(parse.parserNoteInfoResponse(rspStr));
                        conn.closeConnection();
                        logger.info("获取到的背面信息合集" + list.size());
                        // The next tag must be computed here, before the loop condition runs,
                        // because isLastPage reads only the tag and ignores rspStr.
                        pageTag = page.getNextPageTag(rspStr, pageTag);
                    }catch (Exception e) {
                        String errorMsg = ResManager.loadKDString("背面信息查询出现异常", "EndorseInfoImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
                        // The cause's message is added to the localized text only when it is
                        // non-empty; otherwise the plain text is used.
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常：%s。", "EndorseInfoImpl_1", "ebg-note-banks-cib-dc", new Object[0]), e.getMessage());
                        }
                        throw EBExceiptionUtil.serviceException(errorMsg, e);
                    }
                }catch (Exception e) {
                    String errorMsg = ResManager.loadKDString("背面信息查询出现异常", "EndorseInfoImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常：%s。", "EndorseInfoImpl_1", "ebg-note-banks-cib-dc", new Object[0]), e.getMessage());
                    }
                    throw EBExceiptionUtil.serviceException(errorMsg, e);
                }
            } while (!page.isLastPage(rspStr, pageTag));
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex);
        }
        return list;
    }
}
