/*
 * Guard called first by NoteInfoMethod, so a bad context fails before any implementation lookup or
 * FEP access; context is tested for null before its getters are called.
 */
package kd.ebg.note.business.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AccessUtils {

    /**
     * 查询前的检查：须有上下文、银行版本和银行登录
     */
    public static void checkQueryAllowed(EBContext context) {
        if (context == null || StringUtils.isEmpty(context.getBankVersionID()) || StringUtils.isEmpty(context.getBankLoginID())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("缺少银行版本或银行登录信息，不能发起请求。", "AccessUtils_0",
                    "ebg-note-business", new Object[0]));
        }
    }
}
