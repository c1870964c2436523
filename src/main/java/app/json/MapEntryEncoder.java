/*
 * Object encoder whose behavior depends on variant. Variant 1 writes a Map.Entry as two fields:
 * the key under keyField and the value under valueField of ProtobufDataEncoderContext. Variant 0
 * and any other value reject every object with an EncodingException naming its canonical class.
 * JsonDataWriter takes an instance as its fallback for types no other encoder matches.
 */
package app.json;

import app.encoding.EncodingException;
import app.encoding.ObjectEncoder;
import app.encoding.ObjectEncoderContext;
import app.encoding2.ProtobufDataEncoderContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
    public final int variant;

    public MapEntryEncoder(int i) {
        this.variant = i;
    }

    @Override // app.encoding.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (this.variant) {
            case 0:
                ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                ObjectEncoderContext objectEncoderContext2 = (ObjectEncoderContext) obj2;
                Charset charset = ProtobufDataEncoderContext.UTF_8;
                // Both fields go through addObject, so key and value may be any type the context
                // can encode. In JsonDataWriter, a null one is skipped when nulls are ignored.
                objectEncoderContext2.addObject(ProtobufDataEncoderContext.keyField, entry.getKey());
                objectEncoderContext2.addObject(ProtobufDataEncoderContext.valueField, entry.getValue());
                return;
            default:
                ObjectEncoderContext objectEncoderContext3 = (ObjectEncoderContext) obj2;
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
