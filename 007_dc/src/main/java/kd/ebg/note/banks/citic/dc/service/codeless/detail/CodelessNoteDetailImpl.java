/*
 * Fetches codeless note details page by page, then sends one more request per note to fetch its
 * endorsement sides and attach them to it. The main query is packed and parsed automatically
 * because the auto flags are true, which is why pack and parse return null. The page tag carries a
 * start sequence number. getSideImpl combines the packer struct map with the side struct ID and
 * parses each reply with EndorseInfoImpl. parserUtil post-processes the parent's result to set
 * grdBag.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 无码票，只取基础项
 */
public class CodelessNoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessNoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLFETQQS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票票据信息查询。", "CodelessNoteDetailImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    //电票查询不 需要拆期
    @Override
    public long getBankInterval() {
        return 0L;
    }

    //电票查询不 需要 报文
    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        return null;
    }

    //拼接属于自动生成 不需要 自己实现。
    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        return null;
    }

    //拼接属于自动生成 不需要 自己实现。
    @Override
    public boolean isPackerAuto() {
        return true;
    }

    //拼接属于自动生成 不需要 自己实现。
    @Override
    public boolean isParserAuto() {
        return true;
    }

    //拼接属于自动生成 不需要 自己实现。
    @Override
    public String getStructIdPacker() {
        // Same ID as getBizCode. getSideImpl uses getStructIdSide, not this one, for the per-note
        // request.
        return "DLFETQQS";
    }

    //拼接属于自动生成 不需要 自己实现。
    @Override
    public String getStructIdSide() {
        return "DLFETZFM";
    }

    @Override
    public String getFirstPageTag() {
        // Paging counts by start sequence number beginning at 1, not by page index.
        return "1";
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    //下一页起始序号 = 当前起始序号 + 本页返回条数
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        Element stream = JDomUtils.string2Root(rspStr, encoding);
        Element list = stream.getChild("list");
        List row = list.getChildren("row");
        // Example: tag "1" with 20 rows gives "21". A page with no rows returns the same tag. A
        // missing list element or a non-numeric tag throws.
        int i = Integer.parseInt(pageTag) + row.size();
        return i + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        Element stream = JDomUtils.string2Root(rspStr, encoding);
        String totalNum = stream.getChildTextTrim("totalNum");
        // With totalNum 25, tag "21" gives false and tag "26" gives true. A missing totalNum makes
        // parseInt throw NumberFormatException.
        if(Integer.parseInt(totalNum) < Integer.parseInt(pageTag)) {
            return true;
        }
        return false;
    }

    //因为是两个包的拼接，规范中认为，前面一个包没有对应的扩展点，后面的包的扩展点直接拼在前面。
    //这里可以直接使用父类的方法。
    @Override
    public List<Detail> getSideImpl(List<Detail> details) {
        // The account number, date string and struct map are read once and reused for every note.
        EBContext context = EBContext.getContext();
        String accno = context.getAcnt().getAccNo();
        String dateStr = getDateStr();
        Map<String, String> map = getStructMapPacker();
        String structId = getStructIdSide();
        EndorseInfoImpl impl = new EndorseInfoImpl();
        BankNoteDetailRequest request = new BankNoteDetailRequest();
        for(Detail detail : details) {
            // Each note costs one extra bank round trip. packerInfo and doBussiness are outside
            // the try, so a failure there stops the whole list.
            String rsp = PackerUtil.packerInfo(detail, map, structId, dateStr, accno);
            String responseStr = doBussiness(rsp);
            List<Detail> info = impl.parse(request,responseStr);
            try {
                // Only the first parsed entry's sides are used. An empty result throws here and is
                // handled by the catch.
                List<NoteSidesInfo> noteSidesInfos = info.get(0).getNoteSidesInfo();
                noteSidesInfos = sortSide(noteSidesInfos);
                detail.setNoteSidesInfo(noteSidesInfos);
            } catch (Throwable t) {
                // A failure is logged and the note gets IsNoteSidesError "Y" instead of failing
                // the query; the loop goes on with the next note.
                logger.error( "sides error",t);
                detail.setIsNoteSidesError("Y");
            }
        }
        return details;
    }

    @Override
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {
        List<Detail> details = super.parserUtil(request,responStr);
        //新票的查询需要处理grdBag字段，从subRange获取
        for(Detail info : details) {
            String subRange = info.getSubRange();
            // grdBag becomes "1" for any non-empty subRange other than "0", and "0" for a null,
            // empty or "0" subRange.
            if(StringUtils.isNotEmpty(subRange) && !"0".equals(subRange)) {
                info.setGrdBag("1");
            } else {
                info.setGrdBag("0");
            }
        }
        return details;
    }

    @Override
    public boolean isCodelessSide() {
        return true;
    }

    @Override
    public boolean revertSide() {
        return true;
    }

}
