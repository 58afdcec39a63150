/*
 * Removes a stored area-code prefix from an account number, but only when SameBankUtil matches the
 * bank name against "BOSH_DC". The account record is looked up by number. An unknown account keeps
 * its number unchanged. A blank area code, or one that is not a prefix of the number, raises a
 * service exception.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.SameBankUtil;

public class BoshAcntAreaCodeUtil {

    public static String getAccNoWithoutAreaCode(String accNo, String bankName) {
        // Only the string "1" enables stripping; any other result, including null, returns accNo
        // untouched.
        String isShanghai = SameBankUtil.isSameBank("BOSH_DC", bankName);
        if("1".equals(isShanghai)){
            //上海地区截掉地区码
            BankAcntService acntService = BankAcntService.getInstance();
            BankAcnt bankAcnt = acntService.selectByAccNo(accNo);
            if(bankAcnt == null){
                return accNo;
            }
            String areaCode = bankAcnt.getAreaCode();
            if(StringUtils.isNotEmpty(areaCode)){
                //地区码校验
                if(accNo.indexOf(areaCode) == 0){
                    // Example: accNo "021123456" with area code "021" gives "123456".
                    return accNo.substring(areaCode.length());
                }else{
                    throw EBExceiptionUtil.
                            serviceException(String.format(ResManager.loadKDString("该账户%s的地区码维护错误","BoshAcntAreaCodeUtil_1","ebg-note-banks-ccb-dc", new Object[0]), bankAcnt.getAccNo()));
                }
            }else {
                throw EBExceiptionUtil.
                        serviceException(String.format(ResManager.loadKDString("未查询到该账户%s的地区码，请先在账号属性维护","BoshAcntAreaCodeUtil_0","ebg-note-banks-ccb-dc", new Object[0]), bankAcnt.getAccNo()));
            }

        }
        return accNo;
    }
}
