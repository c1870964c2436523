/*
 * Lets an encoder write typed field values, each keyed by a FieldDescriptor. Every add method
 * returns an ObjectEncoderContext, so calls can be chained, and may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface ObjectEncoderContext {
  public ObjectEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean value)
      throws IOException;

  public ObjectEncoderContext addDouble(FieldDescriptor fieldDescriptor, double value)
      throws IOException;

  public ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int value)
      throws IOException;

  public ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long value)
      throws IOException;

  public ObjectEncoderContext addObject(FieldDescriptor fieldDescriptor, Object value)
      throws IOException;
}
