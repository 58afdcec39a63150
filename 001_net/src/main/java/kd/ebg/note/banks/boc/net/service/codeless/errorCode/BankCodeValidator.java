/*
 * Loads the classpath spreadsheet once and answers whether a bank response code appears in a given
 * sheet. When the first instance is built, each sheet's column 2 is read into the outer-code cache
 * and its column 4 into the inner-code cache, both keyed by sheet name. The static validate
 * methods only read those caches and never load them, so getInstance must run first; otherwise
 * both maps are empty and every check returns false. Inner-code checks fall back to a sheet named
 * "common" when the named sheet has no match.
 */
package kd.ebg.note.banks.boc.net.service.codeless.errorCode;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.file.ClassPathResource;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class BankCodeValidator {
    private static final String fileName = "bocnetcode.xlsx";
    // 定义两个缓存 Map，使用 sheet 名称作为键
    private static final Map<String, Set<String>> outerCodeCache = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> innerCodeCache = new ConcurrentHashMap<>();

    // 共享的 DataFormatter 实例
    private static final DataFormatter dataFormatter = new DataFormatter();

    // 单例实例
    public static BankCodeValidator instance;

    public static BankCodeValidator getInstance() {

        // The instance is created only while the field is null, so the spreadsheet is read once
        // and later calls reuse the filled caches.
        if (null == instance) {
            instance = new BankCodeValidator();
        }
        return instance;
    }

    // 私有构造函数，仅初始化时加载所有缓存
    private BankCodeValidator() {
        // If loading throws, the exception leaves the constructor before the field is assigned, so
        // instance stays null and the next getInstance call tries the load again.
        loadAllSheets();
    }

    // 校验外部错误码是否匹配指定 sheet 的外部错误码列
    public static boolean validateOuterCode(String code, String rspcod) {
        return validate(code, rspcod, outerCodeCache);
    }

    // 校验内部错误码是否匹配指定 sheet 的内部错误码列
    public static boolean validateInnerCode(String code, String rspcod) {
        boolean codeCheck = validate(code, rspcod, innerCodeCache);
        //如果接口内部没有匹配项，从通用新报里匹配
        if (!codeCheck) {
            // For example, if a code is missing from sheet "b2e0697" column 4, it is looked up
            // again in sheet "common"; if no such sheet exists, the lookup finds no set and the
            // result is false.
            return validate("common", rspcod, innerCodeCache);
        }
        return codeCheck;
    }

    private static boolean validate(String code, String rspcod, Map<String, Set<String>> cache) {
        // A null or empty rspcod is rejected before any lookup. An unknown sheet name also gives
        // false, because cache.get returns null.
        if (rspcod == null || rspcod.isEmpty()) {
            return false;
        }

        Set<String> codes = cache.get(code);
        return codes != null && codes.contains(rspcod);
    }

    // 加载所有 sheet 并分别存入对应的缓存
    private static void loadAllSheets() {

        try (InputStream in = new ClassPathResource(fileName).getInputStream();
             Workbook workbook = new XSSFWorkbook(in)) {

            int sheetCount = workbook.getNumberOfSheets();

            for (int i = 0; i < sheetCount; i++) {
                Sheet sheet = workbook.getSheetAt(i);
                String sheetName = sheet.getSheetName();

                // 提取外部错误码（索引为2的列）
                Set<String> outerCodes = extractColumnData(sheet, 2);
                // 提取内部错误码（索引为4的列）
                Set<String> innerCodes = extractColumnData(sheet, 4);

                // 将提取的数据存入对应的缓存
                outerCodeCache.put(sheetName, outerCodes);
                innerCodeCache.put(sheetName, innerCodes);
            }

        } catch (Throwable e) {
            // Catching Throwable wraps every failure, including a missing file or an unreadable
            // workbook, in one service exception, which then leaves the constructor.
            throw EBExceiptionUtil.serviceException("reload  Excel error", e);
        }
    }

    // 提取指定列的数据到 Set
    private static Set<String> extractColumnData(Sheet sheet, int columnIndex) {
        Set<String> result = new HashSet<>();
        Iterator<Row> rowIterator = sheet.iterator();

        // 跳过表头行
        if (rowIterator.hasNext()) {
            // The first row returned by the iterator is treated as the header and skipped,
            // whatever it contains.
            rowIterator.next();
        } else {
            // 空表，返回空Set
            return result;
        }

        while (rowIterator.hasNext()) {
            Row row = rowIterator.next();
            // CREATE_NULL_AS_BLANK turns an absent cell into a blank one, so the formatter yields
            // an empty string and the row adds nothing.
            Cell cell = row.getCell(columnIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            // DataFormatter returns the text as the cell displays it, so a numeric cell shown as
            // 1001 is stored as "1001", not "1001.0".
            String cellValue = dataFormatter.formatCellValue(cell).trim();
            if (!cellValue.isEmpty()) {
                result.add(cellValue);
            }
        }

        // 返回不可变的 Set 以防止外部修改
        return Collections.unmodifiableSet(result);
    }

}
