/*
 * Turns a bank reply into one endorsement-side detail for a note. Packing is left to the
 * framework, since isPackerAuto returns true and pack returns null, while parse reads the XML
 * itself. It checks the status element, finds the list named fixEbillBackInfoTransportList and
 * copies each of its rows into a NoteSidesInfo. Only rows whose ebillInfoType maps to a business
 * code are kept, each numbered in resv1 by its place among kept rows, and all kept rows go into a
 * single Detail.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail.endorseinfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {

    /**
     * 打包，报文由框架自动生成，此处不做处理
     *
     * @param bankNoteDetailRequest 银企直联请求中间类
     * @param requestStr            请求报文
     * @return null
     */
    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String requestStr) {
        return null;
    }

    /**
     * 解析，将银行支持的报文格式解析为银企直联支持的格式，并返回明细对象
     *
     * @param bankNoteDetailRequest 银企直联请求中间类
     * @param rspStr                响应报文
     * @return 明细列表
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        // Holds at most one Detail: nothing when the status is not success or no matching list
        // exists, otherwise the single summary built from the first matching list.
        List<Detail> result = new ArrayList<>(1);
        String encoding = RequestContextUtils.getCharset();
        // The reply is decoded with the charset taken from the request context, so the bank text
        // must match that charset.
        Element root = JDomUtils.string2Root(rspStr, encoding);
        String status = root.getChildTextTrim("status");
        if (!status.equals("AAAAAAA")) {//非成功响应直接返回
            return result;
        }
        // Several list elements may appear; only the first whose name attribute is
        // fixEbillBackInfoTransportList is read, and the loop breaks after it.
        List<Element> list = root.getChildren("list");
        for (Element temp : list) {
            String name = temp.getAttributeValue("name");
            if (!name.equals("fixEbillBackInfoTransportList")) {
                continue;
            }
            List<NoteSidesInfo> infos = new ArrayList<>(16);
            List<Element> rows = temp.getChildren("row");
            // i counts kept rows, not all rows, so it only moves on when a row passes the
            // business-code filter below.
            int i = 0;
            for (Element row : rows) {
                NoteSidesInfo info = new NoteSidesInfo();
                String appactnm = row.getChildTextTrim("appactnm");
                info.setInitiatorName(appactnm);
                String appacct = row.getChildTextTrim("appacct");
                info.setInitiatorAcNo(appacct);
                String rcvactnm = row.getChildTextTrim("rcvactnm");
                info.setOpponentName(rcvactnm);
                String rcvacct = row.getChildTextTrim("rcvacct");
                info.setOpponentAcNo(rcvacct);
                String rcvcode = row.getChildTextTrim("rcvcode");
                info.setOpponentLORG(rcvcode);
                String nonTransFlag = row.getChildTextTrim("nonTransFlag");
                info.setTransferFlag(nonTransFlag);
                //签收日期
                String signDate = row.getChildTextTrim("signDate");
                // Every hyphen is removed, so a dashed date comes out as digits only; a missing
                // signDate stays null.
                info.setSignDate(signDate == null ? null : signDate.replaceAll("-", ""));
                //签收标志
                String fixSignFlag = row.getChildTextTrim("fixSignFlag");
                info.setReplyCode(fixSignFlag);
                //汇票金额
                String prsntpyAmt = row.getChildTextTrim("prsntpyAmt");
                info.setAmount(prsntpyAmt);
                //签收登记簿备注
                String backmem = row.getChildTextTrim("backmem");
                info.setRemark(backmem);

                // resv1 gets the row's index among kept rows, starting at 0. Example: rows typed
                // 05, 07, 03 give the 05 row "0"; the 07 row is dropped without using up an index,
                // so the 03 row gets "1".
                info.setResv1(i + "");
                //业务代码转换
                String type = row.getChildTextTrim("ebillInfoType");
                if ("05".equals(type)) {
                    info.setBusinessCode("10");
                } else if ("03".equals(type)) {
                    info.setBusinessCode("18");
                } else if ("04".equals(type)) {
                    info.setBusinessCode("19");
                } else if ("09".equals(type)) {
                    info.setBusinessCode("20");
                } else if ("18".equals(type)) {
                    info.setBusinessCode("03");
                }
                if (StringUtils.isNotEmpty(info.getBusinessCode())) {//只保留已转换业务代码的记录
                    i++;
                    infos.add(info);
                }
            }
            // The Detail is added even when no row was kept, so a matched list always yields one
            // Detail, possibly with an empty side-info list.
            Detail detail = new Detail();//汇总的明细
            detail.setNoteSidesInfo(infos);
            result.add(detail);
            break;
        }
        return result;
    }

    /**
     * 返回研发人员名字
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 接口业务编号，用来在信息管理平台区分业务信息
     */
    @Override
    public String getBizCode() {
        return "DLFETZFM";
    }

    /**
     * 描述该接口业务所用做的事情 ，例如查询余额，下载交易明细，上传对账回单
     *
     * @return 描述信息
     */
    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * 是否匹配接口参数。通过明细查询请求参数自行判定是否匹配该接口的调用。
     *
     * @param noteDetailRequest 明细查询请求
     * @return 是否匹配
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    /**
     * 银行要求的接口时间间隔。
     */
    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    /**
     * Returns false, so the reply is turned into details by parse in this class, while packing
     * stays automatic.
     */
    @Override
    public boolean isParserAuto() {
        return false;
    }

    /**
     * Returns the same string as getBizCode, used as the structure id for the automatically packed
     * request.
     */
    @Override
    public String getStructIdPacker() {
        return "DLFETZFM";
    }
}
