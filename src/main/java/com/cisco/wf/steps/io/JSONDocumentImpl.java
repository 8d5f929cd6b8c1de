/*
 * Wraps a text document holding JSON and answers typed queries against it with JSON Path
 * expressions. asJson must run first: it parses the text into a read context that every extractor
 * function reads from, and parse throws IllegalStateException until it has. parse picks an
 * extractor from functionMapper by the requested class, then for numeric types narrows the result
 * through numberMapper. Nested objects come back as new documents of this class or as JSONObject.
 * equals and hashCode compare the parsed root object, so they also depend on asJson having been
 * called.
 */
package com.cisco.wf.steps.io;

import com.cisco.doc.Document;
import com.cisco.doc.DocumentException;
import com.cisco.doc.JsonDocument;
import com.cisco.doc.TextDocument;
import com.cisco.doc.util.TextDocumentImpl;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.ReadContext;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;

public class JSONDocumentImpl extends TextDocumentImpl implements JsonDocument {

    /**
     * Two documents are equal when their roots parse to equal JSON objects, so whitespace and key
     * order in the text do not matter.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof JsonDocument)) {
            return false;
        } else {
            JsonDocument otherDoc = (JsonDocument) obj;
            JSONObject thisObj = null;
            JSONObject otherObj = null;
            // A parse failure on either side, such as asJson not yet called or a root that is not
            // an object, is only printed and leaves the object null. The method then returns
            // false, unless a document is compared with itself.
            try {
                thisObj = parse("$", JSONObject.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                otherObj = (JSONObject) otherDoc.parse("$", JSONObject.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (thisObj == null || otherObj == null) {
                return false;
            } else {
                return thisObj.equals(otherObj);
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the parsed root object, as equals compares it. An unparsed document contributes 0.
        JSONObject thisObj = null;
        try {
            thisObj = parse("$", JSONObject.class);
        } catch (Exception e) {
            thisObj = null;
        }
        result = prime * result + ((thisObj == null) ? 0 : thisObj.hashCode());
        return result;
    }

    /**
     * Each extractor reads jsonPath through ctx, so it only works after asJson. With
     * SUPPRESS_EXCEPTIONS, a path that matches nothing reads as null. A value of another type
     * fails the cast, and parse reports that as a DocumentException.
     */
    transient Function<String, String> stringExtracter = new Function<String, String>() {
        @Override
        public String apply(String jsonPath) {
            return (String) ctx.read(jsonPath);
        }
    };

    /**
     * A missing path gives an empty array rather than null; for example ["a","b"] becomes a
     * two-element String[].
     */
    transient Function<String, String[]> stringArrayExtracter = new Function<String, String[]>() {
        @Override
        public String[] apply(String jsonPath) {
            String[] retArr = new String[0];
            List<String> value = (List<String>) ctx.read(jsonPath);
            if (value != null) {
                retArr = new String[value.size()];
                value.toArray(retArr);
            }
            return retArr;
        }
    };
    transient Function<String, Boolean> booleanExtracter = new Function<String, Boolean>() {
        @Override
        public Boolean apply(String jsonPath) {
            return (Boolean) ctx.read(jsonPath);
        }
    };

    transient Function<String, Boolean[]> booleanArrayExtracter = new Function<String, Boolean[]>() {
        @Override
        public Boolean[] apply(String jsonPath) {
            Boolean[] retArr = new Boolean[0];
            List<Boolean> value = (List<Boolean>) ctx.read(jsonPath);
            if (value != null) {
                retArr = new Boolean[value.size()];
                value.toArray(retArr);
            }
            return retArr;
        }
    };

    /**
     * Returns whatever Number the parser produced; parse narrows it to the requested subtype
     * afterwards.
     */
    transient Function<String, Number> numberExtracter = new Function<String, Number>() {
        @Override
        public Number apply(String jsonPath) {
            return (Number) ctx.read(jsonPath);
        }
    };

    transient Function<String, Number[]> numberArrayExtracter = new Function<String, Number[]>() {
        @Override
        public Number[] apply(String jsonPath) {
            List<Number> value = (List<Number>) ctx.read(jsonPath);
            Number[] retArr = new Number[0];
            if (value != null) {
                retArr = new Number[value.size()];
                value.toArray(retArr);
            }
            return retArr;
        }
    };

    /**
     * Re-serialises the object found at jsonPath and wraps it in a new document that is already
     * parsed, so the caller can query it at once. A missing path yields an empty object {}.
     */
    transient Function<String, JsonDocument> jsonDocumentExtracter = new Function<String, JsonDocument>() {
        @Override
        public JsonDocument apply(String jsonPath) {
            Map<String, Object> value = ctx.read(jsonPath);
            if (value == null) {
                value = new HashMap<String, Object>(0);
            }
            JsonDocument jsonDoc = new JSONDocumentImpl(new TextDocumentImpl(JSONObject.toJSONString(value)));
            jsonDoc.asJson();
            return jsonDoc;
        }
    };

    /**
     * Unlike jsonDocumentExtracter, this does not call asJson, so each document it builds needs
     * asJson before parse. A null element becomes {}.
     */
    transient Function<Map<String, Object>, JsonDocument> jsonObjectToDocument = new Function<Map<String, Object>, JsonDocument>() {
        @Override
        public JsonDocument apply(Map<String, Object> jsonObj) {
            String textVal = "{}";
            if (jsonObj != null) {
                textVal = JSONObject.toJSONString(jsonObj);
            }
            return new JSONDocumentImpl(new TextDocumentImpl(textVal));
        }
    };

    /**
     * Builds one document per array element, in order; a missing path gives an empty array.
     */
    transient Function<String, JsonDocument[]> jsonDocumentArrayExtracter = new Function<String, JsonDocument[]>() {
        @Override
        public JsonDocument[] apply(String jsonPath) {
            JsonDocument[] retArr = new JsonDocument[0];
            List<Map<String, Object>> value = ctx.read(jsonPath);
            if (value != null) {
                List<JsonDocument> docs = Lists.newArrayList(Iterables.transform(value, jsonObjectToDocument));
                retArr = new JsonDocument[docs.size()];
                docs.toArray(retArr);
            }
            return retArr;
        }
    };

    /**
     * Copies the matched map into a fresh JSONObject, or an empty one for a missing path; equals
     * and hashCode call this with path $.
     */
    transient Function<String, JSONObject> jsonObjectExtracter = new Function<String, JSONObject>() {
        @Override
        public JSONObject apply(String jsonPath) {
            Map<String, Object> value = ctx.read(jsonPath);
            if (value == null) {
                value = new HashMap<String, Object>(0);
            }
            return new JSONObject(value);
        }
    };

    /**
     * Keys are exact classes, after mapType has collapsed numeric types, so parse returns null for
     * a class not registered here.
     */
    private Map<Class<? extends Object>, Function<? extends Object, ? extends Object>> functionMapper = new HashMap<Class<? extends Object>, Function<? extends Object, ? extends Object>>();
    /**
     * Converts the generic Number read from JSON into the specific boxed type asked for.
     */
    private Map<Class<? extends Number>, Function<Number, ? extends Number>> numberMapper = new HashMap<Class<? extends Number>, Function<Number, ? extends Number>>();
    private static final long serialVersionUID = 4955648521358128588L;
    /**
     * Null until asJson runs, and replaced on each later call.
     */
    ReadContext ctx = null;

    /**
     * Copies text and charset from srcDoc, and the document cannot be queried until asJson is
     * called. Instance field initialisers run before this body, so the mapper fields used below
     * are already set even though they are declared after it.
     */
    public JSONDocumentImpl(TextDocument srcDoc) {
        super(srcDoc.getText(), srcDoc.getCharset());
        functionMapper.put(String.class, stringExtracter);
        functionMapper.put(Boolean.class, booleanExtracter);
        functionMapper.put(Number.class, numberExtracter);
        functionMapper.put(String[].class, stringArrayExtracter);
        functionMapper.put(Boolean[].class, booleanArrayExtracter);
        functionMapper.put(Number[].class, numberArrayExtracter);
        functionMapper.put(Document.class, jsonDocumentExtracter);
        functionMapper.put(Document[].class, jsonDocumentArrayExtracter);
        functionMapper.put(JSONObject.class, jsonObjectExtracter);
        numberMapper.put(Integer.class, intMapper);
        numberMapper.put(Long.class, longtMapper);
        numberMapper.put(Short.class, shortMapper);
        numberMapper.put(Byte.class, byteMapper);
        numberMapper.put(Float.class, floatMapper);
        numberMapper.put(Double.class, doubleMapper);
    }

    /**
     * The narrowing mappers use the standard primitive conversions, so precision and range can be
     * lost: 2.7 as Integer gives 2.
     */
    transient Function<Number, Integer> intMapper = new Function<Number, Integer>() {

        @Override
        public Integer apply(Number number) {

            return number.intValue();
        }
    };

    transient Function<Number, Double> doubleMapper = new Function<Number, Double>() {

        @Override
        public Double apply(Number number) {

            return number.doubleValue();
        }
    };

    transient Function<Number, Float> floatMapper = new Function<Number, Float>() {

        @Override
        public Float apply(Number number) {

            return number.floatValue();
        }
    };

    transient Function<Number, Long> longtMapper = new Function<Number, Long>() {

        @Override
        public Long apply(Number number) {

            return number.longValue();
        }
    };

    transient Function<Number, Byte> byteMapper = new Function<Number, Byte>() {

        @Override
        public Byte apply(Number number) {

            // A value outside the byte range wraps: 300 gives 44.
            return number.byteValue();
        }
    };

    transient Function<Number, Short> shortMapper = new Function<Number, Short>() {

        @Override
        public Short apply(Number number) {

            return number.shortValue();
        }
    };

    /**
     * Serves Number subtypes without a narrowing mapper, such as Number itself or BigDecimal, by
     * returning the value unchanged.
     */
    transient Function<Number, Number> identityNumMapper = new Function<Number, Number>() {
        @Override
        public Number apply(Number number) {
            return number;
        }
    };

    /**
     * Falls back to identityNumMapper when numberMapper has no entry for type.
     */
    private Function<Number, ? extends Number> mapNumberToSubType(Class<? extends Number> type) {
        Optional<? extends Function<Number, ? extends Number>> mayBeMapper = Optional.fromNullable(numberMapper.get(type));
        if (mayBeMapper.isPresent()) {
            return mayBeMapper.get();
        } else {
            return identityNumMapper;
        }
    }

    @Override
    public void asJson() {
        Configuration conf = Configuration.defaultConfiguration().addOptions(Option.SUPPRESS_EXCEPTIONS);
        ctx = JsonPath.using(conf).parse(this.getText());
    }

    /**
     * Collapses every Number subclass to Number.class, and every array of one (Integer[] and the
     * like, through array covariance) to Number[].class, so one extractor serves each family.
     * Other classes, including primitive arrays such as int[], pass through unchanged.
     */
    private Class mapType(Class type) {
        if (Number.class.isAssignableFrom(type)) {
            return Number.class;
        } else if (Number[].class.isAssignableFrom(type)) {
            return Number[].class;
        } else {
            return type;
        }
    }

    /**
     * Reads the value at jsonPath as type. For example, $.count holding 7.0 with Integer.class is
     * read as the Number 7.0, and intMapper then turns it into 7.
     */
    @Override
    public <T> T parse(String jsonPath, Class<T> type) throws IllegalStateException, DocumentException {
        T retVal = null;
        // Thrown before the try block, so it reaches the caller unwrapped.
        if (ctx == null) {
            throw new IllegalStateException("JSONPath ReadContext is not initialized. Did you skip invoking asJson ? ");
        }
        try {
            Class mappedType = mapType(type);
            boolean isNumber = Number.class.isAssignableFrom(type);
            boolean isNumberArray = Number[].class.isAssignableFrom(type);
            Optional<? extends Function> fnToApply = Optional.fromNullable(functionMapper.get(mappedType));
            // Number and Number[] need an extra conversion step, so they are checked before the
            // plain case.
            if (fnToApply.isPresent() && isNumber) {
                Number tempVal = (Number) fnToApply.get().apply(jsonPath);
                retVal = (T) mapNumberToSubType((Class<? extends Number>) type).apply(tempVal);
            } else if (fnToApply.isPresent() && isNumberArray) {
                // Each element is converted by the mapper for the component type and copied into a
                // new array of that component type, so the result really is an Integer[] when one
                // is asked for. For example, [1, 2.5] as Integer[] gives {1, 2}.
                Class<?> componentType = type.getComponentType();
                Number[] tempVal = (Number[]) fnToApply.get().apply(jsonPath);
                List<? extends Number> retList = Lists.newArrayList(Iterables.transform(Arrays.asList(tempVal), mapNumberToSubType((Class<? extends Number>) componentType)));
                retVal = (T) Array.newInstance(componentType, retList.size());
                for (int cnt = 0; cnt < retList.size(); cnt++) {
                    Array.set(retVal, cnt, retList.get(cnt));
                }
            } else if (fnToApply.isPresent()) {
                retVal = (T) fnToApply.get().apply(jsonPath);
            }
            return retVal;
        } catch (ClassCastException cce) {
            StringBuffer msgBuf = new StringBuffer("Failed to convert the parsed output to result type ");
            msgBuf.append(type.getName());
            msgBuf.append(". Validate the result of applying JSON path ");
            msgBuf.append(jsonPath);
            msgBuf.append(" to the JSON data ");
            throw new DocumentException(msgBuf.toString(), cce);
        } catch (Exception e) {
            throw new DocumentException("Error while parsing JSON Document using the JSON Path " + jsonPath, e);
        }
    }
}
