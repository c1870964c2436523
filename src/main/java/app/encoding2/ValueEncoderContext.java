/*
 * Lets a ValueEncoder write one primitive for the field that ProtobufDataEncoderContext has set as
 * currentField. The value is routed to that context's writers under the same inline rule.
 */
package app.encoding2;

import app.encoding.EncodingException;
import app.encoding.FieldDescriptor;

import java.io.IOException;

public final class ValueEncoderContext implements app.encoding2.ValueEncoderContext {
    public final ProtobufDataEncoderContext context;
    /**
     * Cleared by the owning context before each ValueEncoder call. The first add sets it, so a
     * second add during that call throws EncodingException.
     */
    public boolean done = false;
    public boolean inline = false;
    public FieldDescriptor currentField;

    public ValueEncoderContext(ProtobufDataEncoderContext context) {
        this.context = context;
    }

    @Override
    public app.encoding2.ValueEncoderContext add(String str) throws IOException {
        if (!this.done) {
            this.done = true;
            // With inline true an empty string writes nothing; with false it is written with
            // length 0.
            this.context.encodeObject(this.currentField, str, this.inline);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override
    public app.encoding2.ValueEncoderContext add(boolean z) throws IOException {
        if (!this.done) {
            this.done = true;
            this.context.encodeInt(this.currentField, z ? 1 : 0, this.inline);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
}
