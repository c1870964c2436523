/*
 * Serializes objects into protobuf wire-format bytes on the output stream. Values arrive through
 * the add overloads or encodeObject. Each is dispatched by runtime type to a varint, fixed-width
 * or length-delimited writer, to a registered ObjectEncoder or ValueEncoder, or to the fallback
 * encoder. Every key is tag << 3 | wire type, with the tag read from the field's ProtobufConfig
 * property. Nested messages go through encodeNested, which briefly swaps the shared output field
 * to measure their length, so one context must not be used from two threads at once.
 */
package app.encoding2;

import app.common.FieldDescriptorBuilder;
import app.encoding.EncodingException;
import app.encoding.FieldDescriptor;
import app.encoding.ObjectEncoder;
import app.encoding.ObjectEncoderContext;
import app.encoding.ValueEncoder;
import app.json.MapEntryEncoder;
import app.model.EncodedEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ProtobufDataEncoderContext implements ObjectEncoderContext {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Map-entry fields with tags 1 and 2 and default integer encoding, built once in the static
     * initializer below.
     */
    public static final FieldDescriptor MAP_KEY_FIELD;
    public static final FieldDescriptor MAP_VALUE_FIELD;
    public static final MapEntryEncoder MAP_ENTRY_ENCODER;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;
    /**
     * One shared instance serves every ValueEncoder call, and encodeObject resets its fields
     * before each use.
     */
    public final ValueEncoderContext valueEncoderContext = new ValueEncoderContext(this);
    /**
     * Not final because encodeNested replaces it with a counting stream while measuring a nested
     * message, then puts it back.
     */
    public OutputStream output;

    public ProtobufDataEncoderContext(ByteArrayOutputStream output, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Throws EncodingException when the field has no Protobuf property. Callers shift the returned
     * tag left three bits and OR in the wire type.
     */
    public static int getTag(FieldDescriptor field) {
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf != null) {
            return ((ProtobufConfig) protobuf).tag;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, Object obj) throws IOException {
        encodeObject(field, obj, true);
        return this;
    }

    /**
     * When z is true, empty strings and byte arrays, zero numbers, false and empty nested messages
     * produce no bytes, and null is skipped in every case. Collection elements and map entries are
     * passed false, so a zero inside a repeated field is still written.
     */
    public ProtobufDataEncoderContext encodeObject(FieldDescriptor field, Object obj, boolean z) throws IOException {
        if (obj == null) {
            return this;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (z && charSequence.length() == 0) {
                return this;
            }
            // Wire type 2 is length-delimited: key, then the UTF-8 byte count as a varint, then
            // the bytes. For tag 3 and "hi" this writes 26, 2, 'h', 'i'.
            writeVarInt32((ProtobufDataEncoderContext.getTag(field) << 3) | 2);
            byte[] encode = charSequence.toString().getBytes(UTF_8);
            writeVarInt32(encode.length);
            this.output.write(encode);
            return this;
        }
        if (obj instanceof Collection) {
            for (Object element : (Collection) obj) {
                encodeObject(field, element, false);
            }
            return this;
        } else if (obj instanceof Map) {
            // Each entry becomes a nested length-delimited message through MAP_ENTRY_ENCODER,
            // written even when empty because z is false.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                encodeNested(MAP_ENTRY_ENCODER, field, entry, false);
            }
            return this;
        } else if (obj instanceof Double) {
            encodeDouble(field, ((Double) obj).doubleValue(), z);
            return this;
        } else if (obj instanceof Float) {
            float floatValue = ((Float) obj).floatValue();
            if (!z || floatValue != 0.0f) {
                writeVarInt32((ProtobufDataEncoderContext.getTag(field) << 3) | 5);
                this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
            }
            return this;
        } else if (obj instanceof Number) {
            encodeLong(field, ((Number) obj).longValue(), z);
            return this;
        } else if (obj instanceof Boolean) {
            encodeInt(field, ((Boolean) obj).booleanValue() ? 1 : 0, z);
            return this;
        } else if (obj instanceof byte[]) {
            byte[] bArr = (byte[]) obj;
            if (z && bArr.length == 0) {
                return this;
            }
            writeVarInt32((ProtobufDataEncoderContext.getTag(field) << 3) | 2);
            writeVarInt32(bArr.length);
            this.output.write(bArr);
            return this;
        } else {
            // Lookups use the exact runtime class, so a subclass needs its own registration or
            // falls through to the checks below.
            ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
            if (objectEncoder != null) {
                encodeNested(objectEncoder, field, obj, z);
                return this;
            }
            ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
            if (valueEncoder != null) {
                ValueEncoderContext valueEncoderContext = this.valueEncoderContext;
                // The shared context is reset and pointed at this field so the ValueEncoder can
                // add exactly one value for it.
                valueEncoderContext.done = false;
                valueEncoderContext.currentField = field;
                valueEncoderContext.inline = z;
                valueEncoder.encode(obj, valueEncoderContext);
                return this;
            } else if (obj instanceof ProtoEnum) {
                encodeInt(field, ((EncodedEnum) obj).number, true);
                return this;
            } else if (obj instanceof Enum) {
                encodeInt(field, ((Enum) obj).ordinal(), true);
                return this;
            } else {
                // Anything not matched above is written as a nested message by the fallback
                // encoder.
                encodeNested(this.fallbackEncoder, field, obj, z);
                return this;
            }
        }
    }

    public void encodeDouble(FieldDescriptor field, double d, boolean z) throws IOException {
        // Negative zero also equals 0.0 and is skipped when z is true, while NaN never compares
        // equal and is always written.
        if (z && d == 0.0d) {
            return;
        }
        writeVarInt32((ProtobufDataEncoderContext.getTag(field) << 3) | 1);
        this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(d).array());
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, boolean z) throws IOException {
        encodeInt(field, z ? 1 : 0, true);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, double d) throws IOException {
        encodeDouble(field, d, true);
        return this;
    }

    /**
     * Picks the wire form from the field's intEncoding. The zero check runs first, so a skipped
     * zero never needs a Protobuf config.
     */
    public void encodeInt(FieldDescriptor field, int i, boolean z) throws IOException {
        if (z && i == 0) {
            return;
        }
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf != null) {
            ProtobufConfig protobufAttr = (ProtobufConfig) protobuf;
            // Ordinals of IntEncoding: 0 = plain varint, 1 = zigzag varint, 2 = fixed width
            switch (protobufAttr.intEncoding.ordinal()) {
                case 0:
                    writeVarInt32(protobufAttr.tag << 3);
                    writeVarInt32(i);
                    return;
                case 1:
                    writeVarInt32(protobufAttr.tag << 3);
                    // Zigzag keeps small negatives short: 0 becomes 0, -1 becomes 1 because -1 ^
                    // -2 is 1, 1 becomes 2, and -2 becomes 3.
                    writeVarInt32((i >> 31) ^ (i << 1));
                    return;
                case 2:
                    writeVarInt32((protobufAttr.tag << 3) | 5);
                    this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i).array());
                    return;
                default:
                    return;
            }
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, int i) throws IOException {
        encodeInt(field, i, true);
        return this;
    }

    public void encodeLong(FieldDescriptor field, long j, boolean z) throws IOException {
        if (z && j == 0) {
            return;
        }
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf != null) {
            ProtobufConfig protobufAttr = (ProtobufConfig) protobuf;
            // Ordinals of IntEncoding: 0 = plain varint, 1 = zigzag varint, 2 = fixed width
            switch (protobufAttr.intEncoding.ordinal()) {
                case 0:
                    writeVarInt32(protobufAttr.tag << 3);
                    writeVarInt64(j);
                    return;
                case 1:
                    writeVarInt32(protobufAttr.tag << 3);
                    writeVarInt64((j >> 63) ^ (j << 1));
                    return;
                case 2:
                    writeVarInt32((protobufAttr.tag << 3) | 1);
                    this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(j).array());
                    return;
                default:
                    return;
            }
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, long j) throws IOException {
        encodeLong(field, j, true);
        return this;
    }

    /**
     * Encodes the object twice, first into a counting stream to learn its byte length and then,
     * after the key and length, into the real output. The encoder must therefore produce identical
     * bytes on both runs, and any side effects happen twice.
     */
    public void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor field, Object obj, boolean z) throws IOException {
        long j;
        // First pass only measures the encoded length
        try (CountingOutputStream countingOutputStream = new CountingOutputStream()) {
            OutputStream outputStream = this.output;
            this.output = countingOutputStream;
            try {
                objectEncoder.encode(obj, this);
            } finally {
                this.output = outputStream;
            }
            j = countingOutputStream.count;
        }
        // With z true an empty nested message is omitted entirely; otherwise a zero-length message
        // is still written as its key plus length 0.
        if (!z || j != 0) {
            writeVarInt32((ProtobufDataEncoderContext.getTag(field) << 3) | 2);
            writeVarInt64(j);
            objectEncoder.encode(obj, this);
        }
    }

    /**
     * Emits seven bits per byte, low bits first, with the high bit set on every byte but the last.
     * For example, 300 gives 172 (44 plus the continuation bit) and then 2.
     */
    public void writeVarInt32(int i) throws IOException {
        while ((i & -128) != 0) {
            this.output.write((i & 127) | 128);
            // The unsigned shift lets negative values end after five bytes instead of looping on
            // the sign bit.
            i >>>= 7;
        }
        this.output.write(i & 127);
    }

    public void writeVarInt64(long j) throws IOException {
        // Same scheme for 64 bits, so a negative long takes ten bytes.
        while (((-128 & j) != 0 ? 1 : 0) != 0) {
            this.output.write((((int) j) & 127) | 128);
            j >>>= 7;
        }
        this.output.write(((int) j) & 127);
    }

    static {
        FieldDescriptorBuilder builder = FieldDescriptor.builder("key");
        builder.withProperty(new ProtobufConfig(1, IntEncoding.DEFAULT));
        MAP_KEY_FIELD = builder.build();

        builder = FieldDescriptor.builder("value");
        builder.withProperty(new ProtobufConfig(2, IntEncoding.DEFAULT));
        MAP_VALUE_FIELD = builder.build();

        MAP_ENTRY_ENCODER = new MapEntryEncoder(1);
    }
}
