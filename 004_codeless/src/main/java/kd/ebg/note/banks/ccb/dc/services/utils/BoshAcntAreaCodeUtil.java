/*
 * Removes the leading area code from an account number when SameBankUtil matches the bank name to
 * BOSH_DC. The code comes from the account's stored attributes. Accounts of other banks and
 * accounts not found are returned unchanged, while a missing or mismatched code throws.
 */
package kd.ebg.note.banks.ccb.dc.services.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.SameBankUtil;

/**
 * 对方为上海银行的账号：上海银行账号带地区码，送银行前按账号属性中维护的地区码截掉
 */
public class BoshAcntAreaCodeUtil {

    public static String getAccNoWithoutAreaCode(String accNo, String bankName) {
        if (!"1".equals(SameBankUtil.isSameBank("BOSH_DC", bankName))) {
            return accNo;
        }
        BankAcnt bankAcnt = BankAcntService.getInstance().selectByAccNo(accNo);
        if (bankAcnt == null) {
            return accNo;
        }
        String areaCode = bankAcnt.getAreaCode();
        if (StringUtils.isEmpty(areaCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未查询到该账户%s的地区码，请先在账号属性维护", "BoshAcntAreaCodeUtil_0", "ebg-note-banks-ccb-dc", new Object[0]), accNo));
        }
        if (!accNo.startsWith(areaCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("该账户%s的地区码维护错误", "BoshAcntAreaCodeUtil_1", "ebg-note-banks-ccb-dc", new Object[0]), accNo));
        }
        // For example, area code 0301 and account 0301123456 give 123456.
        return accNo.substring(areaCode.length());
    }
}
