/*
 * Fetches the endorsement (back-side) records of one note for an account from the bank, one page
 * per request, and gathers them into a single list. NoteInfoPacker builds each page's request from
 * the bill number, account and current page tag. NoteInfoParser turns each reply into
 * NoteSidesInfo entries. NoteInfoPage supplies the first tag and the next tag, and decides from
 * the latest reply and tag when to stop.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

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

/**
 * @Description: 背书信息查询
 */
public class EndorseInfoImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * Any failure in packing, I/O or parsing ends the query with a service exception, so callers
     * get either every page's entries in request order or nothing.
     */
    public List<NoteSidesInfo> getMessage(String billNo, String accNo) {
        List<NoteSidesInfo> list = new ArrayList<>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parse = new NoteInfoParser();
            NoteInfoPage page = new NoteInfoPage();
            String pageTag = page.getFirstPageTag();
            // Holds the reply of the page just read, because the loop condition judges from it
            // whether more pages remain.
            String rspStr = "";
            do {
                String rqstStr = packer.packNoteInfoRequest(billNo, pageTag, accNo);
                logger.info("发送数据" + rqstStr);

                // The factory is fetched and configured again for each page, with the content-type
                // charset taken from the request context.
                ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
                String encoding = RequestContextUtils.getCharset();
                factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
                factory.setUri("/B2EC/E2BServlet");
                IConnection conn = factory.createExchangeConnection();
                conn.openConnection();
			try (OutputStream os = conn.getOutputStream()) {
				IOUtils.sendFully(os, rqstStr);
				try (InputStream is = conn.getInputStream()) {
					rspStr = IOUtils.readFully(is);
					logger.info("接收到数据" + rspStr);
					list.addAll(parse.parseNoteInfoResponse(rspStr));
					conn.closeConnection();
					// The tag advances only after the page parsed, and isLastPage then sees this
					// advanced tag together with that page's reply.
					pageTag = page.getNextPageTag(pageTag);
					logger.info("当前获取到的页码：" + pageTag);
				} catch (Exception e) {
					String errorMsg = ResManager.loadKDString("背面信息查询出现异常。", "EndorseInfoImpl_0",
							"ebg-note-banks-boc-net");
					// The exception's own message is appended only when it has one; otherwise the
					// plain text is used.
					if (!StringUtils.isEmpty(e.getMessage())) {
						errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常：%s。", "EndorseInfoImpl_1",
								"ebg-note-banks-boc-net"), e.getMessage());
					}
					throw EBExceiptionUtil.serviceException(errorMsg, e);
				}
			} catch (Exception e) {
				String errorMsg = ResManager.loadKDString("待签收票据查询出现异常。", "EndorseInfoImpl_2", "ebg-note-banks-boc-net");
				if (!StringUtils.isEmpty(e.getMessage())) {
					errorMsg = String.format(
							ResManager.loadKDString("待签收票据查询出现异常:%s。", "EndorseInfoImpl_3", "ebg-note-banks-boc-net"),
							e.getMessage());
				}
				throw EBExceiptionUtil.serviceException(errorMsg, e);
			}
            } while (!page.isLastPage(rspStr, pageTag));
            return list;
        } catch (Exception e) {
			throw EBExceiptionUtil.serviceException(e);
        }
    }
}
