/*
 * Wraps the validator's static checks so callers get a boolean instead of an exception. Each
 * method first calls getInstance so the caches are loaded, and any load or lookup failure is
 * logged and reported as no match.
 */
package kd.ebg.note.banks.boc.net.service.codeless.errorCode;

import kd.ebg.egf.common.log.EBGLogger;

public class CodeUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CodeUtil.class);
    public CodeUtil() {
    }

    public static boolean validateOuterCode(String code, String rspcod) {
        try {
            BankCodeValidator.getInstance();
            return BankCodeValidator.validateOuterCode(code, rspcod);
        } catch (Throwable e) {
            logger.error("validate error code:", e);
            return false;
        }
    }

    public static boolean validateInnerCode(String code, String rspcod) {
        try {
            BankCodeValidator.getInstance();
            return BankCodeValidator.validateInnerCode(code, rspcod);
        } catch (Throwable e) {
            logger.error("validate error code:", e);
            return false;
        }
    }
}
