/*
 * Throws a service exception naming the field and limit when the value is longer than maxLength;
 * null passes, and a value of exactly maxLength chars is allowed.
 */
package kd.ebg.note.business.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CheckLengthUtil {

    public static void checkLength(String value, String fieldName, int maxLength) {
        if (value != null && value.length() > maxLength) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s的长度不能超过%2$s。", "CheckLengthUtil_0",
                    "ebg-note-business", new Object[0]), fieldName, maxLength));
        }
    }
}
