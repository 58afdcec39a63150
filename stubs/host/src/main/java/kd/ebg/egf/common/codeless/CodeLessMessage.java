// Stand-in helper of the gateway's codeless engine, written for the callers in this project:
// the one simple message it packs and reads, as XML or as JSON.
//   XML : <Message><Head>structId, bizName, extra fields</Head><Body>fields, <Record>..</Record>*</Body></Message>
//   JSON: {"Head":{...},"Body":{..., "Record":[{...}, ...]}}
// An answer has the same shape: Head/code and Head/msg for the exchange, Body/code and Body/msg (or one per Record)
// for the business result, Body/lastPageFlag (Y/N) for paging, any other field by name.
package kd.ebg.egf.common.codeless;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.ebg.egf.common.context.RequestContextUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CodeLessMessage {

    public static final String HEAD = "Head";
    public static final String BODY = "Body";
    public static final String RECORD = "Record";

    /** Packs head fields and records into one message, JSON or XML. */
    public static String write(boolean json, Map<String, String> head, List<Map<String, String>> records) {
        if (json) {
            JSONObject root = new JSONObject(true);
            root.put(HEAD, new JSONObject(new LinkedHashMap<String, Object>(head)));
            JSONObject body = new JSONObject(true);
            List<Object> list = new ArrayList<>();
            for (Map<String, String> record : records) {
                list.add(new JSONObject(new LinkedHashMap<String, Object>(record)));
            }
            body.put(RECORD, list);
            root.put(BODY, body);
            return JSON.toJSONString(root, SerializerFeature.WriteMapNullValue);
        }
        Element root = new Element("Message");
        Element headElement = new Element(HEAD);
        addFields(headElement, head);
        root.addContent(headElement);
        Element body = new Element(BODY);
        for (Map<String, String> record : records) {
            Element recordElement = new Element(RECORD);
            addFields(recordElement, record);
            body.addContent(recordElement);
        }
        root.addContent(body);
        String charset = RequestContextUtils.getCharset();
        Format format = Format.getCompactFormat().setEncoding(charset == null || charset.isEmpty() ? "UTF-8" : charset);
        return new XMLOutputter(format).outputString(new Document(root));
    }

    private static void addFields(Element parent, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey() == null || field.getKey().isEmpty()) {
                continue;
            }
            parent.addContent(new Element(field.getKey()).setText(field.getValue() == null ? "" : field.getValue()));
        }
    }

    /** Reads a message (XML or JSON, told by its first character) into nested maps, lists and strings. */
    public static Map<String, Object> read(String msg) {
        String text = msg == null ? "" : msg.trim();
        if (text.isEmpty()) {
            return Collections.emptyMap();
        }
        try {
            if (text.startsWith("{")) {
                return JSON.parseObject(text, Feature.OrderedField);
            }
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            Document document = builder.build(new StringReader(text));
            return toMap(document.getRootElement());
        } catch (Exception e) {
            throw new IllegalArgumentException("codeless: the answer is neither XML nor JSON: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Element element) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Element child : element.getChildren()) {
            Object value = child.getChildren().isEmpty() ? child.getText() : toMap(child);
            String name = child.getName();
            Object old = map.get(name);
            if (old == null) {
                map.put(name, value);
            } else if (old instanceof List) {
                ((List<Object>) old).add(value);
            } else {
                List<Object> list = new ArrayList<>();
                list.add(old);
                list.add(value);
                map.put(name, list);
            }
        }
        return map;
    }

    /** The node at a path like "Body/code" (also "Body.code"); a list on the way is entered at its first item. */
    @SuppressWarnings("unchecked")
    public static Object find(Map<String, Object> root, String path) {
        Object node = root;
        for (String part : path.split("[/.]")) {
            if (part.isEmpty()) {
                continue;
            }
            if (node instanceof List) {
                List<Object> list = (List<Object>) node;
                node = list.isEmpty() ? null : list.get(0);
            }
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    /** The text at a path, null when absent or not a leaf. */
    public static String text(Map<String, Object> root, String path) {
        Object node = find(root, path);
        if (node == null || node instanceof Map || node instanceof List) {
            return null;
        }
        return String.valueOf(node);
    }

    /** The Body's records, each as field name to text. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> records(Map<String, Object> root) {
        Object node = find(root, BODY + "/" + RECORD);
        List<Object> items = new ArrayList<>();
        if (node instanceof List) {
            items.addAll((List<Object>) node);
        } else if (node != null) {
            items.add(node);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object item : items) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> record = new LinkedHashMap<>();
            for (Map.Entry<String, Object> field : ((Map<String, Object>) item).entrySet()) {
                Object value = field.getValue();
                record.put(field.getKey(), value == null || value instanceof Map || value instanceof List ? value : String.valueOf(value));
            }
            result.add(record);
        }
        return result;
    }

    /** Head fields in a stable order: structId, bizName, then the others sorted. */
    public static Map<String, String> head(String structId, String bizName, Map<String, String> extra) {
        Map<String, String> head = new LinkedHashMap<>();
        head.put("structId", structId);
        head.put("bizName", bizName);
        if (extra != null) {
            head.putAll(new TreeMap<>(extra));
        }
        return head;
    }
}
