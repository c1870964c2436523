/*
 * Streams objects to JSON through Android's JsonWriter and acts as both the object and the value
 * encoder context passed to registered encoders. encodeValue picks the output by type, in this
 * order: null, numbers, byte arrays as Base64, other arrays and collections as JSON arrays, and
 * maps with String keys as objects. After those come a registered object encoder, a registered
 * value encoder, enums and finally the fallback encoder. Object encoders write fields back through
 * the add methods, and addObject returns to encodeNamedValue, so encoding recurses down to
 * primitives. Most writes first check the open flag.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import app.encoding.EncodingException;
import app.encoding.FieldDescriptor;
import app.encoding.ObjectEncoder;
import app.encoding.ObjectEncoderContext;
import app.encoding.ValueEncoder;
import app.encoding.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonDataWriter implements ObjectEncoderContext, ValueEncoderContext {
    /**
     * Keyed by exact Class and consulted before valueEncoders, so a class registered in both maps
     * is written as an object.
     */
    public final Map objectEncoders;
    public final ObjectEncoder fallbackEncoder;
    // When set, fields with a null value are left out entirely.
    public final boolean ignoreNullValues;
    public final Map valueEncoders;
    public final JsonWriter jsonWriter;
    /**
     * Starts true; when false, ensureOpen makes every guarded write throw IllegalStateException.
     */
    public boolean open = true;

    public JsonDataWriter(Writer writer, HashMap hashMap, HashMap hashMap2, MapEntryEncoder mapEntryEncoder, boolean z) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = mapEntryEncoder;
        this.ignoreNullValues = z;
    }

    @Override // app.encoding.ObjectEncoderContext
    public final ObjectEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean z) throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(z);
        return this;
    }

    @Override // app.encoding.ObjectEncoderContext
    public final ObjectEncoderContext addDouble(FieldDescriptor fieldDescriptor, double d) throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(d);
        return this;
    }

    @Override // app.encoding.ObjectEncoderContext
    public final ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int i) throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(i);
        return this;
    }

    @Override // app.encoding.ObjectEncoderContext
    public final ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long j) throws IOException {
        String str = fieldDescriptor.name;
        ensureOpen();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(str);
        ensureOpen();
        jsonWriter.value(j);
        return this;
    }

    @Override // app.encoding.ObjectEncoderContext
    public final ObjectEncoderContext addObject(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        // Nested values go through encodeNamedValue, so the ignoreNullValues rule applies to them,
        // while the primitive adders always write their field.
        encodeNamedValue(obj, fieldDescriptor.name);
        return this;
    }

    public final JsonDataWriter encodeNamedValue(Object obj, String str) throws IOException {
        JsonWriter jsonWriter = this.jsonWriter;
        // Without the option, a null field is written as name: null. With it, the null check comes
        // before name(), because a name left without a value would make JsonWriter fail when the
        // object is closed.
        if (!this.ignoreNullValues) {
            ensureOpen();
            jsonWriter.name(str);
            if (obj == null) {
                jsonWriter.nullValue();
                return this;
            }
            return encodeValue(obj);
        } else if (obj == null) {
            return this;
        } else {
            ensureOpen();
            jsonWriter.name(str);
            return encodeValue(obj);
        }
    }

    public final JsonDataWriter encodeValue(Object obj) throws IOException {
        JsonWriter jsonWriter = this.jsonWriter;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        } else if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        } else {
            if (obj.getClass().isArray()) {
                // Byte arrays become one Base64 string instead of a JSON array; flag 2 is NO_WRAP,
                // so the string has no line breaks.
                if (obj instanceof byte[]) {
                    byte[] bArr = (byte[]) obj;
                    ensureOpen();
                    jsonWriter.value(Base64.encodeToString(bArr, 2));
                    return this;
                }
                jsonWriter.beginArray();
                if (obj instanceof int[]) {
                    for (int i2 : (int[]) obj) {
                        jsonWriter.value(i2);
                    }
                } else if (obj instanceof long[]) {
                    for (long j : (long[]) obj) {
                        ensureOpen();
                        jsonWriter.value(j);
                    }
                } else if (obj instanceof double[]) {
                    for (double d : (double[]) obj) {
                        jsonWriter.value(d);
                    }
                } else if (obj instanceof boolean[]) {
                    for (boolean z : (boolean[]) obj) {
                        jsonWriter.value(z);
                    }
                } else if (obj instanceof Number[]) {
                    // Number[] and Object[] elements recurse through encodeValue, so nulls become
                    // null and nested values get full type dispatch; primitive arrays write their
                    // elements directly.
                    for (Number number : (Number[]) obj) {
                        encodeValue(number);
                    }
                } else {
                    for (Object obj2 : (Object[]) obj) {
                        encodeValue(obj2);
                    }
                }
                jsonWriter.endArray();
                return this;
            } else if (obj instanceof Collection) {
                jsonWriter.beginArray();
                for (Object obj3 : (Collection) obj) {
                    encodeValue(obj3);
                }
                jsonWriter.endArray();
                return this;
            } else if (obj instanceof Map) {
                jsonWriter.beginObject();
                // Each entry is written as a named field, so null map values also follow
                // ignoreNullValues.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    Object key = entry.getKey();
                    try {
                        // The String cast runs as the key is passed. A non-String key raises
                        // ClassCastException, which is rethrown as EncodingException naming the
                        // key and its class.
                        encodeNamedValue(entry.getValue(), (String) key);
                    } catch (ClassCastException e) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                    }
                }
                jsonWriter.endObject();
                return this;
            } else {
                // Lookup uses the exact runtime class, so a subclass of a registered type does not
                // match and falls through to the later checks.
                ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
                // An object encoder writes fields, so it is wrapped in beginObject/endObject. A
                // value encoder writes one bare value and gets no wrapper.
                if (objectEncoder != null) {
                    jsonWriter.beginObject();
                    objectEncoder.encode(obj, this);
                    jsonWriter.endObject();
                    return this;
                }
                ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
                if (valueEncoder != null) {
                    valueEncoder.encode(obj, this);
                    return this;
                } else if (obj instanceof Enum) {
                    // Enums implementing IntEnum are written as their number, others as their
                    // constant name; an enum constant RED without IntEnum becomes "RED".
                    if (obj instanceof IntEnum) {
                        int number2 = ((IntEnum) obj).getNumber();
                        ensureOpen();
                        jsonWriter.value(number2);
                    } else {
                        String name = ((Enum) obj).name();
                        ensureOpen();
                        jsonWriter.value(name);
                    }
                    return this;
                } else {
                    jsonWriter.beginObject();
                    // Anything unmatched goes to the fallback encoder inside an object. With
                    // MapEntryEncoder variant 0 or 2, that throws EncodingException naming the
                    // type.
                    this.fallbackEncoder.encode(obj, this);
                    jsonWriter.endObject();
                    return this;
                }
            }
        }
    }

    @Override // app.encoding.ValueEncoderContext
    public final ValueEncoderContext add(String str) throws IOException {
        ensureOpen();
        this.jsonWriter.value(str);
        return this;
    }

    @Override // app.encoding.ValueEncoderContext
    public final ValueEncoderContext add(boolean z) throws IOException {
        ensureOpen();
        this.jsonWriter.value(z);
        return this;
    }

    /**
     * Stops writes through a context that is no longer current; every add method calls it before
     * touching the writer.
     */
    public final void ensureOpen() {
        if (!this.open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
