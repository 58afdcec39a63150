package kd.ebg.note.common.framework.properties;

/**
 * 配置项取值校验
 */
public interface PropertyChecker {

    /**
     * @return 取值合法时返回 true
     */
    boolean check(String value);
}
