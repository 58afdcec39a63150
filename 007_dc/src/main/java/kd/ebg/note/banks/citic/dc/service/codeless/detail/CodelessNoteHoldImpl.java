/*
 * Queries a CITIC account's operable and held electronic notes and adds each note's endorsement
 * history. pack builds a paged XML query over a fixed date window. parse turns each returned row
 * into a Detail and skips rows in status CS05 or CS06. For each kept row, parse at once sends a
 * second request, built by PackerUtil from the struct map and the DLFETZFM struct id, and reads
 * the endorsements through EndorseInfoImpl. Paging runs on a record offset: doBizHold turns a page
 * number into a starting record, getNextPageTag moves it forward by the rows received, and
 * isLastPage compares it with totalNum.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class CodelessNoteHoldImpl extends AbstractNoteDetailImpl {

	private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessNoteHoldImpl.class);

	public CodelessNoteHoldImpl(){

	}

	@Override
	public String getDeveloper() {
		return "";
	}


	@Override
	public String getBizCode() {
		return "DLFETQJB";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("可操作票据查询及持有票据查询", "CodelessNoteHoldImpl0", "ebg-note-banks-citic-dc", new Object[0]);
	}

	/**
	 * Accepts every request, so request content never rules this implementation out.
	 */
	@Override
	public boolean match(NoteDetailRequest noteDetailRequest) {
		return true;
	}

	@Override
	public long getBankInterval() {
		return 0;
	}

	@Override
	public String pack(BankNoteDetailRequest request, String pageTag) {
		Element root = new Element("stream");
		JDomUtils.addChild(root, "action", "DLFETQJB"); // 交易代码
		JDomUtils.addChild(root, "reqCode", "DLFETQJB"); // 服务代码
		JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username")); // 用户编号
		// Each call draws a fresh serial from Sequence, so sending the same page again carries a
		// new clientID.
		JDomUtils.addChild(root, "clientID", Sequence.gen14Sequence());// 交易流水号
		// 以上是共有部分
		// 以下是可变部分
		JDomUtils.addChild(root, "accountNo", request.getAcnt().getAccNo());// 签收账号
		// The query window runs from six months before today to six months after and is recomputed
		// on every call, so pages fetched across a day boundary use slightly different windows.
		JDomUtils.addChild(root, "startDate", LocalDateUtil.formatDate(LocalDate.now().plusMonths(-6)));// 开始日期
																										// YYYY-MM-DD
		JDomUtils.addChild(root, "endDate", LocalDateUtil.formatDate(LocalDate.now().plusMonths(6)));// 结束日期
		// Amount bounds of 0 to 9999999999 keep the face amount from filtering out any bill within
		// that limit.
		JDomUtils.addChild(root, "minAmt", "0");// 查询票面金额范围的下限
		JDomUtils.addChild(root, "maxAmt", "9999999999");// 查询票面金额范围的上限
		JDomUtils.addChild(root, "queryType", "DLFETQJB");// 可操作票据 ,票据贴现-卖断贴现
		// Page size is fixed at 20, and doBizHold's offset arithmetic uses the same 20, so
		// changing one means changing the other.
		JDomUtils.addChild(root, "rcdNum", "20");// 返回笔数 可以是 10，20，50，100 存在最小遍数
		// startNo is the pageTag as given, a record offset that starts at 1 and grows by rows
		// received, such as 1, 21, 41.
		JDomUtils.addChild(root, "startNo", pageTag);// 上送取第几笔后的内容，默认下送1，代表从第二笔（下标为0）之后的信息
		String encoding = RequestContextUtils.getCharset();
		return JDomUtils.root2String(root, encoding);
	}

	/**
<?xml version="1.0" encoding="UTF-8"?>
<stream>
    <status>AAAAAAA</status> // 交易状态描述
    <returnMsg>交易成功</returnMsg>// 交易错误描述
    <list name='ebillQueryPageList' type="group" compr-type="none" path="ebillQueryPageList">
        <row>
            <fixxtOtSysytm>ABAPS</fixxtOtSysytm> //系统标识
            <fixBillPkgid>20946660</fixBillPkgid> //电票包 ID
            <fixSubBillRng>00000001-00000010</fixSubBillRng> //子票区间
            <billTp>CBT6</billTp> // 票据类型
            <fixCrclFlag>0</fixCrclFlag> // 是否流通状态
            <fixBackflg>2</fixBackflg> // 票据委托状态  1 委托签章 2 审批中 3 已生成签章后签章 4 驳回 5 全部查询 6 自主处理
            <drwrAcc></drwrAcc> //出票人账号
            <payeeAcc></payeeAcc> //承兑行账号
            <pyeeAcc></pyeeAcc> //收款人账号
            <billfaceAmt>66000.00</billfaceAmt> //票面金额
            <billStat>CL98</billStat> //票据状态
            <subBillFlg></subBillFlg> //是否分包
            <tfrFlag>S</tfrFlag> //是否可转让
        </row>
    </list>
    <totalNum>2</totalNum> //总笔数
    <detailFlag>1</detailFlag> //拆包标志
</stream>
	 * @param request
	 * @param responseStr
	 * @return
	 */

	@Override
	public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
		List<Detail> result = new ArrayList<>(1);
		String encoding = RequestContextUtils.getCharset();
		Element stream = JDomUtils.string2Root(responseStr, encoding);
		String status = stream.getChildTextTrim("status");
		// Any status other than AAAAAAA aborts the whole page with a service exception, unlike the
		// face-info parser, which returns an empty list.
		if (!status.equals("AAAAAAA")) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应异常", "NoteDetailImpl_3",
					"ebg-note-banks-citic-dc", new Object[0]));
		}
		// Only the first list element is read, so the response must contain one.
		Element list = stream.getChild("list");
		List<Element> rows = list.getChildren("row");
		// The struct map and struct id are fetched once and reused for every row's endorsement
		// request.
		Map<String, String> map = getStructMapPacker();
		String structId = getStructIdSide();
		EndorseInfoImpl impl = new EndorseInfoImpl();
		for (Element rs : rows) {
			Detail detail = new Detail();
			String billStat = rs.getChildTextTrim("billStat");//票据状态
			detail.setNoteStatus(billStat);
			// The status is set before this check, but rows in CS06 or CS05 are dropped here and
			// never reach the result.
			if("CS06".equals(billStat) || "CS05".equals(billStat)){
				continue;
			}
			// The Detail is added before its fields are filled; the list holds the same object, so
			// the later setters and any sides-error flag still show in the result.
			result.add(detail);
			String fixBillPkgid = rs.getChildTextTrim("fixBillPkgid");
			detail.setNoteNo(fixBillPkgid); //票号

			String fixSubBillRng = rs.getChildTextTrim("fixSubBillRng");
			detail.setSubRange(fixSubBillRng); //子票区间 000001-000010


			String issupprDt = rs.getChildTextTrim("issupprDt");//出票日
			if(StringUtils.isNotEmpty(issupprDt)) {
				// Dashes are stripped from the issue date, so YYYY-MM-DD becomes YYYYMMDD, while
				// the due date below is stored as sent.
				detail.setIssueDate(issupprDt.replaceAll("-", ""));
			}
			String expDt = rs.getChildTextTrim("expDt");//到期日
			if(StringUtils.isNotEmpty(expDt)) {
				detail.setDueDate(expDt);
			}
			String billTp = rs.getChildTextTrim("billTp"); //票据类型，401-银票  AC01-商票  RCPF-电票CBT1-银承（电子）CBT2—商承（电子）
			detail.setDraftType(billTp);
			String billfaceAmt = rs.getChildTextTrim("billfaceAmt"); //票面金额
			detail.setAmount(billfaceAmt);

			String tfrFlag = rs.getChildTextTrim("tfrFlag");//是否可转让
			detail.setTransferFlag(tfrFlag);
			//出票人信息
			String rmtrNm = rs.getChildTextTrim("rmtrNm");//出票人名称
			detail.setDrawerAccName(rmtrNm);
			String drwrAcc = rs.getChildTextTrim("drwrAcc");//出票人账号
			detail.setDrawerAccNo(drwrAcc);
			String rmtrDepbnkNm = rs.getChildTextTrim("rmtrDepbnkNm");//出票人行名
			detail.setDrawerBankName(rmtrDepbnkNm);
			String rmtrDepbnkBrcode = rs.getChildTextTrim("rmtrDepbnkBrcode");//出票人开户行行号
			detail.setDrawerCnapsCode(rmtrDepbnkBrcode);
			//收款人信息
			String payeeNm = rs.getChildTextTrim("payeeNm");//收款人名称
			detail.setPayeeAccName(payeeNm);
			String pyeeAcc = rs.getChildTextTrim("pyeeAcc");//收款人账号
			detail.setPayeeAccNo(pyeeAcc);
			String payeeDepbnkNm = rs.getChildTextTrim("payeeDepbnkNm");//收款人行名
			detail.setPayeeBankName(payeeDepbnkNm);
			String payeeDepbnkBrcode = rs.getChildTextTrim("payeeDepbnkBrcode");//收款人开户行行号
			detail.setPayeeCnapsCode(payeeDepbnkBrcode);
			//承兑人
			String accpNam = rs.getChildTextTrim("accpNam");//承兑人信息   --承兑人名称
			detail.setAcceptorAccName(accpNam);
			String accpAcc = rs.getChildTextTrim("accpAcc");//承兑人信息   --承兑人账号
			detail.setAcceptorAccNo(accpAcc);
			String acptrDepbnkNm = rs.getChildTextTrim("acptrDepbnkNm");//承兑人信息   --承兑人行名
			detail.setAcceptorBankName(acptrDepbnkNm);
			String acptrDepbnkBrcode = rs.getChildTextTrim("acptrDepbnkBrcode");//承兑人信息   --承兑人开户行行号
			detail.setAcceptorCnapsCode(acptrDepbnkBrcode);

			// 解析背书信息
			String fixCrclFlag = rs.getChildTextTrim("fixCrclFlag");//流通标志
			detail.setCirStatus(fixCrclFlag);
			// 构建invoke报文进行背书详细信息查询
			try {
				// Each kept row costs one extra bank round trip: the Detail filled so far is
				// packed with the account number into a request, and only the first parsed
				// Detail's sides are used, reordered by sortSide.
				String rsp = PackerUtil.packerInfo(detail, map, structId, getDateStr(), request.getAcnt().getAccNo());
				String sideResponse = doBussiness(rsp);
				List<Detail> info = impl.parse(request, sideResponse)	;
				List<NoteSidesInfo> noteSidesInfos = info.get(0).getNoteSidesInfo();
				noteSidesInfos = this.sortSide(noteSidesInfos);
				detail.setNoteSidesInfo(noteSidesInfos);
			} catch (Throwable t) {
				logger.error("sides error", t);
				detail.setIsNoteSidesError("Y");
			}
		}
		return result;
	}

	@Override
	public String getFirstPageTag() {
		return "1";
	}

	/**
	 * 页标志为起始笔号：按请求页号查询时，第 n 页从第 (n-1)*20+1 笔起
	 */
	@Override
	public EBBankDetailResponse doBizHold(BankNoteDetailRequest request) {
		// The request body is rewritten in place, so afterwards the caller's request holds the
		// record offset, not the page; for example, page 3 becomes 41.
		request.getBody().setPageNum((request.getBody().getPageNum() - 1) * 20 + 1);
		return super.doBizHold(request);
	}

	@Override
	public String getNextPageTag(String rspStr, String pageTag) {
		String encoding = RequestContextUtils.getCharset();
		Element stream = JDomUtils.string2Root(rspStr, encoding);
		Element list = stream.getChild("list");
		List row = list.getChildren("row");
		// The offset moves forward by the rows actually returned: tag 1 with 20 rows gives 21, and
		// a short page of 5 rows gives 6.
		int i = Integer.parseInt(pageTag) + row.size();
		return i + "";
	}

	@Override
	public boolean isLastPage(String rspStr, String pageTag) {
		String encoding = RequestContextUtils.getCharset();
		Element stream = JDomUtils.string2Root(rspStr, encoding);
		String totalNum = stream.getChildTextTrim("totalNum");
		// True only when totalNum is below the tag; for example, totalNum 25 is the last page for
		// tag 26 but not for tag 21 or 25.
		if (Integer.parseInt(totalNum) < Integer.parseInt(pageTag)) {
			return true;
		}
		return false;
	}

	@Override
	public List<Detail> getSideImpl(List<Detail> details) {
		// 根据背书详细信息 构建invoke报文进行背书详细信息查询
		EBContext context = EBContext.getContext();
		// The account comes from the current EBContext, not from a request, and one date string is
		// shared by every request in the loop.
		String accno = context.getAcnt().getAccNo();
		// 当期时间
		String dateStr = getDateStr();
		Map<String, String> map = getStructMapPacker();
		String structId = getStructIdSide();
		EndorseInfoImpl impl = new EndorseInfoImpl();
		// An empty request is handed to EndorseInfoImpl.parse; it carries no account or body.
		BankNoteDetailRequest request = new BankNoteDetailRequest();
		for (Detail detail : details) {
			// 进行重新组装
			String rsp = PackerUtil.packerInfo(detail, map, structId, dateStr, accno);
			// Here the bank call and the parsing sit outside the try, so their failures propagate
			// and end the loop; only reading and sorting the first result are guarded.
			String responseStr = doBussiness(rsp);
			List<Detail> info = impl.parse(request, responseStr)	;
			// 重新设置背书信息
			try {
				List<NoteSidesInfo> noteSidesInfos = info.get(0).getNoteSidesInfo();
				noteSidesInfos = this.sortSide(noteSidesInfos);
				detail.setNoteSidesInfo(noteSidesInfos);
			} catch (Throwable t) {
				logger.error("sides error", t);
				detail.setIsNoteSidesError("Y");
			}
		}
		return details;
	}

	@Override
	public String getStructIdSide() {
		// Struct id for the per-note endorsement request; it is the same value as
		// CodelessNoteInfoImpl's business code.
		return "DLFETZFM";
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
