/*
 * Reports upload progress for a wrapped request body. writeTo sends the body's bytes through a
 * counting sink that adds up each write and passes written * 100 / total to onProgress.
 */
package network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/** Wraps a request body and reports the percentage of its bytes written. */
class ProgressRequestBody(private val body: RequestBody, private val onProgress: (Double) -> Unit) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: okio.Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // With an unknown length (-1) or an empty body nothing is reported. For example,
                // 512 of 2048 bytes gives 25.0.
                if (total > 0) onProgress(written * 100.0 / total)
            }
        }.buffer()
        body.writeTo(counting)
        // The flush pushes the buffered tail through the counting sink, so the last bytes are
        // counted and progress can reach 100.
        counting.flush()
    }
}
